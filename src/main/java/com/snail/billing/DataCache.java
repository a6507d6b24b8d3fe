/*
 * One shared instance from class load. StateImprestFragment replaces paymentParams with a new
 * object at the start of each recharge, so a reference to the old object kept past that point goes
 * stale.
 */
package com.snail.billing;

/**
 * Process-wide state of the billing SDK: the params of the latest BillingService call, the payment
 * in progress, and the host mode.
 */
public class DataCache {

	private static DataCache instance = new DataCache();

	public static DataCache getInstance() {
		return instance;
	}

	public ImportParams importParams = new ImportParams();

	public PaymentParams paymentParams = new PaymentParams();

	public boolean isSandbox;
}
