/*
 * Constants for a user role call: the endpoint URL and the request parameter names for user, app,
 * channel, product version, device, vendor and identity values.
 */
package com.tortetro.sdkcore.util;

public interface RoleRequestKeys {

	public static final String URL = "https://api.app1.sdk.example/store/platform/sdk/user/role";

	public static final String USER_ID = "nUserId";

	public static final String APP_ID = "nAppId";

	public static final String CHANNEL_ID = "channelId";

	public static final String PROD_VERSION = "prodVersion";

	public static final String DEVICE_ID = "deviceId";

	public static final String VENDOR = "vendor";

	public static final String IDENTITY = "cIdentity";
}
