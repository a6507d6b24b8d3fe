/*
 * Reuses CreateOrderSession's constructor, which runs first and adds partnerId, gameId, serverId
 * and aid.
 */
package com.snail.billing.session;

import com.snail.billing.DataCache;

/** A new recharge order number for the other partners; answer: JsonCreateImprestOrder. */
public class CreateImprestOrderSession extends CreateOrderSession {

	public CreateImprestOrderSession() {
		// the same params as CreateOrderSession, to the recharge order path
		setUrl("http://" + DataCache.getInstance().importParams.hostImprest + "/imprest/order/create");
	}
}
