/*
 * Collects a prepaid card password and submits it as an order after a captcha. The card number
 * field is hidden, so only the password is checked, and both values go into DataCache before the
 * captcha dialog opens. The order result is turned into a user message: code "1" finishes the
 * order, and a few server codes and texts are mapped to fixed messages.
 */
package com.snail.pay.fragment.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.snail.pay.entry.Order;
import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.session.order.PaySnailCardSession;
import com.snail.pay.util.DataCache;
import com.snail.pay.v.CaptchaDialog;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.ResUtil;

public class PaySnailCardBaseFragment extends PayBaseFragment implements View.OnClickListener {

    /**
     * Compared with paymentParams.extra; when they match, the remark text is shown.
     */
    protected static final String PAY_PLATFORM_EXTRA_TTB = "2";

    protected View view;

    protected View buttonPay;

    protected TextView textPrice;

    protected EditText inputCard;

    protected EditText inputPassword;

    protected TextView textRemark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(ResUtil.getLayoutId("snailpay_pay_snail_card_activity"), container, false);

        textTitle = (TextView) view.findViewById(ResUtil.getViewId("snailpay_title_text"));
        initTitle(view, DataCache.getInstance().paymentParams.platformName);

        initFloatBottom(view);

        inputCard = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_card"));
        // Both hints are format templates filled with the platform name; the password hint is also
        // shown as the alert when the password is empty.
        inputCard.setHint(String.format(inputCard.getHint().toString(), DataCache.getInstance().paymentParams.platformName));
        inputCard.setVisibility(View.GONE);
        inputPassword = (EditText) view.findViewById(ResUtil.getViewId("snailpay_input_password"));
        inputPassword.setHint(String.format(inputPassword.getHint().toString(), DataCache.getInstance().paymentParams.platformName));

        buttonPay = view.findViewById(ResUtil.getViewId("snailpay_pay_button"));

        textPrice = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_price"));
        // The price label is hidden on this screen when the layout has one.
        if (textPrice != null){
        	textPrice.setVisibility(View.GONE);
        }
        if (PAY_PLATFORM_EXTRA_TTB.equals(DataCache.getInstance().paymentParams.extra)){
        	textRemark = (TextView) view.findViewById(ResUtil.getViewId("snailpay_text_remark"));
        	textRemark.setVisibility(View.VISIBLE);
        }
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayMyPage(View.VISIBLE);

        // The pay button becomes active only after the activity is created.
        buttonPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonPay)) {
            // The card number stays an empty string unless the card field exists, and it is stored
            // as typed without any check.
            String strCard = "";
            if (inputCard != null){
            	strCard = inputCard.getText().toString();
            }
        	String strPassword = inputPassword.getText().toString();
            if (TextUtils.isEmpty(strPassword)) {
                AlertUtil.show(_mContext, inputPassword.getHint().toString());
            } else {
                DataCache cache = DataCache.getInstance();
                cache.paymentParams.cardNo = strCard;
                cache.paymentParams.cardPassword = strPassword;
                // Captcha type 1 is used here; the captcha value and random are stored before
                // PaySnailCardSession builds the order from DataCache.
                showCaptchaDialog(_mContext, 1, new CaptchaDialog.OnDialogCallbackListener() {

                    @Override
                    public void onCaptchaCallback(int code, String captchaValue, String random) {
                        DataCache cache = DataCache.getInstance();
                        cache.paymentParams.captchaValue = captchaValue;
                        cache.paymentParams.random = random;
                        buildOrder(new PaySnailCardSession(new OnFinishListener<Order>() {

                            @Override
                            public void notifyUIRefresh(Order entry) {
                                if ("1".equals(entry.getCode())) {
                                    finishOrder(entry);
                                } else {
                                	// For code 14101 the server text is shown only when it matches
                                	// the already-used message; any other text under this code
                                	// becomes the password-error message.
                                	if ("14101".equals(entry.getCode())){
                                		if ("该一卡通已被使用".equals(entry.getMessage())) {
                                			AlertUtil.show(_mContext, entry.getMessage());
                                		} else {
                                			AlertUtil.show(_mContext, "充值卡密码错误.");
                                		}
                                	} else {
                                		// For other failure codes, a message containing 52011
                                		// becomes the card-type error, and anything else is shown
                                		// as is.
                                		if (entry.getMessage().contains("52011")){
                                			AlertUtil.show(_mContext, "充值卡类型错误.");
                                		} else {
                                			AlertUtil.show(_mContext, entry.getMessage());
                                		}
                                	}
                                }
                            }

                            @Override
                            public void notifyShowError(String message) {
                                AlertUtil.show(_mContext, message);
                            }
                        }));
                    }
                });

            }
        }
    }

}
