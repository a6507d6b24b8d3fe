/*
 * Gives pay fragments a host activity that stores the channel payment listener they hand over, for
 * subclasses to call when a channel reports back. Setting a title does nothing here.
 */
package com.snail.sdk.core;

import android.support.v4.app.FragmentActivity;

import com.snail.sdk.core.listener.FragmentCallBack;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;

/**
 * Host of the pay screens: keeps the channel result listener that a fragment hands it.
 */
public class BaseFragmentActivity extends FragmentActivity implements FragmentCallBack {

	protected OnPlatformPayFinshListener payFinshListener;

	@Override
	public void setMyTitle(String title) {
	}

	@Override
	public void setPayFinshListener(OnPlatformPayFinshListener listener) {
		payFinshListener = listener;
	}
}
