/*
 * An EditText that resizes its left compound drawable, when one is set, to a square whose side is
 * the value dip2px gives for 40 and shifts it vertically. It also changes the drawable-to-text gap
 * by the difference between that side and the icon's own width. Every constructor runs this once,
 * after the superclass has applied its attributes.
 */
package com.tortetro.mobilesdk.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tortetro.sdkcore.util.DeviceInfo2;

/**
 * EditText特殊绘制
 */
public class OboxEditText extends EditText {

    /**
     * 初始化
     */
    public OboxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OboxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OboxEditText(Context context) {
        super(context);
        init();
    }

    /**
     * 调整左侧图标的大小和间距
     */
    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            int realWidth = DeviceInfo2.dip2px(getContext(), 40f);
            int iconWidth = drawables[0].getIntrinsicWidth();
            // Example: if dip2px returns 80 and the icon is 100 px wide, padding is 10, the bounds
            // become (0,10,80,90), and the drawable padding drops by 20.
            int padding = (iconWidth - realWidth) / 2;
            drawables[0].setBounds(0, padding, realWidth, realWidth + padding);
            setCompoundDrawablePadding(getCompoundDrawablePadding() + realWidth - iconWidth);
        }
    }
}
