/*
 * Submits the email and code for the flow on screen and moves the fragment to its next state based
 * on the reply. First bind and the new-address step both leave the screen on success, while the
 * verify step moves on to the new-address form. Each reply is JSON, and a missing key makes the
 * parse fail, which counts as a failed submit.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.util.AliasCheckUtil;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

final class SubmitClickListener implements View.OnClickListener {
    private BindEmailFragment fragment;

    SubmitClickListener(BindEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        // The empty-field checks run for every flow before any request, so a missing view or empty
        // text never reaches the server.
        if (fragment.emailInput == null
                || TextUtils.isEmpty(fragment.emailInput.getText().toString())) {
            DeviceInfo2.showToast("邮箱不能为空！");
        } else if (fragment.codeInput == null
                || TextUtils.isEmpty(fragment.codeInput.getText().toString())) {
            DeviceInfo2.showToast("验证码不能为空！");
        } else if (fragment.currentType == BindEmailFragment.typeToBind) {
            if (!AliasCheckUtil.isEmail(fragment.emailInput.getText().toString())) {
                DeviceInfo2.showToast("您输入的邮箱格式不正确！");
            } else {
                // The spinner hides the form until the reply arrives, and every branch of the
                // callback either shows a layout again or leaves the screen.
                fragment.showProgress();

                BillingInterface.bindEmail(fragment.mainActivity, new BillingInterface.Callback() {
                    @Override
                    public void onCallback(boolean flag, String data, String error) {
                        if (flag) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String returnedSession = jsonObject.getString("sessionId");
                                if (!TextUtils.isEmpty(returnedSession)) {
                                    fragment.accountLogic.saveSsoSessionId(returnedSession);
                                }
                                DeviceInfo2.showToast(jsonObject.getString("message"));

                                // The bind reply reports success in msgcode, while the change
                                // replies below use code; 1 means success in both.
                                if (jsonObject.getInt("msgcode") == 1) {
                                    fragment.mainActivity.onBackPressed();
                                } else {
                                    // showBindState refills the email field from currentEmail, the
                                    // address the code was requested for, and clears the code.
                                    fragment.showBindState();
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        fragment.showBindState();
                        DeviceInfo2.showToast("绑定邮箱失败");
                    }
                },fragment.accountLogic.getSsoSessionId(),
                        fragment.accountLogic.getUUID(),
                        fragment.accountLogic.getAid(),
                        "36",
                        fragment.emailInput.getText().toString(),
                        fragment.accountLogic.getAccountCombined(),
                        fragment.codeInput.getText().toString());
            }
        } else if (fragment.currentType == BindEmailFragment.typeUnbind) {
            // No spinner here; the verify step sends only the account and the code, and success
            // moves on to the new-address form.
            BillingInterface.bindEmailChangeCheckCode(fragment.mainActivity, new BillingInterface.Callback() {
                @Override
                public void onCallback(boolean flag, String data, String error) {
                    if (flag) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                fragment.emailInput.setText("");
                                fragment.showRebindState();
                            } else {
                                // On rejection the form is rebuilt for the verify step, which
                                // clears the code and prefills the bound address when it is known.
                                fragment.showUnbindState();
                                DeviceInfo2.showToast(jsonObject.getString("message"));
                            }
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    fragment.showUnbindState();
                    DeviceInfo2.showToast("绑定邮箱失败");
                }
            }, fragment.accountLogic.getAccountCombined(),
                    fragment.codeInput.getText().toString());
        } else if (fragment.currentType == BindEmailFragment.typeRebind) {
            if (!AliasCheckUtil.isEmail(fragment.emailInput.getText().toString())) {
                DeviceInfo2.showToast("您输入的邮箱格式不正确！");
            } else {
                    // Sends the account, the new address and its code; a code of 1 ends the flow
                    // by leaving the screen.
                    BillingInterface.bindEmailChange(fragment.mainActivity, new BillingInterface.Callback() {
                    @Override
                    public void onCallback(boolean flag, String data, String error) {
                        if (flag) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                DeviceInfo2.showToast(jsonObject.getString("message"));

                                if (jsonObject.getInt("code") == 1) {
                                    fragment.mainActivity.onBackPressed();
                                } else {
                                    fragment.showRebindState();
                                }
                                return;
                            } catch (JSONException e) {
                                // A reply that cannot be parsed leaves the form as it is and only
                                // shows the failure toast.
                                e.printStackTrace();
                                DeviceInfo2.showToast("绑定邮箱失败");
                                return;
                            }
                        }
                        fragment.showRebindState();
                        DeviceInfo2.showToast("绑定邮箱失败");
                    }
                }, fragment.accountLogic.getAccountCombined(),
                        fragment.emailInput.getText().toString(),
                        fragment.codeInput.getText().toString());
            }
        }
    }

}
