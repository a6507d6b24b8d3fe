/*
 * Checks the email field, shows the 65-second countdown and starts the flow's timer, then sends
 * the request through the billing interface. Its callback only reports the outcome in a toast and
 * may store a new session id. The fields it reads and writes belong to the screen that created it.
 * Each of the two constructors sets only one of those screens, and that choice decides the branch
 * onClick takes.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.AliasCheckUtil;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a verification code for the flow in currentType. Each flow has its own timer and its
 * own send call. On the retrieve-password screen it requests the check code for the entered
 * account instead.
 */
final class GetCodeClickListener implements View.OnClickListener {
    /**
     * Exactly one of these two is non-null, set by whichever constructor was used.
     */
    private BindEmailFragment fragment;

    private SnailRetrievePwdFragment retrieveFragment;

    GetCodeClickListener(BindEmailFragment fragment) {
        this.fragment = fragment;
    }

    GetCodeClickListener(SnailRetrievePwdFragment fragment) {
        this.retrieveFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The retrieve-password listener has no bind fragment, so it must branch off before any
        // bind field is touched.
        if (retrieveFragment != null) {
            onRetrievePwdClick();
            return;
        }
        // An empty field stops every flow, but only the first-bind and new-address flows also
        // check the format, since the verify flow's field is prefilled with the bound address.
        if (TextUtils.isEmpty(fragment.emailInput.getText().toString())) {
            DeviceInfo2.showToast("邮箱不能为空！");
        } else if (fragment.currentType == BindEmailFragment.typeToBind) {
            if (!AliasCheckUtil.isEmail(fragment.emailInput.getText().toString())) {
                DeviceInfo2.showToast("您输入的邮箱格式不正确！");
            } else {

                // Saved before the request so the bind form can refill the field with the address
                // the code went to.
                BindEmailFragment.currentEmail = fragment.emailInput.getText().toString();
                // The label shows 65 at once, and the timer, tagged with currentType, updates it
                // on each tick; the countdown starts before the request and runs on whatever the
                // result.
                fragment.getCodeTimerText.setText(
                        String.format(fragment.timerFormat, 65));
                fragment.setGetCodeVisible(false);
                BindEmailFragment.timerToBind.isRun = true;
                BindEmailFragment.timerToBind.startTimerWithTag(65, fragment.currentType);

                BillingInterface.bindEmailSend(fragment.mainActivity, new BillingInterface.Callback() {
                    @Override
                    public void onCallback(boolean flag, String data, String error) {
                        if (flag) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // getString throws when sessionId is missing, so such a reply
                                // falls through to the failure toast even when flag is true.
                                String returnedSession = jsonObject.getString("sessionId");
                                if (!TextUtils.isEmpty(returnedSession)) {
                                    fragment.accountLogic.saveSsoSessionId(returnedSession);
                                }
                                DeviceInfo2.showToast(jsonObject.getString("message"));
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        DeviceInfo2.showToast("验证码发送失败！");
                    }
                }, fragment.accountLogic.getSsoSessionId(),
                        fragment.accountLogic.getUUID(),
                        fragment.accountLogic.getAid(),
                        "36",
                        BindEmailFragment.currentEmail, fragment.accountLogic.getAccountCombined());
            }
        } else if (fragment.currentType == BindEmailFragment.typeUnbind) {

            // No format check here; the request below sends only the account, not this address.
            BindEmailFragment.currentEmail = fragment.emailInput.getText().toString();
            fragment.getCodeTimerText.setText(
                    String.format(fragment.timerFormat, 65));
            fragment.setGetCodeVisible(false);
            BindEmailFragment.timerUnbind.isRun = true;
            BindEmailFragment.timerUnbind.startTimerWithTag(65, fragment.currentType);

            BillingInterface.bindEmailChangeSendOld(fragment.mainActivity, new BillingInterface.Callback() {
                @Override
                public void onCallback(boolean flag, String data, String error) {
                    if (flag) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            DeviceInfo2.showToast(jsonObject.getString("message"));
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    DeviceInfo2.showToast("验证码发送失败！");
                }
            }, fragment.accountLogic.getAccountCombined());
        } else if (fragment.currentType == BindEmailFragment.typeRebind) {
            if (!AliasCheckUtil.isEmail(fragment.emailInput.getText().toString())) {
                DeviceInfo2.showToast("您输入的邮箱格式不正确！");
            } else {

                BindEmailFragment.currentEmail = fragment.emailInput.getText().toString();
                fragment.getCodeTimerText.setText(
                        String.format(fragment.timerFormat, 65));
                fragment.setGetCodeVisible(false);
                BindEmailFragment.timerRebind.isRun = true;
                BindEmailFragment.timerRebind.startTimerWithTag(65, fragment.currentType);

                // Sends the account and the new address; a reply without a message key also ends
                // in the failure toast.
                BillingInterface.bindEmailChangeSendNew(fragment.mainActivity, new BillingInterface.Callback() {

                    @Override
                    public void onCallback(boolean flag, String data, String error) {
                        if (flag) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                DeviceInfo2.showToast(jsonObject.getString("message"));
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        DeviceInfo2.showToast("验证码发送失败！");
                    }
                }, fragment.accountLogic.getAccountCombined(), BindEmailFragment.currentEmail);
            }
        }
    }

    /**
     * Retrieve-password variant: caches the account and runs a 130-second countdown on that
     * screen's timer while the reset code is sent.
     */
    private void onRetrievePwdClick() {

        String account = retrieveFragment.accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            DeviceInfo2.showToast("账号不能为空！");
            return;
        }
        SnailRetrievePwdFragment.cachedAccount = account;

        retrieveFragment.getCodeButton.setVisibility(View.GONE);
        retrieveFragment.timerText.setText(String.format(retrieveFragment.timerFormat, 130));
        retrieveFragment.timerText.setVisibility(View.VISIBLE);

        SnailRetrievePwdFragment.timerTask.isRun = true;
        SnailRetrievePwdFragment.timerTask.startTimer(130);

        retrieveFragment.logic.sendResetPwdCode(account, new ResetPwdListener() {

            @Override
            public final void result(int code) {
                // Any nonzero result counts as failure, so the button returns at once and the
                // timer is marked stopped with zero time left, unlike the bind flows, where the
                // countdown runs on after a failed send.
                if (code != 0) {
                    retrieveFragment.showGetCodeButton();
                    SnailRetrievePwdFragment.timerTask.isRun = false;
                    SnailRetrievePwdFragment.timerTask.sTimeLeft = 0;
                }
            }
        });

    }
}
