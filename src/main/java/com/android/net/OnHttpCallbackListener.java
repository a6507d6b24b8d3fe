/*
 * Callback that HttpApp calls once per batch, with the answered sessions in request order.
 */
package com.android.net;

/**
 * Hears one batch of HttpApp.request on the UI thread: the sessions of that batch that got an answer.
 */
public interface OnHttpCallbackListener {

	void onHttpCallback(HttpSession... httpSessions);
}
