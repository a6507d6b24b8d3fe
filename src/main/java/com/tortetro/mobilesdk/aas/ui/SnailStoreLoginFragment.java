/*
 * Shows the store-account login screen: the game's icon and label read from the host application's
 * info, the account alias from the fragment arguments, and buttons for store login, other login,
 * registration and back, each handled by a listener built with this fragment. An SMS receiver is
 * registered with the shared logic on attach and unregistered on destroy. As a SnailLoginListener,
 * it gets login results in result, which reports login timing once, clears the session data and
 * then picks the next screen from the jump type. Setting the screen up ends any pending login
 * process as cancelled.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.aas.model.AasSession;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

public class SnailStoreLoginFragment extends SnailFragment
        implements SnailLoginListener {
    private static final String TAG = "SnailStoreLoginFragment";
    /**
     * Filled in onActivityCreated and read at once by initViews, so the fragment must be created
     * with an arguments Bundle; "alias" inside it may be absent.
     */
    Bundle fragmentArgs;

    /**
     * Stays null until onActivityCreated; getGameIcon and getGameName return null while it is
     * null.
     */
    private ApplicationInfo appInfo;
    //设备点击次数
    byte clickCount ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        Logger.d(TAG, "onCreateView");
        // The layout is looked up by resource name at runtime rather than through a generated
        // constant.
        return inflater.inflate(getLayoutId("snail_storelogin_fragment"), container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pairs with clearActivity in onDestroy, which runs after the receiver is unregistered,
        // the reverse of the order here.
        logic.setActivity(mainActivity);
        logic.registerSmsReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Resets the icon tap counter each time the views are rebuilt.
        clickCount=0;
        appInfo = mainActivity.getApplicationInfo();
        fragmentArgs = getArguments();
        initViews();
    }

    @Override
    public void onDestroy() {
        logic.unregisterSmsReceiver();
        logic.clearActivity();
        super.onDestroy();
    }

    private void initViews() {
        String alias = fragmentArgs.getString("alias");
        if (!DeviceInfo2.isObox()) {
            TextView tvTitle = (TextView) findViewByName("text_storeaccount");
            if (!TextUtils.isEmpty(alias) && tvTitle != null) {
                // The fixed prefix before %s is six characters (five escaped characters plus the
                // colon), so the alias starts at index 6.
                tvTitle.setText(String.format("\u514d\u5546\u5e97\u8d26\u53f7:%s", alias));
                CharSequence text = tvTitle.getText();

                SpannableString baseText = new SpannableString(text);
                // Must equal that prefix length: with alias "abc" the text is 9 characters and the
                // span 6..9 colours exactly "abc". Changing the format string means changing this
                // number.
                int favorPos = 6;
                int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

                baseText.setSpan(new ForegroundColorSpan(getColorByName("login_btn")), favorPos, text.length(), flags);
                tvTitle.setText(baseText);
            }
            // The back view is wired only off Obox; on Obox, neither the title nor the back view
            // is touched.
            findViewByName("view_back").setOnClickListener(new StoreLoginBackClickListener(this));
        }
        ImageView gameIcon = (ImageView) findViewByName("game_icon");
        Drawable icon = getGameIcon();
        // A failed icon load leaves the layout's default image, but the tap listener below is
        // attached either way.
        if (icon != null) {
            gameIcon.setImageDrawable(icon);
        }
        
        //连续点击图标超过三次时显示版本号
        gameIcon.setOnClickListener(new GameIconClickListener(this));

        TextView gameName = (TextView) findViewByName("game_name");
        CharSequence label = getGameName();
        if (!TextUtils.isEmpty(label)) {
            gameName.setText(label);
        }

        Button btnStorelogin = (Button) findViewByName("btn_storelogin");
        if (DeviceInfo2.isObox()) {
            // A null or empty alias becomes "", because String.format would otherwise print the
            // word null.
            btnStorelogin.setText(String.format("\u4f7f\u7528Obox\u5e10\u53f7%s\u767b\u5f55",
                            TextUtils.isEmpty(alias) ? "" : alias
                    )
            );
            // Only on Obox does the store-login button take the initial focus.
            btnStorelogin.requestFocus();
        }
        btnStorelogin.setOnClickListener(new StoreLoginClickListener(this));
        
        Button btnOtherlogin = (Button) findViewByName("btn_otherlogin");
        btnOtherlogin.setOnClickListener(new OtherLoginClickListener(this));

        Button btnRegister = (Button) findViewByName("btn_register");
        btnRegister.setOnClickListener(new StoreRegisterClickListener(this));
    }

    @Override
    protected final void onSetup() {
        super.onSetup();
        // Ends any login process still in progress as cancelled when this screen is set up.
        ProcessListenerHolder.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_CANCEL);
    }

    /**
     * Returns null either when appInfo is null or when loadIcon throws; the exception is logged
     * and swallowed, so callers must handle null.
     */
    private Drawable getGameIcon() {
        if (appInfo != null ) {
            try {
                PackageManager pm = mainActivity.getPackageManager();
                Drawable icon = appInfo.loadIcon(pm);
                return icon;
            } catch (Exception e) {
                Logger.w(TAG, "can't load game icon");
                Logger.w(TAG, e);
            }
        }
        Logger.w(TAG,"getGameIcon appInfo is null!");

        return null;
    }

    /**
     * Same pattern as getGameIcon: null on a missing appInfo or a failed loadLabel, which
     * initViews treats as "keep the layout's text".
     */
    private CharSequence getGameName() {
        if (appInfo != null) {
            try {
                PackageManager pm = mainActivity.getPackageManager();
                CharSequence label = appInfo.loadLabel(pm);
                return label;
            } catch (Exception e) {
                Logger.w(TAG, "can't load game label");
                Logger.w(TAG, e);
            }
        }
        Logger.w(TAG,"getGameName appInfo is null!");

        return null;
    }

    /**
     * Package-visible so other code in this package, such as the listeners built with this
     * fragment, can send the user to the full login screen.
     */
    final void jumpToLogin() {
        mainActivity.switchFragment(SnailLoginFragment.class);
    }

    @Override
    public void result(int resCode, int jumpType) {
        // Zero means no timing is running. The elapsed time is reported, for example 3500 - 1000 =
        // 2500 ms, and then reset to 0 so a later result does not report it again.
        if (SnailLog.loginStartTime != 0) {
            long loadTime = System.currentTimeMillis() - SnailLog.loginStartTime;
            SnailLog.collectLogin(mainActivity, loadTime, 0);
            SnailLog.loginStartTime = 0;
        }
        // The session data is cleared before any navigation, whatever the result.
        AasSession.clearData();
        // Any jumpType other than -1, 3, 1 or 0 leaves the screen as it is.
        switch (jumpType) {
            case -1:
                mainActivity.finish();
                break;

            case 3:
                mainActivity.switchFragment(SnailChooseRoleFragment.class);
                break;

            case 1:
                jumpToLogin();
                break;

            case 0:
                // For jumpType 0, only these two result codes lead to the login screen; any other
                // code stays here.
                if (resCode == -19
                        || resCode == -21) {
                    jumpToLogin();
                }
                break;
        }
    }
}
