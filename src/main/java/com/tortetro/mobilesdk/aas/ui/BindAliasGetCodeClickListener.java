/*
 * Handles the get-code tap on the bind-alias screen: the typed mobile must be non-empty and well
 * formed, then the countdown starts and a verification code is requested for that number, with the
 * server's reply shown as a toast. A bad number only shows a toast and starts nothing.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.util.AliasCheckUtil;
import com.tortetro.sdkcore.util.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

final class BindAliasGetCodeClickListener implements View.OnClickListener {

    private BindAliasFragment fragment;

    BindAliasGetCodeClickListener(BindAliasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The empty check comes first so the format check only sees non-empty input.
        if (TextUtils.isEmpty(fragment.mobileInput.getText().toString())) {
            DeviceInfo2.showToast("\u624B\u673A\u53F7\u7801\u4E0D\u80FD\u4E3A\u7A7A\uFF01");
        } else if (!AliasCheckUtil.isMobileNumber(fragment.mobileInput.getText().toString())) {
            DeviceInfo2.showToast("\u60A8\u8F93\u5165\u7684\u624B\u673A\u53F7\u7801\u683C\u5F0F\u4E0D\u6B63\u786E\uFF01");
        } else {
            // The 130-second countdown starts before the request is sent and keeps running
            // whatever the result.
            fragment.timerText.setText(String.format(fragment.timerFormat, 130));
            fragment.updateTimerVisibility(false);
            // timerTask is reached through the class, so one countdown is shared by every instance
            // of the screen.
            BindAliasFragment.timerTask.isRun = true;
            BindAliasFragment.timerTask.startTimer(130);

            // On success the data argument carries a JSON body whose "message" is shown;
            // unparsable JSON or failure falls back to a fixed toast.
            BillingInterface.bindMobileChangeSendOld(fragment.mainActivity, new BillingInterface.Callback() {

                @Override
                public final void onCallback(boolean success, String data, String error) {
                    if (success) {
                        try {
                            JSONObject jo = new JSONObject(data);
                            // getString throws when "message" is missing, so that case falls to
                            // the same fixed toast as unparsable data.
                            DeviceInfo2.showToast(jo.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DeviceInfo2.showToast("\u9A8C\u8BC1\u7801\u53D1\u9001\u5931\u8D25\uFF01");
                        }
                    } else {
                        DeviceInfo2.showToast("\u9A8C\u8BC1\u7801\u53D1\u9001\u5931\u8D25\uFF01");
                    }
                }
            }, fragment.mobileInput.getText().toString());
        }
    }
}
