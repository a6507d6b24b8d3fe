package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.DeviceInfo2;

/**
 * Requests a check code for the entered account. It locks the button behind a 130-second
 * countdown.
 */
final class GetCodeClickListener implements View.OnClickListener {

    private SnailRetrievePwdFragment fragment;

    GetCodeClickListener(SnailRetrievePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        String account = fragment.accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            DeviceInfo2.showToast("账号不能为空！");
            return;
        }
        SnailRetrievePwdFragment.cachedAccount = account;

        // The countdown starts before the request returns. The callback undoes it when the request
        // fails.
        fragment.getCodeButton.setVisibility(View.GONE);
        fragment.timerText.setText(String.format(fragment.timerFormat, 130));
        fragment.timerText.setVisibility(View.VISIBLE);

        SnailRetrievePwdFragment.timerTask.isRun = true;
        SnailRetrievePwdFragment.timerTask.startTimer(130);

        fragment.logic.sendResetPwdCode(account, new ResetPwdListener() {

            @Override
            public final void result(int code) {
                // On any nonzero code, the button comes back and the timer state is reset so a new
                // request is allowed at once.
                if (code != 0) {
                    fragment.showGetCodeButton();
                    SnailRetrievePwdFragment.timerTask.isRun = false;
                    SnailRetrievePwdFragment.timerTask.sTimeLeft = 0;
                }
            }
        });

    }

}
