/*
 * A single process-wide engine. The activity that shows pages must call setActivity before
 * getActivity is read, and the reference stays until it is replaced.
 */
package com.cyrorel.os;

import android.app.Activity;

/**
 * The billing helpers' engine (application context, kept in SnailEngine) and the activity that
 * shows the pages now.
 */
public class MyEngine extends com.android.os.MyEngine {

	private static MyEngine engine = new MyEngine();

	private Activity activity;

	public static MyEngine getEngine() {
		return engine;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
