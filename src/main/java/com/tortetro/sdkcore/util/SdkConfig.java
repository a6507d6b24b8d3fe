package com.tortetro.sdkcore.util;

import com.tortetro.sdkcore.open.ChannelType;

/**
 * Build settings of the SDK core.
 */
public final class SdkConfig {

	/** the flavour of this SDK, one of ChannelType / SdkType */
	public static final int ENVIRONMENT = ChannelType.GAME;

	/** the length of a cached password that the login screens show; lowered to a shorter cached one */
	public static int CACHED_PASSWORD_LENGTH = 8;

	/** salt of SdkServerUtil.getSign */
	public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
}
