/*
 * Store-build mobile-card screen that adds nothing to PayMobileCardBaseFragment.
 */
package com.snail.pay.fragment.store;

import com.snail.pay.fragment.base.PayMobileCardBaseFragment;

public class PayMobileCardFragment extends PayMobileCardBaseFragment {

    public PayMobileCardFragment() {
    }
}
