/*
 * Only narrows getResponseData to T with an unchecked cast, so a wrong T surfaces as a
 * ClassCastException where the caller uses the value.
 */
package com.cyrorel.net;

/**
 * One request of HttpApp, whose answer is of type T: the billing helpers' session (URL, method,
 * parameters, the text of the body), typed.
 */
public abstract class HttpSession<T> extends com.android.net.HttpSession {

	@SuppressWarnings("unchecked")
	@Override
	public T getResponseData() {
		return (T) super.getResponseData();
	}
}
