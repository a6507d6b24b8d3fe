/*
 * Login button handler for the store login screen. It copies the credentials carried in the
 * fragment's arguments into stored values through host.logic, records which kind of login they
 * are, then starts a LoginDialog with the fragment as its listener. Every check runs before
 * anything is written, so a rejected click leaves the stored values as they were. The dialog is
 * created only after all saves.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.text.TextUtils;
import android.view.View;

import com.tortetro.sdkcore.util.DeviceInfo2;

final class StoreLoginClickListener implements View.OnClickListener {
    private SnailStoreLoginFragment host;

    StoreLoginClickListener(SnailStoreLoginFragment f) {
        host = f;
    }

    @Override
    public final void onClick(View view) {
        // The o_k flag picks the path. True saves the a_i/ca_u pair, false saves the p_n/n_n_u
        // login name, password and remember flag.
        if (host.fragmentArgs.getBoolean("o_k")) {
            String aId = host.fragmentArgs.getString("a_i");
            String sUserId = host.fragmentArgs.getString("ca_u");
            // If either value is empty, a toast is shown and nothing is saved or sent. The user
            // stays on this screen.
            if (TextUtils.isEmpty(aId) || TextUtils.isEmpty(sUserId)) {
                DeviceInfo2.showToast("\u6570\u636e\u6709\u8bef\uff0c\u8bf7\u4f7f\u7528\u5176\u4ed6\u767b\u5f55\u65b9\u5f0f\uff01");
                return;
            }
            // Both values are written only after both passed the check, so this path never stores
            // half of the pair.
            host.logic.saveUuid(sUserId);
            host.logic.saveAid(aId);
        } else {
            String sLoginName = host.fragmentArgs.getString("p_n");
            String sPassword = host.fragmentArgs.getString("n_n_u");
            boolean isRemeberFlag = host.fragmentArgs.getBoolean("i_f_r_r");
            // Same rule as the other branch. The remember flag is read before the check but saved
            // only when both strings are present.
            if (TextUtils.isEmpty(sLoginName) || TextUtils.isEmpty(sPassword)) {
                DeviceInfo2.showToast("\u6570\u636e\u6709\u8bef\uff0c\u8bf7\u4f7f\u7528\u5176\u4ed6\u767b\u5f55\u65b9\u5f0f\uff01");
                return;
            }
            // The password is stored exactly as the bundle holds it. No hashing happens here.
            host.logic.saveMaskedAccount(sLoginName);
            host.logic.savePassword(sPassword);
            host.logic.saveRememberFlag(isRemeberFlag);
        }

        // LoginDialog picks the login kind again from the stored o_k flag: store the bundle's.
        host.logic.saveIsAccountLogin(host.fragmentArgs.getBoolean("o_k"));
        // The dialog reports back through host.result, since the fragment implements
        // SnailLoginListener.
        LoginDialog dialog = new LoginDialog(host.mainActivity);
        // Called last, so the dialog sees every value saved above, including the login kind.
        dialog.login(host);
    }
}
