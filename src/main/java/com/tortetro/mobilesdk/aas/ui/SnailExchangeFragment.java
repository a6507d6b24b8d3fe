/*
 * Lets a logged-in user redeem a card code, with an optional password, through
 * BillingInterface.useCard and reports the outcome by toast. Views are looked up by name in
 * onActivityCreated, and all work happens in the submit click handler. Before calling the billing
 * API, the handler checks that a code was typed and that GameConfig holds a non-empty
 * exchangeParam. If either is missing, it shows a toast and sends no request.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User center page for redeeming an exchange code.
 */
public class SnailExchangeFragment extends SnailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("TAG", "UserCenterFragment onCreateView");
        View view = inflater.inflate(getLayoutId("snail_user_center_exchange"), container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("TAG", "UserCenterFragment onActivityCreated");
        // Leaves immediately when not logged in, before any view lookup or listener setup.
        if (!isLoggedIn()) {
            mainActivity.onBackPressed();
            return;
        }

        LinearLayout backBtn = (LinearLayout) findViewByName("back_btn");

        final EditText codeText = (EditText) findViewByName("snail_userc_exchange_editTxt");
        final EditText pwdText = (EditText) findViewByName("snail_userc_exchangepwd_editTxt");
        Button submitButton = (Button) findViewByName("snail_userc_exchange_submit");

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String billingCode = codeText.getText().toString();//输入点卡
                String billingCodePwd = pwdText.getText().toString();//输入点卡密码
                LoginDispatcher logic = LoginDispatcher.getInstance();

                // Only the code is required; an empty password is passed on as an empty string.
                if (!TextUtils.isEmpty(billingCode)) {
                    String extra = GameConfig.getInstance().exchangeParam;
                    if (!TextUtils.isEmpty(extra)) {
                        // After the callback come the aid from LoginDispatcher, the code, the
                        // password, the fixed value "1", exchangeParam read again from GameConfig,
                        // and an empty string.
                        BillingInterface.useCard(
                                mainActivity,
                                new BillingInterface.Callback() {

                                    @Override
                                    public void onCallback(boolean success, String data,
                                            String error) {
                                        // A successful call shows the "message" field of the JSON
                                        // in data and returns. If data is not JSON or lacks that
                                        // field, the JSONException falls through to the generic
                                        // failure toast. An unsuccessful call also gets that
                                        // toast, and its error text is never shown.
                                        if (success) {
                                            try {
                                                JSONObject object = new JSONObject(data);
                                                DeviceInfo2.showToast(object.getString("message"));
                                                return;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        DeviceInfo2.showToast("出现异常，兑换失败！");
                                    }
                                }, logic.getAid(), billingCode, billingCodePwd, "1",
                                GameConfig.getInstance().exchangeParam, "");
                    } else {
                        DeviceInfo2.showToast("兑换参数存在异常");
                    }
                } else {
                    DeviceInfo2.showToast("兑换码不能为空！");
                }
            }
        });
    }
}
