/*
 * Wraps a JSON server answer. The empty constructor gives an empty object, and a missing code or
 * message reads as an empty string through optString.
 */
package com.snail.sdk.core.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: its JSON, with the common "code" and "message".
 */
public class BaseEntry {

	protected JSONObject json;

	public BaseEntry() {
		json = new JSONObject();
	}

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	public BaseEntry(String response) throws JSONException {
		json = new JSONObject(response);
	}

	public String getCode() {
		return json.optString("code");
	}

	public String getMessage() {
		return json.optString("message");
	}

	public JSONObject getJson() {
		return json;
	}
}
