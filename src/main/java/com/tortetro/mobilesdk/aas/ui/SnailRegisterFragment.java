/*
 * Registration screen: checks an account name and a twice-entered password on the device, then
 * hands them to LoginDialog to register, or lets LoginDialog log in from a second button. The
 * fragment passes itself as the SnailLoginListener on both paths, so result is where control comes
 * back; it records login timing once, clears AasSession data and then goes back or closes the
 * activity depending on jumpCode. On Obox devices the layout is adapted: a tip is shown, the
 * background turns black, the back button gets no handler and the keyboard opens on the account
 * field.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.aas.model.AasSession;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;

public class SnailRegisterFragment extends SnailFragment implements SnailLoginListener {

    private View backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId("snail_register_layout"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Obox tip and root views are looked up and null-checked before use, so a layout
        // without them still works.
        if (DeviceInfo2.isObox()) {
            TextView obox_tips = (TextView) findViewByName("obox_tips");
            if (obox_tips != null) {
                obox_tips.setText(getStringByName("snail_freestore_forobox"));
            }
            View root = findViewByName("snail_basic_root_view");
            if (root != null) {
                root.setBackgroundColor(Color.BLACK);
            }
        }

        backButton = findViewByName("back_btn");
        // On Obox the back button is left without a click listener, so tapping it does nothing
        // from here.
        if (!DeviceInfo2.isObox()) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.onBackPressed();
                }
            });
        }
        final EditText accountInput = (EditText) findViewByName("account_input");
        final EditText pwdInput = (EditText) findViewByName("password_input");
        final EditText pwdReInput = (EditText) findViewByName("repassword_input");


        // The styled hint is built only off Obox and only when the game config enables it;
        // otherwise the hint from the layout stays.
        if (!DeviceInfo2.isObox() && GameConfig.getInstance().isPasswordHintEnabled()) {
            String content = "请输入您的密码<br>(长度为8-16个字符，必须包含一个数字和字母，字母区分大小写)";
            Spanned spanned = Html.fromHtml(content);
            SpannableString spannableString = new SpannableString(spanned);
            // index is taken from the raw markup but used on the parsed text; Html.fromHtml turns
            // the four-character <br> into one newline, so the text before it keeps its positions:
            // the first line is 7 characters, index is 7, the head span covers 0 to 7, the newline
            // sits at 7 and the tail starts at 8.
            int index = content.indexOf("<br>");
            // The true flag makes both sizes device-independent pixels, so the first line shows at
            // 14dp and the requirements line at 10dp.
            AbsoluteSizeSpan headSpan = new AbsoluteSizeSpan(14, true);
            AbsoluteSizeSpan tailSpan = new AbsoluteSizeSpan(10, true);
            spannableString.setSpan(headSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // content.length() - 3 equals the parsed length, because the four characters of <br>
            // became one, so the tail span runs to the end of the text.
            spannableString.setSpan(tailSpan, index + 1, content.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pwdInput.setHint(new SpannedString(spannableString));
            pwdReInput.setHint(new SpannedString(spannableString));
        }

        Button registerBtn = (Button) findViewByName("register_button");
        // Checks run in order and stop at the first failure, each with its own toast: empty
        // account, account shorter than 6 characters, passwords that differ, then password format;
        // for example "abc" fails on length and the passwords are never looked at.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 用户名为空
                 */
                if (TextUtils.isEmpty(accountInput.getText().toString())) {
                    DeviceInfo2.showToast("账号不能为空！");

                    /**
                     * 用户名不为空，但是格式不对
                     */
                } else if (accountInput.getText().toString().length() < 6) {
                    DeviceInfo2.showToast(getStringByName("snail_acc_format"));
                } else if (!pwdInput.getText().toString().equals(pwdReInput.getText().toString())) {
                    DeviceInfo2.showToast(getStringByName("snail_input_repassword_different"));

                } else {
                    final String account = accountInput.getText().toString();
                    final String password = pwdInput.getText().toString();

                    // Only a password passing isValidPassword reaches LoginDialog, with this
                    // fragment as the listener.
                    if (isValidPassword(password)) {
                    LoginDialog dialog = new LoginDialog(mainActivity);
                    dialog.register(SnailRegisterFragment.this, account, password);
                    } else {
                        DeviceInfo2.showToast(getStringByName("snail_pass_format"));
                    }
                }

            }
        });


        // The auto-register button is optional in the layout; when present it calls
        // LoginDialog.login with no account or password, again with this fragment as the listener.
        Button button = (Button) findViewByName("autoRegister_button");
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginDialog dialog = new LoginDialog(mainActivity);
                    dialog.login(SnailRegisterFragment.this);
                }
            });
        }

        // Moves focus to the account field and asks for the soft keyboard on it, so typing can
        // start without first touching the field.
        if (DeviceInfo2.isObox()) {
            accountInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(accountInput, 0);
        }
    }

    private void setupViews() {
        if (DeviceInfo2.isObox()) {
            TextView obox_tips = (TextView) findViewByName("obox_tips");
            if (obox_tips != null) {
                obox_tips.setText(getStringByName("snail_freestore_forobox"));
            }
            View root = findViewByName("snail_basic_root_view");
            if (root != null) {
                root.setBackgroundColor(Color.BLACK);
            }
        }

        backButton = findViewByName("back_btn");
        if (!DeviceInfo2.isObox()) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.onBackPressed();
                }
            });
        }
        final EditText accountInput = (EditText) findViewByName("account_input");
        final EditText pwdInput = (EditText) findViewByName("password_input");
        final EditText pwdReInput = (EditText) findViewByName("repassword_input");


        if (!DeviceInfo2.isObox() && GameConfig.getInstance().isPasswordHintEnabled()) {
            String content = "请输入您的密码<br>(长度为8-16个字符，必须包含一个数字和字母，字母区分大小写)";
            Spanned spanned = Html.fromHtml(content);
            SpannableString spannableString = new SpannableString(spanned);
            int index = content.indexOf("<br>");
            AbsoluteSizeSpan headSpan = new AbsoluteSizeSpan(14, true);
            AbsoluteSizeSpan tailSpan = new AbsoluteSizeSpan(10, true);
            spannableString.setSpan(headSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(tailSpan, index + 1, content.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pwdInput.setHint(new SpannedString(spannableString));
            pwdReInput.setHint(new SpannedString(spannableString));
        }

        Button registerBtn = (Button) findViewByName("register_button");
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 用户名为空
                 */
                if (TextUtils.isEmpty(accountInput.getText().toString())) {
                    DeviceInfo2.showToast("账号不能为空！");

                    /**
                     * 用户名不为空，但是格式不对
                     */
                } else if (accountInput.getText().toString().length() < 6) {
                    DeviceInfo2.showToast(getStringByName("snail_acc_format"));
                } else if (!pwdInput.getText().toString().equals(pwdReInput.getText().toString())) {
                    DeviceInfo2.showToast(getStringByName("snail_input_repassword_different"));

                } else {
                    final String account = accountInput.getText().toString();
                    final String password = pwdInput.getText().toString();

                    if (isValidPassword(password)) {
                        LoginDialog dialog = new LoginDialog(mainActivity);
                        dialog.register(SnailRegisterFragment.this, account, password);
                    } else {
                        DeviceInfo2.showToast(getStringByName("snail_pass_format"));
                    }
                }

            }
        });


        Button button = (Button) findViewByName("autoRegister_button");
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginDialog dialog = new LoginDialog(mainActivity);
                    dialog.login(SnailRegisterFragment.this);
                }
            });
        }

        if (DeviceInfo2.isObox()) {
            accountInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(accountInput, 0);
        }
    }

    /**
     * 8-16位数字和字母组合
     */
    private static boolean isValidPassword(String string) {
        // Length is checked first, 8 to 16 inclusive, and null or empty gives false; then the
        // pattern needs at least one digit and one ASCII letter anywhere and allows any other
        // characters. So abc12345 passes, abcdefgh fails for lacking a digit, and a1b2c3d fails at
        // 7 characters.
        if (TextUtils.isEmpty(string) || string.length() < 8 || string.length() > 16) {
            return false;
        } else {
            // Each (?=...) lookahead only tests without consuming; the final .* then has to cover
            // the whole string, as matches() requires.
            return string.matches("^(?=.*[0-9].*)(?=.*[a-zA-Z].*).*$");
        }
    }

    /**
     * Receives the outcome of register or login; type is not read here.
     */
    @Override
    public void result(int type, int jumpCode) {
        // A loginStartTime of 0 means no login is being timed; it is reset to 0 after logging so
        // each attempt is recorded once, e.g. a start of 1000 ms and an end of 3500 ms logs 2500
        // ms.
        if (SnailLog.loginStartTime != 0) {
            long endTime = System.currentTimeMillis();
            long usedTime = endTime - SnailLog.loginStartTime;
            SnailLog.collectLogin(mainActivity, usedTime, 0);

            SnailLog.loginStartTime = 0;
        }
        //清除全局数据
        AasSession.clearData();
        // jumpCode 1 returns to the previous screen, -1 closes the whole activity, and any other
        // value leaves this screen showing.
        switch (jumpCode) {
            case 1:
                mainActivity.onBackPressed();
                break;
            case -1:
                mainActivity.finish();
                break;
        }
    }
}
