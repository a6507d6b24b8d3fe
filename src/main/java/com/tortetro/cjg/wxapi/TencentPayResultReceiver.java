/*
 * Listens for the payment-result broadcast and passes it to the listener it was built with. A code
 * of zero or more counts as success and anything else as failure; with no listener, a toast shows
 * the message.
 */
package com.tortetro.cjg.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;
import com.snail.sdk.core.util.LogUtil;

/**
 * 支付完成之后发送过来的广播接受
 */
public class TencentPayResultReceiver extends BroadcastReceiver {

    public static final String PAY_RESULT_RECEIVER = "com.snail.pay_result_receiver";

    private static String TAG = "SNAILSDK_TencentPayResultReceiver";

    /**
     * Fixed at construction; it can be null, which selects the toast path.
     */
    private OnPlatformPayFinshListener finshListener;

    public TencentPayResultReceiver(OnPlatformPayFinshListener listener) {
        this.finshListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "code" extra defaults to -2 and is treated as a failure.
        int errCode = intent.getIntExtra("code", -2);
        String message = intent.getStringExtra("message");
        LogUtil.i(TAG, String.format("支付返回结果—— code:%s message:%s", String.valueOf(errCode), message));

        if (finshListener != null) {
            if (errCode >= 0) {
                // Reports the fixed success text, ignoring the "message" extra.
                finshListener.onPaySuccess(1, "完成支付");
            } else {
                finshListener.onPayFailed(message);
            }

        } else {
            SnailPayUtil.showToast(String.format("支付返回结果—— %s", message));
        }
    }
}
