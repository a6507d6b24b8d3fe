/*
 * Draws one horizontal bar per ViewPager page, plus a highlighted bar that slides across them as
 * the pager scrolls. setViewFlow attaches the pager and reads its width. onScrolled turns each
 * horizontal offset into currentScroll, and onDraw scales that into a bar position. Measurement
 * sizes the view to fit all bars plus padding. When fadeOutTime is positive, each scroll restarts
 * a background countdown whose end plays a fade-out animation and sets the view to GONE.
 */
package com.tortetro.mobilesdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tortetro.mobilesdk.giftpacks.util.GiftPackUtils;

/**
 * ViewPager的线条指示器
 */
public class ViewPagerIndicator extends View implements Animation.AnimationListener {

    /**
     * 绘制Canvas的样式常量
     */
    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;

    /**
     * 当可见的时候需要的渐出时间
     */
    private int fadeOutTime = 0;

    /**
     * 渐隐动画类
     */
    private Animation animation;

    /**
     * 计时器类
     * 主要用在渐隐时的延时功能
     */
    private FadeTimer timer;

    /**
     * 默认未被选中的颜色
     */
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 默认被选中的颜色
     */
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Bar length, thickness and gap in pixels, set once in the constructor from dpToPx of 50, 2
     * and 20.
     */
    private int lineLength;
    private int lineHeight;
    private int space;

    /**
     * 控制滑动的控件
     */
    private ViewPager viewFlow;
    /**
     * Scroll offset wrapped by onScrolled into one cycle of all pages; onDraw divides it by
     * flowWidth.
     */
    private int currentScroll = 0;
    /**
     * 控件的宽
     */
    private int flowWidth = 0;
    /**
     * Handed to each fade animation so that onAnimationEnd can hide the view.
     */
    public Animation.AnimationListener animationListener = this;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineLength = GiftPackUtils.dpToPx(50, context);
        lineHeight = GiftPackUtils.dpToPx(2, context);
        space = GiftPackUtils.dpToPx(20, context);
        // The first color paints the selected bar and the second paints the others; both use the
        // fill style.
        this.initColors(0xFFFC5353, 0x26000000, STYLE_FILL, STYLE_FILL);
    }

    /**
     * 初始化颜色
     *
     * @param fillColor       被选中的颜色
     * @param strokeColor     未被选中的颜色
     * @param fillColorStyle    被选中的颜色绘制方式
     * @param strokeColorStyle 未被选中的颜色绘制方式
     */
    private void initColors(int fillColor, int strokeColor, int fillColorStyle, int strokeColorStyle) {
        //设置未被选中的颜色的绘制方式
        switch (strokeColorStyle) {
            // Unknown style codes fall back to STROKE for the inactive paint, but to FILL for the
            // active paint below.
            case STYLE_FILL:
                mPaintInactive.setStyle(Paint.Style.FILL);
                break;
            case STYLE_STROKE:
            default:
                mPaintInactive.setStyle(Paint.Style.STROKE);
                break;
        }

        mPaintInactive.setColor(strokeColor);

        //设置被选中的颜色的绘制方式
        switch (fillColorStyle) {
            case STYLE_STROKE:
                mPaintActive.setStyle(Paint.Style.STROKE);
                break;
            case STYLE_FILL:
            default:
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
        }
        mPaintActive.setColor(fillColor);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //不可见时不绘制
        if (getVisibility() != View.VISIBLE || viewFlow == null) {
            return;
        }
        //获得viewFlow的页数
        int count = viewFlow != null ? viewFlow.getAdapter().getCount(): 0;

        int paddingLeft = getPaddingLeft();

        //画出未被选中的状态
        for (int iLoop = 0; iLoop < count; iLoop++) {
            // Inactive bar i starts at paddingLeft + i × (lineLength + space). With 50-px bars,
            // 20-px gaps and no padding, three pages give bars at 0–50, 70–120 and 140–190.
            canvas.drawRect(paddingLeft + iLoop * (lineLength + space), getPaddingTop(), paddingLeft + iLoop * (lineLength + space) + lineLength
                            , getPaddingTop() + lineHeight, mPaintInactive);
        }
        // Draw the selected page (active)

        float currentPos = 0;
        if (flowWidth != 0) {
            // The math is done in ints before the float assignment, so it truncates. For example,
            // currentScroll 540 on a 1080-px pager with a 70-px step gives 35, halfway between the
            // first two bars. While flowWidth is 0 the active bar stays on the first one.
            currentPos = (currentScroll * (lineLength + space)) / flowWidth;
        }
        canvas.drawRect((currentPos + paddingLeft), getPaddingTop(), currentPos + paddingLeft + lineLength, getPaddingTop() + lineHeight, mPaintActive);
    }

    /**
     * 选择
     */
    public void onSwitched(View view, int position) {
    }

    /**
     * 设置ViewFlow
     */
    public void setViewFlow(ViewPager view) {
        resetTimer();
        this.viewFlow = view;
        // The pager may not be laid out yet, in which case this reads 0; onScrolled reads the
        // width again.
        this.flowWidth = viewFlow.getWidth();
        // A new layout pass is needed because measureWidth depends on the new pager's page count.
        requestLayout();
        invalidate();
    }

    /**
     * 滑动
     */
    public void onScrolled(int horizontalOffset) {
        // Offsets are ignored while the view is not VISIBLE, so once the fade has set GONE,
        // scrolling neither redraws nor restarts it.
        if (getVisibility() != View.VISIBLE || viewFlow == null) {
            return;
        }
        this.setVisibility(View.VISIBLE);
        resetTimer();
        flowWidth = this.viewFlow.getWidth();
        if (viewFlow.getAdapter().getCount() * flowWidth != 0) {
            // Wraps the offset into one cycle. Three pages of 1080 px give 3240, so an offset of
            // 3780 becomes 540. If the page count or the width is 0, the raw offset is kept.
            currentScroll = horizontalOffset % (viewFlow.getAdapter().getCount() * flowWidth);
        } else {
            currentScroll = horizontalOffset;
        }
        invalidate();
    }

    /**
     * 设置控件的宽高
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * 决定控件的宽
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int count = 3;
            if (viewFlow != null) {
                count = viewFlow.getAdapter().getCount();
            }

            // Without an exact size, the width fits every bar and gap, plus padding and 1 px.
            // Three 50-px bars with 20-px gaps and no padding give 191. Until a pager is set,
            // three bars are assumed.
            result = (int) (lineLength * count + getPaddingLeft() + getPaddingRight() + 1 + space * (count - 1));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * 决定控件的高
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The height is one bar plus vertical padding and 1 px, capped by an AT_MOST limit.
            result = lineHeight + getPaddingTop() + getPaddingBottom() + 1;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 设置被选中的颜色
     */
    public void setFillColor(int color) {
        // invalidate makes the new color appear at the next draw.
        mPaintActive.setColor(color);
        invalidate();
    }

    /**
     * 设置未被选中的颜色
     */
    public void setStrokeColor(int color) {
        mPaintInactive.setColor(color);
        invalidate();
    }

    /**
     * 重新设置计时器
     */
    private void resetTimer() {
        //重置timer
        if (fadeOutTime > 0) {
            // A running timer is rewound rather than started twice. Once it has finished (_run is
            // false), a new task is created, since an AsyncTask can be executed only once.
            if (timer != null && timer._run) {
                timer.resetTimer();
            } else {
                timer = new FadeTimer();
                timer.execute();
            }
        }
    }

    /**
     * 计时器类
     * 主要用在渐隐时的延时功能
     */
    class FadeTimer extends AsyncTask<Void, Void, Void> {

        /**
         * 记录计时器的次数
         */
        private int tickCount = 0;
        /**
         * 控制计时器的功能，控制其做完计时任务后自动关闭
         */
        private boolean _run = true;

        private FadeTimer() {
        }

        /**
         * 重置计时器
         */
        public void resetTimer() {
            tickCount = 0;
        }

        protected Void doInBackground(Void... params) {
            // Counts about one tick per millisecond slept until tickCount reaches fadeOutTime. The
            // outer resetTimer sets the count back to 0, which postpones the end.
            while (_run) {
                try {
                    Thread.sleep(1);
                    tickCount++;
                    if (tickCount == fadeOutTime) {
                        _run = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            //启动渐隐动画
            animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            animation.setAnimationListener(animationListener);
            startAnimation(animation);
        }
    }

    public void onAnimationEnd(Animation animation) {
        // After this, only an explicit setVisibility(VISIBLE) shows the bars again.
        this.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
