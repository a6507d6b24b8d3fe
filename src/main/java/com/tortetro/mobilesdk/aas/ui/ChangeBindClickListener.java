/*
 * Moves the bound-email view to the verification step of an email change when clicked.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class ChangeBindClickListener implements View.OnClickListener {
    private BindEmailFragment fragment;

    ChangeBindClickListener(BindEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.showUnbindState();
    }
}
