/*
 * Callback receiving the direct-pay channel ids as one "|"-joined string.
 */
package com.snail.pay.listener;

/**
 * Hears the ids of the channels that pay directly, joined with "|" (e.g. "196|224").
 */
public interface GetUserPayPlatIdListener {

	void onSuccess(String ids);
}
