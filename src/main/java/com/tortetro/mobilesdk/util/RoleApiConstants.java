/*
 * Endpoint and request parameter names for the user role request.
 */
package com.tortetro.mobilesdk.util;

public interface RoleApiConstants {
    String URL = "http://api.app.example/store/platform/sdk/user/role";

    String PROD_VERSION = "prodVersion";

    String CHANNELID = "channelId";

    String VENDOR = "vendor";

    String DEVICE_ID = "deviceId";

}
