/*
 * Horizontally scrolling strip of text tabs built from an array of titles. The selected tab is
 * fully opaque with an underline, and the others are faded to 0.6 alpha. All tabs sit in one
 * LinearLayout with weight 1, and fill-viewport stretches that layout, so titles that fit share
 * the width and longer rows scroll. selectTab is the only place that changes mSelected: clicks and
 * setDataList go through it, and onDraw reads it to place the underline. Layout and scroll changes
 * go through notifyScroll, which reports start, end or middle.
 */
package com.quarilia.commons.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可横向滑动的标签栏: one text tab per title, the selected one underlined and opaque, the others
 * faded. Tabs share the width when they fit, otherwise the strip scrolls; toLeft/toRight scroll it
 * by one tab and OnTabScrollListener tells whether it is at its start, its end or in between.
 */
public class WidgetSlidingTab extends HorizontalScrollView {

    private LinearLayout mTabsLayout;
    /**
     * Not range-checked; an index with no child simply draws no underline.
     */
    private int mSelected;
    private int mTextColor = 0xFF333333;
    private Paint mIndicatorPaint = new Paint();
    private int mIndicatorHeight;
    private OnTabItemClickListener mOnTabItemClickListener;
    private OnTabScrollListener mOnTabScrollListener;

    public WidgetSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the tab row stretch to the strip's width when the tabs are narrower, so their
        // weights can share the extra space.
        setFillViewport(true);
        // The cast truncates, so 3 dp at density 2.75 (8.25) gives 8 px.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(mTextColor);
        mTabsLayout = new LinearLayout(context);
        // HorizontalScrollView takes a single child, so every tab goes into this layout.
        addView(mTabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置标签标题; selects the first tab.
     */
    public void setDataList(String[] tabs) {
        // Old tabs are removed first, so each call replaces the tabs instead of appending.
        mTabsLayout.removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            final TextView tab = new TextView(getContext());
            tab.setText(tabs[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(mTextColor);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    if (mOnTabItemClickListener != null) {
                        // Reports the tab's current text together with its index.
                        mOnTabItemClickListener.onClick(tab.getText().toString(), position);
                    }
                }
            });
            // With WRAP_CONTENT and weight 1, a row wider than its content splits the extra space
            // evenly, and a row narrower than its content grows and scrolls.
            mTabsLayout.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Also runs for an empty array, where it only resets mSelected to 0.
        selectTab(0);
    }

    /** Marks tab position as selected and scrolls it to the middle of the strip. */
    protected void selectTab(int position) {
        mSelected = position;
        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
            mTabsLayout.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        // getChildAt gives null for an index outside the row, and then no scroll happens.
        View tab = mTabsLayout.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a tab at left 400 with width 200 in a 600-wide strip scrolls to 400
            // - 200 = 200. smoothScrollTo clamps targets outside the scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    /**
     * The stored colour also applies to tabs created later by setDataList.
     */
    protected void setTextColor(int color) {
        mTextColor = color;
        mIndicatorPaint.setColor(color);
        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
            ((TextView) mTabsLayout.getChildAt(i)).setTextColor(color);
        }
        invalidate();
    }

    /** 向左滚动一个标签 */
    public void toLeft() {
        // Steps back one tab from the first tab at or past the scroll position, clamped at 0. With
        // tab lefts 0, 150, 300, 450 and scroll 320, tabAt gives 3, so the strip scrolls to 300.
        View tab = mTabsLayout.getChildAt(Math.max(tabAt(getScrollX()) - 1, 0));
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    /** 向右滚动一个标签 */
    public void toRight() {
        // Searching from scroll + 1 skips a tab already aligned at the left edge. With the same
        // lefts and scroll 300, tabAt(301) gives 3, so the strip scrolls to 450.
        View tab = mTabsLayout.getChildAt(tabAt(getScrollX() + 1));
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    // first tab whose left edge is at or right of x (the last tab if none)
    private int tabAt(int x) {
        int i = 0;
        // Stops at the last index, so a position beyond every tab still names an existing tab.
        // With no tabs it returns 0 and the callers get null.
        while (i < mTabsLayout.getChildCount() - 1 && mTabsLayout.getChildAt(i).getLeft() < x) {
            i++;
        }
        return i;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mOnTabItemClickListener = listener;
    }

    public void setOnTabScrollListener(OnTabScrollListener listener) {
        mOnTabScrollListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsLayout.getChildAt(mSelected);
        if (tab != null) {
            // The bar spans the selected tab's left to right edge and fills the bottom
            // mIndicatorHeight pixels of the strip.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(),
                    mIndicatorPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reporting after layout tells the listener the state before any scroll happens, for
        // example when all tabs fit.
        notifyScroll();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyScroll();
    }

    private void notifyScroll() {
        if (mOnTabScrollListener == null) {
            return;
        }
        int x = getScrollX();
        // How far the strip can scroll; 0 or negative when the tabs fit.
        int max = mTabsLayout.getWidth() - getWidth();
        if (x > 0 && x < max) {
            mOnTabScrollListener.onScrollMiddle();
            return;
        }
        // Start and end can both fire on one call: when max is 0 or less, x 0 is both at most 0
        // and at least max.
        if (x <= 0) {
            mOnTabScrollListener.onScrollStart();
        }
        if (x >= max) {
            mOnTabScrollListener.onScrollEnd();
        }
    }

    public interface OnTabItemClickListener {
        /**
         * tag is the clicked tab's text.
         */
        void onClick(String tag, int position);
    }

    public interface OnTabScrollListener {
        /** 滚动到最左端 */
        void onScrollStart();

        /** 滚动到最右端 */
        void onScrollEnd();

        /** 在两端之间 */
        void onScrollMiddle();
    }
}
