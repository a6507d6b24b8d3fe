/*
 * Calls the host fragment's jumpToLogin on any click. The View argument is ignored, so one
 * instance can serve several views.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class OtherLoginClickListener implements View.OnClickListener {
    private SnailStoreLoginFragment host;

    OtherLoginClickListener(SnailStoreLoginFragment f) {
        host = f;
    }

    @Override
    public final void onClick(View v) {
        // 点击其他账号登录
        host.jumpToLogin();
    }
}
