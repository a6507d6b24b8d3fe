/*
 * Mutable holder of one purchase that setters fill and toPayParams turns into the core PayParams.
 * count has no setter, so every order built here has a quantity of one.
 */
package com.tortetro.mobilesdk.entry;

import com.tortetro.sdkcore.entry.PayParams;

/**
 * 游戏的购买信息：订单号、商品、价格和描述；数量为1
 */
public class SnailBuyInfo {

	private String serial;

	private String productId;

	private String productName;

	/**
	 * Kept as float and passed unchanged. Decimal prices such as 0.1 are not held exactly in
	 * binary floating point.
	 */
	private float productPrice;

	private String payDescription;

	private int count = 1;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(float productPrice) {
		this.productPrice = productPrice;
	}

	public String getPayDescription() {
		return payDescription;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	public int getCount() {
		return count;
	}

	/** the order that the buy screens pass on */
	public PayParams toPayParams() {
		// Argument order matters: count sits between productName and productPrice. Fields never
		// set reach PayParams as null or 0.
		return new PayParams(serial, productId, productName, count, productPrice, payDescription);
	}
}
