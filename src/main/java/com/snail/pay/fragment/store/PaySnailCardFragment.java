/*
 * Store-build snail-card screen that adds nothing to PaySnailCardBaseFragment.
 */
package com.snail.pay.fragment.store;

import com.snail.pay.fragment.base.PaySnailCardBaseFragment;

public class PaySnailCardFragment extends PaySnailCardBaseFragment {

    public PaySnailCardFragment() {
    }
}
