/*
 * Mutable holder for one payment's values. The card fragments fill it step by step through
 * DataCache.getInstance().paymentParams.
 */
package com.snail.billing;

import com.snail.billing.json.JsonCards;

public class PaymentParams {
	
	public int platformId;
	public String platformName;
	public int amount = 1;
	public String areaName;
	public String areaId;
	public JsonCards.Card card;
	public String captchaValue;
	public String cardNo;
	public String cardPassword;
	public String random;
	public String orderResponse;

}
