/*
 * Reads the area of a QueryAreaSession answer; both getters give an empty string when their field
 * is missing.
 */
package com.snail.billing.json;

/** The game area of a server: {"code", "message", "areaId", "areaName"}. */
public class JsonArea extends JsonBase {

	public JsonArea(String text) {
		super(text);
	}

	public String getAreaId() {
		return json.optString("areaId");
	}

	public String getAreaName() {
		return json.optString("areaName");
	}
}
