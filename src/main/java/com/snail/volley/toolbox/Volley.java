/*
 * Process-wide holder of one started Volley RequestQueue, guarded by the class lock so concurrent
 * first callers get the same queue.
 */
package com.snail.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * The one member that the maker's repackaged Volley adds to stock Volley: a request queue shared by
 * every caller, made on first use by stock Volley's newRequestQueue.
 */
public class Volley {

	private static RequestQueue sRequestQueue;
	private static Context sContext;

	/**
	 * One started queue per application; a call with another application's context (a new
	 * process under test) stops the old queue and makes a new one.
	 */
	public static synchronized RequestQueue getRequestQueue(Context context) {
		// Comparing application contexts lets any activity of the same app reuse the queue, and
		// the static field never holds an activity.
		Context application = context.getApplicationContext();
		if (sRequestQueue == null || sContext != application) {
			if (sRequestQueue != null) {
				sRequestQueue.stop();
			}
			sRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(application);
			sContext = application;
		}
		return sRequestQueue;
	}
}
