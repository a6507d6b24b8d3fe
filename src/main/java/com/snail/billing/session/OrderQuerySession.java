/*
 * Asks the recharge host for one order's state by its number. The answer is read as JsonOrder,
 * whose isPaid tells whether the payment went through.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;

/** The state of an order; answer: JsonOrder. */
public class OrderQuerySession extends HttpSession {

	public OrderQuerySession(String orderNo) {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostImprest + "/imprest/order/query");
		addParam("orderNo", orderNo);
	}
}
