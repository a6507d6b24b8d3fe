/*
 * Back control of the bind-alias screen; it keeps the fragment only to reach its host activity, so
 * a press acts like the system back key.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class BindAliasBackClickListener implements View.OnClickListener {

    private BindAliasFragment fragment;

    BindAliasBackClickListener(BindAliasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The back button defers to the host activity's back handling.
        fragment.mainActivity.onBackPressed();
    }
}
