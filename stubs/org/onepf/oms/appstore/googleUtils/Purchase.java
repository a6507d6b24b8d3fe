/*
 * Stand-in for OpenIAB's org.onepf.oms.appstore.googleUtils.Purchase: one paid store order (state 0 = purchased).
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final long purchaseTime;

	public Purchase(String orderId, String sku, String developerPayload, long purchaseTime) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.purchaseTime = purchaseTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	/**
	 * Always 0 (purchased) here; OpenIAB reads the state from the store's purchase data.
	 */
	public int getPurchaseState() {
		return 0;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	@Override
	public String toString() {
		return "Purchase(" + orderId + ", " + sku + ", " + developerPayload + ")";
	}
}
