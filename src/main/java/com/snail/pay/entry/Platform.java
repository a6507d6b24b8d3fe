/*
 * Read-only view over one channel's JSON object; every getter uses an opt method, so a missing
 * field reads as 0, false or an empty string. The static list helper turns a JSON array into
 * Platforms and is shared by Platforms and getSubPlatforms.
 */
package com.snail.pay.entry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment channel of the server's list, or one of its sub-platforms (card types of 223/227, the
 * operators of 203).
 */
public class Platform {

	private final JSONObject json;

	public Platform(JSONObject json) {
		this.json = json;
	}

	public int getPlatformId() {
		return json.optInt("platformId");
	}

	public int getSubPlatformId() {
		return json.optInt("subPlatformId");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getPlatformTelephone() {
		return json.optString("platformTelephone");
	}

	/** "2": the screen shows its remark */
	public String getExtra() {
		return json.optString("extra");
	}

	/** "1": the channel pays directly */
	public String getcDirectPayment() {
		return json.optString("cDirectPayment");
	}

	/** drawable name of the grid icon */
	public String getImageName() {
		return json.optString("imageName");
	}

	public boolean getIsNew() {
		return json.optBoolean("isNew");
	}

	/** drawable name of the card-type button */
	public String getNormalImage() {
		return json.optString("normalImage");
	}

	/**
	 * Builds a new list on each call, so changes to the returned list are not kept.
	 */
	public List<Platform> getSubPlatforms() {
		return list(json.optJSONArray("subPlatforms"));
	}

	/**
	 * Keeps the array's order; a null array gives an empty list rather than null.
	 */
	static List<Platform> list(JSONArray array) {
		List<Platform> platforms = new ArrayList<Platform>();
		for (int i = 0; array != null && i < array.length(); i++) {
			platforms.add(new Platform(array.optJSONObject(i)));
		}
		return platforms;
	}
}
