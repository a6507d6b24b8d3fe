/*
 * Hosts a two-tab screen for changing the logged-in account's password. One tab changes it using
 * the old password, or the remembered one; the other resets it with a verification code requested
 * for the account. The outer fragment builds a ViewPager with a tab strip, owns the progress
 * dialog, and listens to both LoginDispatcher and the countdown timer; the two nested pages reach
 * it through getParentFragment and write into its progressDialog, hasPassword and newPassword
 * fields. A submit shows a non-cancelable progress dialog that end, forwardTo or the reset
 * callback later closes, and forwardTo stores the new hashed password, clears the remember flag
 * and leaves the screen. The countdown timer is static, so a running countdown outlives one
 * instance of the screen and is shown again when the phone page is rebuilt.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetro.mobilesdk.views.PagerSlidingTabStrip;
import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.open.ResetPwdListener;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.TimerCountTask;

import java.util.ArrayList;

/**
 * 改密界面
 */
public class ChangePwdFragment extends SnailFragment implements
        LoginCallbackListener, TimerCountTask.OnTimerTaskListener {
    /**
     * Pages in tab order: index 0 is the old-password page and index 1 the phone page, matching
     * pageTitles; setupViews replaces this list with a fresh one each time it runs.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private AccountFragment accountFragment;
    private PhoneFragment phoneFragment;
    ChangePwdPagerAdapter pagerAdapter;
    ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Tab titles, read by the adapter's getPageTitle at the same index as fragments, so both must
     * keep the same length and order; the length also sets the pager's offscreen limit.
     */
    private String[] pageTitles = {"通过旧密码修改", "通过手机号修改"};
    private DisplayMetrics displayMetrics;

    // 返回按钮
    private View backButton;
    /**
     * Shared with both nested pages, which assign it when they start a request; hideProgress
     * dismisses whichever dialog was last stored here.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d("TAG", "ChangePwdFragment onCreateView");
        // The layout is looked up by resource name through the base class, and it must contain the
        // changepwd_content pager, the part_2 tab strip and back_btn that setupViews looks up.
        return inflater.inflate(getLayoutId("snail_changepwd_layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("TAG", "ChangePwdFragment onActivityCreated");
        // Without a login there is no account to change, so the screen backs out at once and none
        // of the views, listeners or timer hooks are set up.
        if (!isLoggedIn()) {
            mainActivity.onBackPressed();
        } else {
            setupViews();
        }
    }

    /**
     * Assigned in setupViews from the shared LoginDispatcher instance; forwardTo uses it to save
     * the result, so it is null until setupViews has run.
     */
    LoginDispatcher accountManager;

    private void setupViews() {
        accountManager = LoginDispatcher.getInstance();
        accountManager.setActivity(getActivity());
        // Registers this fragment as the dispatcher's login listener so end and forwardTo here get
        // the outcome; it is set before either page can submit.
        accountManager.setLoginListener(this);
        // The timer is static and created only once, so a countdown started by an earlier instance
        // keeps running, while the listener is always re-pointed at this instance so ticks reach
        // the current phone page. This must happen before the adapter is set, because
        // PhoneFragment.onCreateView reads countdownTimer without a null check.
        if (countdownTimer == null) {
            countdownTimer = new TimerCountTask();
        }
        countdownTimer.setTimerListener(this);
        displayMetrics = getResources().getDisplayMetrics();
        viewPager = (ViewPager) findViewByName("changepwd_content");
        // With two titles the limit is 2, so both pages stay created when switching tabs and their
        // typed text and the phone page's countdown label survive.
        viewPager.setOffscreenPageLimit(pageTitles.length);

        fragments = new ArrayList<Fragment>();
        accountFragment = new AccountFragment();
        phoneFragment = new PhoneFragment();

        fragments.add(accountFragment);
        fragments.add(phoneFragment);

        // The child fragment manager makes this fragment the parent of both pages, which is what
        // lets their onAttach cast getParentFragment to ChangePwdFragment.
        pagerAdapter = new ChangePwdPagerAdapter(getChildFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(pageChangeListener);

        tabStrip = (PagerSlidingTabStrip) findViewByName("part_2");

        // A tap on a tab moves the pager to that position; the scroll callbacks are left empty.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Binds the strip to the pager so its tabs come from the adapter's count and page titles.
        tabStrip.setViewPager(viewPager);

        // Opens on the old-password page at index 0.
        viewPager.setCurrentItem(0);

        // The back button leaves the screen the same way as the not-logged-in case.
        backButton = findViewByName("back_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // Sizes are given in dp and converted to pixels with the display metrics, then truncated
        // by the int cast; at density 2.0 the 1dp underline becomes 2px, the 4dp indicator 8px and
        // the 2dp padding 4px.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
        tabStrip.setUnderlinePaddingBottom((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));

        // Selected tab text is 14sp and unselected tabs 12sp, both scaled the same way; at a
        // scaled density of 2.0 that is 28px and 24px.
        tabStrip.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
        tabStrip.setTabTextSizeNormal((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
        tabStrip.setTextColor(Color.parseColor("#979797"));

        tabStrip.setBackgroundColor(Color.parseColor("#ffffff"));
        // The indicator and the selected tab text share one color, while other tab text keeps the
        // color set above.
        tabStrip.setIndicatorColor(Color.parseColor("#FC5353"));
        tabStrip.setSelectedTextColor(Color.parseColor("#FC5353"));
        tabStrip.setTabBackground(0);
    }

    private void setupPager() {
        viewPager.setOffscreenPageLimit(pageTitles.length);

        fragments = new ArrayList<Fragment>();
        accountFragment = new AccountFragment();
        phoneFragment = new PhoneFragment();

        fragments.add(accountFragment);
        fragments.add(phoneFragment);

        pagerAdapter = new ChangePwdPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Accepts a password only if it is 8 to 16 characters long with at least one digit and one
     * ASCII letter; null or empty input returns false first. For example abc12345 passes, 12345678
     * fails for lack of a letter, abc1234 fails at length 7, and a 17 character mix fails the
     * length check.
     */
    private static boolean isValidPassword(String pwd) {

        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        // 长度为8～16个字符
        if (!(pwd.length() >= 8 && pwd.length() <= 16)) {
            return false;
        }

        // 密码必须是数字+字母组合
        String pattern = "^(?=.*[0-9].*)(?=.*[a-zA-Z].*).*$";

        // The two lookaheads each demand one digit and one letter anywhere, in any order, and the
        // trailing .* then matches the whole input, so symbols and other characters are allowed as
        // well.
        if (!pwd.matches(pattern)) {
            return false;
        }

        return true;
    }

    private void setupTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics));
        tabStrip.setUnderlinePaddingBottom((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));

        tabStrip.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
        tabStrip.setTabTextSizeNormal((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics));
        tabStrip.setTextColor(Color.parseColor("#979797"));

        tabStrip.setBackgroundColor(Color.parseColor("#ffffff"));
        tabStrip.setIndicatorColor(Color.parseColor("#FC5353"));
        tabStrip.setSelectedTextColor(Color.parseColor("#FC5353"));
        tabStrip.setTabBackground(0);
    }

    /**
     * Set on the pager as its page listener; on a selection it calls setCurrentItem with that same
     * position, and scroll events are ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Serves a fixed list of page fragments to the pager: the count is the list size and each
     * title comes from the outer pageTitles at the same position.
     */
    public final class ChangePwdPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        private ChangePwdPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the list passed in, so the count follows that list's size.
         */
        public ChangePwdPagerAdapter(FragmentManager fm,
                                     ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes pageTitles directly, so a position past its length throws; with two
            // fragments and two titles the pager only asks for 0 and 1.
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int postion) {
            return fragments.get(postion);
        }

    }

    /**
     * Whatever the code, the only effect here is closing the progress dialog, and the form keeps
     * its input for another try.
     */
    @Override
    public void end(int code) {
        hideProgress();
    }

    /**
     * The two-argument form does the same and ignores both values.
     */
    @Override
    public void end(int code, int extra) {
        hideProgress();
    }

    /**
     * Does nothing when no request has opened a dialog yet.
     */
    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Runs after a successful change, either as the listener callback or called directly by the
     * phone page after a reset. It relies on newPassword having been set by the submitting page,
     * hashes and upper-cases it the same way the change request did, saves that as the stored
     * password, clears the remember flag so the next visit shows the old-password field again, and
     * leaves the screen.
     */
    @Override
    public void forwardTo() {
        hideProgress();
        accountManager.savePassword(Md5Utils.encrypt(newPassword).toUpperCase());
        accountManager.saveRememberFlag(false);
        mainActivity.onBackPressed();
    }

    /**
     * Written by AccountFragment when its view is built: true only when the remember flag is set
     * and the stored password is non-empty; it decides which old password the submit handler
     * sends.
     */
    boolean hasPassword;
    /**
     * Static, so the countdown and its sTimeLeft and isRun values are shared by every instance of
     * this screen and by both code-button handlers.
     */
    static TimerCountTask countdownTimer;

    /**
     * 功能：输入旧密码改密
     */
    public static class AccountFragment extends Fragment {

        private View view;
        private Activity activity;
        // a static class, so that the system can rebuild it: the change-password screen is its parent
        private SnailMainActivity mainActivity;
        private ChangePwdFragment owner;
        private LoginDispatcher accountManager = LoginDispatcher.getInstance();
        private String text;

        EditText newPwdInput;
        EditText confirmPwdInput;
        EditText oldPwdInput;

        /**
         * Caches the host and the parent before the view is built; both casts throw
         * ClassCastException unless the host is a SnailMainActivity and the parent is a
         * ChangePwdFragment, which holds when the page is added through ChangePwdFragment's child
         * fragment manager.
         */
        @Override
        public void onAttach(Activity activity) {
            this.activity = activity;
            mainActivity = (SnailMainActivity) activity;
            owner = (ChangePwdFragment) getParentFragment();
            super.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // Views are resolved by resource name at run time through DeviceInfo2, so the layout's
            // ids must match these names.
            view = inflater.inflate(
                    DeviceInfo2.getLayoutResId(activity, "snail_changepwd_account_frame"),
                    container, false);

            TextView accountTextView = (TextView) view
                    .findViewById(DeviceInfo2.getResId(activity,
                            "account_textview", "id"));
            // Shows the logged-in account from the dispatcher; this page only displays it.
            accountTextView.setText(LoginDispatcher.getInstance()
                    .getLoginAccount());

            oldPwdInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_user_center_pwd_input_old", "id"));
            newPwdInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_user_center_pwd_input_new", "id"));
            confirmPwdInput = (EditText) view.findViewById(DeviceInfo2
                    .getResId(activity, "snail_user_center_pwd_input_new_again", "id"));

            String pwd = accountManager.getPassword();
            // Recomputed each time the view is created, so it follows the current remember flag
            // and stored password.
            owner.hasPassword = accountManager.isRememberFlag()
                    && !TextUtils.isEmpty(pwd);

            // 已记住密码时无需输入旧密码
            if (owner.hasPassword) {
                oldPwdInput.setVisibility(View.GONE);
            } else {
                oldPwdInput.setVisibility(View.VISIBLE);
            }

            Button submitButton = (Button) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_submit", "id"));
            // Checks run in a fixed order and stop at the first failure with a toast: new password
            // format, then match with the confirmation, then, without a remembered password, that
            // the old one differs from the new one; only when all pass is the dialog shown and the
            // request sent.
            submitButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String newPwd = newPwdInput.getText().toString();
                    String confirmPwd = confirmPwdInput.getText()
                            .toString();

                    if (!isValidPassword(newPwd)) {
                        Toast.makeText(
                                mainActivity,
                                getString(DeviceInfo2.getResId(
                                        mainActivity, "snail_pass_format",
                                        "string")), Toast.LENGTH_SHORT)
                                .show();
                    } else if (!newPwd.equals(confirmPwd)) {
                        Toast.makeText(
                                mainActivity,
                                getString(DeviceInfo2.getResId(mainActivity,
                                        "snail_input_repassword_different",
                                        "string")), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (owner.hasPassword) {
                            // The dialog is indeterminate and not cancelable, so the user cannot
                            // close it; it stays until hideProgress runs through end or forwardTo.
                            owner.progressDialog = ProgressDialog.show(
                                    mainActivity, "", "正在修改密码...", true,
                                    false);
                            // The stored password is sent as the old one unchanged, because
                            // forwardTo stored it already hashed and upper-cased, the same form
                            // the new one takes here. With abc12345 typed twice, the call gets the
                            // stored value and the upper-cased Md5Utils result for abc12345.
                            accountManager
                                    .changePassword(accountManager
                                                    .getPassword(),
                                            Md5Utils.encrypt(newPwd).toUpperCase());
                            // Kept on the owner as typed, for forwardTo, which hashes it again
                            // before storing.
                            owner.newPassword = newPwd;
                        } else {
                            String oldPwd = oldPwdInput.getText()
                                    .toString();

                            // Compares the typed texts, so an old password equal to the new one is
                            // refused before any request is made.
                            if (oldPwd.equals(newPwd)) {
                                Toast.makeText(
                                        mainActivity,
                                        getString(DeviceInfo2.getResId(
                                                mainActivity,
                                                "snail_input_repassword_same",
                                                "string")),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                owner.progressDialog = ProgressDialog.show(
                                        mainActivity, "", "正在修改密码...",
                                        true, false);
                                // Both passwords go through the same Md5Utils call and
                                // upper-casing, so the old one arrives in the same form the
                                // remembered branch sends.
                                accountManager.changePassword(
                                        Md5Utils.encrypt(oldPwd)
                                                .toUpperCase(),
                                        Md5Utils.encrypt(newPwd)
                                                .toUpperCase());
                                owner.newPassword = newPwd;
                            }

                        }
                    }
                }
            });

            return view;
        }

        private void refreshViews() {
            TextView accountTextView = (TextView) view
                    .findViewById(DeviceInfo2.getResId(activity, "account_textview", "id"));
            accountTextView.setText(LoginDispatcher.getInstance()
                    .getLoginAccount());

            oldPwdInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_user_center_pwd_input_old", "id"));
            newPwdInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_user_center_pwd_input_new", "id"));
            confirmPwdInput = (EditText) view.findViewById(DeviceInfo2
                    .getResId(activity, "snail_user_center_pwd_input_new_again", "id"));

            String pwd = accountManager.getPassword();
            owner.hasPassword = accountManager.isRememberFlag()
                    && !TextUtils.isEmpty(pwd);

            if (owner.hasPassword) {
                oldPwdInput.setVisibility(View.GONE);
            } else {
                oldPwdInput.setVisibility(View.VISIBLE);
            }

            Button submitButton = (Button) view.findViewById(DeviceInfo2.getResId(activity, "snail_submit", "id"));
            submitButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String newPwd = newPwdInput.getText().toString();
                    String confirmPwd = confirmPwdInput.getText()
                            .toString();

                    if (!isValidPassword(newPwd)) {
                        Toast.makeText(
                                mainActivity,
                                getString(DeviceInfo2.getResId(
                                        mainActivity, "snail_pass_format",
                                        "string")), Toast.LENGTH_SHORT)
                                .show();
                    } else if (!newPwd.equals(confirmPwd)) {
                        Toast.makeText(
                                mainActivity,
                                getString(DeviceInfo2.getResId(
                                        mainActivity,
                                        "snail_input_repassword_different",
                                        "string")), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (owner.hasPassword) {
                            owner.progressDialog = ProgressDialog.show(
                                    mainActivity, "", "正在修改密码...", true,
                                    false);
                            accountManager
                                    .changePassword(accountManager
                                                    .getPassword(),
                                            Md5Utils.encrypt(newPwd).toUpperCase());
                            owner.newPassword = newPwd;
                        } else {
                            String oldPwd = oldPwdInput.getText()
                                    .toString();

                            if (oldPwd.equals(newPwd)) {
                                Toast.makeText(
                                        mainActivity,
                                        getString(DeviceInfo2.getResId(
                                                mainActivity,
                                                "snail_input_repassword_same",
                                                "string")),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                owner.progressDialog = ProgressDialog.show(
                                        mainActivity, "", "正在修改密码...",
                                        true, false);
                                accountManager.changePassword(
                                        Md5Utils.encrypt(oldPwd)
                                                .toUpperCase(),
                                        Md5Utils.encrypt(newPwd)
                                                .toUpperCase());
                                owner.newPassword = newPwd;
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Text of the password last submitted, set by either page and read by forwardTo; empty until a
     * page submits.
     */
    String newPassword = "";

    /**
     * Tick from the shared countdown; the tag is ignored and the seconds left go to the phone
     * page's label.
     */
    @Override
    public void notifyUIRefresh(int timeLeft, String tag) {
        phoneFragment.updateCountdown(timeLeft);
    }

    /**
     * When the countdown ends the phone page shows its get-code button again.
     */
    @Override
    public void notifyCountFinish(String tag) {
        phoneFragment.resetGetCodeButton();
    }


    /**
     * Resets the password with a verification code for the logged-in account. The get-code button
     * starts a 130 second countdown on the shared static timer before asking for the code, and the
     * ok button validates the form and sends the reset with the password as typed.
     */
    public static class PhoneFragment extends Fragment {
        private View view;
        private Activity activity;
        // a static class, so that the system can rebuild it: the change-password screen is its parent
        private SnailMainActivity mainActivity;
        private ChangePwdFragment owner;
        private LoginDispatcher accountManager = LoginDispatcher.getInstance();
        TextView accountText;
        EditText codeInput;
        EditText pwdInput;
        EditText pwdAgainInput;
        Button getCodeButton;
        TextView timerText;
        /**
         * Filled with the seconds left through String.format, so 130 gives 130秒后再获取.
         */
        String timerFormat = "%s秒后再获取";

        private Button okButton;
        private String text;

        /**
         * Same as the old-password page: caches host and parent, and both casts need the page to
         * be created under ChangePwdFragment inside a SnailMainActivity.
         */
        @Override
        public void onAttach(Activity activity) {
            this.activity = activity;
            mainActivity = (SnailMainActivity) activity;
            owner = (ChangePwdFragment) getParentFragment();
            super.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(
                    DeviceInfo2.getLayoutResId(activity, "snail_changepwd_phone_frame"),
                    container, false);

            // Both buttons read the account back from this TextView and refuse to continue when it
            // is empty.
            accountText = (TextView) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_account", "id"));
            accountText.setText(LoginDispatcher.getInstance()
                    .getLoginAccount());

            codeInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_checkcode", "id"));
            pwdInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_pwd", "id"));
            pwdAgainInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_pwdagain", "id"));
            getCodeButton = (Button) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_getcode", "id"));
            timerText = (TextView) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_getcode_timer", "id"));

            // The countdown starts before the request is answered, so the button cannot be tapped
            // again while waiting; a non-zero status from the listener rolls that back.
            getCodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String account = accountText.getText().toString();
                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(mainActivity, "账号不能为空！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        getCodeButton.setVisibility(View.GONE);
                        // The label is filled with 130 straight away so it shows the full wait
                        // before the first timer tick arrives.
                        timerText.setText((String.format(timerFormat,
                                130)));
                        timerText.setVisibility(View.VISIBLE);
                        // isRun is set before startTimer so a view rebuilt during the countdown,
                        // which checks both isRun and sTimeLeft, shows the timer again.
                        countdownTimer.isRun = true;
                        countdownTimer
                                .startTimer(130);

                        accountManager.startPasswordReset(account,
                                new ResetPwdListener() {

                                    @Override
                                    public void result(int aStatus) {

                                        // 获取验证码失败时恢复按钮的状态
                                        if (aStatus != 0) {
                                            // Clearing both fields means a page rebuilt afterwards
                                            // does not bring back the countdown label.
                                            resetGetCodeButton();
                                            countdownTimer.isRun = false;
                                            countdownTimer.sTimeLeft = 0;
                                        }
                                    }
                                });
                    }
                }
            });

            // 倒计时仍在进行时恢复倒计时显示
            if (countdownTimer.sTimeLeft > 0 && countdownTimer.isRun) {
                // Both checks must pass, so once isRun is cleared the button stays visible even if
                // sTimeLeft is still positive.
                getCodeButton.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                timerText.setText(String.format(timerFormat,
                        countdownTimer.sTimeLeft));
            }

            okButton = (Button) view.findViewById(DeviceInfo2.getResId(activity,
                    "snail_resetpwd_ok", "id"));
            // Checks stop at the first failure with a toast, in this order: account, code,
            // password and confirmation non-empty, then the two passwords equal, then
            // isValidPassword. Typing abc12345 and abc1234x fails at equality; abc1234 twice
            // passes equality but fails the format check at length 7. Unlike the old-password
            // page, the password goes to resetPassword as typed.
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String account = accountText.getText().toString();
                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(mainActivity, "账号不能为空！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String code = codeInput.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(mainActivity, "验证码不能为空！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final String pwd = pwdInput.getText().toString();
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(mainActivity, "用户名密码不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String pwd2 = pwdAgainInput.getText().toString();
                    if (TextUtils.isEmpty(pwd2)) {
                        Toast.makeText(mainActivity, "用户名密码不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (pwd.equals(pwd2)) {

                        if (!isValidPassword(pwd)) {
                            Toast.makeText(
                                    mainActivity,
                                    getString(DeviceInfo2.getResId(
                                            mainActivity, "snail_pass_format",
                                            "string")), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        owner.progressDialog = ProgressDialog.show(mainActivity, "",
                                "正在修改密码...", true, false);

                        accountManager.resetPassword(account, code, pwd,
                                new ResetPwdListener() {

                                    @Override
                                    public void result(int aStatus) {
                                        // The dialog is closed whatever the status; a non-zero
                                        // status is only logged, so the form keeps its input.
                                        owner.hideProgress();
                                        Logger.d("TAG", "resetpwd code is "
                                                + aStatus);
                                        if (aStatus == 0) {
                                            Toast.makeText(mainActivity,
                                                    "密码重置成功", Toast.LENGTH_SHORT)
                                                    .show();
                                            // On success the countdown flag is cleared so a later
                                            // visit does not restore the timer, and the password
                                            // is read again from the field for forwardTo, which
                                            // then saves its hashed form and leaves the screen.
                                            countdownTimer.isRun = false;
                                            owner.newPassword = pwdInput.getText()
                                                    .toString();
                                            owner.forwardTo();
                                        }

                                    }
                                });
                    } else {
                        Toast.makeText(mainActivity, "两次密码不一致",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });
            return view;
        }

        private void refreshViews() {
            accountText = (TextView) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_account", "id"));
            accountText.setText(LoginDispatcher.getInstance()
                    .getLoginAccount());

            codeInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_checkcode", "id"));
            pwdInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_pwd", "id"));
            pwdAgainInput = (EditText) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_pwdagain", "id"));
            getCodeButton = (Button) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_getcode", "id"));
            timerText = (TextView) view.findViewById(DeviceInfo2.getResId(
                    activity, "snail_resetpwd_getcode_timer", "id"));

            getCodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String account = accountText.getText().toString();
                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(mainActivity, "账号不能为空！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        getCodeButton.setVisibility(View.GONE);
                        timerText.setText((String.format(timerFormat,
                                130)));
                        timerText.setVisibility(View.VISIBLE);
                        countdownTimer.isRun = true;
                        countdownTimer
                                .startTimer(130);

                        accountManager.startPasswordReset(account,
                                new ResetPwdListener() {

                                    @Override
                                    public void result(int aStatus) {

                                        // 获取验证码失败时恢复按钮的状态
                                        if (aStatus != 0) {
                                            resetGetCodeButton();
                                            countdownTimer.isRun = false;
                                            countdownTimer.sTimeLeft = 0;
                                        }
                                    }
                                });
                    }
                }
            });

            if (countdownTimer.sTimeLeft > 0 && countdownTimer.isRun) {
                getCodeButton.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                timerText.setText(String.format(timerFormat,
                        countdownTimer.sTimeLeft));
            }

            okButton = (Button) view.findViewById(DeviceInfo2.getResId(activity, "snail_resetpwd_ok", "id"));
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String account = accountText.getText().toString();
                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(mainActivity, "账号不能为空！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String code = codeInput.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(mainActivity, "验证码不能为空！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final String pwd = pwdInput.getText().toString();
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(mainActivity, "用户名密码不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String pwd2 = pwdAgainInput.getText().toString();
                    if (TextUtils.isEmpty(pwd2)) {
                        Toast.makeText(mainActivity, "用户名密码不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (pwd.equals(pwd2)) {

                        if (!isValidPassword(pwd)) {
                            Toast.makeText(
                                    mainActivity,
                                    getString(DeviceInfo2.getResId(
                                            mainActivity, "snail_pass_format",
                                            "string")), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        owner.progressDialog = ProgressDialog.show(mainActivity, "",
                                "正在修改密码...", true, false);

                        accountManager.resetPassword(account, code, pwd,
                                new ResetPwdListener() {

                                    @Override
                                    public void result(int aStatus) {
                                        owner.hideProgress();
                                        Logger.d("TAG", "resetpwd code is "
                                                + aStatus);
                                        if (aStatus == 0) {
                                            Toast.makeText(mainActivity,
                                                    "密码重置成功", Toast.LENGTH_SHORT)
                                                    .show();
                                            countdownTimer.isRun = false;
                                            owner.newPassword = pwdInput.getText()
                                                    .toString();
                                            owner.forwardTo();
                                        }

                                    }
                                });
                    } else {
                        Toast.makeText(mainActivity, "两次密码不一致",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });
        }

        /**
         * 重置获取验证码的按钮，以重新启用
         */
        public final void resetGetCodeButton() {
            // timerText is null until onCreateView runs, and timer callbacks can come before that,
            // so the update is skipped; getCodeButton is assigned in the same pass, so it is set
            // whenever timerText is.
            if (timerText != null) {
                getCodeButton.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
            }
        }

        /**
         * 更新验证码倒计时时间
         */
        public final void updateCountdown(int second) {
            // Skipped until the view exists; with 57 seconds left the label reads 57秒后再获取.
            if (timerText != null) {
                timerText
                        .setText((String.format(timerFormat, second)));
            }
        }
    }

}
