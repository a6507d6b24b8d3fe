/*
 * Asks the imprest host for the state of one order number, with the progress display chosen by the
 * caller, and parses the answer into CheckOrder. PayBaseFragment.finishOrder counts the order as
 * paid only when both states are "1".
 */
package com.snail.pay.session;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.CheckOrder;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 查询订单状态
 */
public class CheckOrderSession extends PaySession<CheckOrder> {

	private final String orderNo;

	public CheckOrderSession(String orderNo, boolean showProgress, OnFinishListener<CheckOrder> listener) {
		super(listener);
		this.orderNo = orderNo;
		setShowProgress(showProgress);
	}

	@Override
	public String getUrl() {
		return url(importParams().hostImprest, "/pay/order/check");
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		// Sent as given; finishOrder passes the number from the order's imprestOrder.
		params.put("orderNo", orderNo);
		return params;
	}

	@Override
	public CheckOrder parse(byte[] response) throws Exception {
		return new CheckOrder(text(response));
	}
}
