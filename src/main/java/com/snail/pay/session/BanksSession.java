/*
 * Asks the imprest host for the quick-pay bank list, sending the common fields plus a fixed
 * channel id. It parses the UTF-8 answer into Banks.
 */
package com.snail.pay.session;

import com.loopj.android.http.RequestParams;
import com.snail.pay.PayConst;
import com.snail.pay.entry.Banks;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 快捷支付银行列表
 */
public class BanksSession extends PaySession<Banks> {

	public BanksSession(OnFinishListener<Banks> listener) {
		super(listener);
	}

	@Override
	public String getUrl() {
		return url(importParams().hostImprest, "/pay/banks");
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		// A fixed id, so the list does not follow paymentParams.platformId.
		params.put("platformId", String.valueOf(PayConst.Platform.TYPE_QUICK_MONEY_PAY));
		return params;
	}

	@Override
	public Banks parse(byte[] response) throws Exception {
		return new Banks(text(response));
	}
}
