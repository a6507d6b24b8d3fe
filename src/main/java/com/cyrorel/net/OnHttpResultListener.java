/*
 * Set on HttpApp before request; the listener captured at that moment receives the HttpResult.
 */
package com.cyrorel.net;

/** Hears the result of one HttpApp.request on the UI thread. */
public interface OnHttpResultListener {

	void onHttpResult(HttpResult httpResult);
}
