/*
 * Constants for an account-register call: the endpoint URL and the request parameter names for
 * app, channel, product version, device and vendor values.
 */
package com.tortetro.sdkcore.util;

public interface AccountRegisterKeys {

	public static final String URL = "https://api.app1.sdk.example/store/platform/sdk/account/register";

	public static final String APP_ID = "nAppId";

	public static final String CHANNEL_ID = "channelId";

	public static final String PROD_VERSION = "prodVersion";

	public static final String DEVICE_ID = "deviceId";

	public static final String VENDOR = "vendor";
}
