// Stand-in for the vendored slide-expandable list library: a ListView that reports each touch to
// an OnScrollOverListener, including drags past its top and its bottom, before scrolling itself.
package com.quarilia.third.slideexpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SlideExpandableListView extends ListView {

    /** Each method returns true to consume the event, so the list does not scroll with it. */
    public interface OnScrollOverListener {
        boolean onMotionDown(MotionEvent ev);

        boolean onMotionMove(MotionEvent ev, int delta);

        boolean onMotionUp(MotionEvent ev);

        boolean onListViewTopAndPullDown(MotionEvent ev, int delta);

        boolean onListViewBottomAndPullUp(MotionEvent ev, int delta);
    }

    private OnScrollOverListener mOnScrollOverListener;
    /** How many rows before the last one already count as the bottom. */
    private int mBottomPosition;
    private float mLastY;

    public SlideExpandableListView(Context context) {
        super(context);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollOverListener(OnScrollOverListener listener) {
        mOnScrollOverListener = listener;
    }

    public void setBottomPosition(int position) {
        mBottomPosition = position;
    }

    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop());
    }

    private boolean isAtBottom() {
        return getChildCount() == 0 || getLastVisiblePosition() >= getCount() - 1 - mBottomPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOnScrollOverListener == null) {
            return super.onTouchEvent(ev);
        }
        // Raw Y, as the list itself moves while its owner resizes the views above it.
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                if (mOnScrollOverListener.onMotionDown(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (y - mLastY);
                mLastY = y;
                if (mOnScrollOverListener.onMotionMove(ev, delta)) {
                    return true;
                }
                if (delta > 0 && isAtTop() && mOnScrollOverListener.onListViewTopAndPullDown(ev, delta)) {
                    return true;
                }
                if (delta < 0 && isAtBottom() && mOnScrollOverListener.onListViewBottomAndPullUp(ev, delta)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnScrollOverListener.onMotionUp(ev)) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
