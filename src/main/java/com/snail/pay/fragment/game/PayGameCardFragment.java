/*
 * Card selection screen for game builds. It reuses the base card view, hides the game tip in the
 * view the base inflates, and requests the card list for the current platform.
 */
package com.snail.pay.fragment.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.snail.pay.fragment.base.PayGameCardBaseFragment;
import com.snail.sdk.core.util.LogUtil;

public class PayGameCardFragment extends PayGameCardBaseFragment {

    private static String TAG = "SNAILSDK_PayOneFragment";

    public PayGameCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "Game-PayGameCardFragment");
        super.onCreateView(inflater, container, savedInstanceState);

        GoneTipForGame(this.view);

        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A negative platform id, such as -1, skips the card request.
        if (getNowPlatformId() >= 0)
            requestPayCards(getNowPlatformId());
    }


}
