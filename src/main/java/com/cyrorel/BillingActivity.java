/*
 * Activity that hosts DialogPage pages through a PageManager, with a static reference to the live
 * instance so that startPage can push onto it instead of starting another. On create the instance
 * registers itself and the application context with MyEngine, and on destroy it clears them again.
 * Back presses go to PageManager.backward.
 */
package com.cyrorel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.os.PageManager;

/**
 * Host of the pages (DialogPage). startPage opens a page on the running instance, or starts one
 * (from the engine's application context) whose first page it is. Back leaves the top page.
 */
public class BillingActivity extends Activity {

	private static final String EXTRA_PAGE = "page";

	private static final String EXTRA_ARGS = "args";

	/**
	 * Set in onCreate and cleared in onDestroy only by the same instance, so an older instance's
	 * destroy cannot clear a newer one.
	 */
	private static BillingActivity running;

	private PageManager pageManager;

	public static void startPage(Class<? extends DialogPage> pageClass, Bundle args) {
		// A finishing instance is skipped, because the page would open on a screen that is
		// closing; a new activity is started instead.
		if (running != null && !running.isFinishing()) {
			running.pageManager.forward(pageClass, args);
		} else {
			Context context = MyEngine.getEngine().getApplicationContext();
			Intent intent = new Intent(context, BillingActivity.class);
			intent.putExtra(EXTRA_PAGE, pageClass.getName());
			intent.putExtra(EXTRA_ARGS, args);
			// NEW_TASK is needed because the start comes from the application context, not from an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are not restored: the intent opens the first one again.
		super.onCreate(null);
		running = this;
		MyEngine.getEngine().setApplicationContext(getApplicationContext());
		MyEngine.getEngine().setActivity(this);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		pageManager = new PageManager(this, container);
		try {
			// The page class is loaded from the name in the intent and cast unchecked; a name that
			// cannot be found closes the activity at once.
			pageManager.forward((Class<? extends DialogPage>) Class.forName(getIntent().getStringExtra(EXTRA_PAGE)), getIntent().getBundleExtra(EXTRA_ARGS));
		} catch (ClassNotFoundException e) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// super is never called, so back does not finish the activity by itself;
		// PageManager.backward decides what happens.
		pageManager.backward();
	}

	@Override
	protected void onDestroy() {
		pageManager.clear();
		if (running == this) {
			running = null;
			MyEngine.getEngine().setActivity(null);
		}
		super.onDestroy();
	}
}
