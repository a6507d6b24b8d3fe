/*
 * Handles the reply to the claim request posted by GiftPackManager.fetchAppSpree, choosing the
 * next step from the integer "code" in the JSON reply.
 */
package com.tortetro.mobilesdk.giftpacks;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.apache.http.Header;
import org.json.JSONObject;

final class SpreeResultHandler extends AsyncHttpResponseHandler {
    private GiftPackManager manager;
    private final int spreeId;

    SpreeResultHandler(GiftPackManager manager, int spreeId) {
        this.manager = manager;
        this.spreeId = spreeId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          byte[] responseBody) {
        try {
            String response = new String(responseBody, "UTF-8");
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            // Code 0 carries the gift code in "item" and shows it as newly claimed. Code 6018
            // calls fetchAppSpreeList with the same spreeId, so AppSpreeListHandler can find the
            // code already issued. Any other code shows the server's "msg" as a toast. Parse
            // errors are printed and request failures are ignored.
            switch (code) {
                case 0:
                    String giftCode = json.getString("item");
                    // 领取成功
                    manager.showCodeDialog(giftCode, true);
                    break;
                case 6018:
                    // 已经领取
                    manager.fetchAppSpreeList(spreeId);
                    break;
                default:
                    DeviceInfo2.showToast(json.getString("msg"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
    }
}
