/*
 * Builds the whole request in its constructor: the purchase's order id and developer payload
 * identify the purchase, and the caller supplies the access token. Only code in this package can
 * create it.
 */
package com.cyrorel.yandex;

import com.cyrorel.net.HttpSession;

import org.onepf.oms.appstore.googleUtils.Purchase;

/** Tells the recharge server that a saved purchase was consumed, with the player's Yandex token; answer: {"code", "message"}, code 1 paid. */
class YandexConsumeSession extends HttpSession<String> {

	YandexConsumeSession(Purchase purchase, String accessToken) {
		setUrl("http://imprest.example/yandex/purchase/consume");
		addParam("orderId", purchase.getOrderId());
		addParam("payload", purchase.getDeveloperPayload());
		addParam("accessToken", accessToken);
	}
}
