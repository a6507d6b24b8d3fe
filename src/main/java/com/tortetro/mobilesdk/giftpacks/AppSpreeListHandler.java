/*
 * Handles the reply to the user's spree-list request and finds the gift code already issued for
 * one spree. The reply's "list" object holds a "header" array of column names and a "data" array
 * of rows. The handler scans the rows for the first one whose iArticleId equals the spreeId given
 * at construction and whose cCdkey is non-empty. It passes that code to the manager's
 * showCodeDialog with fromSpree false. Any parse error is only printed, and request failures are
 * ignored.
 */
package com.tortetro.mobilesdk.giftpacks;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.util.Logger;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class AppSpreeListHandler extends AsyncHttpResponseHandler {
    private GiftPackManager manager;
    private final int spreeId;

    AppSpreeListHandler(GiftPackManager manager, int spreeId) {
        this.manager = manager;
        this.spreeId = spreeId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          byte[] responseBody) {
        try {
            String response = new String(responseBody, "UTF-8");
            Logger.d("TAG", response);
            JSONObject json = new JSONObject(response);
            JSONObject list = json.getJSONObject("list");
            JSONArray headerName = list.getJSONArray("header");
            JSONArray data = list.getJSONArray("data");
            // Rows are read by column name through this map. For example, header
            // ["cCdkey","iArticleId"] maps cCdkey to 0 and iArticleId to 1. A repeated name keeps
            // its last index.
            HashMap<String, Integer> headerIndex = new HashMap<String, Integer>();
            for (int i = 0; i < headerName.length(); i++) {
                headerIndex.put(headerName.getString(i), i);
            }
            for (int i = 0; i < data.length(); i++) {
                JSONArray item = data.getJSONArray(i);
                // If a column name is absent, get returns null and unboxing throws, which ends the
                // whole scan in the catch below.
                if (item.getInt(headerIndex.get("iArticleId")) == spreeId) {
                    String code = item.getString(headerIndex.get(
                            "cCdkey"));
                    if (!TextUtils.isEmpty(code)) {
                        // 已提示领取
                        manager.showCodeDialog(code, false);
                        break;
                    }
                }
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
