/*
 * Asks the imprest host for the face values of one channel and parses them into Cards.
 * PayBaseFragment.requestPayCards keeps the result only when its code is "1".
 */
package com.snail.pay.session;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.Cards;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 获取渠道面额
 */
public class CardsSession extends PaySession<Cards> {

	private final int platformId;

	public CardsSession(int platformId, OnFinishListener<Cards> listener) {
		super(listener);
		// Fixed when the session is built, so each channel needs a new session.
		this.platformId = platformId;
	}

	@Override
	public String getUrl() {
		return url(importParams().hostImprest, "/pay/cards");
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		params.put("platformId", String.valueOf(platformId));
		return params;
	}

	@Override
	public Cards parse(byte[] response) throws Exception {
		return new Cards(text(response));
	}
}
