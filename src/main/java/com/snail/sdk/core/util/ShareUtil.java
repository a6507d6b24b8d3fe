/*
 * Stores and reads strings and ints in one private preferences file, which is opened again on each
 * call. Saves use commit, so they write synchronously and block the caller until the file is
 * written.
 */
package com.snail.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the pay SDK's shared preferences.
 */
public class ShareUtil {

	private static final String PREFS_NAME = "snail_sdk_core";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void save(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static String read(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	/**
	 * The default is returned only when the key is absent; reading a key that was saved as a
	 * string throws ClassCastException.
	 */
	public static int read(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}
}
