/*
 * Handles the red packet code reply requested after a successful deduction. On code 0 it stores
 * the item JSON in GameConfig and passes the same text to GameSdkServerUtil.handleRedPacketJson,
 * which shows the share preview. Non-zero codes, parse errors and transport failures are only
 * logged, since buyGoods has already reported 0 to the pay process by the time this reply arrives.
 */
package com.tortetro.mobilesdk.util;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

final class RedPacketCodeHandler extends AsyncHttpResponseHandler {
    private static final String TAG = "GameSDKServerUtil";

    /**
     * Needed by handleRedPacketJson for the cache directory and to host the share dialog.
     */
    private final Activity activity;

    RedPacketCodeHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String result = new String(responseBody, "UTF-8");
            Logger.d(TAG, "createRed result is " + result);
            JSONObject obj = new JSONObject(result);

            int code = obj.getInt("code");
            if (code == 0) {
                JSONObject objItem = obj.getJSONObject("item");
                String jsonItem = objItem.toString();
                // Stored before the dialog is built, so GameConfig holds the item even if the
                // preview step fails on a missing field.
                GameConfig.getInstance().setRedPacketInfo(jsonItem);
                GameSdkServerUtil.handleRedPacketJson(activity, jsonItem);
            }

        } catch (Exception e) {
            Logger.e(TAG, "createdRed data error");
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        Logger.e(TAG, "creatRed onFailure");
        Logger.e(TAG, error.getMessage(), error);
    }

}
