/*
 * Renders each warehouse-area entry as a single name(count) label in a one-text-view row. Each
 * position's inflated row is cached in mMap and returned on later calls instead of the convertView
 * the list supplies.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterWareHouseList<T> extends BaseArrayListAdapter<T> {
	private static final String TAG = Log.makeTag(AdapterWareHouseList.class, true);

	private SparseArray<View> mMap = new SparseArray<View>();

	public AdapterWareHouseList(Context context, ArrayList<T> list) {
		super(context, list);
	}

	private static class ViewHolder {

		TextView tvName;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The first request for a position inflates and stores the row with its holder as tag;
		// later requests reuse that row.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_ware_house_list_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = (Map<String, String>) getItem(position);

		// The three checks run in order and each overwrites the label, so TOTAL beats AREA/NUM,
		// which beats AREANAME/AREANUM; for example AREA "East" with NUM "4" shows "East(4)",
		// while a map that also carries TOTAL "9" shows "全部(9)", the all-areas label.
		if (map != null) {
			if(UtilMap.mapContainName(map, "AREANAME") && UtilMap.mapContainName(map, "AREANUM")){
				holder.tvName.setText(map.get("AREANAME") + "(" + map.get("AREANUM") + ")");
			}
			if(UtilMap.mapContainName(map, "AREA") && UtilMap.mapContainName(map, "NUM")){
				holder.tvName.setText(map.get("AREA") + "(" + map.get("NUM") + ")");
			}
			if(UtilMap.mapContainName(map, "TOTAL")){
				holder.tvName.setText("全部(" + map.get("TOTAL") + ")");
			}
		}

		return convertView;
	}

}
