/*
 * The callback a host activity keeps to hear a channel payment's outcome.
 */
package com.snail.sdk.core.listener;

/**
 * Result of a channel SDK's payment.
 */
public interface OnPlatformPayFinshListener {

	void onPaySuccess(int code, String result);

	void onPayFailed(String message);
}
