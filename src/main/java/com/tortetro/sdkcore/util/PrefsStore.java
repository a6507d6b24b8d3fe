/*
 * Reads and writes one private SharedPreferences file by short keys, and builds paths under the
 * FILE_DIR directory of external storage. Every save and clear commits at once, blocking until the
 * write ends, and ignores the returned success flag.
 */
package com.tortetro.sdkcore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The SDK's stored values: preferences keyed by short names, and files under external storage
 * (ProxyRecordCache writes getFile(name) and reads it back with getString(name, def)).
 */
public final class PrefsStore {

	private static final String PREFS_NAME = "snail_sdkcore";

	private static final String FILE_DIR = "snail";

	/** the keys of the signed-in session, the same that SdkServerUtil.logout clears */
	private static final String[] LOGIN_KEYS = { "i_em", "c_p", "n_n", "t_k", "s_i", "sso_s_i", "u_d", "sso" };

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String read(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static boolean read(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static int read(Context context, String key, int def) {
		// Reading a key that was stored with another type throws ClassCastException, as
		// SharedPreferences does.
		return prefs(context).getInt(key, def);
	}

	public static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void save(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void save(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void clear(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	public static void clearLoginData(Context context) {
		// One editor and one commit remove all login keys together; keys that are absent are
		// skipped without error.
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : LOGIN_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	public static File getFile(String fileName) {
		// Only builds the path; neither the directory nor the file is created here.
		return new File(new File(Environment.getExternalStorageDirectory(), FILE_DIR), fileName);
	}

	/**
	 * The whole content of getFile(fileName), or def when it cannot be read.
	 */
	public static String getString(String fileName, String def) {
		try {
			return StoreFileUtil.readFileAsString(getFile(fileName).getPath());
		} catch (IOException e) {
			// Any IOException from StoreFileUtil's read gives def instead of an exception.
			return def;
		}
	}
}
