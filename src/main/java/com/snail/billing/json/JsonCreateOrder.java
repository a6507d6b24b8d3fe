/*
 * Reads the order number of a create-order answer; it is empty when missing or when the text was
 * not JSON.
 */
package com.snail.billing.json;

/** A new order number: {"code", "message", "orderNo"}. */
public class JsonCreateOrder extends JsonBase {

	public JsonCreateOrder(String text) {
		super(text);
	}

	public String getOrderNo() {
		return json.optString("orderNo");
	}
}
