/*
 * Binds help-center list rows from maps of strings, putting each item's TITLE and TIME values into
 * a title view and a time view. getView inflates one row view per position on first request and
 * stores it in mMap with its ViewHolder as the tag. Later calls for that position reuse the stored
 * view, so the convertView argument plays no part.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterHelpCenter<T> extends BaseArrayListAdapter<T> {
    /**
     * Row views keyed by position. An entry is added the first time a position is bound, and
     * nothing here removes it, so each position keeps one view for the adapter's lifetime.
     */
    private SparseArray<View> mMap = new SparseArray<View>();

    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 构造方法
     *
     * @param context
     * @param array
     */
    public AdapterHelpCenter(Context context, ArrayList<T> array) {
        super(context, array);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = null;
        ViewHolder _viewHolder = null;
        if (mMap.get(position) == null) {
            _viewHolder = new ViewHolder();

            // The cast requires mContext to be an Activity; any other Context throws
            // ClassCastException here.
            _view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_help_center_list_item, null);

            _viewHolder.tw_tv_title = (TextView) _view.findViewById(R.id.tw_tv_title);
            _viewHolder.tw_tv_time = (TextView) _view.findViewById(R.id.tw_tv_time);
            _view.setTag(_viewHolder);
            mMap.put(position, _view);
        } else {
            _view = mMap.get(position);
            _viewHolder = (ViewHolder) _view.getTag();
        }

        // Items are cast to Map<String, String>. A key missing from the map leaves that text view
        // showing whatever it held before, because cached views are not cleared between bindings.
        Map<String, String> _mapItem = (Map<String, String>) getItem(position);
        if (_mapItem != null) {
            if (UtilMap.mapContainName(_mapItem, "TITLE")) {
                _viewHolder.tw_tv_title.setText(_mapItem.get("TITLE"));
            }
            if (UtilMap.mapContainName(_mapItem, "TIME")) {
                _viewHolder.tw_tv_time.setText(_mapItem.get("TIME"));
            }
        }
        return _view;
    }

    // 结构体
    private static class ViewHolder {
        TextView tw_tv_title;
        TextView tw_tv_time;
    }
}
