/*
 * Binds search-history rows, each a map whose NAME value is the row text, and reports delete
 * requests to a Handler. Every row except the last shows a delete area and a delete button.
 * Clicking either one sends a Message whose obj is that row's NAME to the handler given to the
 * three-argument constructor. Rows are inflated once per position and cached in mMap.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterHistorySearch<T> extends BaseArrayListAdapter<T> {

	private SparseArray<View> mMap = new SparseArray<View>();
	/**
	 * Receives delete messages. Only the three-argument constructor sets it, so the two-argument
	 * form leaves it null.
	 */
	private Handler mHandler;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param array
	 */
	public AdapterHistorySearch(Context context, ArrayList<T> array) {
		super(context, array);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param array
	 * @param handler
	 */
	public AdapterHistorySearch(Context context, ArrayList<T> array, Handler handler) {
		super(context, array);
		mHandler = handler;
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

			_view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_adapter_history_search, null);

			_viewHolder.tw_tv_history_tip = (TextView) _view.findViewById(R.id.tw_tv_history_tip);
			_viewHolder.tw_layout_delete_history_tip = (LinearLayout) _view
					.findViewById(R.id.tw_layout_delete_history_tip);
			_viewHolder.tw_btn_delete_history_tip = (Button) _view.findViewById(R.id.tw_btn_delete_history_tip);

			_view.setTag(_viewHolder);
			mMap.put(position, _view);
		} else {
			_view = mMap.get(position);
			_viewHolder = (ViewHolder) _view.getTag();
		}

		final Map<String, String> _mapItem = (Map<String, String>) getItem(position);
		if (_mapItem != null) {
			if (UtilMap.mapContainName(_mapItem, "NAME")) {
				_viewHolder.tw_tv_history_tip.setText(_mapItem.get("NAME"));
			}
			// The last position never gets delete controls: with getCount() of 3, positions 0 and
			// 1 show them and position 2 is set GONE.
			if (position != (getCount() - 1)) {
				_viewHolder.tw_layout_delete_history_tip.setVisibility(View.VISIBLE);
				_viewHolder.tw_layout_delete_history_tip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// obtainMessage ties the message to mHandler, so sendToTarget delivers it
						// to that handler. The area and the button send the same NAME payload.
						Message _message = mHandler.obtainMessage();
						_message.obj = _mapItem.get("NAME");
						_message.sendToTarget();// 给handler发送消息
					}
				});
				_viewHolder.tw_btn_delete_history_tip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message _message = mHandler.obtainMessage();
						_message.obj = _mapItem.get("NAME");
						_message.sendToTarget();// 给handler发送消息
					}
				});
			} else {
				_viewHolder.tw_layout_delete_history_tip.setVisibility(View.GONE);
			}
		}
		return _view;
	}

	// 结构体
	private static class ViewHolder {
		TextView tw_tv_history_tip;
		LinearLayout tw_layout_delete_history_tip;
		Button tw_btn_delete_history_tip;
	}
}
