/*
 * A ViewPager whose swipe paging can be turned off. While the flag is set, it neither intercepts
 * nor consumes touches, so child views still receive them.
 */
package com.quarilia.gxtw.activity.market;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ClassName: TempViewPaper
 * Description: 可禁用滑动的ViewPager
 */
public class TempViewPaper extends ViewPager {

    public TempViewPaper(Context context) {
        super(context);
    }

    public TempViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Starts true, so swiping is off until setDisableScroll(false) is called.
     */
    private boolean mDisableSroll = true;
    public void setDisableScroll(boolean disableScroll){
        this.mDisableSroll = disableScroll;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the event to child views.
        if(mDisableSroll){
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 禁用滑动时不处理触摸事件
        if(mDisableSroll){
            return false;
        }
        return super.onTouchEvent(event);
    }


}
