package com.tortetro.sdkcore.util;

/**
 * <p>安全中心接口地址及参数名</p>
 *
 */
public interface ApiConstants {
    /**
     * The Constant SIGN.
     */
    String SIGN = "sign";

    /**
     * The Constant ACCOUNT.
     */
    String ACCOUNT = "account";

    /**
     * The Constant NEW_PASSWORD.
     */
    String NEW_PASSWORD = "newPassword";

    /**
     * The Constant QUERY_PASSPORT_MOBILE_URL.
     */
    String QUERY_PASSPORT_MOBILE_URL = "https://security.gamevendor.example/api/%s/%s/querypassportmobile";

    /**
     * The Constant SEND_SMS_CODE_URL.
     */
    String SEND_SMS_CODE_URL = "https://security.gamevendor.example/api/%s/%s/sendsmscode";

    /**
     * The Constant RESET_PASSWORD_URL.
     */
    String RESET_PASSWORD_URL = "https://security.gamevendor.example/api/%s/%s/resetpassword";

    /**
     * The Constant ACCESS_ID.
     */
    String ACCESS_ID = "accessId";

    /**
     * The Constant ACCESS_TYPE.
     */
    String ACCESS_TYPE = "accessType";

    /**
     * The Constant SMS_CODE.
     */
    String SMS_CODE = "smscode";

}
