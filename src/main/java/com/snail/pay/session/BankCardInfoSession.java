/*
 * Sends the phone and bank card numbers typed for 语音支付 to the imprest host, along with the common
 * PaySession fields. It parses the UTF-8 answer into BankCardInfo.
 */
package com.snail.pay.session;

import com.loopj.android.http.RequestParams;
import com.snail.pay.PayConst;
import com.snail.pay.entry.BankCardInfo;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 语音支付: what the server knows of the typed phone number and bank card
 */
public class BankCardInfoSession extends PaySession<BankCardInfo> {

	public BankCardInfoSession(OnFinishListener<BankCardInfo> listener) {
		super(listener);
	}

	@Override
	public String getUrl() {
		return url(importParams().hostImprest, "/pay/bankcard");
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		// The channel id is fixed to TYPE_UPOMP_PHONE_PAY instead of being taken from
		// paymentParams, so the lookup does not depend on the chosen channel.
		params.put("platformId", String.valueOf(PayConst.Platform.TYPE_UPOMP_PHONE_PAY));
		// Both numbers are read when the parameters are built, so they must be in paymentParams
		// before the request is made.
		params.put("mobileno", DataCache.getInstance().paymentParams.mobileno);
		params.put("bankcardno", DataCache.getInstance().paymentParams.bankcardno);
		return params;
	}

	@Override
	public BankCardInfo parse(byte[] response) throws Exception {
		return new BankCardInfo(text(response));
	}
}
