/*
 * Asks the recharge host for the cards of DataCache's paymentParams.platformId. The platform must
 * be chosen before this session is built, because params are read only in the constructor.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** The denominations of the chosen pay platform; answer: JsonCards. */
public class CardsSession extends HttpSession {

	public CardsSession() {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostImprest + "/imprest/cards");
		addParam("gameId", importParams.gameId);
		addParam("platformId", String.valueOf(DataCache.getInstance().paymentParams.platformId));
	}
}
