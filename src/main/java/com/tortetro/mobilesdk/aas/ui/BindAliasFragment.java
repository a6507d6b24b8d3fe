/*
 * Runs a screen for binding an alias account. It inflates a layout, looks up its views by resource
 * name, fills the account field from the login dispatcher's current account, and attaches back,
 * get-code and submit click listeners. A countdown task held in a static field is shared by every
 * instance of this fragment. Each instance registers itself as that task's listener and switches
 * between the get-code button and a countdown label as the task reports progress.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.TimerCountTask;

public class BindAliasFragment extends SnailFragment implements TimerCountTask.OnTimerTaskListener {

    private LinearLayout backLayout;

    EditText mobileInput;
    ProgressBar progressBar;
    EditText codeInput;
    private Button getCodeButton, submitButton;
    private EditText accountInput;

    TextView timerText;
    LoginDispatcher accountLogic;

    EditText passwordInput;

    /**
     * The %s slot receives the seconds left, as passed by refreshState and notifyUIRefresh.
     */
    String timerFormat = "%s秒后再获取";
    /**
     * Because the field is static, a countdown already running is still seen by a newly created
     * fragment.
     */
    static TimerCountTask timerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("TAG", "BindAliasFragment onCreateView");
        return inflater.inflate(getLayoutId("snail_user_center_bind_alias"), container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        accountLogic = LoginDispatcher.getInstance();
        Logger.d("TAG", "BindAliasFragment onActivityCreated");
        // The task is created only once, but the listener is rebound each time so ticks update
        // this instance's views rather than an earlier one's.
        if (timerTask == null) timerTask = new TimerCountTask();
        timerTask.setTimerListener(this);
        initViews();
        // Must follow initViews, since refreshState reads progressBar, codeInput and timerText.
        refreshState();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewByName("back_btn");
        progressBar = (ProgressBar) findViewByName("bindaccount_progress");
        getCodeButton = (Button) findViewByName("snail_user_center_tobind_account_getcode");
        submitButton = (Button) findViewByName("snail_user_center_unbind_tobind_submit");
        codeInput = (EditText) findViewByName("snail_user_center_tobind_account_code");
        accountInput = (EditText) findViewByName("account_input");
        passwordInput = (EditText) findViewByName("password_input");
        mobileInput = (EditText) findViewByName("snail_user_center_tobind_account");
        accountInput.setText(accountLogic.getAccount());
        timerText = (TextView) findViewByName("snail_user_center_tobind_account_getcode_timer");

        backLayout.setOnClickListener(new BindAliasBackClickListener(this));

        getCodeButton.setOnClickListener(new BindAliasGetCodeClickListener(this));

        submitButton.setOnClickListener(new BindAliasSubmitClickListener(this));
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);

    }

    final void refreshState() {
        progressBar.setVisibility(View.GONE);
        codeInput.setText("");
        // Both checks are needed: with sTimeLeft 30 and isRun true the label reads 30 and the
        // button hides, but if isRun is false the button shows even though sTimeLeft is positive.
        if (timerTask.sTimeLeft > 0 && timerTask.isRun) {
            timerText.setText(String.format(timerFormat, timerTask.sTimeLeft));
            updateTimerVisibility(false);
        } else {

            updateTimerVisibility(true);
        }

    }

    /**
     * True shows the get-code button and hides the label, and false does the reverse, so exactly
     * one of them is visible.
     */
    final void updateTimerVisibility(Boolean aliasGetCode) {
        if (aliasGetCode) {
            timerText.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.VISIBLE);

        } else {
            timerText.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyUIRefresh(int timeLeft, String tag) {
        timerText.setText(String.format(timerFormat, timeLeft));
    }

    @Override
    public void notifyCountFinish(String tag) {
        updateTimerVisibility(true);
        // Clearing isRun makes a later refreshState show the button instead of a stale countdown.
        timerTask.isRun = false;
    }


}
