/*
 * Signs SignedParams and posts them. sign adds accessId, accessType and an MD5 sign, then fills
 * the same two values into the URL.
 */
package com.tortetro.sdkcore.aas.logic;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.ServerConfig;

/**
 * sign拼装请求参数工具类
 *
 */
public final class SignedRequests {
    /**
     * sign changes params, so it has to run before post. A new AsyncHttpClient is made for every
     * call.
     */
    public static void postSigned(String url, SignedParams params, AsyncHttpResponseHandler responseHandler) {
        String formatUrl = sign(params, url);
        AsyncHttpClient signClient = new AsyncHttpClient();
        Logger.d("TAG", new StringBuilder(String.valueOf(url)).append(" params is ").append(params.toString()).toString());
        signClient.post(formatUrl, params, responseHandler);
    }

    /**
     * Adds accessId, accessType and sign to the params and returns the url with them in its %s/%s.
     */
    static String sign(SignedParams params, String url) {
        String accessId = new StringBuilder(String.valueOf(ServerConfig.getSdkCode())).toString();
        String accessType = new StringBuilder(String.valueOf(ServerConfig.getSignVersion())).toString();
        // Added with put rather than addParam, so these two values are not part of getSignSource.
        params.put("accessId", accessId);
        params.put("accessType", accessType);
        // sign is the MD5 of the addParam key-value string followed by a fixed suffix. With source
        // "a1b2" it hashes "a1b2" plus that suffix.
        params.put("sign", Md5Utils.encrypt(new StringBuilder(String.valueOf(params.getSignSource())).append("SIGN_SALT_PLACEHOLDER").toString()));
        // With url "x/%s/%s", sdk code 12 and sign version 3, this returns "x/12/3".
        return String.format(url, accessId, accessType);
    }

    /**
     * Returns two uppercase hex digits per byte, using the platform default charset. An empty
     * string gives "".
     */
    public static String toHex(String input) {
        String hex = "";
        byte[] bytes = input.getBytes();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                int current = bytes[i];
                // Converts a signed byte to its unsigned value: -1 becomes 127 + 128 = 255, which
                // is "FF".
                if (current < 0) {
                    current = (current & 127) + 128;
                }
                String numstr = Integer.toHexString(current);
                // Pads single digits, so byte 10 becomes "0A".
                if (numstr.length() < 2) {
                    numstr = "0" + numstr;
                }
                hex = new StringBuilder(String.valueOf(hex)).append(numstr.toUpperCase()).toString();
            }
        } else {
            hex = "";
        }
        return hex;
    }
}
