/*
 * Closes the email binding screen by passing a click on the back view to the host activity's back
 * handling.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private BindEmailFragment fragment;

    BackClickListener(BindEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.mainActivity.onBackPressed();
    }
}
