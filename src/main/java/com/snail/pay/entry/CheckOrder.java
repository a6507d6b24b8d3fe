/*
 * Wraps the server's order-check answer and reads its two state fields as strings, each empty when
 * the field is absent.
 */
package com.snail.pay.entry;

import com.snail.sdk.core.entry.BaseEntry;

import org.json.JSONException;

/**
 * The state of an order: imprestState "1" = credited, payState "1" = paid, "2" = failed.
 */
public class CheckOrder extends BaseEntry {

	public CheckOrder(String response) throws JSONException {
		super(response);
	}

	public String getImprestState() {
		return json.optString("imprestState");
	}

	public String getPayState() {
		return json.optString("payState");
	}
}
