/*
 * Turns login and play-time events into debug log lines through Logger and nothing more: nothing
 * is sent, stored or returned, and each collect method ignores its context. The two start-time
 * fields are plain public statics that other code sets and reads, and no method here touches them.
 */
package com.tortetro.sdkcore.aas.logic;

import android.content.Context;

import com.tortetro.sdkcore.util.Logger;

/**
 * Statistics of the login and the play time. They are logged only.
 */
public final class SnailLog {

	private static final String TAG = "SnailLog";

	/** when the login screen was opened (ms), 0 when no login is timed */
	public static long loginStartTime;

	/** when the game was entered (ms) */
	public static long usedStartTime;

	/**
	 * @param ok 1 when the login succeeded
	 */
	public static void collectLogin(Context context, long ms, int ok) {
		Logger.d(TAG, "login took " + ms + " ms, ok " + ok);
	}

	public static void collectEnter(Context context, int appId, String session, String userId) {
		Logger.d(TAG, "enter app " + appId + " user " + userId);
	}

	/**
	 * The identity argument is accepted but left out of the line.
	 */
	public static void collectOut(Context context, int appId, String identity, String userId) {
		Logger.d(TAG, "out of app " + appId + " user " + userId);
	}

	public static void collectLogout(Context context, long seconds) {
		Logger.d(TAG, "logout after " + seconds + " s");
	}
}
