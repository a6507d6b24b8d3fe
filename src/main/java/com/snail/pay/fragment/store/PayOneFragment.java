/*
 * Store-build single-channel screen that adds nothing to PayOneBaseFragment.
 */
package com.snail.pay.fragment.store;

import com.snail.pay.fragment.base.PayOneBaseFragment;

public class PayOneFragment extends PayOneBaseFragment {

    public PayOneFragment() {
    }
}
