/*
 * Wraps one account entry: AccountJson reads the common fields, and the JSON object is kept so
 * that getAid can read aid, which optString returns as an empty string when the entry has none.
 */
package com.cyrorel.data;

import com.snail.billing.util.AccountJson;

import org.json.JSONObject;

/** One account of the billing store (com.snail.billing.util.AccountManager), with its aid when the entry has one. */
public class Account extends AccountJson {

	private final JSONObject json;

	Account(JSONObject json) {
		super(json);
		this.json = json;
	}

	public String getAid() {
		return json.optString("aid");
	}
}
