package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class BindAliasFragment$1 implements View.OnClickListener {

    private BindAliasFragment fragment;

    BindAliasFragment$1(BindAliasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The back button defers to the host activity's back handling.
        fragment.mainActivity.onBackPressed();
    }
}
