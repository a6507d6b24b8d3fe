/*
 * Parses a server answer once into a JSONObject, which subclasses read with opt getters. Missing
 * fields give defaults instead of exceptions.
 */
package com.snail.billing.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer of the billing servers: {"code", "message", ...}; code "1" means success. Text that is
 * not a JSON object gives an empty code, so it never counts as success.
 */
public class JsonBase {

	protected JSONObject json;

	public JsonBase(String text) {
		try {
			json = new JSONObject(text);
		} catch (Exception e) {
			// An empty object keeps every getter working: codes and fields read empty, and
			// getMessage falls back to its default text.
			json = new JSONObject();
		}
	}

	public String getCode() {
		return json.optString("code");
	}

	public String getMessage() {
		return json.optString("message", "数据解析失败");
	}

	/** The objects of an array field; none when the field is missing. */
	protected List<JSONObject> getObjects(String name) {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		JSONArray array = json.optJSONArray(name);
		// The null check in the loop condition covers a missing field or one that is not an array.
		for (int i = 0; array != null && i < array.length(); i++) {
			// optJSONObject gives null for an element that is not an object, so the list can hold
			// nulls.
			objects.add(array.optJSONObject(i));
		}
		return objects;
	}
}
