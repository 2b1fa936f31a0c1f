/*
 * Fills browsing-history rows from string maps with a title, a labelled source, a time and an
 * optional hit count. Each position gets one inflated view, cached in mMap on its first request
 * and returned again for that position later, so convertView is never used. Text is rebound from
 * getItem on every call.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 信息中心 - 浏览记录 Adapter
 *
 */
public class AdapterFavorite<T> extends BaseArrayListAdapter<T> {

	private SparseArray<View> mMap;

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	
	public AdapterFavorite(Context mContext, ArrayList<T> mList) {
		super(mContext, mList);
		mMap = new SparseArray<View>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		View view;

		if (mMap.get(position) == null) {

			holder = new ViewHolder();

			// The constructor's context must be an Activity, because it is cast to one to get the
			// inflater; any other Context throws ClassCastException.
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_favorite_list_item, null);

			holder.tw_tv_title = (TextView) view.findViewById(R.id.tw_tv_title);
			holder.tw_tv_source = (TextView) view.findViewById(R.id.tw_tv_source);
			holder.tw_tv_time = (TextView) view.findViewById(R.id.tw_tv_time);
			holder.layout_hit_num = (LinearLayout) view.findViewById(R.id.layout_hit_num);
			holder.tw_tv_hit_num = (TextView) view.findViewById(R.id.tw_tv_hit_num);

			view.setTag(holder);

			mMap.put(position, view);
		} else {

			view = mMap.get(position);
			holder = (ViewHolder) view.getTag();
		}

		final Map<String, String> item = (Map<String, String>) getItem(position);

		if (item != null) {
			if(UtilMap.mapContainName(item, "TITLE")) {

				holder.tw_tv_title.setText(item.get("TITLE"));
			}

			if(UtilMap.mapContainName(item, "SOURCE")) {

				// The label is put in front of the value, so a SOURCE of "X" shows as "来源：X".
				// Because this is string concatenation, a null value would show as the word null.
				holder.tw_tv_source.setText("来源：" + item.get("SOURCE"));

			}

			if(UtilMap.mapContainName(item, "TIME")) {
				if (item.get("TIME").contains(":")) {
					holder.tw_tv_time.setText(item.get("TIME"));
				} else {
					holder.tw_tv_time.setText(item.get("TIME"));
				}
			}

			if(UtilMap.mapContainName(item, "CLICK_NUM")) {
				// The hit-count row is made visible only when CLICK_NUM is present. Otherwise it
				// is hidden, as the layout has it.
				holder.layout_hit_num.setVisibility(View.VISIBLE);
				holder.tw_tv_hit_num.setText("点击量：" + item.get("CLICK_NUM"));

			} else {
				// Views are cached per position and rebound on every call. Setting GONE here keeps
				// a count from an earlier binding from staying visible once the item no longer has
				// CLICK_NUM.
				holder.layout_hit_num.setVisibility(View.GONE);
			}

		}

		return view;
	}

	/**
	 * 控件
	 *
	 */
	private static class ViewHolder {

		TextView tw_tv_title;

		TextView tw_tv_source;

		TextView tw_tv_time;

		LinearLayout layout_hit_num;

		TextView tw_tv_hit_num;
	}
}
