/*
 * A TextView that fits its left compound drawable into a square whose side comes from dip2px of 40
 * and adjusts the text gap to match. This is done once in each constructor.
 */
package com.tortetro.mobilesdk.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tortetro.sdkcore.util.DeviceInfo2;

/**
 * TextView特殊绘制
 */
public class OboxTextView extends TextView {

    /**
     * 初始化
     */
    public OboxTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OboxTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OboxTextView(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            int realWidth = DeviceInfo2.dip2px(getContext(), 40f);

            int iconWidth = drawables[0].getIntrinsicWidth();
            // The vertical offset is half the width difference. With an 80-px side and a 60-px
            // icon it is -10, so the bounds are (0,-10,80,70) and the gap grows by 20.
            int padding = (iconWidth - realWidth) / 2;
            drawables[0].setBounds(0, padding, realWidth, realWidth + padding);
            setCompoundDrawablePadding(getCompoundDrawablePadding() + realWidth - iconWidth);
        }
    }
}
