/*
 * Sends the whole game order from importParams (number, account, product, price and the two urls)
 * to the recharge host. StatePaymentFragment returns it from newStateSession.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** Pays the game order given to BillingService.paymentForGame; answer: JsonOrder. */
public class PaymentSession extends HttpSession {

	public PaymentSession() {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostImprest + "/payment/pay");
		addParam("orderNo", importParams.orderNo);
		addParam("account", importParams.account);
		addParam("gameId", importParams.gameId);
		addParam("produceName", importParams.produceName);
		// The price goes on as the text the game passed in, with no conversion.
		addParam("price", importParams.price);
		addParam("backUrl", importParams.backUrl);
		addParam("fontUrl", importParams.fontUrl);
	}
}
