/*
 * Entry activity for payment results, with two paths chosen by paymentParams.platformId. For 224
 * it parses the data URI the same way TencentPayActivity does and always broadcasts the result.
 * For any other platform it builds a WeChat SDK API from the appid in orderResponse and hands it
 * the intent, which calls back into onResp. onResp maps the response's errCode to a code and
 * message for notifyPayResult, which prefers the DataCache listener over a broadcast and then
 * finishes the activity.
 */
package com.tortetro.cjg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;
import com.snail.sdk.core.util.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity  extends Activity implements IWXAPIEventHandler {

    private static final String TAG = SnailPayUtil.getLogTag(WXPayEntryActivity.class);

    private IWXAPI api;

    /**
     * Read once when the activity is created, so a listener set in DataCache afterwards is not
     * seen.
     */
    private OnPlatformPayFinshListener finshListener = DataCache.getInstance().paymentParams.finshListener;

    private static final String PAY_RESULT_RECEIVER = "com.snail.pay_result_receiver";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 平台 224 通过回调数据返回结果，其余走微信 SDK
        if (DataCache.getInstance().paymentParams.platformId == 224){
            try {
                Intent i = getIntent();
                if (i != null) {
                    String data = i.getDataString();
                    handlePayResult(data);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "---------" + e.getMessage());
                notifyPayResult(-1, "支付失败.");
            }
        } else {
            try {
                api = WXAPIFactory.createWXAPI(this,
                        new JSONObject(DataCache.getInstance().paymentParams.orderResponse).getJSONObject("paymentParams").getString("appid"));
                api.handleIntent(getIntent(), this);
            } catch (Exception e) {
                LogUtil.e(TAG, "---------" + e.getMessage());
                notifyPayResult(-1, "支付失败.");
            }
        }
    }

    /**
     * Unlike notifyPayResult, this always broadcasts, even when a listener is set.
     */
    private void handlePayResult(String payResult) {
        Log.i(TAG, "handlePayResult, payResult = " + payResult);
        String message = getMessage(payResult);
        int i = "完成支付".equals(message) ? 1 : -1;

        Intent intent = new Intent(PAY_RESULT_RECEIVER);
        intent.putExtra("message", message);
        intent.putExtra("platformId", DataCache.getInstance().paymentParams.platformId);
        intent.putExtra("code", i);
        sendBroadcast(intent);

        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent current. In the 224 path api stays null, so a new
        // intent there is ignored.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    /**
     * Only a positive code counts as success, so 0 and negatives both go to onPayFailed. The
     * broadcast fallback carries the same code.
     */
    private void notifyPayResult(int code, String message) {
        if (finshListener != null) {
            if (code > 0) {
                finshListener.onPaySuccess(code, message);
            } else {
                finshListener.onPayFailed(message);
            }
        } else {
            Intent intent = new Intent(PAY_RESULT_RECEIVER);
            intent.putExtra("message", message);
            intent.putExtra("platformId", DataCache.getInstance().paymentParams.platformId);
            intent.putExtra("code", code);
            sendBroadcast(intent);
        }

        finish();
    }

    /**
     * Requests are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        Log.i(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5: 微信支付回调
        if (resp.getType() == 5) {

            // errCode 0 means success with code 1. -1 is a failure, and the log lists likely appid
            // or signing causes. -2 is a cancel. Anything else uses errStr, or the default text
            // when errStr is null. Other response types report nothing and leave the activity
            // open.
            if (resp.errCode == 0) {
                notifyPayResult(1, "完成支付");
            } else if (resp.errCode == -1) {
                notifyPayResult(-1, "微信提示 — 支付失败");
                LogUtil.e(TAG, "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常");
            } else if (resp.errCode == -2) {
                notifyPayResult(-1, "取消支付");
            } else {
                notifyPayResult(-1, resp.errStr == null ? "支付失败" : resp.errStr);
            }
        }
    }


    /**
     * Expects a non-null string, since it decodes before any check. Otherwise it parses the same
     * way as TencentPayActivity.getMessage: segment, second decode, first "=", then ret,
     * resultCode and retmsg.
     */
    private String getMessage(String str) {
        String s = URLDecoder.decode(str);
        String rt_message = "支付失败";

        if (s.contains("&")) {
            String[] strArray = s.split("&");

            String response = "";
            for (int i = 0; i < strArray.length; i++) {
                if (strArray[i].contains("response=")) {
                    response = URLDecoder.decode(strArray[i]);
                    break;
                }
            }

            if (!"".equals(response)) {
                try {
                    Log.i("@@@@@@@@@@!!!", response);
                    LogUtil.i(TAG, "手Q支付 ——" + response);

                    JSONObject jObject = new JSONObject(response.substring(response.indexOf("=") + 1));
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
                    // Returning here gives the same value as falling through to the end.
                    return rt_message;
                } catch (JSONException e) {
                    rt_message = e.getMessage();
                    return rt_message;
                }


            }

            return rt_message;
        }
        return rt_message;
    }

}
