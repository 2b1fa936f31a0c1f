package com.quarilia.commons.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager 标签指示器: a WidgetSlidingTab whose tabs are the pager's page titles; a tab click
 * shows its page and a page change selects its tab. The strip listens to the pager itself and
 * passes the pager's events on to the listener of setOnPageChangeListener.
 */
public class WidgetPagerSlidingTabStrip extends WidgetSlidingTab {

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public WidgetPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 关联 ViewPager (its adapter must be set); may be called again after the adapter changed.
     * @param smoothScroll 点击标签时是否平滑切换页面
     */
    public void setViewPager(ViewPager pager, final boolean smoothScroll) {
        mPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = String.valueOf(adapter.getPageTitle(i));
        }
        setDataList(titles);
        setOnTabItemClickListener(new OnTabItemClickListener() {
            @Override
            public void onClick(String tag, int position) {
                mPager.setCurrentItem(position, smoothScroll);
            }
        });
        pager.removeOnPageChangeListener(mPageListener);
        pager.addOnPageChangeListener(mPageListener);
        selectTab(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }
}
