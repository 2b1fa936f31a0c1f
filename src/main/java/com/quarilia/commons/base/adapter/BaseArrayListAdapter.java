package com.quarilia.commons.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类: holds the caller's list itself, so a caller that changes its list and calls
 * notifyDataSetChanged() sees the change. Subclasses supply getView.
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected ArrayList<T> mList;

    public BaseArrayListAdapter(Context context, ArrayList<T> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
