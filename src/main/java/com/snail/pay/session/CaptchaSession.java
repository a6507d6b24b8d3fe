/*
 * Fetches a captcha for a uuid from one of two hosts, chosen by hostType. It hands the raw answer
 * bytes to Captcha instead of decoding them as text.
 */
package com.snail.pay.session;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.Captcha;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 获取验证码图片 (hostType 0: imprest host, 1: card host); an empty answer: no captcha asked.
 */
public class CaptchaSession extends PaySession<Captcha> {

	private final int hostType;
	private final String uuid;

	public CaptchaSession(int hostType, String uuid, boolean showProgress, OnFinishListener<Captcha> listener) {
		super(listener);
		this.hostType = hostType;
		this.uuid = uuid;
		setShowProgress(showProgress);
	}

	@Override
	public String getUrl() {
		// Only 0 selects the imprest host; any other value, such as 1 or 2, goes to hostCard.
		return url(hostType == 0 ? importParams().hostImprest : importParams().hostCard, "/pay/captcha");
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = super.getParams();
		params.put("uuid", uuid);
		return params;
	}

	@Override
	public Captcha parse(byte[] response) throws Exception {
		// Raw bytes with no UTF-8 decoding, unlike the other sessions, because the answer is the
		// captcha picture.
		return new Captcha(response);
	}
}
