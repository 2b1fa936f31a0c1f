// Stand-in for the vendored wheel picker library: a vertical wheel that draws its adapter's item
// views centred on the current item, scrolls by drag and fling, snaps to an item, selects a tapped
// item, and tells its listeners whenever the current item changes.
package com.quarilia.third.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.quarilia.third.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a vertical picker whose position is the current item index plus a pixel offset. Item views
 * come from the adapter; they are centred on that position and framed by two lines around the
 * centre slot, and the item height comes from measuring item 0 once per adapter. A drag moves the
 * offset through doScroll, which passes the current item on whenever an item crosses the centre.
 * On release, a tap brings the tapped item to the centre, a fast release starts a Scroller fling
 * that computeScroll feeds to doScroll, and any other release snaps back through justify. Each
 * change of the current item, whether from a call, a drag, a fling or a tap, goes through
 * changeItem. changeItem tells every listener the old and new index.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_FLING = 2;
    private static final int STATE_JUSTIFY = 3;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    /** How far the items are shifted down from their resting place, in pixels. */
    private float mOffset;
    private int mItemHeight;
    private int mState = STATE_IDLE;
    private int mLastScrollY;
    private float mLastTouchY;
    private float mDownY;
    private boolean mMoved;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    /** Item views reused from one drawing to the next. */
    private final List<View> mItemViews = new ArrayList<View>();
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mLinePaint.setColor(0xFFB0B0B0);
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /** Sets the items; the current index is kept, as callers set it afterwards. */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mItemHeight = 0;
        mItemViews.clear();
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Selects index (ignored outside the items); animated scrolls the wheel to it. */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
            return;
        }
        mScroller.forceFinished(true);
        int old = mCurrentItem;
        mOffset = animated ? mOffset + (index - old) * getItemHeight() : 0;
        mState = STATE_IDLE;
        changeItem(index);
        if (animated) {
            justify();
        }
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void changeItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemHeight() {
        if (mItemHeight == 0 && getItemsCount() > 0) {
            View view = mAdapter.getItem(0, null, null);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mItemHeight = view.getMeasuredHeight();
        }
        return mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            View view = null;
            for (int i = 0; i < getItemsCount(); i++) {
                view = mAdapter.getItem(i, view, null);
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        if (h == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerTop = getPaddingTop() + (inner - h) / 2f;
        int span = inner / h / 2 + 2;
        int middle = mCurrentItem - Math.round(mOffset / h);
        int slot = 0;
        for (int i = Math.max(0, middle - span); i <= Math.min(getItemsCount() - 1, middle + span); i++) {
            View cached = slot < mItemViews.size() ? mItemViews.get(slot) : null;
            View view = mAdapter.getItem(i, cached, null);
            if (slot < mItemViews.size()) {
                mItemViews.set(slot, view);
            } else {
                mItemViews.add(view);
            }
            slot++;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + (i - mCurrentItem) * h + mOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, mLinePaint);
        canvas.drawLine(getPaddingLeft(), centerTop + h, getWidth() - getPaddingRight(), centerTop + h, mLinePaint);
    }

    /** Moves the items by dy pixels, passing the current item on as they cross the centre. */
    private void doScroll(float dy) {
        int h = getItemHeight();
        if (h == 0) {
            return;
        }
        mOffset += dy;
        int item = mCurrentItem;
        while (mOffset > h / 2f && item > 0) {
            item--;
            mOffset -= h;
        }
        while (mOffset < -h / 2f && item < getItemsCount() - 1) {
            item++;
            mOffset += h;
        }
        if (Math.abs(mOffset) > h / 2f) {
            // an end of the wheel: stop there
            mOffset = Math.signum(mOffset) * h / 2f;
            mScroller.forceFinished(true);
        }
        if (item != mCurrentItem) {
            changeItem(item);
        }
        invalidate();
    }

    /** Scrolls back so the current item rests in the centre. */
    private void justify() {
        mState = STATE_JUSTIFY;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, -Math.round(mOffset), JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mState != STATE_FLING && mState != STATE_JUSTIFY) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            if (mState == STATE_FLING) {
                doScroll(y - mLastScrollY);
            } else {
                mOffset += y - mLastScrollY;
            }
            mLastScrollY = y;
        }
        if (mScroller.isFinished()) {
            if (mState == STATE_FLING) {
                justify();
            } else {
                mOffset = 0;
                mState = STATE_IDLE;
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                mState = STATE_DRAG;
                mLastTouchY = mDownY = y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoved |= Math.abs(y - mDownY) > mTouchSlop;
                if (mMoved) {
                    doScroll(y - mLastTouchY);
                    mLastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                if (!mMoved) {
                    // a tap: bring the tapped item to the centre
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int items = Math.round((y - centerY - mOffset) / getItemHeight());
                    int target = Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem + items));
                    mOffset += (target - mCurrentItem) * getItemHeight();
                    if (target != mCurrentItem) {
                        changeItem(target);
                    }
                    justify();
                } else if (Math.abs(velocity) > mMinFlingVelocity) {
                    mState = STATE_FLING;
                    mLastScrollY = 0;
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                justify();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}
