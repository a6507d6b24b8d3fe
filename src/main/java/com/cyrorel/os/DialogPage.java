/*
 * Base for the pages that PageManager pushes: forward creates the page by reflection, so a public
 * no-argument constructor is needed. It then inflates createLayoutId, calls attach and then
 * onCreate; backward and clear remove the view before calling onDestroy.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen shown inside BillingActivity: its layout, sized by getLayoutParams, over the pages under
 * it. The PageManager creates it with its args and destroys it when it leaves.
 */
public abstract class DialogPage {

	private Activity activity;

	private PageManager pageManager;

	private Bundle pageArgs;

	private View view;

	void attach(Activity activity, PageManager pageManager, Bundle pageArgs, View view) {
		this.activity = activity;
		this.pageManager = pageManager;
		// Null args become an empty Bundle, so getPageArgs never returns null to subclasses.
		this.pageArgs = pageArgs == null ? new Bundle() : pageArgs;
		this.view = view;
	}

	public abstract int createLayoutId();

	public ViewGroup.LayoutParams getLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	View getView() {
		return view;
	}

	public View findViewById(int id) {
		// Usable only from onCreate onward, because the view is set by attach.
		return view.findViewById(id);
	}

	public Context getContext() {
		return activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public Bundle getPageArgs() {
		return pageArgs;
	}

	public PageManager getPageManager() {
		return pageManager;
	}
}
