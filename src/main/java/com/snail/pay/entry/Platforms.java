/*
 * Parses the channel list once, in the constructor, into a field that setPayStates can replace
 * with a filtered list; getPayStates returns whatever was last set.
 */
package com.snail.pay.entry;

import com.snail.sdk.core.entry.BaseEntry;

import org.json.JSONException;

import java.util.List;

/**
 * The server's list of payment channels ("payStates"); PayService filters it.
 */
public class Platforms extends BaseEntry {

	private List<Platform> payStates;

	public Platforms(String response) throws JSONException {
		super(response);
		// A missing "payStates" array gives an empty list, not null.
		payStates = Platform.list(json.optJSONArray("payStates"));
	}

	public List<Platform> getPayStates() {
		return payStates;
	}

	public void setPayStates(List<Platform> payStates) {
		this.payStates = payStates;
	}
}
