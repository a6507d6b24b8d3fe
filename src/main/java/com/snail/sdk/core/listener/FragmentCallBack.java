/*
 * Declares what a pay fragment can ask of its host activity: a title, and a listener for channel
 * payment results.
 */
package com.snail.sdk.core.listener;

/**
 * What a fragment asks of the activity that hosts it.
 */
public interface FragmentCallBack {

	void setMyTitle(String title);

	void setPayFinshListener(OnPlatformPayFinshListener listener);
}
