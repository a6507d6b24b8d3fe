/*
 * Back-button handler for the reset-password screen; a click is passed to the fragment's activity
 * as an ordinary back press.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class RetrievePwdBackClickListener implements View.OnClickListener {

    private SnailRetrievePwdFragment fragment;

    RetrievePwdBackClickListener(SnailRetrievePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.mainActivity.onBackPressed();
    }
}
