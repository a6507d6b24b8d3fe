/*
 * Game-build SMS pay screen; PaySmsBaseFragment does the work and onCreateView only hides the tips
 * view. The view returned is this.view, which super.onCreateView must have set.
 */
package com.snail.pay.fragment.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.snail.pay.fragment.base.PaySmsBaseFragment;

public class PaySmsFragment extends PaySmsBaseFragment {

    public PaySmsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Tips not meant for the game build are hidden on the view the base class inflated.
        GoneTipForGame(this.view);
        return this.view;
    }
}
