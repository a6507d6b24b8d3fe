/*
 * Reads device identifiers for the proxy code and turns a missing value into an empty string, so
 * callers never get null. IMEI and phone number come from DeviceInfo2, and the IMSI comes straight
 * from the telephony service.
 */
package com.snail.snailproxysdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tortetro.sdkcore.util.DeviceInfo2;

public final class DeviceInfo {
    private static final String emptyString = "";

    /**
     * 获取IMEI码
     */
    public static String getIMEICode(Context context) {
        String value = DeviceInfo2.getIMEICode(context);
        return TextUtils.isEmpty(value)?emptyValue():value;
    }

    /**
     * 获取手机号
     */
    private static String getPhoneNumber(Context context) {
        String value = DeviceInfo2.getPhoneNumber(context);
        return TextUtils.isEmpty(value)?emptyValue():value;
    }

    public static String getImsi(Context context) {
        // getSubscriberId can return null when no subscriber ID is available, and the checks below
        // turn both null and empty into the empty string.
        String value = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        if (value == null) {
            value = emptyValue();
        }
        return TextUtils.isEmpty(value)?emptyValue():value;
    }

    private static String emptyValue() {
        return emptyString;
    }

}
