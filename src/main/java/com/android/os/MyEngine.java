/*
 * A process-wide singleton with no state of its own: both methods pass straight through to
 * SnailEngine, so a context set here is the one SnailEngine returns, and the other way round.
 */
package com.android.os;

import android.content.Context;

import com.snail.sdk.core.SnailEngine;

/**
 * The application context of the billing helpers. It is kept in SnailEngine, so ResUtil and the pay
 * SDK see the same context.
 */
public class MyEngine {

	private static MyEngine engine = new MyEngine();

	public static MyEngine getEngine() {
		return engine;
	}

	public void setApplicationContext(Context context) {
		SnailEngine.getEngine().setApplicationContext(context);
	}

	public Context getApplicationContext() {
		return SnailEngine.getEngine().getApplicationContext();
	}
}
