/*
 * SnailHttpClient calls exactly one of these per request, after hiding its progress dialog.
 */
package com.snail.sdk.core.listener;

/**
 * Result of a session: the parsed entry, or the error message.
 */
public interface OnFinishListener<T> {

	void notifyUIRefresh(T entry);

	void notifyShowError(String message);
}
