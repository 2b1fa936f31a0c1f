/*
 * Renders each warehouse record, a map of string fields, into one detail row of nine text views.
 * getView inflates a row the first time a position is requested, stores it in mMap under that
 * position and returns the same view on later requests, so the convertView the list passes in is
 * never reused. The holder kept as the row's tag lets a cached view be refilled without another
 * round of findViewById lookups.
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

import java.util.ArrayList;
import java.util.Map;

public class AdapterWareHouseDetail<T> extends BaseArrayListAdapter<T> {

	/**
	 * Keeps one inflated row per position for the adapter's whole lifetime; a list of 50 items
	 * holds 50 row views here once each has been shown.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	public AdapterWareHouseDetail(Context context, ArrayList<T> list) {

		super(context, list);

	}

	/**
	 * Caches the nine lookups into the inflated layout, so a row taken back from mMap can be
	 * refilled straight from its tag.
	 */
	private static class ViewHolder {
		TextView tw_tv_depot_name;
		TextView tw_tv_depot_kind_name;
		TextView tw_tv_area_diff;
		TextView tw_tv_province;
		TextView tw_tv_area_name;
		TextView tw_tv_address;
		TextView tw_tv_link_man1;
		TextView tw_tv_fax;
		TextView tw_tv_tel1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The passed-in convertView is discarded on both branches: a new position inflates a fresh
		// row, a known one gets its own cached row back.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			// The context must be an Activity, since the cast is what supplies the layout
			// inflater.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_adapter_ware_house_list_item, null);
			holder.tw_tv_depot_name = (TextView) convertView.findViewById(R.id.tw_tv_depot_name);
			holder.tw_tv_depot_kind_name = (TextView) convertView.findViewById(R.id.tw_tv_depot_kind_name);
			holder.tw_tv_area_diff = (TextView) convertView.findViewById(R.id.tw_tv_area_diff);
			holder.tw_tv_province = (TextView) convertView.findViewById(R.id.tw_tv_province);
			holder.tw_tv_area_name = (TextView) convertView.findViewById(R.id.tw_tv_area_name);
			holder.tw_tv_address = (TextView) convertView.findViewById(R.id.tw_tv_address);
			holder.tw_tv_link_man1 = (TextView) convertView.findViewById(R.id.tw_tv_link_man1);
			holder.tw_tv_fax = (TextView) convertView.findViewById(R.id.tw_tv_fax);
			holder.tw_tv_tel1 = (TextView) convertView.findViewById(R.id.tw_tv_tel1);

			convertView.setTag(holder);
			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = (Map<String, String>) getItem(position);

		if (map != null) {

			// Each field is written only when its key is present, so a missing key leaves whatever
			// the cached row showed before, or the layout's default text on a fresh row.
			if (UtilMap.mapContainName(map, "DEPOTNAME")) {
				holder.tw_tv_depot_name.setText(map.get("DEPOTNAME"));
			}
			
			if (UtilMap.mapContainName(map, "DEPOTKINDNAME")) {
				holder.tw_tv_depot_kind_name.setText(map.get("DEPOTKINDNAME"));
			}
			
			if (UtilMap.mapContainName(map, "DEPOTAREADIFF")) {
				holder.tw_tv_area_diff.setText(map.get("DEPOTAREADIFF"));
			}
			
			if (UtilMap.mapContainName(map, "PROVINCE")) {
				holder.tw_tv_province.setText(map.get("PROVINCE"));
			}
			
			if (UtilMap.mapContainName(map, "AREANAME")) {
				holder.tw_tv_area_name.setText(map.get("AREANAME"));
			} 
			
			if (UtilMap.mapContainName(map, "ADDRESS")) {
				holder.tw_tv_address.setText(map.get("ADDRESS"));
			} 
			
			if (UtilMap.mapContainName(map, "LINKMAN1")) {
				holder.tw_tv_link_man1.setText(map.get("LINKMAN1"));
			} 
			
			if (UtilMap.mapContainName(map, "FAX")) {
				holder.tw_tv_fax.setText(map.get("FAX"));
			} 
			
			if (UtilMap.mapContainName(map, "TEL1")) {
				holder.tw_tv_tel1.setText(map.get("TEL1"));
			} 
			
		}

		return convertView;
	}
}
