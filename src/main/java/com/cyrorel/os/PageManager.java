/*
 * Keeps the pages in a list whose last element is the top, and their views in one container.
 * forward pushes, backward pops and reveals the page below, and clear pops them all.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one BillingActivity, last opened on top: only the top one is shown. Leaving the last
 * page closes the activity.
 */
public class PageManager {

	private final Activity activity;

	private final ViewGroup container;

	private final List<DialogPage> pages = new ArrayList<DialogPage>();

	public PageManager(Activity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
	}

	public void forward(Class<? extends DialogPage> pageClass, Bundle args) {
		DialogPage page;
		try {
			// newInstance needs a public no-argument constructor; any failure is rethrown as
			// IllegalArgumentException naming the class.
			page = pageClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(pageClass.getName(), e);
		}
		// attachToRoot is false, so the view is added below with the page's own layout params.
		View view = LayoutInflater.from(activity).inflate(page.createLayoutId(), container, false);
		page.attach(activity, this, args, view);
		if (!pages.isEmpty()) {
			// The previous top is hidden with GONE, not removed, so its views keep their state
			// until backward shows them again.
			pages.get(pages.size() - 1).getView().setVisibility(View.GONE);
		}
		pages.add(page);
		container.addView(view, page.getLayoutParams());
		// onCreate runs after the view is in the container and the page is on the stack, so a page
		// may call backward from it, as YandexPlayPage does.
		page.onCreate(null);
	}

	public void backward() {
		if (pages.isEmpty()) {
			return;
		}
		remove(pages.get(pages.size() - 1));
		if (pages.isEmpty()) {
			activity.finish();
		} else {
			pages.get(pages.size() - 1).getView().setVisibility(View.VISIBLE);
		}
	}

	/** Destroys every page, top first; the activity calls it when it goes. */
	public void clear() {
		while (!pages.isEmpty()) {
			remove(pages.get(pages.size() - 1));
		}
	}

	private void remove(DialogPage page) {
		pages.remove(page);
		container.removeView(page.getView());
		page.onDestroy();
	}
}
