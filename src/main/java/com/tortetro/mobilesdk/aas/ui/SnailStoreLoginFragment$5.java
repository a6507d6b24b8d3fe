package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailStoreLoginFragment$5 implements View.OnClickListener {
    private SnailStoreLoginFragment host;

    SnailStoreLoginFragment$5(SnailStoreLoginFragment f) {
        host = f;
    }

    @Override
    public final void onClick(View view) {
        // Replaces this screen with registration. Back behavior depends on switchFragment.
        host.mainActivity.switchFragment(SnailRegisterFragment.class);
    }
}
