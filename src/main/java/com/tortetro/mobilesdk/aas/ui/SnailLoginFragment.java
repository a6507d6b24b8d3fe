/*
 * Builds the account-and-password login screen and routes the login outcome to the next screen.
 * onActivityCreated first copies accounts from the AccountManager billing list into
 * LoginDispatcher's cached records, skipping any whose name is already cached. It then wires the
 * inputs, buttons and a dropdown arrow that opens a PopupWindow listing the cached records through
 * AccountAdapter. Choosing or typing an account fills the password from the cache through a text
 * watcher. mPopWin, accountListView, accountAdapter and showMoreAccountView are shared by
 * showAccountList, the adapter's removeItem and the arrow's click handler, and the popup can only
 * open after onActivityCreated has found the views it anchors to.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountList;
import com.cyrorel.data.AccountManager;
import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.aas.model.AasSession;
import com.tortetro.sdkcore.model.PayInfo;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.PrefsStore;
import com.tortetro.sdkcore.util.SdkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Login screen fragment; it is also the SnailLoginListener handed to LoginDialog, and result()
 * turns the login callback into navigation.
 */
public class SnailLoginFragment extends SnailFragment implements SnailLoginListener {
    private final static String TAG = "SnailLoginFragment";
    private Button loginButton, registerButton;
    /**
     * Package-private, so the anonymous listeners and AccountAdapter can read them; the watcher on
     * accountInput writes into passwordInput.
     */
    EditText accountInput, passwordInput;
    /**
     * Stays null until the first showAccountList call builds it; AccountAdapter.removeItem also
     * dismisses it once the list is empty.
     */
    PopupWindow mPopWin;
    private View backButton;
    private ImageView showMoreAccountView;
    private TextView appStoreText;
    private View cutoffRuleView;
    private Button forgetPwdButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is looked up by resource name rather than by a generated R id.
        View rootView = inflater.inflate(getLayoutId("snail_login_layout"), container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On this device type, a tips text is set and the root view gets a black background; the
        // same check later changes underlining, back handling, popup anchoring and initial focus.
        if (DeviceInfo2.isObox()) {
            TextView tv = (TextView) findViewByName("obox_tips");
            if (tv != null) {
                tv.setText(getStringByName("snail_freestore_forobox"));
            }
            View rootView = findViewByName("snail_basic_root_view");
            if (rootView != null) {
                rootView.setBackgroundColor(Color.BLACK);
            }
        }
        backButton = findViewByName("back_btn");
        appStoreText = (TextView) findViewByName("app_store_text");
        showMoreAccountView = (ImageView) findViewByName("show_more_account");

        // Snapshot of the cached records taken before the merge; accounts saved during the loop
        // are not added to it.
        List<PayInfo> sdkList = LoginDispatcher.getInstance().getCachedRecords();
        // Must run before getAccountList, which may return null; a null or empty billing list
        // skips the whole merge.
        AccountManager.initAccountManager(mainActivity);
        AccountList billAccountList = AccountManager.getAccountList();
        if (billAccountList != null) {
            int billAccountLen = billAccountList.length();
            if (billAccountLen > 0) {
                Logger.d(TAG, "billAccountList length is " + billAccountLen);
                List<Account> retList = billAccountList.getAll();
                boolean isSame = false;
                boolean hasSdkAc = false;
                List<PayInfo> sdkList_copy = null;
                // With no cached records, hasSdkAc stays false and every billing account with a
                // name and password is saved directly in the else branch below.
                if (sdkList.size() == 0) {
                    isSame = false;
                } else {
                    sdkList_copy = new ArrayList<PayInfo>(sdkList);
                    hasSdkAc = true;
                }

                // Only accounts with both a non-empty name and a non-empty password are merged;
                // the others are ignored.
                for (Account iAccount : retList) {
                    if (!TextUtils.isEmpty(iAccount.getAccount())
                            && !TextUtils.isEmpty(iAccount.getPwd())) {
                        if (hasSdkAc) {
                            Logger.d(TAG, "copy sdkList size is " + sdkList_copy.size());
                            // isSame is reset for each account and means "not found in the
                            // snapshot"; any case-insensitive title match clears it. Example:
                            // snapshot titles [alice], billing accounts ALICE and bob: ALICE
                            // matches and is skipped, bob matches nothing and is saved.
                            isSame = true;
                            for (PayInfo record : sdkList_copy) {
                                if (iAccount.getAccount().equalsIgnoreCase(record.title)) {
                                    Logger.d(TAG, String.format("same: %s===%s",
                                            iAccount.getAccount(), record.title));
                                    isSame = false;
                                }
                            }
                            if (isSame) {
                                Logger.d(TAG, "sdkAc new write: " + iAccount.getAccount());
                                // The stored value is the result of Md5Utils.encrypt on the
                                // billing password, upper-cased, not the plain password.
                                LoginDispatcher.getInstance().saveCredentials(iAccount.getAccount(),
                                        Md5Utils.encrypt(iAccount.getPwd()).toUpperCase());
                            }
                        } else {
                            Logger.d(TAG, "sdkAc direct write");
                            LoginDispatcher.getInstance().saveCredentials(iAccount.getAccount(),
                                    Md5Utils.encrypt(iAccount.getPwd()).toUpperCase());
                        }
                    }
                }
            }
        }
        // The list as it is after the merge above, so merged billing accounts show the arrow.
        sdkList = LoginDispatcher.getInstance().getCachedRecords();
        // The dropdown arrow is hidden when nothing is cached; nothing in this class makes it
        // visible again.
        if (sdkList.size() == 0) {
            showMoreAccountView.setVisibility(View.GONE);
        }
        Logger.d(TAG, "final size is " + sdkList.size());

        // color the first character of the app store text
        if (appStoreText != null) {
            CharSequence appStoreStr = appStoreText.getText();
            // The span covers only index 0 to 1, so the text must have at least one character or
            // setSpan throws IndexOutOfBoundsException.
            SpannableString spanStr = new SpannableString(appStoreStr);
            int charColor = getColorByName("title_background");
            spanStr.setSpan(new ForegroundColorSpan(charColor), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            appStoreText.setText(spanStr);
        }

        loginButton = (Button) findViewByName("login_button");
        registerButton = (Button) findViewByName("register_button");
        // obox 上不加下划线
        if (!DeviceInfo2.isObox()) {
            // Underlining is applied only in portrait; in landscape the button keeps its plain
            // label.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The label is inserted into HTML unescaped, so a '<' or '&' in it would be parsed
                // as markup by Html.fromHtml.
                String strHtmlUnderLine = "<u>" + registerButton.getText() + "</u>";
                registerButton.setText(Html.fromHtml(strHtmlUnderLine));
            }
        }

        cutoffRuleView = findViewByName("cutoff_rule");
        accountInput = (EditText) findViewByName("account_input");
        passwordInput = (EditText) findViewByName("password_input");

        // The watcher must be registered before any setText on accountInput, so the prefill below
        // and popup selections also trigger the password lookup.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including programmatic setText, and looks up a cached
                // value keyed by the trimmed account text.
                String password = logic.getCachedValue(s.toString().trim());
                if (!TextUtils.isEmpty(password)) {
                    // CACHED_PASSWORD_LENGTH acts as a length cap shared across calls. A longer
                    // cached value is cut to it; a shorter one lowers it. With a length of 8, a
                    // 12-character value is cut to 8, and a 6-character value sets it to 6, so later
                    // values are cut to 6.
                    if (password.length() > SdkConfig.CACHED_PASSWORD_LENGTH) {
                        password = password.substring(0, SdkConfig.CACHED_PASSWORD_LENGTH);
                    } else {
                        SdkConfig.CACHED_PASSWORD_LENGTH = password.length();
                    }
                    passwordInput.setText(password);
                } else {
                    // Any edit that makes the account name miss the cache wipes the password
                    // field, including one typed by hand.
                    passwordInput.setText("");
                }
            }

        });

        if (!TextUtils.isEmpty("")) {
            accountInput.setText("");
            accountInput.setSelection("".length());
        }
        if (!TextUtils.isEmpty("")) {
            passwordInput.setText("");
        }

        // 预填登录账号
        if (!PrefsStore.read(mainActivity, "o_k", true) && TextUtils.isEmpty("") && logic
                .hasMaskedAccount()) {
            // The account is shown in lower case with the cursor at the end, and the watcher then
            // fills in its cached password.
            accountInput.setText(logic.getLoginAccount().toLowerCase());
            accountInput.setSelection(logic.getLoginAccount().length());
        }

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString();
                String pwd = passwordInput.getText().toString();
                // The check is on the raw text, so a name or password of only spaces passes and is
                // sent to LoginDialog.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                    DeviceInfo2.showToast("用户名密码不能为空");
                } else {
                    // The fragment itself is passed as the listener argument; it implements
                    // SnailLoginListener through result() below.
                    new LoginDialog(mainActivity).loginWithPassword(SnailLoginFragment.this,
                            accountInput.getText().toString(), passwordInput.getText().toString());
                }

            }
        });

        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRegister();
            }

        });

        // On the device type checked by isObox, back_btn gets no click handler here.
        if (!DeviceInfo2.isObox()) {
            backButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainActivity.onBackPressed();
                }
            });
        }

        showMoreAccountView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow toggles the popup: a second tap while it is showing closes it instead
                // of reopening it.
                if (isPopwinShow()) {
                    mPopWin.dismiss();
                } else {
                    showAccountList();
                }
            }
        });

        forgetPwdButton = (Button) findViewByName("forgetpwd_button");
        forgetPwdButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.openFragment(SnailRetrievePwdFragment.class);
            }
        });
        // Focus goes to the first empty field, and the soft keyboard is requested for that field;
        // when both fields are filled, the login button takes focus so a single confirm submits.
        if (DeviceInfo2.isObox()) {
            // 如果账号输入框已经有输入，把光标置到密码输入框
            if (TextUtils.isEmpty(accountInput.getText())) {
                accountInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mainActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 asks for the keyboard without the implicit-only or forced options.
                inputManager.showSoftInput(accountInput, 0);
            } else {
                // 如果密码输入框已经有输入，把光标置到登陆按钮
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    passwordInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) mainActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(passwordInput, 0);
                } else {
                    loginButton.requestFocus();
                }
            }
        }
    }

    /**
     * Replaces the current screen through mainActivity.openFragment, the same path used for
     * password recovery.
     */
    private void goToRegister() {
        mainActivity.openFragment(SnailRegisterFragment.class);
    }

    /**
     * Repeats the body of onActivityCreated without the super call; running both would register a
     * second watcher on accountInput and repeat the billing merge.
     */
    @SuppressWarnings("unused")
    private void initViews() {
        if (DeviceInfo2.isObox()) {
            TextView tv = (TextView) findViewByName("obox_tips");
            if (tv != null) {
                tv.setText(getStringByName("snail_freestore_forobox"));
            }
            View rootView = findViewByName("snail_basic_root_view");
            if (rootView != null) {
                rootView.setBackgroundColor(Color.BLACK);
            }
        }
        backButton = findViewByName("back_btn");
        appStoreText = (TextView) findViewByName("app_store_text");
        showMoreAccountView = (ImageView) findViewByName("show_more_account");

        List<PayInfo> sdkList = LoginDispatcher.getInstance().getCachedRecords();
        AccountManager.initAccountManager(mainActivity);
        AccountList billAccountList = AccountManager.getAccountList();
        if (billAccountList != null) {
            int billAccountLen = billAccountList.length();
            if (billAccountLen > 0) {
                Logger.d(TAG, "billAccountList length is " + billAccountLen);
                List<Account> retList = billAccountList.getAll();
                boolean isSame = false;
                boolean hasSdkAc = false;
                List<PayInfo> sdkList_copy = null;
                if (sdkList.size() == 0) {
                    isSame = false;
                } else {
                    sdkList_copy = new ArrayList<PayInfo>(sdkList);
                    hasSdkAc = true;
                }

                for (Account iAccount : retList) {
                    if (!TextUtils.isEmpty(iAccount.getAccount())
                            && !TextUtils.isEmpty(iAccount.getPwd())) {
                        if (hasSdkAc) {
                            Logger.d(TAG, "copy sdkList size is " + sdkList_copy.size());
                            isSame = true;
                            for (PayInfo record : sdkList_copy) {
                                if (iAccount.getAccount().equalsIgnoreCase(record.title)) {
                                    Logger.d(TAG, String.format("same: %s===%s",
                                            iAccount.getAccount(), record.title));
                                    isSame = false;
                                }
                            }
                            if (isSame) {
                                Logger.d(TAG, "sdkAc new write: " + iAccount.getAccount());
                                LoginDispatcher.getInstance().saveCredentials(iAccount.getAccount(),
                                        Md5Utils.encrypt(iAccount.getPwd()).toUpperCase());
                            }
                        } else {
                            Logger.d(TAG, "sdkAc direct write");
                            LoginDispatcher.getInstance().saveCredentials(iAccount.getAccount(),
                                    Md5Utils.encrypt(iAccount.getPwd()).toUpperCase());
                        }
                    }
                }
            }
        }
        sdkList = LoginDispatcher.getInstance().getCachedRecords();
        if (sdkList.size() == 0) {
            showMoreAccountView.setVisibility(View.GONE);
        }
        Logger.d(TAG, "final size is " + sdkList.size());

        // color the first character of the app store text
        if (appStoreText != null) {
            CharSequence appStoreStr = appStoreText.getText();
            SpannableString spanStr = new SpannableString(appStoreStr);
            int charColor = getColorByName("title_background");
            spanStr.setSpan(new ForegroundColorSpan(charColor), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            appStoreText.setText(spanStr);
        }

        loginButton = (Button) findViewByName("login_button");
        registerButton = (Button) findViewByName("register_button");
        // obox 上不加下划线
        if (!DeviceInfo2.isObox()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                String strHtmlUnderLine = "<u>" + registerButton.getText() + "</u>";
                registerButton.setText(Html.fromHtml(strHtmlUnderLine));
            }
        }

        cutoffRuleView = findViewByName("cutoff_rule");
        accountInput = (EditText) findViewByName("account_input");
        passwordInput = (EditText) findViewByName("password_input");

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = logic.getCachedValue(s.toString().trim());
                if (!TextUtils.isEmpty(password)) {
                    if (password.length() > SdkConfig.CACHED_PASSWORD_LENGTH) {
                        password = password.substring(0, SdkConfig.CACHED_PASSWORD_LENGTH);
                    } else {
                        SdkConfig.CACHED_PASSWORD_LENGTH = password.length();
                    }
                    passwordInput.setText(password);
                } else {
                    passwordInput.setText("");
                }
            }

        });

        if (!TextUtils.isEmpty("")) {
            accountInput.setText("");
            accountInput.setSelection("".length());
        }
        if (!TextUtils.isEmpty("")) {
            passwordInput.setText("");
        }

        // 预填登录账号
        if (!PrefsStore.read(mainActivity, "o_k", true) && TextUtils.isEmpty("") && logic
                .hasMaskedAccount()) {
            accountInput.setText(logic.getLoginAccount().toLowerCase());
            accountInput.setSelection(logic.getLoginAccount().length());
        }

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString();
                String pwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                    DeviceInfo2.showToast("用户名密码不能为空");
                } else {
                    new LoginDialog(mainActivity).loginWithPassword(SnailLoginFragment.this,
                            accountInput.getText().toString(), passwordInput.getText().toString());
                }

            }
        });

        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRegister();
            }

        });

        if (!DeviceInfo2.isObox()) {
            backButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainActivity.onBackPressed();
                }
            });
        }

        showMoreAccountView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPopwinShow()) {
                    mPopWin.dismiss();
                } else {
                    showAccountList();
                }
            }
        });

        forgetPwdButton = (Button) findViewByName("forgetpwd_button");
        forgetPwdButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.openFragment(SnailRetrievePwdFragment.class);
            }
        });
        if (DeviceInfo2.isObox()) {
            // 如果账号输入框已经有输入，把光标置到密码输入框
            if (TextUtils.isEmpty(accountInput.getText())) {
                accountInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mainActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(accountInput, 0);
            } else {
                // 如果密码输入框已经有输入，把光标置到登陆按钮
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    passwordInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) mainActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(passwordInput, 0);
                } else {
                    loginButton.requestFocus();
                }
            }
        }
    }

    /**
     * Adapter for the popup list; it reads the cached records once in its constructor and re-reads
     * them only after a deletion.
     */
    final class AccountAdapter extends BaseAdapter {

        private List<PayInfo> accountList;
        private SnailLoginFragment loginFragment;

        public AccountAdapter() {
            // The adapter is created inside showAccountList, which has already returned when this
            // list is empty.
            accountList = LoginDispatcher.getInstance().getCachedRecords();
            loginFragment = SnailLoginFragment.this;
        }

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return getAccountItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift when an item above is removed.
            return position;
        }

        public PayInfo getAccountItem(int position) {
            return accountList.get(position);
        }

        /**
         * Removes the record from LoginDispatcher by its title, then re-reads the list, so the
         * shown rows always match the stored records.
         */
        public void removeItem(int position) {
            int startSize = getCount();
            LoginDispatcher.getInstance().removeCachedValue(getAccountItem(position).title);
            accountList = LoginDispatcher.getInstance().getCachedRecords();
            // The height only changes when a row is removed from exactly five: five rows use a
            // fixed four-row height, and four rows go back to WRAP_CONTENT; from six down to five
            // the height stays fixed.
            if (startSize == 5) {
                loginFragment.accountListView.getLayoutParams().height = loginFragment
                        .computeListHeight(getCount());
            }
            // Deleting the last record closes the popup and hides the arrow, as the empty state in
            // onActivityCreated does.
            if (accountList.size() == 0) {
                loginFragment.mPopWin.dismiss();
                loginFragment.showMoreAccountView.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AccountItemHolder holder = null;
            if (convertView == null) {
                holder = new AccountItemHolder();
                // Inflated with a null parent, so the item root's layout_ attributes are not
                // applied to the row.
                convertView = LayoutInflater
                        .from(loginFragment.mainActivity)
                        .inflate(loginFragment.getLayoutId("snail_account_list_item"), null);
                holder.deleteButton = (ImageView) loginFragment.findChildViewByName(convertView,
                        "snail_account_list_delete");
                holder.accountText = (TextView) loginFragment.findChildViewByName(convertView,
                        "snail_account_list_text");
                convertView.setTag(holder);
            } else {
                holder = (AccountItemHolder) convertView.getTag();
            }

            // The position is stored on the delete button at each bind, so a recycled row removes
            // the item it currently shows and not the one it was first built for.
            holder.deleteButton.setTag(Integer.valueOf(position));
            holder.deleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Goes through the fragment's accountAdapter field; the adapter instance is
                    // the one showAccountList stored there.
                    loginFragment.accountAdapter.removeItem(position);
                }
            });
            holder.accountText.setText(getAccountItem(position).title);

            return convertView;
        }

        /**
         * Holds the two child views so recycled rows skip the lookups by name.
         */
        final class AccountItemHolder {
            TextView accountText;
            ImageView deleteButton;
        }
    }

    /**
     * Both are created together with mPopWin on the first showAccountList call and stay null
     * before it.
     */
    private ListView accountListView;
    private AccountAdapter accountAdapter;

    /**
     * Reads the cached records only to decide whether to open; the popup rows come from the
     * adapter's own list.
     */
    public final void showAccountList() {
        List<PayInfo> accountList = LoginDispatcher.getInstance().getCachedRecords();
        if (accountList.size() == 0) {
            return;
        }
        if (showMoreAccountView != null) {
            // The arrow switches to its up image here, and the dismiss listener switches it back
            // to down.
            showMoreAccountView.setImageResource(getResourceId("snail_more_account_up"));
        }
        // The popup is built once and reused, so its width (accountInput's measured width at first
        // opening) and height are fixed then; removeItem changes only the list view's layout
        // height.
        if (mPopWin == null) {
            accountListView = new ListView(mainActivity);
            accountAdapter = new AccountAdapter();
            accountListView.setAdapter(accountAdapter);
            accountListView.setBackgroundColor(Color.WHITE);
            accountListView.setCacheColorHint(Color.TRANSPARENT);
            accountListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Closes the popup before filling the account, and that setText makes the
                    // watcher fill the cached password.
                    mPopWin.dismiss();
                    String account = accountAdapter.getAccountItem(position).title;
                    accountInput.setText(account);
                }
            });

            accountListView.setSelector(getResourceId("snail_account_list_seletor"));
            accountListView.setDivider(getResources().getDrawable(
                    getResourceId("common_divider1")));
            // One pixel, because setDividerHeight takes pixels, not dp.
            accountListView.setDividerHeight(1);

            int listHeight = computeListHeight(accountList.size());
            mPopWin = new PopupWindow(accountListView, accountInput.getMeasuredWidth(), listHeight);
            mPopWin.setBackgroundDrawable(new BitmapDrawable((Bitmap) null)); // 点击空白处时，隐藏掉pop窗口
            // A focusable popup takes key events, so the back key closes it before reaching the
            // activity.
            mPopWin.setFocusable(true);
            mPopWin.setTouchable(true);
            mPopWin.setOutsideTouchable(true);
            mPopWin.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (showMoreAccountView != null) {
                        showMoreAccountView.setImageResource(getResourceId("snail_more_account_down"));
                    }
                }
            });

        }

        // The anchor differs: below the account input on the isObox device type, otherwise below
        // the cutoff rule view.
        if (DeviceInfo2.isObox()) {
            mPopWin.showAsDropDown(accountInput);
        } else {
            mPopWin.showAsDropDown(cutoffRuleView);
        }

    }

    @SuppressWarnings("unused")
    private void updateListHeight(int accountListSize) {
        LayoutParams para = accountListView.getLayoutParams();
        para.height = computeListHeight(accountListSize);
    }

    // more than four accounts: fixed height of four rows, otherwise wrap content
    private int computeListHeight(int accountListSize) {
        // Example: six accounts give dipToPx(50) shifted left by 2, four times 50 dp, so 200 dp in
        // pixels, or 320 dp on the isObox device type; four or fewer return WRAP_CONTENT.
        return accountListSize > 4 ? (DeviceInfo2.isObox() ? dipToPx(80) << 2 : dipToPx(50) << 2)
                : LayoutParams.WRAP_CONTENT;
    }

    public final boolean isPopwinShow() {
        // Returns false before the first showAccountList call, when mPopWin is still null.
        return mPopWin != null && mPopWin.isShowing();
    }

    @Override
    public void result(int nCallbackCode, int jumpFlag) {
        // A start time of zero means no timed login is pending; resetting it to zero keeps a
        // second callback from reporting the same login twice.
        if (SnailLog.loginStartTime != 0) {
            long duration = System.currentTimeMillis() - SnailLog.loginStartTime;
            SnailLog.collectLogin(mainActivity, duration, 0);
            SnailLog.loginStartTime = 0;
        }
        // 清除数据
        AasSession.clearData();
        // Flag 3 opens the role chooser and -1 closes the activity; any other value leaves the
        // login screen in place.
        switch (jumpFlag) {
            case 3:
                // 显示用户选择界面
                mainActivity.openFragment(SnailChooseRoleFragment.class);
                break;
            case -1:
                mainActivity.finish();
                break;
            default:
                break;
        }
    }
}
