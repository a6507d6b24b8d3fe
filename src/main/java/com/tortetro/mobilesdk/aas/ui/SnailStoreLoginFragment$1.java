package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class SnailStoreLoginFragment$1 implements View.OnClickListener {
    private SnailStoreLoginFragment host;

    SnailStoreLoginFragment$1(SnailStoreLoginFragment f) {
        host = f;
    }

    @Override
    public final void onClick(View v) {
        // Back uses the activity's own back handling instead of switching fragments directly.
        host.mainActivity.onBackPressed();
    }
}
