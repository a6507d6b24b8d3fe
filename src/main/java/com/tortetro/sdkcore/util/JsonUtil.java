/*
 * Static null-tolerant wrappers over org.json's opt methods; the get and opt names run the same
 * calls.
 */
package com.tortetro.sdkcore.util;

import org.json.JSONObject;

/**
 * Reads a JSON field without throwing: a null object, a missing key or a wrong type gives the default.
 */
public final class JsonUtil {

	public static String getString(JSONObject json, String key) {
		return getString(json, key, "");
	}

	public static String getString(JSONObject json, String key, String def) {
		// optString gives def only for a missing key; a number stored there comes back as its
		// text, so 5 gives "5".
		return json == null ? def : json.optString(key, def);
	}

	public static int getInt(JSONObject json, String key, int def) {
		// optInt converts numbers and numeric strings, cutting decimals, so "7.9" gives 7.
		return json == null ? def : json.optInt(key, def);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean def) {
		return json == null ? def : json.optBoolean(key, def);
	}

	public static JSONObject getJSONObject(JSONObject json, String key, JSONObject def) {
		JSONObject value = json == null ? null : json.optJSONObject(key);
		// A value that is not an object, such as a string, also gives def.
		return value == null ? def : value;
	}

	public static String optString(JSONObject json, String key, String def) {
		return getString(json, key, def);
	}

	public static int optInt(JSONObject json, String key, int def) {
		return getInt(json, key, def);
	}

	public static boolean optBoolean(JSONObject json, String key, boolean def) {
		return getBoolean(json, key, def);
	}
}
