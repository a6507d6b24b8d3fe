/*
 * Tap counter for the game icon. The count lives on the host fragment, not here, so it is shared
 * with other code using that fragment and starts from the fragment's value.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.view.View;

import com.tortetro.sdkcore.util.DeviceInfo2;

final class GameIconClickListener implements View.OnClickListener {
    private SnailStoreLoginFragment host;

    GameIconClickListener(SnailStoreLoginFragment f) {
        host = f;
    }

    @Override
    public final void onClick(View v) {
        // The fourth tap shows the toast and resets the count. A byte is enough because the value
        // never exceeds 4.
        host.clickCount++;
        if (host.clickCount > 3) {
            // The toast text is a fixed string. The count is reset only after it is shown.
            DeviceInfo2.showToast("1.6.0");
            host.clickCount = 0;
        }
    }
}
