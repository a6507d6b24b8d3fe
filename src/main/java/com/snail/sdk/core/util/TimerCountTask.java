/*
 * Counts down a number of ticks on the main looper, calling the listener with the ticks left on
 * each one and notifying it once the count passes zero. Every tick is posted with the instance as
 * token, so startTimer can drop ticks left from an earlier count. stopCount clears the listener
 * and isRun, so the next tick ends the count without a finish notice. isRun and sTimeLeft are
 * public and updated on the main thread.
 */
package com.snail.sdk.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * com.snail.sdk.core.util
 *
 * 轻型的倒计时器。
 */
public class TimerCountTask {

    /**
     * Static and bound to the main looper, so every instance's listener runs on the UI thread; the
     * token keeps one instance's ticks apart from another's.
     */
    private static android.os.Handler timerHandler = new android.os.Handler(Looper.getMainLooper());

    public boolean isRun;

    public int sTimeLeft;

    private OnTimerTaskListener sListener;

    public TimerCountTask(OnTimerTaskListener listener) {

        sListener = listener;
    }

    public void setTimeTaskListener(OnTimerTaskListener listener) {

        sListener = listener;
    }

    public void removeTimeTaskListener() {

        sListener = null;
    }

    public void startTimer(int time) {

        startTimer(time, 1000);
    }

    /**
     * 启动定时器
     * @param times     定时器需要定时的次数
     * @param perSeconds 每次的执行间隔，单位毫秒
     */
    public void startTimer(final int times, final int perSeconds) {

        // A tick still pending from an earlier count would resume that count beside this one.
        timerHandler.removeCallbacksAndMessages(this);
        isRun = true;
        // The worker thread only posts the first tick; all counting then happens on the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                countTime(times, perSeconds);
            }
        }).start();
    }


    /**
     * 倒计时
     * @param times     次数
     * @param perSeconds 每次的执行间隔，单位毫秒
     */
    private void countTime(final int times, final int perSeconds) {

        // Trace for startTimer(3): each tick lowers the count by one, so notifyUIRefresh gets 2, 1
        // and 0 on the first three ticks. The fourth tick computes -1 and calls notifyCountFinish,
        // four intervals after start.
        timerHandler.postAtTime(new Runnable() {
            @Override
            public void run() {

                int timeLeft = times - 1;
                sTimeLeft = timeLeft;
                if (timeLeft < 0 || !isRun) {
                    isRun = false;
                    if (sListener != null) {
                        sListener.notifyCountFinish();
                    }
                } else {

                    // The next tick is scheduled before the listener runs, so a listener that
                    // calls stopCount still ends the count on that following tick.
                    countTime(timeLeft, perSeconds);
                    if (sListener != null) {
                        sListener.notifyUIRefresh(timeLeft);
                    }
                }
            }
        }, this, SystemClock.uptimeMillis() + perSeconds);

    }

    /**
     * 停止计时
     */
    public void stopCount() {

        // The listener is removed first, so the tick that sees isRun false reports no finish.
        removeTimeTaskListener();
        isRun = false;
    }

    /**
     * Timer Callbacks
     */
    public interface OnTimerTaskListener {

        public void notifyUIRefresh(int timeLeft);

        public void notifyCountFinish();
    }
}
