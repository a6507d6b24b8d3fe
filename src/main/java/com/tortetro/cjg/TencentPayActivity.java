/*
 * Handles the result page opened with a data URI after a payment. It takes the first "&"-separated
 * segment that contains "response=", parses the JSON after its "=", and reduces it to the success
 * text "完成支付" or an error message. It then reopens PaymentContainerActivity and reports the
 * result. Reporting goes to the finish listener held in DataCache; only if there is none does it
 * broadcast on PAY_RESULT_RECEIVER, the action TencentPayResultReceiver handles. The activity
 * finishes itself once reporting is done.
 */
package com.tortetro.cjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.snail.pay.fragment.store.PaymentContainerActivity;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;
import com.snail.sdk.core.util.LogUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯（手Q）支付结果回调页面，解析回调数据中的 response 并通知支付结果
 */
public class TencentPayActivity extends Activity {

    private static final String TAG = SnailPayUtil.getLogTag(TencentPayActivity.class);

    /**
     * Must match the action string that the receiver uses.
     */
    private static final String PAY_RESULT_RECEIVER = "com.snail.pay_result_receiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // With no intent, nothing is reported and finish() is never called.
        if (i != null) {
            String data = i.getDataString();
            handlePayResult(data);
        }
    }

    private void handlePayResult(String payResult) {
        Log.i(TAG, "handlePayResult, payResult = " + payResult);
        String message = getMessage(payResult);
        // Only the exact success text maps to 1; every other message, including parse errors, maps
        // to -1.
        int i = "完成支付".equals(message) ? 1 : -1;

        Intent intent = new Intent();
        // The container activity is restarted before the result is reported.
        intent.setClass(this, PaymentContainerActivity.class);
        startActivity(intent);


        // Expects paymentParams to be set in DataCache. A present listener takes priority, and the
        // broadcast is only the fallback.
        OnPlatformPayFinshListener finshListener = DataCache.getInstance().paymentParams.finshListener;
        if (finshListener != null) {
            if (i >= 0) {
                finshListener.onPaySuccess(1, message);
            } else {
                finshListener.onPayFailed(message);
            }

        } else {
            Intent intent1 = new Intent(PAY_RESULT_RECEIVER);
            intent1.putExtra("message", message);
            intent1.putExtra("platformId", DataCache.getInstance().paymentParams.platformId);
            // The receiver reads "code" with a default of -2, so this value decides its success or
            // failure branch.
            intent1.putExtra("code", i);
            sendBroadcast(intent1);
        }
        finish();
    }


    /**
     * Starts from the failure text and URL-decodes the whole string once. Input without "&"
     * returns the failure text.
     */
    private String getMessage(String str) {
        String rt_message = "支付失败";

        if (str != null)
            str = URLDecoder.decode(str);


        if (str != null && str.contains("&")) {
            String[] strArray = str.split("&");

            String response = "";
            for (int i = 0; i < strArray.length; i++) {
                if (strArray[i].contains("response=")) {
                    // The matched segment is decoded a second time before its JSON is read.
                    response = URLDecoder.decode(strArray[i]);
                    break;
                }
            }

            if (!"".equals(response)) {
                try {
                    Log.i("@@@@@@@@@@!!!", response);
                    LogUtil.i(TAG, "手Q支付 ——" + response);

                    // Cuts at the first "=", which drops the "response" key. An "=" later inside
                    // the JSON is kept.
                    JSONObject jObject = new JSONObject(response.substring(response.indexOf("=") + 1));
                    // ret 0 with resultCode 0 means success. ret 0 with any other resultCode
                    // returns data.retmsg. A non-zero ret returns data.retmsg when data exists,
                    // otherwise the default failure text.
                    if (jObject.getInt("ret") == 0) {
                        JSONObject jdata = jObject.getJSONObject("data");

                        if (jdata.getInt("resultCode") == 0) {
                            return "完成支付";
                        } //手Q支付成功

                        rt_message = jdata.getString("retmsg");
                    } else {
                        if (jObject.has("data")) {
                            JSONObject jdata = jObject.getJSONObject("data");
                            rt_message = jdata.getString("retmsg");
                        }
                    }


                } catch (JSONException e) {
                    // A missing key or bad JSON makes the exception text the message, so it is
                    // reported as a failure.
                    rt_message = e.getMessage();
                }
            }

        }

        return rt_message;
    }

}
