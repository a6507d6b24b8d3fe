/*
 * Reset-password screen: it inflates its layout by resource name, then in onActivityCreated binds
 * the account, code and password fields. It wires the get-code, confirm and back buttons to
 * separate listener classes that read these package-visible fields. A static countdown task
 * outlives each fragment instance; the fragment registers as its listener, shows the remaining
 * seconds while it runs and restores the get-code button when it finishes. The confirm listener
 * drives the progress dialog through showDialog and cancelDialog.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetro.sdkcore.util.TimerCountTask;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.DeviceInfo2;

public class SnailRetrievePwdFragment extends SnailFragment implements
        TimerCountTask.OnTimerTaskListener {

    private static final String TAG = "SnailRetrievePwdFragment";
    ProgressDialog progressDialog;
    /**
     * Filled with the seconds left, so 42 gives "42秒后再获取".
     */
    String timerFormat = "%s秒后再获取";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        int res = getLayoutId("snail_resetpwd_layout");
        View v = inflater.inflate(res, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    EditText accountInput;
    /**
     * Static, so the value outlives any one fragment instance and prefills the account field
     * whenever it is non-empty.
     */
    static String cachedAccount;
    EditText checkCodeInput;
    EditText pwdInput;
    EditText pwdAgainInput;
    Button getCodeButton;
    TextView timerText;
    private Button okButton;
    private View backButton;

    private void initViews() {
        // Created once and then reused, so a countdown started on an earlier visit keeps its time
        // left.
        if (timerTask == null) {
            timerTask = new TimerCountTask();
        }
        // Re-registering points the timer callbacks at this instance's views rather than at an
        // earlier instance's.
        timerTask.setTimerListener(this);

        // On OBOX devices the tip text is set and the root turns black; the back button is also
        // left without a handler below.
        if (DeviceInfo2.isObox()) {
            TextView offerTv = (TextView) findViewByName("obox_tips");
            if (offerTv != null) {
                offerTv.setText(getStringByName("snail_freestore_forobox"));
            }
            View view = findViewByName("snail_basic_root_view");
            if (view != null) {
                view.setBackgroundColor(Color.BLACK);
            }
        }

        accountInput = (EditText) findViewByName("snail_resetpwd_account");
        if (!TextUtils.isEmpty(cachedAccount)) {
            accountInput.setText(cachedAccount);
        }

        checkCodeInput = (EditText) findViewByName("snail_resetpwd_checkcode");
        pwdInput = (EditText) findViewByName("snail_resetpwd_pwd");
        pwdAgainInput = (EditText) findViewByName("snail_resetpwd_pwdagain");
        getCodeButton = (Button) findViewByName("snail_resetpwd_getcode");
        timerText = (TextView) findViewByName("snail_resetpwd_getcode_timer");
        getCodeButton.setOnClickListener(new GetCodeClickListener(this));
        // a countdown still running: keep showing the remaining time
        if (timerTask.sTimeLeft > 0 && timerTask.isRun) {
            getCodeButton.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);
            timerText.setText(String.format(timerFormat, timerTask.sTimeLeft));
        }

        okButton = (Button) findViewByName("snail_resetpwd_ok");
        okButton.setOnClickListener(new ResetPwdOkClickListener(this));
        backButton = findViewByName("back_btn");
        if (!DeviceInfo2.isObox()) {
            backButton
                    .setOnClickListener(new RetrievePwdBackClickListener(this));
        }
    }

    static TimerCountTask timerTask;

    static boolean isValidPassword(String pwd) {
        // Rejects input that is empty, shorter than 8 or longer than 16 characters, or that lacks
        // either an ASCII digit or an ASCII letter. The two lookaheads test these independently of
        // their order in the string.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 8 || pwd.length() > 16
                || !pwd.matches("^(?=.*[0-9].*)(?=.*[a-zA-Z].*).*$")) {
            return false;
        }
        return true;
    }

    void showDialog() {
        // A new dialog is built on each call, so cancelDialog dismisses only the most recent one.
        progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setMessage("正在通信...");
        progressDialog.show();
    }

    void cancelDialog() {
        // Guards against a cancel that arrives before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    final void showGetCodeButton() {
        getCodeButton.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
    }

    @Override
    public void notifyUIRefresh(int timeLeft, String tag) {
        // Only the text changes here; the timer text is visible only if the get-code button was
        // already swapped out.
        timerText.setText(String.format(timerFormat, timeLeft));
    }

    @Override
    public void notifyCountFinish(String tag) {
        // When the countdown ends, the get-code button returns so a new code can be requested.
        showGetCodeButton();
    }

}
