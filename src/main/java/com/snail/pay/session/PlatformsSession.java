/*
 * Asks the platform host, not the imprest host, for the channel list, sending only the common
 * fields, and parses the answer into Platforms.
 */
package com.snail.pay.session;

import com.snail.pay.entry.Platforms;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * 获取充值渠道
 */
public class PlatformsSession extends PaySession<Platforms> {

	public PlatformsSession(OnFinishListener<Platforms> listener) {
		super(listener);
	}

	@Override
	public String getUrl() {
		return url(importParams().hostPlatform, "/pay/platforms");
	}

	@Override
	public Platforms parse(byte[] response) throws Exception {
		return new Platforms(text(response));
	}
}
