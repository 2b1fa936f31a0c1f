/*
 * Binds string-keyed maps describing the lots in a pledge to list rows, replacing some WAREID
 * codes with fixed labels and copying the other fields as sent. Rows are inflated once per
 * position and cached in mMap with a ViewHolder tag. Each getView call rewrites the views from the
 * item then at that position. No listeners are attached.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterPledgeListDetails<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterInHouseList.class, true);
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Keeps the eight detail views of one row so that rebinding skips findViewById.
	 */
	private static class ViewHolder {
		public TextView tw_tv_ware_id;
		public TextView tw_tv_depot_name;
		public TextView tw_tv_place_name;
		public TextView tw_tv_brand_name;
		public TextView tw_tv_grade_name;
		public TextView tw_tv_crush_season;
		public TextView tw_tv_num;
		public TextView tw_tv_rt_num;
	}

	/**
	 * Caches one row per position for the adapter's lifetime; the list's convertView is never
	 * reused.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	public AdapterPledgeListDetails(Context context, ArrayList<T> arraylist) {
		super(context, arraylist);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation happens only the first time a given position is requested.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_pledge_list_detail_item, null);
			holder.tw_tv_ware_id = (TextView) convertView.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_depot_name = (TextView) convertView.findViewById(R.id.tw_tv_depot_name);
			holder.tw_tv_place_name = (TextView) convertView.findViewById(R.id.tw_tv_place_name);
			holder.tw_tv_brand_name = (TextView) convertView.findViewById(R.id.tw_tv_brand_name);
			holder.tw_tv_grade_name = (TextView) convertView.findViewById(R.id.tw_tv_grade_name);
			holder.tw_tv_crush_season = (TextView) convertView.findViewById(R.id.tw_tv_crush_season);
			holder.tw_tv_num = (TextView) convertView.findViewById(R.id.tw_tv_num);
			holder.tw_tv_rt_num = (TextView) convertView.findViewById(R.id.tw_tv_rt_num);

			convertView.setTag(holder);
			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		// Items must be Maps; any other type throws ClassCastException here.
		final Map<String, Object> map = (Map<String, Object>) getItem(position);
		
		if (map != null) {
			// WAREID is compared against nine fixed codes in order, and each match produces its
			// own label. A match needs the exact string, so "pb" or " PB" fall through to the last
			// branch, which shows the raw WAREID. For example, "11111" gets its label while
			// "12345" is shown as 12345.
			if (UtilMap.mapContainName(map, "WAREID")) {
				if("99999".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("待定");
				}else if("11111".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("调拨");
				}else if("00000".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("预售"); 
				}else if("PB".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("多晶冰糖"); 
				}else if("MB".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("绵白糖"); 
				}else if("DB".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("单晶冰糖"); 
				}else if("CS".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("赤砂糖"); 
				}else if("BS".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("白砂糖"); 
				}else if("ST".equals(map.get("WAREID"))){
					holder.tw_tv_ware_id.setText("升贴水"); 
				} else{
					holder.tw_tv_ware_id.setText((String) map.get("WAREID"));
				}
			}
			// The remaining fields are shown as sent; a missing key leaves the view with its
			// layout text or the text from an earlier bind of this position.
			if (UtilMap.mapContainName(map, "DEPOTNAME")) {
				holder.tw_tv_depot_name.setText((String) map.get("DEPOTNAME"));
			}
			if (UtilMap.mapContainName(map, "PLACENAME")) {
				holder.tw_tv_place_name.setText((String)map.get("PLACENAME"));
			}
			if (UtilMap.mapContainName(map, "BRANDNAME")) {
				holder.tw_tv_brand_name.setText((String) map.get("BRANDNAME"));
			}
			if (UtilMap.mapContainName(map, "GRADENAME")) {
				holder.tw_tv_grade_name.setText((String) map.get("GRADENAME"));
			}
			if (UtilMap.mapContainName(map, "CRUSHSEASON")) {
				holder.tw_tv_crush_season.setText((String) map.get("CRUSHSEASON"));
			}
			if (UtilMap.mapContainName(map, "NUM")) {
				holder.tw_tv_num.setText((String) map.get("NUM"));
			}
			if (UtilMap.mapContainName(map, "RTNUM")) {
				holder.tw_tv_rt_num.setText((String) map.get("RTNUM"));
			}

		}
		// Returns the cached row for this position, whether it was just inflated or reused.
		return convertView;
	}
}
