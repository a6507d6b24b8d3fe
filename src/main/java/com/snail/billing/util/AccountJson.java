/*
 * Wraps one element of the stored account array. The getters read it when called and give an empty
 * string for a missing field.
 */
package com.snail.billing.util;

import org.json.JSONObject;

/** One stored account: {"account", "pwd", "flag"}; flag "1" for an account that one-key login registered. */
public class AccountJson {

	private final JSONObject json;

	public AccountJson(JSONObject json) {
		this.json = json;
	}

	public String getAccount() {
		return json.optString("account");
	}

	public String getPwd() {
		return json.optString("pwd");
	}
}
