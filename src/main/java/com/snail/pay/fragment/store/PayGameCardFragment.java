/*
 * Store-build game-card screen. Once the activity is created, it asks the server for the cards of
 * the current card type. It skips that request when getNowPlatformId is negative.
 */
package com.snail.pay.fragment.store;

import android.os.Bundle;

import com.snail.pay.fragment.base.PayGameCardBaseFragment;

public class PayGameCardFragment extends PayGameCardBaseFragment {

    public PayGameCardFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base never loads cards: load those of the first card type, if the entry has one.
        if (getNowPlatformId() >= 0)
            requestPayCards(getNowPlatformId());
    }
}
