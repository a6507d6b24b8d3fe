/*
 * Callback that receives the result of a payment order as a JSON string.
 */
package com.snail.billing;

public interface PaymentOrderCallback {
	
	/**
	 * 充值结果
	 */
	public void onPaymentOrderCallback(String jsonString);

}
