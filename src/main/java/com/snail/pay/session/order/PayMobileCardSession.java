/*
 * Places a mobile recharge card order. The request goes to the card host's mobile card path and
 * carries the base order parameters after they pass through cardParams.
 */
package com.snail.pay.session.order;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.Order;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 手机充值卡下单
 */
public class PayMobileCardSession extends OrderSession {

	public PayMobileCardSession(OnFinishListener<Order> listener) {
		super(listener);
	}

	@Override
	public String getUrl() {
		return url(importParams().hostCard, "/pay/order/mobilecard");
	}

	@Override
	public RequestParams getParams() {
		return cardParams(super.getParams());
	}
}
