package com.snail.billing.json;

/** An order to pay and its state: {"code", "message", "orderNo", "money", "state"}; state "paid" once paid. */
public class JsonOrder extends JsonCreateOrder {

	public JsonOrder(String text) {
		super(text);
	}

	public String getMoney() {
		return json.optString("money");
	}

	public boolean isPaid() {
		return "paid".equals(json.optString("state"));
	}
}
