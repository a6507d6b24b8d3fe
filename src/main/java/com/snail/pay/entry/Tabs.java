/*
 * Holds the fixed key, name and channel id of one tab, plus the View that is attached later with
 * setView. getView returns null until a view has been set.
 */
package com.snail.pay.entry;

import android.view.View;

/**
 * A tab of the PayOne screen that switches the channel (快捷支付 229 / 电话支付 304).
 */
public class Tabs {

	private final String key;
	private final String name;
	private final int platformId;
	/**
	 * The only mutable field; it is set once the tab's view has been built.
	 */
	private View view;

	public Tabs(String key, String name, int platformId) {
		this.key = key;
		this.name = name;
		this.platformId = platformId;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int getPlatformId() {
		return platformId;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
