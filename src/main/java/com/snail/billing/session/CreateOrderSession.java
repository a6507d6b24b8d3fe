/*
 * Builds a create-order request from DataCache's importParams. The values are read when the
 * session is constructed, so later changes to importParams do not reach a session already made.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** A new order number for partner "007"; answer: JsonCreateOrder. */
public class CreateOrderSession extends HttpSession {

	public CreateOrderSession() {
		ImportParams importParams = DataCache.getInstance().importParams;
		// Unlike the recharge sessions, this path has no /imprest prefix.
		setUrl("http://" + importParams.hostImprest + "/order/create");
		addParam("partnerId", importParams.partnerId);
		addParam("gameId", importParams.gameId);
		addParam("serverId", importParams.serverId);
		addParam("aid", importParams.aid);
	}
}
