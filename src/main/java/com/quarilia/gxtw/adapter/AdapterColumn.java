/*
 * Lists column entries, each a map with a NAME and a "checked" flag held as a string, and reports
 * toggle taps to a Handler. getView caches one inflated row per position in mMap and shows the
 * name. It draws the toggle as + or - with the matching background. On click it sends message 1
 * carrying the row map, with arg1 telling which state the row was in. The handler given to the
 * constructor must not be null, since the click uses it directly.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.R;

import java.util.List;
import java.util.Map;

/**
 * 栏目设置<br>
 * 
 */
public class AdapterColumn extends BaseAdapter {

	private Context mContext;
	private SparseArray<View> mMap = new SparseArray<View>();
	private Handler mHandler;
	private List<Map<String, String>> mListData;

	public AdapterColumn(Context context, List<Map<String, String>> listData, Handler handler) {
		this.mContext = context;
		this.mListData = listData;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so an id follows the position rather than the item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once per position and then reused from mMap; the convertView argument
		// is not consulted.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.column_list_item, null);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.id_click = (TextView) convertView.findViewById(R.id.id_click);

			convertView.setTag(holder);

			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		final Map _mapItem = (Map) getItem(position);

		if (_mapItem != null) {
			// A missing or empty NAME leaves the label unchanged.
			if (_mapItem.containsKey("NAME") && !"".equals(_mapItem.get("NAME"))) {
				holder.tv_name.setText((CharSequence) _mapItem.get("NAME"));
			}

			if (_mapItem.containsKey("checked")) {
				// Only the exact string "false" counts as unchecked; any other value, including
				// "true", shows the - label and the checked background.
				if ("false".equals(_mapItem.get("checked"))) {
					holder.id_click.setText("+");
					holder.id_click.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.column_item_uncheck));
				} else {
					holder.id_click.setText("-");
					holder.id_click.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.column_item_check));
				}
			}

			holder.id_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("AdapterColumn", _mapItem.toString());

					// what is 1. arg1 is 1 when the row showed + and 2 otherwise, and obj is the
					// same map instance held in the list, so the handler can change its flag in
					// place.
					Message msg = mHandler.obtainMessage(1);
					if ("false".equals(_mapItem.get("checked"))) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 2;
					}
					msg.obj = _mapItem;
					msg.sendToTarget();
				}
			});
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView id_click;
	}
}
