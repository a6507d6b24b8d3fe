/*
 * Builds request params from two JSON objects: securityInfo holds access credentials plus a
 * verifyStr signature, and dataInfo holds the payload. Credential values are appended to
 * signBuilder as they are added. buildParams then appends the data JSON, the literal "json" and
 * the salt key, and stores the uppercase MD5 as verifyStr.
 */
package com.tortetro.sdkcore.aas.logic;

import com.loopj.android.http.RequestParams;
import com.snail.sdk.core.util.MD5;
import com.tortetro.sdkcore.util.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器安全请求Params
 * 
 * @description 安全请求Params
 * 
 */
public final class SecureRequestParams extends RequestParams {

    private JSONObject securityJson;

    private JSONObject dataJson;

    /**
     * Holds only the values, in insertion order: accessId, accessPasswd, accessType, then whatever
     * buildParams appends.
     */
    private StringBuilder signBuilder;

    private String signature;

    /**
     * The order of the three putSecureParam calls fixes the order of values in the signed string.
     */
    public SecureRequestParams() {
        securityJson = new JSONObject();
        dataJson = new JSONObject();
        signBuilder = new StringBuilder();
        putSecureParam("accessId", "" + ServerConfig.getSdkCode());
        putSecureParam("accessPasswd", ServerConfig.getAppSecret());
        putSecureParam("accessType", "" + ServerConfig.getSignVersion());
        // returnType goes straight into securityJson without touching signBuilder. Its value is
        // added to the signature separately, as the literal "json" in buildParams.
        try {
            // returnType
            securityJson.put("returnType", "json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putSecureParam(String key, String value) {
        try {
            securityJson.put(key, value);
            signBuilder.append(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putDataInfo(String key, String value) {
        try {
            dataJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects all putDataInfo calls to come first and to be called only once, because every call
     * appends to signBuilder again.
     */
    private void buildParams() {
        put("dataInfo", dataJson.toString());
        // With dataJson {"a":"1"}, the signed text is
        // accessId+accessPasswd+accessType+{"a":"1"}+"json"+saltKey.
        signBuilder.append(dataJson.toString()).append("json").append(ServerConfig.getSaltKey());
        try {
            // verifyStr has to be in securityJson before securityJson is serialized on the next
            // line.
            securityJson.put("verifyStr", MD5.encrypt(signBuilder.toString()).toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        put("securityInfo", securityJson.toString());
    }
}
