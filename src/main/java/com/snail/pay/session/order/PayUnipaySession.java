/*
 * Places an SMS order on the imprest host's unipay path. It adds the device IMEI and the operator
 * name, both looked up through the context given at construction.
 */
package com.snail.pay.session.order;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.Order;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.SnailUtil;

/**
 * 联通短信下单, with the device's IMEI and operator
 */
public class PayUnipaySession extends OrderSession {

	private final Context context;

	public PayUnipaySession(OnFinishListener<Order> listener, Context context) {
		super(listener);
		this.context = context;
	}

	@Override
	public String getUrl() {
		return url(importParams().hostImprest, "/pay/order/unipay");
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		// Both values are read each time getParams runs. They therefore reflect the device when
		// the request is built, not when the session was created.
		params.put("imei", SnailUtil.getIMEICode(context));
		params.put("provider", SnailUtil.getProviderName(context, false));
		return params;
	}
}
