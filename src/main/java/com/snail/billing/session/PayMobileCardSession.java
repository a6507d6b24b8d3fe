/*
 * Extends PayOneSession: its constructor first adds every recharge param, then this one moves the
 * request to the card host. It also adds the card number and password from paymentParams.
 */
package com.snail.billing.session;

import com.snail.billing.DataCache;

/** Recharges with a mobile recharge card; answer: JsonBase with "paymentParams": {"msgcode"} ("200" = paid). */
public class PayMobileCardSession extends PayOneSession {

	public PayMobileCardSession() {
		// the params of PayOneSession and the card, to the card host
		setUrl("http://" + DataCache.getInstance().importParams.hostCard + "/card/pay");
		addParam("cardNo", DataCache.getInstance().paymentParams.cardNo);
		addParam("cardPassword", DataCache.getInstance().paymentParams.cardPassword);
	}
}
