/*
 * Immutable record of one purchase: each value is set once by the constructor and only read back,
 * so one instance can pass between screens unchanged. Nothing is checked, so null strings or a
 * zero count are kept as given.
 */
package com.tortetro.sdkcore.entry;

/**
 * One purchase of the game: the order the buy and SMS-verify screens pass on to the deduction.
 */
public final class PayParams {

	private final String serial;

	private final String productId;

	private final String productName;

	private final int count;

	/**
	 * A float holds many decimal prices only approximately; 0.1, for example, is stored as a
	 * nearby binary value.
	 */
	private final float productPrice;

	private final String payDescription;

	public PayParams(String serial, String productId, String productName, int count, float productPrice,
			String payDescription) {
		this.serial = serial;
		this.productId = productId;
		this.productName = productName;
		this.count = count;
		this.productPrice = productPrice;
		this.payDescription = payDescription;
	}

	/** the game's order number */
	public String getSerial() {
		return serial;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getCount() {
		return count;
	}

	public float getProductPrice() {
		return productPrice;
	}

	public String getPayDescription() {
		return payDescription;
	}
}
