/*
 * A mutable holder with no checks: each field stays null until the game sets it, and the instance
 * in use lives in DataCache.
 */
package com.cyrorel.data;

/** The payment the game asked for: the store's product, the game's order number and who hears the result. */
public class ImportParams {

	/** Hears the end of a payment: code 1, action "action.payment", args {order}. */
	public interface BillingCallback {
		void onCallback(int code, String action, String[] args);
	}

	/** the store's SKU */
	public String productId;

	/** the game's order number, sent to the store as the purchase's developer payload */
	public String order;

	public BillingCallback billingCallback;
}
