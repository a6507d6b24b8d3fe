/*
 * Places a Snail card order on the card host's snailcard path, with the same card parameters as
 * the mobile card order.
 */
package com.snail.pay.session.order;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.Order;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 蜗牛一卡通下单
 */
public class PaySnailCardSession extends OrderSession {

	public PaySnailCardSession(OnFinishListener<Order> listener) {
		super(listener);
	}

	@Override
	public String getUrl() {
		return url(importParams().hostCard, "/pay/order/snailcard");
	}

	@Override
	public RequestParams getParams() {
		return cardParams(super.getParams());
	}
}
