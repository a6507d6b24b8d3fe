/*
 * Request params that also record each added key and value for signing.
 */
package com.tortetro.sdkcore.aas.logic;

import com.loopj.android.http.RequestParams;

/**
 * 包含签名功能的Params
 *
 */
public class SignedParams extends RequestParams {

    /**
     * Built as key followed by value for each addParam call: addParam("a","1") then
     * addParam("b","2") gives "a1b2". Values passed to put directly are left out.
     */
    private StringBuilder signSource = new StringBuilder();

    private void appendSign(String key, String value) {
        signSource.append(key).append(value);
    }

    public final void addParam(String key, String value) {
        put(key, value);
        appendSign(key, value);
    }

    public String getSignSource() {
        return signSource.toString();
    }
}
