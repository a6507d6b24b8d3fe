/*
 * Adds nothing but the two-argument constructor that layout inflation calls with the XML
 * attributes.
 */
package com.tortetro.mobilesdk.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 修改密码页的标签条（布局里以全类名声明）：与支付SDK的标签条相同，直接沿用
 */
public class PagerSlidingTabStrip extends com.snail.pay.tab.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
