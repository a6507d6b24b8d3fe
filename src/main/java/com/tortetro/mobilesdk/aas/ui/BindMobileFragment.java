/*
 * Shows the phone-binding screen of a user center and guides the user through binding a mobile
 * number or replacing a bound one. On start it hides everything behind a progress bar and asks
 * LoginDispatcher for the current binding. It then shows either the bound number or an empty bind
 * form. One shared form serves three modes held in currentType: first binding, verifying the old
 * number, and entering a new number. The get-code and submit listeners branch on that mode, the
 * show*Form methods switch it, and a change runs in order from the bound view to old-number check
 * to new-number bind. Each mode has its own static countdown timer that reports back through
 * notifyUIRefresh and notifyCountFinish to bring back the get-code button.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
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
import com.tortetro.sdkcore.open.BindCallbackListener;
import com.tortetro.sdkcore.util.AliasCheckUtil;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.TimerCountTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the listener for all three timers, and each timer reports with the mode string
 * it was started with. That tag decides which countdown text and which run flag a callback
 * touches.
 */
public class BindMobileFragment extends SnailFragment implements TimerCountTask.OnTimerTaskListener {

    /**
     * Filled with the seconds left. It is used both when a countdown starts and when a form is
     * shown again mid-countdown, so the text matches the timer.
     */
    String countdownFormat = "%s秒后再获取";

    private Button changeBindButton;

    /**
     * 发送绑定验证码button
     */
    Button submitButton;

    /**
     * 显示已绑定手机号码textview
     */
    TextView bindedTipsText;

    /**
     * 更换绑定 获取验证码倒计时 textview
     */
    TextView getCodeTimerText;

    /**
     * 获取验证码button
     */
    private Button getCodeButton;

    /**
     * 发送绑定手机号码状态 ProgressBar
     */
    ProgressBar progressBar;

    /**
     * 绑定手机号码edittext
     */
    EditText phoneInput;

    /**
     * 验证码edittext
     */
    EditText codeInput;

    /**
     * Static, so it outlives one fragment instance. It is cleared on every onActivityCreated and
     * set to the typed number when a code is requested. showBoundPhone sets it to the server's
     * number, which lets showUnbindForm prefill and lock the old number.
     */
    static String phone;

    /**
     * The three timers are static and created only once, so the same timer objects are reused by
     * later instances; onActivityCreated points each one's listener at the current fragment.
     */
    static TimerCountTask timerToBind;

    static TimerCountTask timerUnbind;

    static TimerCountTask timerRebind;

    LoginDispatcher accountLogic;

    /**
     * Mode tags are compared with == throughout, so currentType and the timer tags must hold these
     * very constant objects, not equal copies.
     */
    static String TYPE_TOBIND = "tobind";

    static String TYPE_UNBIND = "unbind";

    static String TYPE_REBIND = "rebind";

    /**
     * Starts as first binding. Only showToBindForm, showUnbindForm and showRebindForm change it,
     * and both click listeners read it at click time.
     */
    String currentType = TYPE_TOBIND;

    private LinearLayout backButton;
    /**
     * 已绑定手机号码显示界面
     */
    LinearLayout bindedLayout;
    /**
     *  绑定和更换绑定手机号码输入界面
     */
    LinearLayout toBindLayout;

    TextView phoneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("TAG", "BindMobileFragment onCreateView");
        // The layout is found by resource name, just as initViews looks up every view by name.
        return inflater.inflate(getLayoutId("snail_user_center_bind_account"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The timers are set up before initViews and the fetch because the show*Form methods read
        // timer state as soon as the fetch result arrives.
        accountLogic = LoginDispatcher.getInstance();

        Logger.d("TAG", "BindMobileFragment onActivityCreated");

        if (timerUnbind == null) {
            timerUnbind = new TimerCountTask();
        }
        timerUnbind.setTimerListener(this);

        if (timerRebind == null) {
            timerRebind = new TimerCountTask();
        }
        timerRebind.setTimerListener(this);

        if (timerToBind == null) {
            timerToBind = new TimerCountTask();
        }
        timerToBind.setTimerListener(this);

        // Clears any number left by an earlier instance; initViews clears it again.
        phone = "";

        initViews();
        // inti view state
        showProgress();

        // The callback may answer through either overload. BIND_FAILED opens the bind form in both.
        // BIND_PENDING, which only the two-argument form handles, shows the bound number. Any
        // other status leaves the screen.
        accountLogic.fetchBindMobileNum(new BindCallbackListener() {

            @Override
            public void onResult(int status) {
                if (status == BindCallbackListener.BIND_FAILED) {
                    showToBindForm();
                } else {
                    mainActivity.onBackPressed();
                }
            }

            @Override
            public void onResult(int status, String bindedNum) {
                if (status == BindCallbackListener.BIND_FAILED) {
                    showToBindForm();
                } else if(status == BindCallbackListener.BIND_PENDING) {
                    showBoundPhone(bindedNum);
                } else{
                    mainActivity.onBackPressed();
                }
            }
        });

    }

    /**
     * Binds every view by resource name and wires the three click listeners. It must run before
     * any show method, since they all touch these views.
     */
    private void initViews() {
        phone = "";
        backButton = (LinearLayout) findViewByName("back_btn");
        bindedLayout = (LinearLayout) findViewByName("snail_user_center_bindedshow_lloyout");
        toBindLayout = (LinearLayout) findViewByName("snail_user_center_tobind_lloyout");
        progressBar = (ProgressBar) findViewByName("bindaccount_progress");
        getCodeButton = (Button) findViewByName("snail_user_center_tobind_account_getcode");
        submitButton = (Button) findViewByName("snail_user_center_unbind_tobind_submit");
        getCodeTimerText = (TextView) findViewByName("snail_user_center_tobind_account_getcode_timer");
        bindedTipsText = (TextView) findViewByName("snail_user_center_binded_show_tips");
        codeInput = (EditText) findViewByName("snail_user_center_tobind_account_code");
        phoneInput = (EditText) findViewByName("snail_user_center_tobind_account");
        phoneText = (TextView) findViewByName("snail_bind_phone_txt");
        changeBindButton = (Button) findViewByName("snail_user_center_changebind_submit");
        // Restricts the phone field to numeric input.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        backButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               mainActivity.onBackPressed();
           }
        });

        // From the bound-number view, starts a change by switching to old-number verification;
        // showBoundPhone has already stored that number in phone.
        changeBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showUnbindForm();

            }
        });

        // Empty input is refused before the mode is checked. Unbind mode skips the format check
        // because its field holds the stored bound number.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    DeviceInfo2.showToast("手机号码不能为空！");
                } else {
                    if (currentType == TYPE_TOBIND) {
                        if (!AliasCheckUtil.isMobileNumber(phoneInput.getText().toString())) {
                            DeviceInfo2.showToast("您输入的手机号码格式不正确！");
                        } else {

                            // In every mode the countdown starts and the button hides before the
                            // request goes out, so a second tap cannot send another request during
                            // the count.
                            phone = phoneInput.getText().toString();
                            // The text is set to 130 up front so it shows before the timer's first
                            // refresh. The timer starts from the same 130, with the mode as its
                            // tag.
                            getCodeTimerText.setText(String.format(countdownFormat, 130));
                            setGetCodeButtonVisible(false);
                            // isRun tells the show*Form methods to keep showing the countdown if
                            // the form is rebuilt; notifyCountFinish clears it.
                            timerToBind.isRun = true;
                            timerToBind.startTimerWithTag(130,
                                    currentType);
                            accountLogic.getMobileCode(phone, new BindCallbackListener() {
                                @Override
                                public void onResult(int status) {
                                    // SUCCESS changes nothing. BIND_RETRY ends the countdown early
                                    // so the user can ask again. BIND_TIMEOUT leaves the screen. Any
                                    // other status rebuilds the bind form while the timer keeps
                                    // running.
                                    if (status != BindCallbackListener.SUCCESS) {
                                        if (status == BindCallbackListener.BIND_TIMEOUT) {
                                            mainActivity.onBackPressed();
                                        } else if (status == BindCallbackListener.BIND_RETRY) {
                                            notifyCountFinish(currentType);
                                        } else {
                                            showToBindForm();
                                        }
                                    }
                                }

                                @Override
                                public void onResult(int status, String bindedNum) {
                                }

                            });
                        }
                    } else if (currentType == TYPE_UNBIND) {
                        // Sends for whatever the field holds, normally the locked bound number. A
                        // failed send only shows a toast, and the countdown keeps running.
                        phone = phoneInput.getText().toString();
                        getCodeTimerText.setText(String.format(countdownFormat, 130));
                        setGetCodeButtonVisible(false);
                        timerUnbind.isRun = true;
                        timerUnbind.startTimerWithTag(130,
                                currentType);
                        // Requests a code for the old, bound number through BillingInterface
                        // rather than LoginDispatcher.
                        BillingInterface.bindMobileChangeSendOld(mainActivity, new BillingInterface.Callback() {
                            @Override
                            public void onCallback(boolean success, String data, String error) {
                                if (success) {
                                    try {
                                        // A successful reply is expected as JSON with a message
                                        // field. If parsing throws, the catch falls through to the
                                        // generic failure toast below.
                                        JSONObject message = new JSONObject(data);
                                        DeviceInfo2.showToast(message.getString("message"));
                                        return;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                DeviceInfo2.showToast("验证码发送失败！");
                            }
                        }, phone);
                    } else if (currentType == TYPE_REBIND) {
                        // The new number is typed by the user, so rebind mode checks its format
                        // like first binding does.
                        if (!AliasCheckUtil.isMobileNumber(phoneInput.getText().toString())) {
                            DeviceInfo2.showToast("您输入的手机号码格式不正确！");
                        } else {
                            phone = phoneInput.getText().toString();
                            getCodeTimerText.setText(String.format(countdownFormat, 130));
                            setGetCodeButtonVisible(false);
                            timerRebind.isRun = true;
                            timerRebind.startTimerWithTag(130,
                                    currentType);

                            //先发送新手机的验证码
                            BillingInterface.bindMobileChangeSendNew(mainActivity, new BillingInterface.Callback() {
                                @Override
                                public void onCallback(boolean success, String data, String error) {
                                    if (success) {
                                        try {
                                            JSONObject message = new JSONObject(data);
                                            DeviceInfo2.showToast(message.getString("message"));
                                            return;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    DeviceInfo2.showToast("验证码发送失败！");
                                }
                            }, phone);
                        }
                    }
                }
            }
        });

        // Checks that both fields are filled, then branches on mode. First binding goes through
        // LoginDispatcher, and the two change steps go through BillingInterface.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput == null
                        || TextUtils.isEmpty(phoneInput.getText().toString())) {

                    DeviceInfo2.showToast("手机号码不能为空！");

                } else if (codeInput == null
                        || TextUtils.isEmpty(codeInput.getText().toString())) {

                    DeviceInfo2.showToast("验证码不能为空！");

                } else {
                    if (currentType == TYPE_TOBIND) {
                        if (!AliasCheckUtil.isMobileNumber(phoneInput.getText().toString())) {
                            DeviceInfo2.showToast("您输入的手机号码格式不正确！");
                        } else {
                            // Hides both layouts until the result arrives. Every callback branch
                            // except timeout replaces the spinner with a form or the bound view.
                            showProgress();
                            accountLogic.bindMobile(phoneInput.getText().toString(), codeInput.getText()
                                    .toString(), new BindCallbackListener() {

                                @Override
                                public void onResult(int status) {
                                    if (status == BindCallbackListener.SUCCESS) {
                                        // Takes the number from the input field rather than from
                                        // the result, and marks the host activity's result as OK.
                                        showBoundPhone(phoneInput.getText().toString());
                                        mainActivity.setResult(Activity.RESULT_OK);
                                    } else if(status == BindCallbackListener.BIND_TIMEOUT){
                                        mainActivity.onBackPressed();
                                    } else {
                                        showToBindForm();
                                    }
                                }

                                @Override
                                public void onResult(int status, String bindedNum) {

                                }
                            });
                        }
                    } else if (currentType == TYPE_UNBIND) {
                        // Checks the code sent to the old number. msgcode 1 moves on to entering a
                        // new number. Any other outcome reopens old-number verification, which
                        // refills the locked number and clears the code.
                        BillingInterface.bindMobileChangeCheckCode(mainActivity, new BillingInterface.Callback() {
                            @Override
                            public void onCallback(boolean success, String data, String error) {
                                if (success) {
                                    try {
                                        JSONObject message = new JSONObject(data);
                                        if (message.getInt("msgcode") == 1) {
                                            showRebindForm();
                                        } else {
                                            showUnbindForm();
                                            DeviceInfo2.showToast(message.getString("message"));
                                        }
                                        return;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                showUnbindForm();
                                DeviceInfo2.showToast("绑定手机失败");
                            }
                        }, phoneInput.getText().toString(), codeInput.getText().toString());
                    } else if (currentType == TYPE_REBIND) {
                        if (!AliasCheckUtil.isMobileNumber(phoneInput.getText().toString())) {
                            DeviceInfo2.showToast("您输入的手机号码格式不正确！");
                        } else {
                            // Final step: sends the account id from LoginDispatcher with the new
                            // number and its code. msgcode 1 closes the screen; otherwise the
                            // new-number form is shown blank again.
                            BillingInterface.bindMobileChange(mainActivity, new BillingInterface.Callback() {
                                @Override
                                public void onCallback(boolean success, String data, String error) {
                                    if (success) {
                                        try {
                                            JSONObject message = new JSONObject(data);
                                            DeviceInfo2.showToast(message.getString("message"));
                                            if (message.getInt("msgcode") == 1) {
                                                mainActivity.onBackPressed();
                                            } else {
                                                showRebindForm();
                                            }
                                            return;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    showRebindForm();
                                    DeviceInfo2.showToast("绑定手机失败");
                                }
                            }, accountLogic.getAid(), phoneInput.getText().toString(), codeInput.getText().toString());
                        }
                    }

                }
            }
        });
    }

    /**
     * Shows only the spinner. It is used while the initial fetch and a first-binding submit are
     * pending.
     */
    final void showProgress() {

        progressBar.setVisibility(View.VISIBLE);

        toBindLayout.setVisibility(View.GONE);
        bindedLayout.setVisibility(View.GONE);

    }
    /**
     * Stores the number in phone so a later change can prefill it, then shows the bound view with
     * its tip text.
     */
    private void showBoundPhone(String bindedNum) {

        phone = bindedNum;

        progressBar.setVisibility(View.GONE);
        bindedLayout.setVisibility(View.VISIBLE);
        toBindLayout.setVisibility(View.GONE);


        phoneText.setText("绑定的手机号");
        bindedTipsText.setText("绑定的手机号 : " + bindedNum);

    }

    /**
     * Old-number step: when a number is known, the field is filled with it and disabled, so the
     * code is requested and checked for that number.
     */
    private void showUnbindForm() {

        progressBar.setVisibility(View.GONE);

        bindedLayout.setVisibility(View.GONE);
        toBindLayout.setVisibility(View.VISIBLE);
        currentType = TYPE_UNBIND;

        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setEnabled(false);
        }
        codeInput.setText("");

        submitButton.setText(getStringByName("snail_bind_change_btn"));
        phoneText.setText(getStringByName("snail_bind_phone"));
        phoneInput.setHint(getStringByName("snail_common_hint_mobile"));
        // Each form checks only its own mode's timer. If that timer is still counting, the
        // countdown text comes back; otherwise the get-code button does. Example: leaving rebind
        // with 40 seconds left and returning shows the text with 40.
        if (timerUnbind.sTimeLeft > 0 && timerUnbind.isRun) {
            getCodeTimerText.setText(String.format(countdownFormat, timerUnbind.sTimeLeft));
            setGetCodeButtonVisible(false);
        } else {
            setGetCodeButtonVisible(true);
        }
    }

    private void showToBindForm() {

        progressBar.setVisibility(View.GONE);

        bindedLayout.setVisibility(View.GONE);
        toBindLayout.setVisibility(View.VISIBLE);

        currentType = TYPE_TOBIND;

        // Refills and enables the field with the last number, so a failed bind keeps what was
        // entered. Unlike the unbind form, it does not lock the field.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setEnabled(true);
        }
        codeInput.setText("");

        submitButton.setText(getStringByName("snail_bind_btn"));
        phoneText.setText(getStringByName("snail_bind_phone"));
        phoneInput.setHint(getStringByName("snail_common_hint_mobile"));
        if (timerToBind.sTimeLeft > 0 && timerToBind.isRun) {
            getCodeTimerText.setText(String.format(countdownFormat, timerToBind.sTimeLeft));
            setGetCodeButtonVisible(false);
        } else {
            setGetCodeButtonVisible(true);
        }
    }

    /**
     * New-number step: the field is always emptied and made editable, because the stored phone
     * still holds the old number.
     */
    private void showRebindForm() {

        progressBar.setVisibility(View.GONE);

        bindedLayout.setVisibility(View.GONE);
        toBindLayout.setVisibility(View.VISIBLE);

        currentType = TYPE_REBIND;

        phoneInput.setText("");
        phoneInput.setEnabled(true);

        codeInput.setText("");

        submitButton.setText(getStringByName("snail_bind_btn"));
        phoneText.setText(getStringByName("snail_bind_phone"));
        phoneInput.setHint(getStringByName("snail_common_hint_mobile"));
        if (timerRebind.sTimeLeft > 0 && timerRebind.isRun) {
            getCodeTimerText.setText(String.format(countdownFormat, timerRebind.sTimeLeft));
            setGetCodeButtonVisible(false);
        } else {
            setGetCodeButtonVisible(true);
        }
    }



    /**
     * True shows the get-code button and hides the countdown text; false does the reverse, so the
     * two are never visible together.
     */
    final void setGetCodeButtonVisible(Boolean b) {
        if (b) {
            getCodeTimerText.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.VISIBLE);
        } else {
            getCodeTimerText.setVisibility(View.VISIBLE);
            getCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Timer tick: updates the text only when the tick belongs to the mode on screen, so another
     * mode's timer cannot overwrite it.
     */
    @Override
    public void notifyUIRefresh(int timeLeft, String tag) {
        if (tag == currentType) {
            getCodeTimerText.setText(String.format(countdownFormat, timeLeft));
        }
    }



    /**
     * Brings back the button only for the mode on screen, but clears the run flag of whichever
     * timer finished, so a later visit to that mode shows the button. The get-code callback also
     * calls it directly on BIND_RETRY to end a count early.
     */
    @Override
    public void notifyCountFinish(String tag) {
        if (tag == currentType) {
            setGetCodeButtonVisible(true);
        }

        if (tag == TYPE_TOBIND) {
            timerToBind.isRun = false;
        } else if (tag == TYPE_UNBIND) {
            timerUnbind.isRun = false;
        } else if (tag == TYPE_REBIND) {
            timerRebind.isRun = false;
        }
    }

}
