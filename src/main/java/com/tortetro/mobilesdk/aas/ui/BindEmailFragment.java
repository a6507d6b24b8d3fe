/*
 * Drives the user center's email screen through three flows: binding a first email, verifying the
 * bound email by code before a change, and binding the replacement. onActivityCreated queries the
 * bound email, then shows either the bound view or the bind form. The click listener classes read
 * and write this fragment's package-private views and statics, and they call the show methods to
 * move between flows. Each flow has its own static countdown timer, so a running countdown
 * survives a new instance of the screen, and the timers report back here by tag.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.TimerCountTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailFragment extends SnailFragment
        implements TimerCountTask.OnTimerTaskListener {

    /**
     * The bound-email view, the form shared by all three flows, and the spinner; each show method
     * makes exactly one of these three visible.
     */
    LinearLayout boundLayout;
    LinearLayout toBindLayout;
    ProgressBar progressBar;

    private Button getCodeButton;
    Button submitButton;
    TextView getCodeTimerText;

    EditText codeInput;
    EditText emailInput;
    TextView titleText;
    private TextView boundTipsText;

    LoginDispatcher accountLogic;

    /**
     * The countdown timers are static, one per flow, so the time left carries over to a new
     * instance of the screen; each instance registers itself again as their listener.
     */
    static TimerCountTask timerToBind;
    static TimerCountTask timerUnbind;
    static TimerCountTask timerRebind;

    /**
     * Holds the address the current flow sends a code to and is shared with the listeners;
     * initViews clears it each time the screen is set up.
     */
    static String currentEmail;
    /**
     * Flow tags, which also serve as timer tags and are compared by reference, so currentType must
     * always hold one of these same String objects.
     */
    static String typeToBind = "tobind";
    static String typeUnbind = "unbind";
    static String typeRebind = "rebind";

    private LinearLayout backButton;
    private Button changeBindButton;

    /**
     * Countdown label in which the seconds left fill %s, so 65 gives "65秒后再获取".
     */
    String timerFormat = "%s秒后再获取";
    /**
     * The flow on screen, which decides whose timer ticks update the label and which request the
     * listeners send.
     */
    String currentType = typeToBind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d("TAG","BindEmailFragment onCreateView");
        return inflater.inflate(
                getLayoutId("snail_user_center_bind_account"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("TAG","BindEmailFragment onActivityCreated");
        accountLogic = LoginDispatcher.getInstance();
        // The timers are created only when null and otherwise just get a new listener, so a
        // countdown started on an earlier instance keeps running and now notifies this one.
        if (timerToBind == null){
            timerToBind = new TimerCountTask();
        }
        timerToBind.setTimerListener(this);
        if (timerUnbind == null){
            timerUnbind = new TimerCountTask();
        }
        timerUnbind.setTimerListener(this);
        if (timerRebind == null){
            timerRebind = new TimerCountTask();
        }
        timerRebind.setTimerListener(this);
        initViews();

        // Hides both layouts while the bound email is queried; the callback then shows the bound
        // view or the bind form.
        showProgress();

        BillingInterface.forgetPwdQueryEmail(mainActivity, new BillingInterface.Callback() {
            @Override
            public void onCallback(boolean flag, String data, String error) {
                if (flag) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // An "email" key means an address is already bound; without it the user
                        // starts the first-bind flow.
                        if (jsonObject.has("email")) {
                            showBoundEmail(jsonObject.getString("email"));
                        } else {
                            showBindState();
                        }
                        // Parsing succeeded, so the exit below is skipped; a failed query or a
                        // parse error closes the screen instead.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mainActivity.onBackPressed();
            }
        },accountLogic.getAccountCombined());
    }

    private void initViews() {
        // Cleared before the query so the bind form does not prefill an address from an earlier
        // visit.
        currentEmail = "";
        backButton = (LinearLayout)findViewByName("back_btn");
        boundLayout = (LinearLayout) findViewByName(
                "snail_user_center_bindedshow_lloyout");
        toBindLayout = (LinearLayout) findViewByName(
                "snail_user_center_tobind_lloyout");
        progressBar = (ProgressBar) findViewByName("bindaccount_progress");

        getCodeButton = (Button) findViewByName("snail_user_center_tobind_account_getcode");
        submitButton = (Button) findViewByName("snail_user_center_unbind_tobind_submit");
        getCodeTimerText = (TextView) findViewByName("snail_user_center_tobind_account_getcode_timer");
        boundTipsText = (TextView) findViewByName("snail_user_center_binded_show_tips");

        codeInput = (EditText) findViewByName("snail_user_center_tobind_account_code");
        emailInput = (EditText) findViewByName("snail_user_center_tobind_account");
        titleText = (TextView)findViewByName("snail_bind_phone_txt");
        changeBindButton = (Button)findViewByName("snail_user_center_changebind_submit");

        // Each listener keeps this fragment and reaches into its fields, so the views must be
        // found before any click can arrive.
        backButton.setOnClickListener(new BackClickListener(this));
        changeBindButton.setOnClickListener(new ChangeBindClickListener(this));
        getCodeButton.setOnClickListener(new GetCodeClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    final void showProgress(){

        progressBar.setVisibility(View.VISIBLE);
        toBindLayout.setVisibility(View.GONE);
        boundLayout.setVisibility(View.GONE);

    }
    private void showBoundEmail(String email){
        // Kept so the change flow, entered from the bound view, can prefill the field with this
        // address and lock it.
        currentEmail = email;
        progressBar.setVisibility(View.GONE);
        boundLayout.setVisibility(View.VISIBLE);
        toBindLayout.setVisibility(View.GONE);
        titleText.setText("绑定的邮箱号");
        boundTipsText.setText("绑定的邮箱 : " + email);
    }
    void showUnbindState(){

        progressBar.setVisibility(View.GONE);
        boundLayout.setVisibility(View.GONE);
        toBindLayout.setVisibility(View.VISIBLE);

        currentType = typeUnbind;

        // The field is locked only when the bound address is known, so the code request in this
        // step goes out for that address.
        if (!TextUtils.isEmpty(currentEmail)) {
            emailInput.setText(currentEmail);
            emailInput.setEnabled(false);
        }
        codeInput.setText("");

        submitButton.setText(getStringByName("snail_bind_change_btn"));
        titleText.setText(getStringByName("snail_bind_email"));
        emailInput.setHint(getStringByName("snail_common_hint_email"));

        // Shows the countdown instead of the button while this flow's timer still runs; with 20
        // seconds left the label reads "20秒后再获取".
        if (timerUnbind.sTimeLeft > 0 && timerUnbind.isRun) {
            getCodeTimerText.setText(String.format(timerFormat, timerUnbind.sTimeLeft));
            setGetCodeVisible(false);
        } else {
            setGetCodeVisible(true);
        }
    }
    void showBindState(){

        progressBar.setVisibility(View.GONE);
        boundLayout.setVisibility(View.GONE);
        toBindLayout.setVisibility(View.VISIBLE);

        currentType = typeToBind;

        // Unlike the change flow, the prefilled address stays editable in the first-bind form.
        if (!TextUtils.isEmpty(currentEmail)) {
            emailInput.setText(currentEmail);
            emailInput.setEnabled(true);
        }
        codeInput.setText("");

        submitButton.setText(getStringByName("snail_bind_btn"));
        titleText.setText(getStringByName( "snail_bind_email"));
        emailInput.setHint(getStringByName("snail_common_hint_email"));

        if (timerToBind.sTimeLeft > 0 && timerToBind.isRun) {
            getCodeTimerText.setText(String.format(timerFormat, timerToBind.sTimeLeft));
            setGetCodeVisible(false);
        } else {
            setGetCodeVisible(true);
        }
    }
    void showRebindState(){

        progressBar.setVisibility(View.GONE);
        boundLayout.setVisibility(View.GONE);
        toBindLayout.setVisibility(View.VISIBLE);
        currentType = typeRebind;

        // The step after the old address is verified, so the field is cleared and editable for the
        // new address.
        emailInput.setText("");
        emailInput.setEnabled(true);
        codeInput.setText("");

        submitButton.setText(getStringByName("snail_bind_btn"));
        titleText.setText(getStringByName("snail_bind_email"));
        emailInput.setHint(getStringByName("snail_common_hint_email"));

        if (timerRebind.sTimeLeft > 0 && timerRebind.isRun) {
            getCodeTimerText.setText(String.format(timerFormat, timerRebind.sTimeLeft));
            setGetCodeVisible(false);
        } else {
            setGetCodeVisible(true);
        }
    }

    /**
     * The button and the countdown label swap places, so exactly one of them is visible after each
     * call.
     */
    final void setGetCodeVisible(Boolean visible) {
        if (visible) {
            getCodeTimerText.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.VISIBLE);
        } else {
            getCodeTimerText.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyUIRefresh(int timeLeft, String tag) {
        // Ticks from the timers of other flows are ignored, so a countdown started in one flow
        // does not overwrite the label of another.
        if (tag == currentType) {
            getCodeTimerText.setText(String.format(timerFormat, timeLeft));
        }
    }

    @Override
    public void notifyCountFinish(String tag) {
        // The button reappears only when the timer of the flow on screen finishes.
        if (tag == currentType) {
            setGetCodeVisible(true);
        }
        // Every finished timer clears its own run flag, even when its flow is off screen, so the
        // show methods later offer the button for that flow.
        if(tag==typeToBind){
            timerToBind.isRun = false;
        }else if(tag==typeUnbind){
            timerUnbind.isRun = false;
        }else if(tag==typeRebind){
            timerRebind.isRun = false;
        }
    }

}
