/*
 * Back button handler that keeps only the host fragment and reads its mainActivity at click time,
 * so the fragment must have that activity set by then.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class StoreLoginBackClickListener implements View.OnClickListener {
    private SnailStoreLoginFragment host;

    StoreLoginBackClickListener(SnailStoreLoginFragment f) {
        host = f;
    }

    @Override
    public final void onClick(View v) {
        // Back uses the activity's own back handling instead of switching fragments directly.
        host.mainActivity.onBackPressed();
    }
}
