/*
 * Binds each outbound bill, a map of string values, to a list row and lets the user open its
 * details. getView builds one row per position and caches it in a SparseArray. It fills the date,
 * id, depot, brand, ware, station, quantity and per-unit area difference fields, then wires the
 * row's button. Tapping the button starts TWAtyOutHouseDetails with the bill's KEYID and BILLID in
 * a Bundle.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.number.UtilArith;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyOutHouseDetails;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterOutHouseList<T> extends BaseArrayListAdapter<T> {
	private final static String TAG = Log.makeTag(AdapterInHouseList.class, true);

	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Formats money with grouping and exactly two decimals, so 1234.5 becomes 1,234.50 and 3
	 * becomes 3.00.
	 */
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");
	/**
	 * Holds one row per position, reused on every later call for that position; this class never
	 * clears it.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();
	public AdapterOutHouseList(Context context, ArrayList<T> listObj) {
		super(context, listObj);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls to findViewById() on each row.
		ViewHolder holder = null;
		
		View rowView = null;
		// The row's views are inflated and resolved only the first time a position is shown.
		// mContext must be an Activity for the inflater cast.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();
			rowView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.tw_out_house_list_item, null);
			holder.tw_tv_bill_id_in = (TextView)rowView.findViewById(R.id.tw_tv_bill_id_in);
			holder.tw_tv_bill_date = (TextView)rowView.findViewById(R.id.tw_tv_bill_date);
			holder.tw_tv_depot_name = (TextView)rowView.findViewById(R.id.tw_tv_depot_name);
			holder.tw_tv_brand_names = (TextView)rowView.findViewById(R.id.tw_tv_brand_names);
			holder.tw_tv_ware_id = (TextView)rowView.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_end_station = (TextView)rowView.findViewById(R.id.tw_tv_end_station);
			holder.tw_tv_num = (TextView)rowView.findViewById(R.id.tw_tv_num);
			holder.tw_tv_area_diff = (TextView)rowView.findViewById(R.id.tw_tv_area_diff);
			holder.tw_btn_details = (Button)rowView.findViewById(R.id.tw_btn_details);
			
			rowView.setTag(holder);
			mMap.put(position, rowView);
		} else {
			rowView = mMap.get(position);
			holder = (ViewHolder)rowView.getTag();
		}
		
		// Declared final so the click listener created below can read the same item map when
		// tapped.
		final Map<String, String> map = (Map<String, String>)getItem(position);
		if (map != null) {

			// An unparseable BILLDATE is caught and printed, leaving the date text as it was.
			if (UtilMap.mapContainName(map, "BILLDATE")) {
				try {
					holder.tw_tv_bill_date.setText(df1.format(df.parse(map.get("BILLDATE"))));
				} catch (ParseException e) {e.printStackTrace();}
			}
			
			if (UtilMap.mapContainName(map, "BILLID")) {
				holder.tw_tv_bill_id_in.setText(map.get("BILLID"));
			}
			
			if (UtilMap.mapContainName(map, "DEPOTNAME")) {
				holder.tw_tv_depot_name.setText(map.get("DEPOTNAME"));
			}
			
			if (UtilMap.mapContainName(map, "BRANDS")) {
				holder.tw_tv_brand_names.setText(map.get("BRANDS"));
			}
			
			if (UtilMap.mapContainName(map, "WAREIDS")) {
				holder.tw_tv_ware_id.setText(map.get("WAREIDS"));
			}
			if (UtilMap.mapContainName(map, "ENDSTATION")) {
				holder.tw_tv_end_station.setText(map.get("ENDSTATION"));
			}
			if (UtilMap.mapContainName(map, "NUM")) {
				holder.tw_tv_num.setText(map.get("NUM"));
			}
			// Unlike the plain fields, AREADIFF is a total turned into a per-unit price: AREADIFF
			// 1250 with NUM 500 gives 2.5, shown as 2.50.
			if (UtilMap.mapContainName(map, "AREADIFF")) {
				double areaDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("AREADIFF")),UtilNumber.str2Double(map.get("NUM")));
				holder.tw_tv_area_diff.setText(dfPrice.format(areaDiffPrice));
			}
			
			
			// Each bind sets a new listener in place of the old one, so the button opens the item
			// read in this call. KEYID and BILLID are trimmed before being sent as keyId and
			// billId.
			holder.tw_btn_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("keyId", map.get("KEYID").trim());
					bundle.putString("billId", map.get("BILLID").trim());
					// 通过Bundle对象存储需要传递的数据
					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyOutHouseDetails.class);

					// 把bundle对象assign给Intent
					intent.putExtras(bundle);

					// 调用startActivity()方法发送Intent对象
					mContext.startActivity(intent);
				}
			});
			
		}

		return rowView;
	}
	
	/**
	 * Holds the row's TextViews and its details Button, stored as the row's tag.
	 */
	private static class ViewHolder {
		TextView tw_tv_bill_id_in;
		TextView tw_tv_bill_date;
		TextView tw_tv_depot_name;
		TextView tw_tv_brand_names;
		TextView tw_tv_ware_id;
		TextView tw_tv_end_station;
		TextView tw_tv_num;
		TextView tw_tv_area_diff;
		Button tw_btn_details;
	}

}
