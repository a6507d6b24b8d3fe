/*
 * Places an order on the imprest host's general order path, adding four payment fields to the base
 * order parameters.
 */
package com.snail.pay.session.order;

import com.loopj.android.http.RequestParams;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.pay.entry.Order;

/**
 * 下单: 支付宝、银联、微信、手机QQ、快捷支付 (backcd)、语音支付 (mobileno, bankcardno, transdata)
 */
public class PayOneSession extends OrderSession {

	public PayOneSession(OnFinishListener<Order> listener) {
		super(listener);
	}

	@Override
	public String getUrl() {
		return url(importParams().hostImprest, "/pay/order");
	}

	@Override
	public RequestParams getParams() {
		// Each field is read from paymentParams() when the request is built. A field is put even
		// for a channel that doesn't use it, with whatever value paymentParams holds then.
		RequestParams params = super.getParams();
		params.put("backcd", paymentParams().backcd);
		params.put("mobileno", paymentParams().mobileno);
		params.put("bankcardno", paymentParams().bankcardno);
		params.put("transdata", paymentParams().transdata);
		return params;
	}
}
