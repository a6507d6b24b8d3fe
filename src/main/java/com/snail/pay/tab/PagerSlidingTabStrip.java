/*
 * Shows one clickable text tab per ViewPager page inside a horizontal scroller and paints an
 * indicator bar that slides between tabs as the pager scrolls. setViewPager installs the inner
 * PageListener on the pager and builds the tabs through notifyDataSetChanged. The listener then
 * records the scroll position and offset, scrolls the strip and invalidates, so onDraw
 * interpolates the bar; on selection it restyles the tabs. A listener set with
 * setOnPageChangeListener is passed every event afterwards, because the pager's own listener slot
 * is taken. Style setters either invalidate, for drawn parts, or rerun updateTabStyles, for tab
 * views.
 */
package com.snail.pay.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs over a ViewPager, one per page title, with an indicator under the chosen tab (after the
 * Apache-2.0 PagerSlidingTabStrip of Andreas Stütz, plus a chosen-tab text colour and size and a
 * gap under the underline). Subclasses may extend it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds the tab views in page order. A child's index equals its page position, which onDraw
     * and scrollToChild rely on.
     */
    protected final LinearLayout tabsContainer;

    protected ViewPager pager;

    /**
     * Receives every pager event after this strip has handled it. Set it here rather than on the
     * pager, because setViewPager replaces the pager's listener.
     */
    protected ViewPager.OnPageChangeListener delegatePageListener;

    protected int tabCount;

    /**
     * The page the pager is scrolling from, as reported by onPageScrolled; the indicator is drawn
     * from this tab.
     */
    protected int currentPosition;

    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page. At 0 the bar sits
     * exactly under currentPosition.
     */
    protected float currentPositionOffset;

    /**
     * The page the pager reports as selected; only this tab gets the selected text size and
     * colour. It can differ from currentPosition while a swipe is under way.
     */
    protected int selectedPosition;

    protected final Paint rectPaint = new Paint();

    protected final Paint dividerPaint = new Paint();

    protected boolean shouldExpand;

    protected int indicatorColor = 0xFF666666;

    protected int underlineColor = 0x1A000000;

    protected int dividerColor = 0x1A000000;

    /**
     * Pixel sizes. The constructor sets dp defaults converted to px for the display density, and
     * the setters take raw px.
     */
    protected int indicatorHeight;

    protected int underlineHeight;

    protected int underlinePaddingBottom;

    protected int dividerPadding;

    protected int tabPadding;

    /**
     * Both tab text sizes start at 12dp converted to px and are applied with COMPLEX_UNIT_PX.
     */
    protected int tabTextSize;

    protected int tabTextSizeNormal;

    protected int tabTextColor = 0xFF666666;

    protected int selectedTabTextColor = 0xFF666666;

    /**
     * Drawable applied to every tab. It is 0 until setTabBackground is called, and
     * setBackgroundResource(0) leaves a tab without a background.
     */
    protected int tabBackgroundResId;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setWillNotDraw(false) makes sure onDraw, which paints the indicator, underline and
        // dividers, is called for this container.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Defaults in dp converted to px. At density 2.0, for example, the indicator is 16px high
        // and the underline 4px.
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        tabTextSize = tabTextSizeNormal = dp(12);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Converts dp to px and truncates the result; 12dp at density 1.5 gives 18.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // This replaces any listener already set on the pager.
        pager.setOnPageChangeListener(new PageListener());
        // The pager must already have an adapter, because notifyDataSetChanged reads its count and
        // titles.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter; call it after the pages or titles change. It needs
     * setViewPager to have run first, since it dereferences pager.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            // A null title becomes the text "null" through String.valueOf.
            addTab(i, String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        // Both the selected tab and the indicator start at the pager's current page, so the bar is
        // drawn under it before any scroll event arrives.
        selectedPosition = currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    /**
     * A click only sets the pager page. The pager then fires onPageSelected, which restyles the
     * tabs.
     */
    protected void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // With shouldExpand, each tab gets width 0 and weight 1, so all tabs share the width
        // equally. Otherwise each tab is as wide as its text plus tabPadding on both sides.
        tabsContainer.addView(tab, position, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only children 0 to tabCount-1 are visited, so tabCount must match the container's children,
     * as notifyDataSetChanged ensures. A child that is not a TextView gets only the background.
     */
    protected void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackgroundResId);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                boolean selected = i == selectedPosition;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? tabTextSize : tabTextSizeNormal);
                tab.setTextColor(selected ? selectedTabTextColor : tabTextColor);
            }
        }
    }

    /**
     * Scrolls so that the tab's left edge plus offset sits at the left of the view.
     * HorizontalScrollView clamps any scroll past the end.
     */
    protected void scrollToChild(int position, int offset) {
        View child = tabsContainer.getChildAt(position);
        // Does nothing when there is no tab at that position, for example before the tabs are
        // built.
        if (tabCount > 0 && child != null) {
            scrollTo(child.getLeft() + offset, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to draw without tabs, and in the layout editor there is no pager.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Mid-swipe, both edges move linearly toward the next tab. With offset 0.25, a current tab
        // spanning 0–100 and a next tab spanning 100–250, the bar runs from 25 to 137.5. The last
        // tab has no next tab, so this step is skipped there.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        // The indicator is indicatorHeight tall and sits underlinePaddingBottom above the bottom
        // edge. The full-width underline is drawn after it at the very bottom, so where the two
        // overlap the underline is painted on top.
        canvas.drawRect(lineLeft, height - indicatorHeight - underlinePaddingBottom, lineRight,
                height - underlinePaddingBottom, rectPaint);
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        dividerPaint.setColor(dividerColor);
        // Draws one divider at the right edge of each tab except the last, inset by dividerPadding
        // at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scrolls the strip by the same fraction of the current tab's width as the pager has
            // moved, which keeps the indicator in view; invalidate then redraws the interpolated
            // bar.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View child = tabsContainer.getChildAt(position);
            scrollToChild(position, child == null ? 0 : (int) (positionOffset * child.getWidth()));
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, the strip is aligned with the settled page's tab, with no
            // offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection drives only the text styling; the indicator follows currentPosition from
            // onPageScrolled.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Tab width mode is fixed in the layout params at addTab, so the tabs must be rebuilt. Before
     * a pager is set, the flag is only stored and takes effect in setViewPager.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setUnderlinePaddingBottom(int px) {
        underlinePaddingBottom = px;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** text size of the chosen tab, in px */
    public void setTextSize(int px) {
        // The new size applies to the tabs immediately, and it is taken in px, unlike the dp
        // defaults.
        tabTextSize = px;
        updateTabStyles();
    }

    /** text size of the other tabs, in px */
    public void setTabTextSizeNormal(int px) {
        tabTextSizeNormal = px;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        tabTextColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        selectedTabTextColor = color;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        tabBackgroundResId = resId;
        updateTabStyles();
    }
}
