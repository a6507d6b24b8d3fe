/*
 * Presents sub-platforms as tabs by reusing CardTypeGridView. setCustemTab always starts on the
 * first one. setOnTabClickListener adapts an OnTabClickListener to the grid's click callback and
 * passes the view and index on unchanged.
 */
package com.snail.pay.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.snail.pay.entry.Platform;
import com.snail.pay.listener.OnGridViewClickListener;
import com.snail.pay.listener.OnTabClickListener;

import java.util.List;

/**
 * Tabs of the sub-platforms of a channel (203: the operators), the first one chosen.
 */
public class CustemNavTabView extends CardTypeGridView {

    public CustemNavTabView(Context context) {
        super(context);
    }

    public CustemNavTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustemTab(Context context, List<Platform> platforms) {
        setAdapter(context, 0, platforms);
    }

    /**
     * This replaces any grid click listener set earlier, because both go through the same listener
     * slot. l must not be null, since it is called without a check.
     */
    public void setOnTabClickListener(final OnTabClickListener l) {
        setOnGridItemClickListener(new OnGridViewClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                l.onItemClick(view, position);
            }
        });
    }
}
