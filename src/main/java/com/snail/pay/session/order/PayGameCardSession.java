/*
 * Game-card order request sent to the card host. It starts from the common order fields, adds the
 * card number and password through cardParams, then adds the card type and face value from
 * paymentParams.
 */
package com.snail.pay.session.order;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.Order;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 游戏点卡下单 (dcardType: card type, dcardMoney: face value)
 */
public class PayGameCardSession extends OrderSession {

	public PayGameCardSession(OnFinishListener<Order> listener) {
		super(listener);
	}

	@Override
	public String getUrl() {
		return url(importParams().hostCard, "/pay/order/gamecard");
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = cardParams(super.getParams());
		// dcardType goes as its decimal text; dcardMoney is sent as the string it holds.
		params.put("dcardType", String.valueOf(paymentParams().dcardType));
		params.put("dcardMoney", paymentParams().dcardMoney);
		return params;
	}
}
