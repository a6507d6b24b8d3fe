/*
 * Store-build SMS pay screen that adds nothing to PaySmsBaseFragment.
 */
package com.snail.pay.fragment.store;

import com.snail.pay.fragment.base.PaySmsBaseFragment;

public class PaySmsFragment extends PaySmsBaseFragment {

    public PaySmsFragment() {
    }
}
