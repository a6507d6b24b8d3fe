/*
 * Adds debug and error calls that take a Throwable and write straight to android.util.Log; a null
 * message is logged as "null".
 */
package com.tortetro.sdkcore.util;

import android.util.Log;

import com.snail.sdk.core.util.LogUtil;

/**
 * Log of the platform SDK: the calls of LogUtil plus the forms with a Throwable.
 */
public class Logger extends LogUtil {

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
