/*
 * Adds no fields of its own; getOrderNo comes from JsonCreateOrder, and the code and message come
 * from JsonBase.
 */
package com.snail.billing.json;

/** A new recharge order number, shaped as JsonCreateOrder. */
public class JsonCreateImprestOrder extends JsonCreateOrder {

	public JsonCreateImprestOrder(String text) {
		super(text);
	}
}
