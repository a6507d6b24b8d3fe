/*
 * Collects a prepaid card number and password for an Obox payment, then asks for a captcha. After
 * that it submits one of three order sessions, chosen by platform id. The card number field and
 * the price line appear only when DataCache holds a selected card; without one, only the password
 * is asked for. The input and the captcha values are written into the shared PaymentParams before
 * the order is built. Each session's result handler then either finishes the order, opens the
 * success screen or shows an error.
 */
package com.snail.pay.fragment.obox;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.pay.SnailConst;
import com.snail.pay.entry.Cards;
import com.snail.pay.entry.Order;
import com.snail.pay.fragment.base.PaySnailCardBaseFragment;
import com.snail.pay.fragment.common.PayOkFragment;
import com.snail.pay.session.order.PayGameCardSession;
import com.snail.pay.session.order.PayMobileCardSession;
import com.snail.pay.session.order.PaySnailCardSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.util.SnailPayUtil;
import com.snail.pay.v.CaptchaDialog;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCardFragment extends PaySnailCardBaseFragment implements View.OnClickListener {

    private View moneyLayout;

    public PayCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载模板
        view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_snail_card_activity"), container, false);
        // 获得模板上的控件
        textTitle = (TextView) view.findViewById(ResUtil.getViewId("snailpay_title_text"));
        initTitle(view, DataCache.getInstance().paymentParams.platformName);
        textPrice = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_money"));
        moneyLayout = (LinearLayout) view.findViewById(ResUtil.getViewId("snailpay_money_layout"));
        Cards.Card card = DataCache.getInstance().paymentParams.card;
        // With a selected card, the price row and card number field are shown. Otherwise they stay
        // as the layout defines them, and inputCard is not looked up here; onClick reads it only
        // when a card exists.
        if (card != null) {
            moneyLayout.setVisibility(View.VISIBLE);
            // Example: price 50, money 500 and currency "点" shows "50元  (500 点)"; price 15.50
            // shows "15.5元".
            String price = "" + card.getPrice().stripTrailingZeros().toPlainString() + "元  (" + card.getMoney() + " " + card.getCurrencyName() + ")";
            textPrice.setText(price);

            inputCard = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_card"));
            // The layout hint is a format template that the platform name fills in. The same text
            // doubles as the empty-field alert in onClick.
            inputCard.setHint(String.format(inputCard.getHint().toString(), DataCache.getInstance().paymentParams.platformName));
            inputCard.setVisibility(View.VISIBLE);
        }
        inputPassword = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_password"));
        inputPassword.setHint(String.format(inputPassword.getHint().toString(), DataCache.getInstance().paymentParams.platformName));
        buttonPay = view.findViewById(ResUtil.getViewId("snailpay_pay_button"));

        if ("2".equals(DataCache.getInstance().paymentParams.extra)){
            textRemark = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_remark"));
            textRemark.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        // Validation stops at the first empty field. The card number is required only when a card
        // was selected, and the field's hint is shown as the alert.
        if (v.equals(buttonPay)) {
            String strCard = "";
            if (DataCache.getInstance().paymentParams.card != null) {
                strCard = inputCard.getText().toString();
                if (TextUtils.isEmpty(strCard)) {
                    AlertUtil.show(_mContext, inputCard.getHint().toString());
                    return;
                }
            }

            String strPassword = inputPassword.getText().toString();
            if (TextUtils.isEmpty(strPassword)) {
                AlertUtil.show(_mContext, inputPassword.getHint().toString());
                return;
            }
            DataCache dataCache = DataCache.getInstance();
            // strCard stays an empty string when no card was selected.
            dataCache.paymentParams.cardNo = strCard;
            dataCache.paymentParams.cardPassword = strPassword;

            // Payment starts only from the captcha callback, which stores the captcha value and
            // random token first. The platform id then picks the request: 100 goes to the snail
            // card request, 181 to the mobile card request, and 223 and 227 to the game card
            // request. Any other id shows a not-opened alert.
            showCaptchaDialog(_mContext, 1, new CaptchaDialog.OnDialogCallbackListener() {
                @Override
                public void onCaptchaCallback(int code, String captchaValue, String random) {
                    DataCache dataCache = DataCache.getInstance();
                    dataCache.paymentParams.captchaValue = captchaValue;
                    dataCache.paymentParams.random = random;
                    if (platformId == 100) {
                        requestSnailCardPay();
                    } else if (platformId == 181) {
                        requestMobileCardPay();
                    } else if (platformId == 223 || platformId == 227) {
                        requestGameCardPay();
                    } else {
                        AlertUtil.show(_mContext, "充值渠道未开通.");
                    }
                }
            });
        }
    }

    /**
     * 发起蜗牛卡充值
     */
    private void requestSnailCardPay() {
        // Clears the card number gathered in onClick, so the cached parameters carry an empty card
        // number into this session.
        DataCache.getInstance().paymentParams.cardNo = "";
        buildOrder(new PaySnailCardSession(new OnFinishListener<Order>() {
            @Override
            public void notifyUIRefresh(Order order) {
                // Result checks run in order. Code "1" finishes the order and code "14101" reports
                // a wrong password. A message containing "52011" reports a wrong card type, and
                // anything else shows the server message as is. For example, code "14101" never
                // reaches the message check.
                if ("1".equals(order.getCode())) {
                    finishOrder(order);
                } else if ("14101".equals(order.getCode())) {
                    AlertUtil.show(_mContext, "充值卡密码错误.");
                } else if (order.getMessage().contains("52011")) {
                    AlertUtil.show(_mContext, "充值卡类型错误.");
                } else {
                    AlertUtil.show(_mContext, order.getMessage());
                }
            }

            @Override
            public void notifyShowError(String message) {
                AlertUtil.show(_mContext, message);
            }
        }));
    }

    /**
     * 发起手机卡快付
     */
    private void requestMobileCardPay() {
        // A denomination card must be selected first; without one, no session is built.
        if (DataCache.getInstance().paymentParams.card == null) {
            AlertUtil.show(_mContext, "没有选择面额卡请返回选择面额");
        } else {
            buildOrder(new PayMobileCardSession(new OnFinishListener<Order>() {
                @Override
                public void notifyUIRefresh(Order order) {
                    // Code "1" only means the order was accepted; the outcome is read from
                    // paymentParams.msgcode in the order JSON. Any path that does not return ends
                    // in the generic failure toast, such as a missing msgcode, an unknown code
                    // like "999" or a JSONException.
                    if (order.getCode().equals("1")) {
                        if (order.getJson().has("paymentParams")) {
                            try {
                                JSONObject paramsJo = order.getJson().getJSONObject("paymentParams");
                                if (paramsJo.has("msgcode")) {
                                    String msgcode = paramsJo.getString("msgcode");
                                    // Msgcode "200" opens the success screen directly. A code
                                    // listed in SnailConst.ErrorMap shows its mapped text. Each
                                    // branch returns, so the failure toast is skipped.
                                    if ("200".equals(msgcode)) {
                                        startFragment(new PayOkFragment());
                                        return;
                                    } else if (SnailConst.ErrorMap.containsKey(msgcode)) {
                                        String errStr = SnailConst.ErrorMap.get(msgcode);
                                        SnailPayUtil.showToast(errStr);
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        SnailPayUtil.showToast("支付失败");
                    } else {
                        SnailPayUtil.showToast(order.getMessage());
                    }
                }

                @Override
                public void notifyShowError(String message) {
                    AlertUtil.show(_mContext, message);
                }
            }));
        }
    }

    /**
     * 发起游戏点卡充值
     */
    private void requestGameCardPay() {
        // Same card requirement as the mobile card request.
        if (DataCache.getInstance().paymentParams.card == null) {
            AlertUtil.show(_mContext, "没有选择面额卡请返回选择面额");
        } else {
            buildOrder(new PayGameCardSession(new OnFinishListener<Order>() {
                @Override
                public void notifyUIRefresh(Order order) {
                    // This session reports success with the code string "success", not "1".
                    if ("success".equals(order.getCode())) {
                        finishOrder(order);
                    } else {
                        AlertUtil.show(_mContext, order.getMessage());
                    }
                }

                @Override
                public void notifyShowError(String message) {
                    AlertUtil.show(_mContext, message);
                }
            }));
        }
    }
}
