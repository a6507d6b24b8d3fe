/*
 * Wraps the SDK countdown so that each tick and the finish reach one listener together with the
 * tag given to the last startTimerWithTag call. Callbacks reach the listener only after
 * setTimerListener has adapted it to the base class's listener.
 */
package com.tortetro.sdkcore.util;

/**
 * The countdown of the pay SDK (com.snail.sdk.core.util.TimerCountTask) with a tag that its
 * callbacks hand back, so one listener can tell several timers apart.
 */
public class TimerCountTask extends com.snail.sdk.core.util.TimerCountTask {

	private String tag;

	public TimerCountTask() {
		super(null);
	}

	public void setTimerListener(final OnTimerTaskListener listener) {
		setTimeTaskListener(new com.snail.sdk.core.util.TimerCountTask.OnTimerTaskListener() {

			@Override
			public void notifyUIRefresh(int timeLeft) {
				// The tag is read when each callback fires, not when the listener is set, so a
				// later startTimerWithTag relabels the callbacks that follow.
				listener.notifyUIRefresh(timeLeft, tag);
			}

			@Override
			public void notifyCountFinish() {
				listener.notifyCountFinish(tag);
			}
		});
	}

	/**
	 * Counts down the given seconds; the callbacks carry the tag.
	 */
	public void startTimerWithTag(int seconds, String tag) {
		// Stored before startTimer so that the very first callback already carries it.
		this.tag = tag;
		startTimer(seconds);
	}

	public interface OnTimerTaskListener {

		void notifyUIRefresh(int timeLeft, String tag);

		void notifyCountFinish(String tag);
	}
}
