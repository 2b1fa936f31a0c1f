/*
 * Binds string-keyed maps describing outbound bills to list rows and opens a detail screen for one
 * bill. getView inflates a row the first time a position is requested, keeps it in mMap tagged
 * with its ViewHolder, and on each call copies the item's values into the holder's views. The
 * details button listener is replaced on each call so it reads the item currently at that
 * position.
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

public class AdapterOutInfoList<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterSettleList.class, true);
	/**
	 * df parses the yyyyMMdd date text, and df1 writes the same day back as year, month and day
	 * joined by hyphens.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Two decimals with grouping: 1234.5 shows as 1,234.50 and 0.5 as 0.50.
	 */
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");
	private static class ViewHolder {
		public TextView tw_tv_bill_id;
		public TextView tw_tv_bill_date;
		public TextView tw_tv_ware_id;
		public TextView tw_tv_depot_name;
		public TextView tw_tv_num;
		public TextView tw_tv_brands;
		public TextView tw_tv_end_station;
		public TextView tw_tv_area_diff;
		public Button   tw_btn_details;
	}

	/**
	 * Holds one row view per position for the adapter's lifetime; the list's convertView is not
	 * used, so rows are not shared between positions.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	public AdapterOutInfoList(Context context, ArrayList<T> arraylist) {
		super(context, arraylist);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_out_info_list_item, null);
			holder.tw_tv_bill_id = (TextView) convertView.findViewById(R.id.tw_tv_bill_id);
			
			holder.tw_tv_bill_date = (TextView) convertView.findViewById(R.id.tw_tv_bill_date);
			holder.tw_tv_ware_id = (TextView) convertView.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_depot_name = (TextView) convertView.findViewById(R.id.tw_tv_depot_name);
			holder.tw_tv_num = (TextView) convertView.findViewById(R.id.tw_tv_num);
			holder.tw_tv_brands = (TextView) convertView.findViewById(R.id.tw_tv_brands);
			holder.tw_tv_end_station = (TextView) convertView.findViewById(R.id.tw_tv_end_station);
			holder.tw_tv_area_diff = (TextView) convertView.findViewById(R.id.tw_tv_area_diff);
			holder.tw_btn_details = (Button) convertView.findViewById(R.id.tw_btn_details);

			convertView.setTag(holder);
			// Registering the view under its position lets later calls for this position skip
			// inflation.
			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> mapItem = (Map<String, Object>) getItem(position);
		
		if (mapItem != null) {
			// Each field is set only when its key is present; otherwise the view keeps its layout
			// text or the text from an earlier bind.
			if (UtilMap.mapContainName(mapItem, "BILLDATE")) {
				try {
					holder.tw_tv_bill_date.setText(df1.format(df.parse((String) mapItem.get("BILLDATE"))));
				} catch (ParseException e) {
					// A date that does not match yyyyMMdd prints its stack trace and leaves the
					// date view unchanged.
					e.printStackTrace();
				}
			}
			if (UtilMap.mapContainName(mapItem, "BILLID")) {
				holder.tw_tv_bill_id.setText((String) mapItem.get("BILLID"));
			}
			if (UtilMap.mapContainName(mapItem, "WAREIDS")) {
				holder.tw_tv_ware_id.setText((String) mapItem.get("WAREIDS"));
			}
			if (UtilMap.mapContainName(mapItem, "DEPOTNAME")) {
				holder.tw_tv_depot_name.setText((String) mapItem.get("DEPOTNAME"));
			}
			if (UtilMap.mapContainName(mapItem, "NUM")) {
				holder.tw_tv_num.setText((String) mapItem.get("NUM"));
			}
			if (UtilMap.mapContainName(mapItem, "BRANDS")) {
				holder.tw_tv_brands.setText((String) mapItem.get("BRANDS"));
			}
			if (UtilMap.mapContainName(mapItem, "ENDSTATION")) {
				holder.tw_tv_end_station.setText((String) mapItem.get("ENDSTATION"));
			}
			if (UtilMap.mapContainName(mapItem, "AREADIFF")) {
				// AREADIFF and NUM are converted with UtilNumber.str2Double and passed to
				// UtilArith.div, and that result is displayed through dfPrice.
				double areaPrice = UtilNumber.str2Double((String) mapItem.get("AREADIFF")) ;
				double num = UtilNumber.str2Double((String) mapItem.get("NUM"));
				double ad = UtilArith.div(areaPrice,num) ; 
				holder.tw_tv_area_diff.setText(dfPrice.format(ad));
			}
			// The row view is cached, so the listener is set on every bind to make a tap use this
			// call's item.
			holder.tw_btn_details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// KEYID and BILLID must be String values present in the item; a missing one
					// makes trim() throw NullPointerException when the button is tapped, not while
					// binding.
					bundle.putString("keyId", ((String) mapItem.get("KEYID")).trim());
					bundle.putString("billId",((String) mapItem.get("BILLID")).trim());
					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyOutHouseDetails.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
