/*
 * Passes messages to Android's Log at the matching level after String.valueOf. The Throwable
 * overload logs the stack trace at warning level.
 */
package com.snail.sdk.core.util;

import android.util.Log;

/**
 * Log wrapper of the pay SDK. A null message is logged as "null".
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable e) {
		Log.w(tag, e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
