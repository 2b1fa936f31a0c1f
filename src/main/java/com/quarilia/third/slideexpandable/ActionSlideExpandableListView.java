/*
 * A vertical LinearLayout stacks an inflated pull-down header above a SlideExpandableListView
 * whose footer view doubles as a load-more control, and it turns the list's top and bottom
 * over-scroll callbacks into refresh and load-more requests. Drags at the top grow or shrink the
 * header through setHeaderHeight and updateHeader. On release, a daemon Timer steps the height
 * back by AUTO_INCREMENTAL, handing each new value to mUIHandler. The bit flags in `state` and the
 * tracked height mHeaderIncremental are shared by the touch callbacks, the timer tasks and the
 * notify methods. Pull-down and load-more do nothing until notifyDidDataLoad has run, and each
 * onRefresh or onLoadMore must be answered with notifyDidRefresh or notifyDidLoadMore to clear its
 * flag.
 */
package com.quarilia.third.slideexpandable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarilia.commons.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ActionSlideExpandableListView extends LinearLayout implements SlideExpandableListView.OnScrollOverListener, AbsListView.OnScrollListener {


    private static final String TAG = "ActionSlideExpandableListView";
    private static final boolean DEBUG = false;
    /**
     * Shared by all instances; read only in updateHeader to build the header's date text.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * onRefresh is invoked from a runnable posted to mUIHandler by ShowHeaderViewTask; onLoadMore
     * is invoked by a footer click or by a pull at the list bottom.
     */
    public interface OnPullDownListener {
        void onRefresh();

        void onLoadMore();
    }

    private Context mContext;

    private View mHeaderView;
    private LinearLayout.LayoutParams mHeaderViewParams;
    private TextView mHeaderTextView;
    private ImageView mHeaderArrowView;
    private TextView mHeaderViewDateView;
    private View mHeaderLoadingView;

    private View mFooterView;
    private TextView mFooterTextView;
    private View mFooterLoadingView;

    private SlideExpandableListView mListView;

    /**
     * updateHeader uses these states so the arrow animation and prompt text change only when the
     * drag crosses the default header height, not on every move.
     */
    private static final int HEADER_VIEW_STATE_IDLE = 0;
    private static final int HEADER_VIEW_STATE_NOT_OVER_HEIGHT = 1;
    private static final int HEADER_VIEW_STATE_OVER_HEIGHT = 2;
    private int mHeaderViewState = HEADER_VIEW_STATE_IDLE;

    private RotateAnimation mRotateOTo180Animation;
    private RotateAnimation mRotate180To0Animation;

    /**
     * Used both as pixels per step and as the timer period in milliseconds. For example, releasing
     * at 250 px with a default height of 100 px takes 15 ticks, about 150 ms, to settle at 100.
     */
    private static final int AUTO_INCREMENTAL = 10;
    private int mDefaultHeaderViewHeight;

    /**
     * These are independent bits set with |= and cleared with &= ~, so several can hold at once,
     * for example REFRESHING together with DRAGING when the user drags during a refresh.
     */
    private static final int STATE_NONE = 0x00;
    private static final int STATE_REFRESHING = 0x01;
    private static final int STATE_LOADING_MORE = 0x02;
    private static final int STATE_DRAGING = 0x04;
    private static final int STATE_MOTION_DOWN = 0x08;
    private int state = STATE_NONE;

    /**
     * Raw Y of the last ACTION_DOWN; onListViewTopAndPullDown measures the dead zone from it.
     */
    private float mMotionDownLastY;

    /**
     * Set only by notifyDidDataLoad and never cleared; it gates pull-down, footer clicks, auto
     * fetch and the start of a refresh.
     */
    private boolean mIsDidLoad;
    private boolean mIsNoMoreData;

    private static final int WHAT_SET_HEADER_HEIGHT = 1;

    /**
     * Tracked header height. Touch callbacks and timer tasks change it, and timer threads apply it
     * to the layout only through a WHAT_SET_HEADER_HEIGHT message.
     */
    private int mHeaderIncremental;

    private Timer mTimer;

    private OnPullDownListener mOnPullDownListener;
    private OnListViewIdleListener mOnListViewIdleListener;

    private int[] buttonIds = null;

    public interface OnActionClickListener {
        void onClick(View item, View widget, int position);
    }

    /**
     * Minimum finger travel from ACTION_DOWN before a collapsed header starts to grow.
     */
    private int mMoveDeviation;
    private boolean mEnablePullDown;
    private boolean mEnableLoadMore;
    private boolean mEnableAutoFetchMore;

    /**
     * Last firstVisibleItem reported by onScroll; onScrollStateChanged passes it to the idle
     * listener.
     */
    private int mStartIndex;

    public interface OnListViewIdleListener {
        void onIdle(int startIndex, int visibleItemCount);
    }


    private OnActionClickListener listener;

    /**
     * A Handler built with no Looper binds to the creating thread's Looper. The timer tasks send
     * WHAT_SET_HEADER_HEIGHT here so that layout changes run on that thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SET_HEADER_HEIGHT:
                    setHeaderHeight(mHeaderIncremental);
                    break;
                default:
                    break;
            }
        }
    };

    public ActionSlideExpandableListView(Context context) {
        super(context);
        initHeaderViewAndFooterViewAndListView(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderViewAndFooterViewAndListView(context);
    }

    /**
     * Handles the first data load: it shows the footer, enables footer dividers, collapses the
     * header to 0, resets the header views through updateHeader and queues an idle-listener
     * report.
     */
    public void notifyDidDataLoad(boolean isNoMoreData) {
        mIsDidLoad = true;
        mIsNoMoreData = isNoMoreData;
        mFooterView.setVisibility(View.VISIBLE);
        updateFooter();
        mListView.setFooterDividersEnabled(true);

        mHeaderViewParams.height = 0;
        mHeaderView.setLayoutParams(mHeaderViewParams);
        updateHeader();
        doListViewIdleActionOnDataDidLoad();

    }

    /**
     * setHeaderHeight(0) resets mHeaderIncremental as well. Because REFRESHING is cleared first,
     * updateHeader then takes its idle branch unless a drag is under way.
     */
    public void notifyDidRefresh(boolean isNoMoreData) {
        mIsNoMoreData = isNoMoreData;
        updateFooter();
        state &= ~STATE_REFRESHING;
        mHeaderViewState = HEADER_VIEW_STATE_IDLE;
        setHeaderHeight(0);
        updateHeader();

        doListViewIdleActionOnDataDidLoad();
    }

    /**
     * Only clears the loading flag and redraws the footer; the header is untouched.
     */
    public void notifyDidLoadMore(boolean isNoMoreData) {
        mIsNoMoreData = isNoMoreData;
        state &= ~STATE_LOADING_MORE;
        updateFooter();
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mOnPullDownListener = listener;
    }

    public SlideExpandableListView getListView() {
        return mListView;
    }

    /**
     * Has no effect while load-more is disabled. When enabling, it passes the position to the
     * list's setBottomPosition; the flag itself gates onListViewBottomAndPullUp.
     */
    public void enableAutoFetchMore(boolean enable, int position) {
        if (!mEnableLoadMore) {
            return;
        }

        mEnableAutoFetchMore = enable;
        if (enable) {
            mListView.setBottomPosition(position);
        } else {
            updateFooter();
        }
    }

    /**
     * The removal is posted to mUIHandler and runs on a later turn of its queue. Enabling again
     * does not re-add the footer.
     */
    public void enableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
        if (!enable) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeFooter();
                }
            });
        }
    }

    private Field overScrollModeField;

    public void enablePullDown(boolean enable) {
        mEnablePullDown = enable;
    }

    private void initHeaderViewAndFooterViewAndListView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;

        mEnablePullDown = true;
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.pulldown_header, null);
        mHeaderViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // mDefaultHeaderViewHeight is read only further down, so at this point it is still 0 and
        // the tracked height starts at 0.
        mHeaderIncremental = mDefaultHeaderViewHeight;
        // Index 0 keeps the header above the list, which is added last with MATCH_PARENT in both
        // directions.
        addView(mHeaderView, 0, mHeaderViewParams);

        mDefaultHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.pulldown_headerview_height);
        mMoveDeviation = getResources().getDimensionPixelSize(R.dimen.pulldown_move_deviation);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pulldown_header_text);
        mHeaderArrowView = (ImageView) mHeaderView.findViewById(R.id.pulldown_header_arrow);
        mHeaderViewDateView = (TextView) mHeaderView.findViewById(R.id.pulldown_header_date);
        mHeaderLoadingView = mHeaderView.findViewById(R.id.pulldown_header_loading);

        // Both rotations turn about the arrow's centre over 250 ms; fill-after keeps the arrow
        // flipped once an animation ends.
        mRotateOTo180Animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateOTo180Animation.setDuration(250);
        mRotateOTo180Animation.setFillAfter(true);

        mRotate180To0Animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotate180To0Animation.setDuration(250);
        mRotate180To0Animation.setFillAfter(true);

        mEnableLoadMore = true;
        mFooterView = LayoutInflater.from(this.mContext).inflate(R.layout.pulldown_footer, null);
        mFooterView.setVisibility(View.GONE);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);
        // A click is ignored before the first load, after the last page, while a load is in
        // flight, and when the list holds no data rows (count minus header and footer views).
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsNoMoreData || !mIsDidLoad) {
                    return;
                }
                if ((state & STATE_LOADING_MORE) == STATE_LOADING_MORE) {
                    return;
                }

                SlideExpandableListView listView = mListView;
                if (listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() > 0) {
                    state |= STATE_LOADING_MORE;
                    updateFooter();
                    mOnPullDownListener.onLoadMore();
                }
            }
        });

        mListView = new SlideExpandableListView(context);
        // Dividers stay off until notifyDidDataLoad makes the footer visible.
        mListView.setFooterDividersEnabled(false);
        mListView.setId(android.R.id.list);
        mListView.addFooterView(mFooterView);
        // Over-scroll and scroll events from the list are routed back to this layout's callbacks
        // below.
        mListView.setOnScrollOverListener(this);
        mListView.setOnScrollListener(this);
        mListView.setScrollContainer(false);

        // disable over scroll through reflection
        try {
            Method method = AbsListView.class.getDeclaredMethod("setOverScrollMode", new Class[]{int.class});
            method.setAccessible(true);
            // If the call fails, the exception is printed and the list keeps its default over-scroll
            // mode.
            method.invoke(mListView, new Object[]{View.OVER_SCROLL_NEVER});
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        addView(mListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // A no-op default, so onRefresh and onLoadMore can be called before a listener is set.
        mOnPullDownListener = new OnPullDownListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        };
    }

    /**
     * Removes the footer only when the list reports at least one footer view.
     */
    private void removeFooter() {
        if (mListView.getFooterViewsCount() > 0 && mListView != null && mFooterView != null) {
            mListView.removeFooterView(mFooterView);
        }
    }

    /**
     * There are three cases. While refreshing, the spinner replaces the arrow. While dragging, the
     * prompt and arrow change only on transitions: with a default height of 100, a drag from 0 to
     * 50 leaves IDLE untouched, reaching 110 sets OVER_HEIGHT and plays the 0-to-180 turn, and
     * dropping back to 90 sets NOT_OVER_HEIGHT and plays 180-to-0. Otherwise the arrow and idle
     * prompt are shown and the date text is refreshed while the date view stays hidden.
     */
    private void updateHeader() {
        if ((state & STATE_REFRESHING) == STATE_REFRESHING) {
            mHeaderArrowView.clearAnimation();
            mHeaderArrowView.setVisibility(GONE);
            mHeaderLoadingView.setVisibility(VISIBLE);
            mHeaderTextView.setText("正在刷新中...");
        } else if ((state & STATE_DRAGING) == STATE_DRAGING) {
            if (mHeaderViewParams.height >= mDefaultHeaderViewHeight) {
                if (mHeaderViewState == HEADER_VIEW_STATE_OVER_HEIGHT) {
                    return;
                }
                mHeaderArrowView.setVisibility(VISIBLE);
                mHeaderLoadingView.setVisibility(GONE);
                mHeaderViewDateView.setVisibility(View.GONE);

                mHeaderViewState = HEADER_VIEW_STATE_OVER_HEIGHT;
                mHeaderTextView.setText("松开可以刷新");

                mHeaderArrowView.startAnimation(mRotateOTo180Animation);
            } else {
                if (mHeaderViewState == HEADER_VIEW_STATE_NOT_OVER_HEIGHT || mHeaderViewState == HEADER_VIEW_STATE_IDLE) {
                    return;
                }
                mHeaderArrowView.setVisibility(VISIBLE);
                mHeaderLoadingView.setVisibility(GONE);
                mHeaderViewDateView.setVisibility(View.GONE);
                mHeaderViewState = HEADER_VIEW_STATE_NOT_OVER_HEIGHT;
                mHeaderTextView.setText("下拉可以刷新");

                mHeaderArrowView.startAnimation(mRotate180To0Animation);
            }
        } else {
            mHeaderLoadingView.setVisibility(GONE);
            mHeaderViewDateView.setVisibility(View.GONE);
            mHeaderArrowView.setVisibility(VISIBLE);
            mHeaderTextView.setText("下拉可以刷新");
            mHeaderViewDateView.setText("更新于："
                    + dateFormat.format(new Date(System
                    .currentTimeMillis())));
        }
    }

    /**
     * No effect while load-more is disabled. The footer text view is visible only while a load is
     * in flight.
     */
    private void updateFooter() {
        if (!mEnableLoadMore) {
            return;
        }

        if (mIsNoMoreData) {
            mFooterTextView.setVisibility(View.GONE);
            mFooterTextView.setText("已加载完全部");
            mFooterLoadingView.setVisibility(View.GONE);
        } else if ((state & STATE_LOADING_MORE) == STATE_LOADING_MORE) {
            mFooterTextView.setVisibility(View.VISIBLE);
            mFooterTextView.setText("加载更多中...");
            mFooterLoadingView.setVisibility(View.VISIBLE);
        } else {
            mFooterTextView.setText("更多");
            mFooterTextView.setVisibility(View.GONE);
            mFooterLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps mHeaderIncremental equal to the laid-out height, so later drags and timer steps
     * continue from the height shown.
     */
    private void setHeaderHeight(int height) {
        mHeaderIncremental = height;

        mHeaderViewParams.height = height;
        mHeaderView.setLayoutParams(mHeaderViewParams);
    }


    /**
     * postDelayed with 0 runs the report on a later turn of the current thread's queue, after work
     * already queued there, and only if an idle listener is set at that time.
     */
    private void doListViewIdleActionOnDataDidLoad() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOnListViewIdleListener != null) {
                    int firstVisibleItem = mListView.getFirstVisiblePosition();
                    int visibleItemCount = mListView.getChildCount();
                    mOnListViewIdleListener.onIdle(firstVisibleItem, visibleItemCount);
                }
            }
        }, 0);
    }

    /**
     * Visible rows exclude footer views. For example, first 0, last 10 and one footer give 10
     * visible rows; with a count of 11 there are 10 full rows, so the result is false.
     */
    private boolean isFillScreenItem() {
        int startIndex = mListView.getFirstVisiblePosition();
        int visibleItemCount = mListView.getLastVisiblePosition() - mListView.getFooterViewsCount() - startIndex + 1;
        int fullItemCount = mListView.getCount() - mListView.getFooterViewsCount();

        return visibleItemCount < fullItemCount;
    }

    /**
     * ACTION_DOWN sets MOTION_DOWN, which makes a running header timer task cancel itself on its
     * next tick, and starts a new gesture by clearing isPullUpDone. The event itself is always
     * left to super.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            state |= STATE_MOTION_DOWN;
            isPullUpDone = false;
            mMotionDownLastY = ev.getRawY();
            Log.d(TAG, "pulldownview.onIntercept:" + mMotionDownLastY);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onMotionDown(MotionEvent ev) {
        return false;
    }

    /**
     * Every path returns true, so the list treats each top pull as consumed. While the header is
     * collapsed, moves smaller than mMoveDeviation from ACTION_DOWN are ignored. After that, half
     * the delta, rounded up, is added whatever its sign: a delta of -7 adds ceil(3.5) = 4 px.
     */
    @Override
    public boolean onListViewTopAndPullDown(MotionEvent ev, int delta) {
        if (DEBUG) {
            Log.d(TAG, "pulldownview.onListViewTopAndPullDown:" + delta);
        }

        if ((state & STATE_REFRESHING) == STATE_REFRESHING || !mEnablePullDown) {
            return true;
        }

        if (!mIsDidLoad) {
            return true;
        }

        if (mListView.getCount() - mListView.getFooterViewsCount() == 0) {
            return true;
        }

        if (mHeaderViewParams.height <= 0) {
            int offset = (int) (Math.abs(ev.getRawY() - mMotionDownLastY));
            if (offset < mMoveDeviation)
                return true;
        }

        int incrementalDelta = (int) (Math.ceil(Math.abs(delta) / 2.0));
        mHeaderIncremental += incrementalDelta;

        if (DEBUG) {
            Log.d(TAG, "pulldownview.onListViewTopAndPullDown. mHeaderIncremental:" + mHeaderIncremental);
        }

        if (mHeaderIncremental >= 0) {
            setHeaderHeight(mHeaderIncremental);
            updateHeader();
        }
        return true;
    }


    /**
     * Starts a load only when auto fetch is on, no load is running, data has loaded and more
     * remains. It returns true in that case even when there are no data rows, and false otherwise.
     */
    @Override
    public boolean onListViewBottomAndPullUp(MotionEvent ev, int delta) {
        if (DEBUG) {
            Log.d(TAG, "pulldownview.onListViewBottomAndPullUp" + mEnableLoadMore + "--" + (state & STATE_LOADING_MORE));
        }
        if ((state & STATE_LOADING_MORE) != STATE_LOADING_MORE
                && mIsDidLoad
                && mEnableAutoFetchMore
                && !mIsNoMoreData) {
            SlideExpandableListView lv = mListView;
            int totalItemCount = lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
            if (totalItemCount > 0) {
                state |= STATE_LOADING_MORE;
                updateFooter();
                mOnPullDownListener.onLoadMore();
            }
            return true;
        }
        return false;
    }

    /**
     * Set when a push-up collapses the header to 0, so the rest of that gesture's moves are
     * consumed instead of scrolling; cleared on the next ACTION_DOWN.
     */
    private boolean isPullUpDone = false;

    /**
     * Marks a drag, then shrinks a visible header on upward moves by half the delta, rounded up.
     * For example, at 30 px a delta of -65 subtracts 33, giving -3, which is clamped to 0 with the
     * state set to IDLE and isPullUpDone set.
     */
    @Override
    public boolean onMotionMove(MotionEvent ev, int delta) {
        if (DEBUG) {
            Log.d(TAG, "pulldownview.onMotionMove:" + delta);
        }
        state |= STATE_DRAGING;

        if (isPullUpDone) {
            return true;
        }

        if (mHeaderViewParams.height > 0 && delta < 0) {
            int decreasedelta = (int) (Math.ceil(Math.abs(delta) / 2.0));
            mHeaderIncremental -= decreasedelta;

            if (DEBUG) {
                Log.d(TAG, "pulldownview.onMotionMove:" + mHeaderIncremental);
            }

            if (mHeaderIncremental > 0) {
                setHeaderHeight(mHeaderIncremental);
                updateHeader();
            } else {
                mHeaderViewState = HEADER_VIEW_STATE_IDLE;

                mHeaderIncremental = 0;
                setHeaderHeight(mHeaderIncremental);

                isPullUpDone = true;
            }

            return true;
        }

        return false;
    }

    /**
     * If the header is showing or was just pushed shut, any earlier timer is cancelled and a new
     * daemon timer ticks every 10 ms. Below the default height the header hides to 0; at or above
     * it, the header settles at the default height and a refresh starts. For example, 60 px
     * against a default of 100 gives a delta of -40, so the header hides.
     */
    @Override
    public boolean onMotionUp(MotionEvent ev) {
        if (DEBUG) {
            Log.d(TAG, "pulldownview.onMotionUp:" + mHeaderViewParams.height);
        }
        state &= ~STATE_DRAGING;
        state &= ~STATE_MOTION_DOWN;

        if (mHeaderViewParams.height > 0 || isPullUpDone) {
            int delta = mHeaderIncremental - mDefaultHeaderViewHeight;
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer(true);
            if (delta < 0) {
                mTimer.scheduleAtFixedRate(new HideHeaderViewTask(), 0, AUTO_INCREMENTAL);
            } else {
                mTimer.scheduleAtFixedRate(new ShowHeaderViewTask(), 0, AUTO_INCREMENTAL);
            }
            return true;
        }

        return false;
    }

    /**
     * Runs on the timer thread: it steps the height down by 10 px per tick until it reaches the
     * default height, clamps it there, posts the refresh start to mUIHandler and cancels itself.
     */
    class ShowHeaderViewTask extends TimerTask {
        @Override
        public void run() {
            if ((state & STATE_MOTION_DOWN) == STATE_MOTION_DOWN) {
                this.cancel();
                return;
            }
            mHeaderIncremental -= AUTO_INCREMENTAL;

            if (mHeaderIncremental > mDefaultHeaderViewHeight) {
                mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
            } else {
                mHeaderIncremental = mDefaultHeaderViewHeight;
                mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);

                // The flag is checked before posting and checked and set on the UI thread, so
                // reaching the default height starts onRefresh at most once until notifyDidRefresh clears it.
                if (mIsDidLoad && (state & STATE_REFRESHING) != STATE_REFRESHING) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((state & STATE_REFRESHING) == STATE_REFRESHING) {
                                return;
                            }
                            state |= STATE_REFRESHING;
                            updateHeader();
                            mHeaderArrowView.clearAnimation();
                            mHeaderArrowView.setVisibility(INVISIBLE);
                            mHeaderLoadingView.setVisibility(View.VISIBLE);
                            mOnPullDownListener.onRefresh();
                        }
                    });
                }

                this.cancel();
            }
        }
    }

    /**
     * Runs on the timer thread, stepping the height down by 10 px per tick. A value at or below 0
     * is clamped to 0, applied once more and ends the task, and a new ACTION_DOWN stops it early.
     */
    class HideHeaderViewTask extends TimerTask {
        @Override
        public void run() {
            if ((state & STATE_MOTION_DOWN) == STATE_MOTION_DOWN) {
                this.cancel();
                return;
            }
            mHeaderIncremental -= AUTO_INCREMENTAL;
            if (mHeaderIncremental > 0) {
                mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
            } else {
                mHeaderIncremental = 0;
                mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                this.cancel();
            }
        }
    }

    /**
     * The listener is stored only when mListView is non-null; both constructors create the list
     * before returning.
     */
    public void setOnListViewIdleListener(OnListViewIdleListener onListViewIdleListener) {
        if (mListView != null) {
            this.mOnListViewIdleListener = onListViewIdleListener;
        }
    }

    /**
     * Receives only scroll-state changes, forwarded after the idle-listener report.
     */
    MyOnScrollListener mMyOnScrollListener;

    public void setMyOnScrollListener(MyOnScrollListener myOnScrollListener) {
        this.mMyOnScrollListener = myOnScrollListener;
    }

    /**
     * When scrolling stops, the idle listener gets the first visible position and the child count,
     * minus footer views when the last child is the last adapter position. For example, with start
     * 20, 6 children and a count of 26, 20 + 6 - 1 = 25 matches, so 5 is reported with one footer.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (DEBUG)
            Log.d(TAG, "onScrollStateChanged: scrollState =" + scrollState);

        if (scrollState == SCROLL_STATE_IDLE && mOnListViewIdleListener != null) {
            int visibleItemCount = mListView.getChildCount();
            if (mStartIndex + mListView.getChildCount() - 1 == mListView.getCount() - 1) {
                visibleItemCount -= mListView.getFooterViewsCount();
            }
            mOnListViewIdleListener.onIdle(mStartIndex, visibleItemCount);
        }
        if (mMyOnScrollListener != null) {
            mMyOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.mStartIndex = firstVisibleItem;
    }

    public interface MyOnScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * The ids are read at each getView call, so rows bound after this call pick up new ids or a
     * new listener.
     */
    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        this.listener = listener;
        this.buttonIds = buttonIds;
    }

    /**
     * getView rebinds click listeners on every call, replacing those left on a recycled
     * convertView, so each click reports the row, the widget and the position from the latest
     * bind. findViewById on the widget returns the widget itself, since its id matches.
     */
    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter((new WrapperListAdapterImpl(adapter) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View itemView = wrapped.getView(position, convertView, parent);
                if (buttonIds != null && itemView != null) {
                    for (int aButton : buttonIds) {
                        View widget = itemView.findViewById(aButton);
                        if (widget != null) {
                            widget.findViewById(aButton).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    if (listener != null) {
                                        listener.onClick(itemView, widget, position);
                                    }
                                }
                            });
                        }
                    }
                }

                return itemView;
            }
        }));
    }
}
