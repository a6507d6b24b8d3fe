/*
 * Keeps one process-wide engine that holds a context. getApplicationContext returns null until
 * setApplicationContext has been called.
 */
package com.snail.sdk.core;

import android.content.Context;

/**
 * Holds the application context for the helpers that are called without one.
 */
public class SnailEngine {

	private static SnailEngine engine = new SnailEngine();

	private Context applicationContext;

	public static SnailEngine getEngine() {
		return engine;
	}

	public void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
