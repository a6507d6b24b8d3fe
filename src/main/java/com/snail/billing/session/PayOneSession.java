/*
 * Builds the recharge request from importParams and from the player's choices in DataCache's
 * paymentParams. Everything is read in the constructor, so area, platform, card, amount and
 * captcha must be set before it is built.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;
import com.snail.billing.PaymentParams;

/** Recharges the chosen denomination to the account; answer: JsonOrder (the order to pay). */
public class PayOneSession extends HttpSession {

	public PayOneSession() {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostImprest + "/imprest/pay");
		PaymentParams paymentParams = DataCache.getInstance().paymentParams;
		addParam("account", importParams.account);
		addParam("gameId", importParams.gameId);
		addParam("serverId", importParams.serverId);
		addParam("imprestDestination", importParams.imprestDestination);
		addParam("areaId", paymentParams.areaId);
		addParam("platformId", String.valueOf(paymentParams.platformId));
		// paymentParams.card must already be chosen, since its id is read here.
		addParam("cardId", paymentParams.card.getId());
		addParam("amount", String.valueOf(paymentParams.amount));
		addParam("captcha", paymentParams.captchaValue);
		// The uuid of the CaptchaSession whose image the captcha value answers, so the server can
		// match the two.
		addParam("random", paymentParams.random);
	}
}
