/*
 * Shows the created order (order number, product, account, credited amount and amount due) and
 * starts payment when the pay button is pressed. All values come from the shared DataCache order
 * and payment parameters. One pay-finish listener is created per fragment and used both for the
 * activity callback and for a broadcast receiver on PAY_RESULT_RECEIVER, so success always moves
 * to PayOkFragment and failure shows a toast. The receiver is registered once in onStart and
 * unregistered in onDestroy.
 */
package com.snail.pay.fragment.common;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.PayBaseFragmentActivity;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.listener.OnPlatformPayFinshListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;
import com.tortetro.cjg.wxapi.TencentPayResultReceiver;
import com.unicom.dcLoader.Utils;

import java.math.BigDecimal;

public class OrderFragment extends PayBaseFragment implements View.OnClickListener {

    private static String TAG          = SnailPayUtil.getLogTag(OrderFragment.class);
    /**
     * Action string the broadcast receiver listens for; results sent with this action reach the
     * same payFinishListener.
     */
    public static final String PAY_RESULT_RECEIVER = "com.snail.pay_result_receiver";

    private TextView           textOrderId;
    private TextView           textProductName;
    private TextView           textAccount;
    private TextView           textMoney;
    private TextView           textPrice;
    private View               buttonPay;
    private OnPlatformPayFinshListener payFinishListener;
    private IntentFilter       intentFilter;
    private TencentPayResultReceiver payResultReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId("snailpay_order_activity"), container, false);
        initTitle(view, DataCache.getInstance().paymentParams.platformName);
        displayMyPage(View.VISIBLE);
        textOrderId = (TextView) view.findViewById(ResUtil.getViewId("snailpay_order_text_order_id"));
        textProductName = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_product_name"));
        textAccount = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_account"));
        textMoney = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_money"));
        textPrice = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_price"));
        buttonPay = view.findViewById(ResUtil.getViewId("snailpay_pay_button"));

        initOrderInfo();

        return view;
    }

    /**
     * Fills the text views in one of two styles: the isOboxSDK branch shows bare values, the other
     * branch adds a label to each. Any exception while reading the order is shown as a toast, and
     * the pay button is then left without a click listener, because that call comes last in the
     * try block.
     */
    public void initOrderInfo() {
        DataCache cache = DataCache.getInstance();
        try {
            if (SnailPayUtil.isOboxSDK()) {
                textOrderId.setText(cache.order.getImprestOrder().getOrderNo());
                textProductName.setText(cache.paymentParams.productName);
                textAccount.setText(cache.order.getPassport().getAccount());
                // Falls back to "元" when the order has no currency.
                String currencyName = "元";
                if(cache.order.getCurrency() != null){
                    currencyName = cache.order.getCurrency().getName();
                }
                // Shows only the whole part of the money here, for example 10.50 is shown as "10".
                textMoney.setText(String.format("%s %s", cache.order.getImprestOrder().getMoney().intValue(), currencyName));
                textPrice.setText(String.format("%s 元", cache.order.getImprestOrder().getMoney()));
            } else {
                textOrderId.setText(String.format("订单号为: %s", cache.order.getImprestOrder().getOrderNo()));
                textProductName.setText(String.format("充值产品: %s", cache.paymentParams.productName));
                textAccount.setText(String.format("充值账号: %s", cache.order.getPassport().getAccount()));
                String currencyName = "元";
                if(cache.order.getCurrency() != null){
                    currencyName = cache.order.getCurrency().getName();
                }
                // With no card, the credited amount is the order money; with a card it is card
                // money times amount, for example 50 and 2 give 100.
                BigDecimal bigMoney = cache.paymentParams.card == null ? cache.order.getImprestOrder().getMoney() : new BigDecimal(cache.paymentParams.card.getMoney()).multiply(new BigDecimal(cache.paymentParams.amount));
                textMoney.setText(String.format("充值金额: %s %s", bigMoney, currencyName));
                textPrice.setText(String.format("应付金额: %s 元", cache.order.getImprestOrder().getMoney()));
            }
            buttonPay.setOnClickListener(this);
        } catch (Exception e) {
            e.getStackTrace();
            SnailPayUtil.showToast(e.getMessage());
        }
        try {
            // When platformId is 212, the Utils SDK is set up here, in its own try block so a
            // failure there does not affect the order display.
            if(cache.paymentParams.platformId == 212){
                Utils.getInstances().initSDK(getActivity(), 0);
             }
        } catch (Exception e) {
            SnailPayUtil.showToast(e.getMessage());
        }
    }

    public void onStart() {
        super.onStart();
        // The listener is created once and kept, so the activity and the receiver share the same
        // instance across restarts.
        if (payFinishListener == null) {
            payFinishListener = new OnPlatformPayFinshListener() {

                @Override
                public void onPaySuccess(int platformId, String payUrl) {
                    AlertUtil.hideProgress();
                    // Success hides the progress, logs the URL and replaces the screen with
                    // PayOkFragment.
                    LogUtil.i(TAG, String.format("支付结果——%s", payUrl));
                    ((PayBaseFragmentActivity) _mContext).startFragment(new PayOkFragment());
                }

                @Override
                public void onPayFailed(final String errorMessage) {
                    // The failure path posts its UI work to the main thread, so it can be reported
                    // from another thread.
                    _mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertUtil.hideProgress();
                            LogUtil.i(TAG, String.format("支付结果——%s", errorMessage));
                            SnailPayUtil.showToast(errorMessage);
                        }
                    });
                }
            };
        }
        // The listener is handed to the activity again on every start.
        fragmentCallActivity.setPayFinshListener(payFinishListener);

        // Registers only once per fragment instance; the matching unregister is in onDestroy.
        if (payResultReceiver == null && _mContext != null) {
            intentFilter = new IntentFilter(PAY_RESULT_RECEIVER);
            payResultReceiver = new TencentPayResultReceiver(payFinishListener);
            _mContext.registerReceiver(payResultReceiver, intentFilter);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (payResultReceiver != null) {
            _mContext.unregisterReceiver(payResultReceiver);
        }
    }

    public void onResume() {
        super.onResume();

        // Hides any progress dialog still showing when the fragment comes back to the foreground.
        AlertUtil.hideProgress();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonPay)) {
            DataCache cache = DataCache.getInstance();
            // For platforms 171, 188 and 229 payment goes through a web view, which needs a pay
            // URL; without one the user is told to submit again and sent back.
            if (platformId == 171 || platformId == 188 || platformId == 229) {
                if (TextUtils.isEmpty(DataCache.getInstance().order.getPayUrl())) {
                    AlertUtil.show(_mContext, "参数校验失败, 请重新提交。", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            onBack();
                        }
                    });
                } else {
                    startFragment(new PayWebViewFragment());
                }
            } else {
                // All other platforms pay through toPay with the order's payment parameters, and
                // the result comes back to payFinishListener.
                toPay(_mContext, platformId, cache.order.getPaymentParams(), payFinishListener);
            }
        }
    }
}
