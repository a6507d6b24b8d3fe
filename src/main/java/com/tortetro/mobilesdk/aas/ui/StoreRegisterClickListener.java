/*
 * Click handler that reads nothing from the fragment's arguments and passes only the register
 * fragment's class, leaving its creation to the activity.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

final class StoreRegisterClickListener implements View.OnClickListener {
    private SnailStoreLoginFragment host;

    StoreRegisterClickListener(SnailStoreLoginFragment f) {
        host = f;
    }

    @Override
    public final void onClick(View view) {
        // Replaces this screen with registration. Back behavior depends on switchFragment.
        host.mainActivity.switchFragment(SnailRegisterFragment.class);
    }
}
