// Stand-in for the vendored pull-to-refresh library: the base layout that wraps a scrollable view,
// turns a drag past its top or bottom into a refresh, and shows a pull indicator at that end.
package com.quarilia.third.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** DISABLED: no pulling; BOTH: pull down refreshes, pull up at the end loads more. */
    public enum Mode {
        DISABLED, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pulled distance is halved on screen. */
    private static final float FRICTION = 2f;

    protected final T mRefreshableView;
    /** Indicators at the start (pull down) and at the end (pull up); the subclass places them. */
    protected final Indicator mHeaderIndicator;
    protected final Indicator mFooterIndicator;

    private Mode mMode = Mode.BOTH;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullingStart;
    private float mInitialY;
    private final int mTouchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderIndicator = new Indicator(context, "下拉刷新", "释放立即刷新", "正在刷新...");
        mFooterIndicator = new Indicator(context, "上拉加载更多", "释放加载更多", "正在加载...");
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Creates the wrapped view and puts both indicators into it. */
    protected abstract T createRefreshableView(Context context);

    /** True when the wrapped view shows its very start, so a downward drag pulls. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so an upward drag pulls. */
    protected abstract boolean isReadyForPullEnd();

    /** Sets the shown height of an indicator; the subclass keeps the end indicator in sight. */
    protected void setIndicatorHeight(boolean start, int height) {
        (start ? mHeaderIndicator : mFooterIndicator).setShownHeight(height);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends the refresh started by a pull and hides the indicators. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        setIndicatorHeight(true, 0);
        setIndicatorHeight(false, 0);
        mHeaderIndicator.show(Indicator.PULL);
        mFooterIndicator.show(Indicator.PULL);
    }

    private boolean isPullable() {
        return mMode == Mode.BOTH && mOnRefreshListener != null && !mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullable()) {
            mBeingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && isReadyForPullStart()) {
                        startDrag(true, ev.getY());
                    } else if (dy < 0 && isReadyForPullEnd()) {
                        startDrag(false, ev.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    private void startDrag(boolean start, float y) {
        mBeingDragged = true;
        mPullingStart = start;
        mInitialY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPullable()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down, e.g. an empty list area.
                mInitialY = ev.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && isReadyForPullStart()) {
                        startDrag(true, ev.getY());
                    } else if (dy < 0 && isReadyForPullEnd()) {
                        startDrag(false, ev.getY());
                    }
                    return true;
                }
                if (mBeingDragged) {
                    int height = (int) Math.max(0, (mPullingStart ? dy : -dy) / FRICTION);
                    Indicator indicator = mPullingStart ? mHeaderIndicator : mFooterIndicator;
                    setIndicatorHeight(mPullingStart, height);
                    indicator.show(height >= indicator.getFullHeight() ? Indicator.RELEASE : Indicator.PULL);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    Indicator indicator = mPullingStart ? mHeaderIndicator : mFooterIndicator;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && indicator.getShownHeight() >= indicator.getFullHeight()) {
                        mRefreshing = true;
                        setIndicatorHeight(mPullingStart, indicator.getFullHeight());
                        indicator.show(Indicator.REFRESHING);
                        if (mPullingStart) {
                            mOnRefreshListener.onPullDownToRefresh(this);
                        } else {
                            mOnRefreshListener.onPullUpToRefresh(this);
                        }
                    } else {
                        setIndicatorHeight(mPullingStart, 0);
                        indicator.show(Indicator.PULL);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** A pull indicator: a spinner and a text, shown at a height between 0 and its full height. */
    protected static class Indicator extends LinearLayout {
        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        private final TextView mText;
        private final ProgressBar mProgress;
        private final String[] mLabels;
        private final int mFullHeight;

        Indicator(Context context, String pull, String release, String refreshing) {
            super(context);
            setGravity(Gravity.CENTER);
            mLabels = new String[]{pull, release, refreshing};
            mFullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(mProgress);
            mText = new TextView(context);
            mText.setPadding(mFullHeight / 6, 0, 0, 0);
            addView(mText);
            show(PULL);
        }

        void show(int state) {
            mText.setText(mLabels[state]);
            mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        }

        int getFullHeight() {
            return mFullHeight;
        }

        int getShownHeight() {
            return getLayoutParams().height;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A ListView measures a child 0 high without bounds: the shown height is exact.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getShownHeight(), MeasureSpec.EXACTLY));
        }

        void setShownHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp.height != height) {
                lp.height = height;
                setLayoutParams(lp);
            }
        }
    }
}
