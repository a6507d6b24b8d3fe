/*
 * Extends JsonCreateOrder, so getOrderNo reads the same orderNo field. It adds the amount, pay
 * page and channel params as raw strings.
 */
package com.snail.billing.json;

/**
 * An order to pay and its state: {"code", "message", "orderNo", "money", "state", "payUrl",
 * "paymentParams"}; state "paid" once paid. A web channel's order has its pay page, an app channel's
 * what its SDK pays it with.
 */
public class JsonOrder extends JsonCreateOrder {

	public JsonOrder(String text) {
		super(text);
	}

	public String getMoney() {
		return json.optString("money");
	}

	public String getPayUrl() {
		return json.optString("payUrl");
	}

	public String getPaymentParams() {
		// optString gives a nested object back as its JSON text, which the caller parses itself.
		return json.optString("paymentParams");
	}

	public boolean isPaid() {
		// Any other state, including a missing one, counts as unpaid; the match is case-sensitive.
		return "paid".equals(json.optString("state"));
	}
}
