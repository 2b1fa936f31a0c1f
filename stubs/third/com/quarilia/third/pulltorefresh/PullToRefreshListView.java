// Stand-in for the vendored pull-to-refresh library: a ListView that refreshes when pulled down at
// its top and loads more when pulled up at its end. Its ListView always holds exactly one header
// view (the pull-down indicator), so list positions of the data rows start at 1.
package com.quarilia.third.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        mHeaderIndicator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mFooterIndicator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(mHeaderIndicator, null, false);
        listView.addFooterView(mFooterIndicator, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = mRefreshableView;
        return lv.getFirstVisiblePosition() == 0
                && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = mRefreshableView;
        int count = lv.getChildCount();
        return count == 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1
                && lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    @Override
    protected void setIndicatorHeight(boolean start, int height) {
        super.setIndicatorHeight(start, height);
        if (!start && height > 0) {
            // Keep the growing footer at the bottom edge in sight.
            ListView lv = mRefreshableView;
            lv.setSelectionFromTop(lv.getCount() - 1, lv.getHeight() - lv.getPaddingTop() - lv.getPaddingBottom() - height);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }
}
