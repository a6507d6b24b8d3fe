/*
 * Wraps the base HttpApp so that each request reports an HttpResult. request captures the listener
 * current at call time, installs a new base callback for that request, and then starts it.
 */
package com.cyrorel.net;

import android.content.Context;

import com.android.net.OnHttpCallbackListener;

/**
 * The billing helpers' HttpApp (progress dialog, time-out message) with one result per request:
 * the listener set before a request hears it once, answered or failed.
 */
public class HttpApp extends com.android.net.impl.HttpApp {

	private OnHttpResultListener onHttpResultListener;

	public HttpApp(Context context) {
		super(context);
	}

	public void setOnHttpResultListener(OnHttpResultListener listener) {
		onHttpResultListener = listener;
	}

	public void request(final HttpSession<?> httpSession) {
		// Copied now, so a later setOnHttpResultListener does not redirect this request's result.
		final OnHttpResultListener listener = onHttpResultListener;
		setOnHttpCallbackListener(new OnHttpCallbackListener() {

			@Override
			public void onHttpCallback(com.android.net.HttpSession... answered) {
				if (listener != null) {
					// Any answered session counts as success, and an empty callback is reported as
					// NETWORK; the result carries the session passed to request, not the ones
					// answered.
					listener.onHttpResult(new HttpResult(httpSession, answered.length > 0 ? null : HttpResult.HttpError.NETWORK));
				}
			}
		});
		super.request(httpSession);
	}
}
