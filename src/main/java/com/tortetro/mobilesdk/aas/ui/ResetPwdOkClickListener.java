/*
 * Validates the reset-password form and submits it. The checks run in field order and stop at the
 * first failure with a toast. Only then is a progress dialog shown while the fragment's logic
 * performs the reset and reports a code to the callback. On success the countdown shared through
 * the fragment's static timer task is stopped and the screen is closed.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.DeviceInfo2;

final class ResetPwdOkClickListener implements View.OnClickListener {

    private SnailRetrievePwdFragment fragment;

    ResetPwdOkClickListener(SnailRetrievePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        String account = fragment.accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            DeviceInfo2.showToast("账号不能为空！");
            return;
        }
        String checkCode = fragment.checkCodeInput.getText().toString();
        if (TextUtils.isEmpty(checkCode)) {
            DeviceInfo2.showToast("验证码不能为空！");
            return;
        }
        String pwd = fragment.pwdInput.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            DeviceInfo2.showToast("用户名密码不能为空");
            return;
        }
        String pwdAgain = fragment.pwdAgainInput.getText().toString();
        if (TextUtils.isEmpty(pwdAgain)) {
            DeviceInfo2.showToast("用户名密码不能为空");
            return;
        }
        if (!pwd.equals(pwdAgain)) {
            DeviceInfo2.showToast("两次密码不一致");
            return;
        }
        // The rule is a length of 8 to 16 with at least one digit and one letter: "abc12345"
        // passes, "abcdefgh" fails.
        if (!SnailRetrievePwdFragment.isValidPassword(pwd)) {
            DeviceInfo2.showToast(fragment.getStringByName("snail_pass_format"));
            return;
        }

        fragment.showDialog();

        fragment.logic.resetPwd(account, checkCode, pwd, new ResetPwdListener() {

            @Override
            public final void result(int code) {
                // The dialog is dismissed for every result code, not only on success.
                fragment.cancelDialog();
                Logger.d("TAG", "resetpwd code is " + code);
                // Only code 0 counts as success; other codes leave the form open for another try.
                if (code == 0) {
                    DeviceInfo2.showToast("密码已经重置，请用新密码登录！");
                    // Stopping the static countdown lets a later visit to this screen show the
                    // get-code button instead of leftover timer text.
                    SnailRetrievePwdFragment.timerTask.isRun = false;
                    fragment.mainActivity.onBackPressed();
                }
            }

        });
    }

}
