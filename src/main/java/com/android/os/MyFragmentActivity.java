/*
 * Activity that sets the shared application context on create, makes a FrameLayout with a
 * generated id its only content, and offers startFragment to swap screens inside it and getHttpApp
 * for their network calls.
 */
package com.android.os;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.android.net.impl.HttpApp;

/**
 * Host of the billing screens: one container that shows one fragment at a time, and the HttpApp
 * that the screens share. Back leaves the screen that startFragment opened last; with the first
 * screen left, it closes the activity.
 */
public class MyFragmentActivity extends FragmentActivity {

	private FrameLayout container;

	private HttpApp httpApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screens read their state from DataCache and subclasses add the first screen on every
		// create, so no saved fragment is restored beside it.
		super.onCreate(null);
		MyEngine.getEngine().setApplicationContext(getApplicationContext());
		container = new FrameLayout(this);
		// A generated id is needed because fragment transactions address their container by id.
		container.setId(View.generateViewId());
		setContentView(container);
		// A single HttpApp per activity, built with the activity as its context, so its progress
		// dialog can show.
		httpApp = new HttpApp(this);
	}

	public void startFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(container.getId(), fragment);
		// Only a replace over an existing fragment goes on the back stack; the first screen does
		// not, so back on it finishes the activity instead of leaving the container empty.
		if (manager.findFragmentById(container.getId()) != null) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	public HttpApp getHttpApp() {
		return httpApp;
	}
}
