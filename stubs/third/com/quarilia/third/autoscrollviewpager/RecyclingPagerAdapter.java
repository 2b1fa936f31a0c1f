// Stand-in for the vendored auto-scroll view pager library: a PagerAdapter that builds its pages
// with getView and hands the views of destroyed pages back to getView for reuse.
package com.quarilia.third.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final List<View> mScrapViews = new ArrayList<View>();

    /** Returns the page view of position, filling convertView when it is not null. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View scrap = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
        View view = getView(position, scrap, container);
        // getView may give no view while there is no data yet.
        if (view != null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
            mScrapViews.add((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on notifyDataSetChanged, so new data shows at once. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
