/*
 * Handles the reply to an order post. It dismisses the shared progress dialog, and on code 0
 * launches the OBOX pay activity with the server's order id plus the order details captured at
 * construction. Any other code, a parse error (-7) or a transport failure (-16) ends the pay
 * process through finishPayProcess. The launched activity's result reaches the activity's
 * onActivityResult under request code 1000, not this handler.
 */
package com.tortetro.mobilesdk.util;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

final class OrderSubmitHandler extends AsyncHttpResponseHandler {
    private static final String TAG = "GameSDKServerUtil";

    /**
     * The caller's order serial, sent as goodOrder. It is separate from the server's nOrderId,
     * which is sent as appOrder.
     */
    private final String orderId;

    private final String goodId;

    private final String goodName;

    private final int goodNum;

    private final int orderMoney;

    private final String orderDesc;

    /**
     * Starts the pay activity, so its result returns to this same activity.
     */
    private final Activity activity;

    OrderSubmitHandler(String orderId, String goodId, String goodName, int goodNum, int orderMoney, String orderDesc, Activity activity) {
        this.orderId = orderId;
        this.goodId = goodId;
        this.goodName = goodName;
        this.goodNum = goodNum;
        this.orderMoney = orderMoney;
        this.orderDesc = orderDesc;
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Dismissed before parsing, so the dialog closes on every outcome.
        GameSdkServerUtil.cancelProgress();
        try {
            String result = new String(responseBody, "UTF-8");
            JSONObject obj = new JSONObject(result);
            int code = obj.getInt("code");
            if (code == 0) {
                JSONObject itemObj = obj.getJSONObject("item");
                // nOrderId is read as a long and sent as a decimal string.
                long orderNum = itemObj.getLong("nOrderId");
                Logger.d("TAG", "submitOrder get nOrderId is " + orderNum);

                Intent intent = new Intent();
                intent.setAction("com.tortetro.obox.OBOX_APP_PAY");
                intent.putExtra("com.tortetro.oboxpay.gameId", GameConfig.getInstance().getAppId() + "");
                intent.putExtra("com.tortetro.oboxpay.appOrder", orderNum + "");
                intent.putExtra("com.tortetro.oboxpay.goodOrder", orderId + "");
                intent.putExtra("com.tortetro.oboxpay.goodId", goodId);
                intent.putExtra("com.tortetro.oboxpay.goodName", goodName);
                intent.putExtra("com.tortetro.oboxpay.goodNum", goodNum + "");
                intent.putExtra("com.tortetro.oboxpay.money", orderMoney + "");
                intent.putExtra("com.tortetro.oboxpay.orderDesc", orderDesc);
                // Numbers are sent as strings, and paymentType is fixed at 2.
                intent.putExtra("com.tortetro.oboxpay.paymentType", "2");

                activity.startActivityForResult(intent, 1000);
            } else {
                ProcessListenerHolder.finishPayProcess(code);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Logger.d(TAG, "submitOrder:" + e.getMessage(), e);

            ProcessListenerHolder.finishPayProcess(-7);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Logger.d("TAG", "onFailure is " + statusCode);
        GameSdkServerUtil.cancelProgress();
        ProcessListenerHolder.finishPayProcess(-16);
    }
}
