/*
 * Asks for a captcha image and keeps the body as a Bitmap instead of text. The uuid is made once
 * per session and sent with the request. The same session object must therefore be kept to read
 * getUuid for the payment that answers the captcha.
 */
package com.snail.billing.session;

import com.android.net.HttpSession;
import com.snail.billing.DataCache;
import com.snail.billing.ImportParams;
import com.snail.sdk.core.util.SnailUtil;

import java.util.UUID;

/**
 * A captcha image for a new random uuid, which the payment then carries as "random". The server
 * answers an empty body when the platform needs no captcha.
 */
public class CaptchaSession extends HttpSession {

	/**
	 * Made when the session is built and never changed, so it is sent with the request and given
	 * by getUuid unchanged.
	 */
	private final String uuid = UUID.randomUUID().toString();

	public CaptchaSession(int type) {
		ImportParams importParams = DataCache.getInstance().importParams;
		setUrl("http://" + importParams.hostImprest + "/imprest/captcha");
		// Unlike the other billing sessions, this one turns off POST.
		setPost(false);
		addParam("uuid", uuid);
		addParam("type", String.valueOf(type));
		addParam("platformId", String.valueOf(DataCache.getInstance().paymentParams.platformId));
	}

	/** The image as a Bitmap, or null for an empty or unreadable body. */
	@Override
	public void setResponse(byte[] body) {
		// Overriding the body handling makes getResponseData return a Bitmap, not a String.
		setResponseData(SnailUtil.Bytes2Bimap(body));
	}

	public boolean isUseCaptcha() {
		// True only when the body decoded to an image.
		return getResponseData() != null;
	}

	public String getUuid() {
		return uuid;
	}
}
