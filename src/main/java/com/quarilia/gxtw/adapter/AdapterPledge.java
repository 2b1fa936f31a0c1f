/*
 * Binds string-keyed maps describing pledge records to list rows, turning coded fields into labels
 * and amounts into formatted prices, and opens a pledge screen for one record. Rows are inflated
 * once per position and cached in mMap with a ViewHolder tag, and each getView call then rewrites
 * the views from the item at that position. The state view is derived from NORTNNUM rather than
 * from a field of its own. The details button is rebound on every call so it carries the current
 * item's KEYID.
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
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.pledge.TWAtyPledgeHouse;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterPledge<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterPledge.class, true);
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Shows amounts with grouping and two decimals, so 98765.4 appears as 98,765.40.
	 */
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");
	private static class ViewHolder {
		public TextView tw_tv_check_date;
		public TextView tw_tv_zy_state;
		public TextView tw_tv_ti_type;
		public TextView tw_tv_ti_num;
		public TextView tw_tv_rt_num;
		public TextView tw_tv_no_rtn_num;
		public TextView tw_tv_ti_price;
		public TextView tw_tv_sti_price;
		public Button   tw_btn_details;
	}

	/**
	 * Rows are kept per position for the adapter's lifetime, so a position's view is inflated once
	 * and the list's convertView is ignored.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	public AdapterPledge(Context context, ArrayList<T> arraylist) {
		super(context, arraylist);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_pledge_list_item, null);
			holder.tw_tv_check_date = (TextView) convertView.findViewById(R.id.tw_tv_check_date);
			holder.tw_tv_zy_state = (TextView) convertView.findViewById(R.id.tw_tv_zy_state);
			holder.tw_tv_ti_type = (TextView) convertView.findViewById(R.id.tw_tv_ti_type);
			holder.tw_tv_ti_num  = (TextView) convertView.findViewById(R.id.tw_tv_ti_num);
			holder.tw_tv_rt_num  = (TextView) convertView.findViewById(R.id.tw_tv_rt_num);
			holder.tw_tv_no_rtn_num = (TextView) convertView.findViewById(R.id.tw_tv_no_rtn_num);
			holder.tw_tv_ti_price = (TextView) convertView.findViewById(R.id.tw_tv_ti_price);
			holder.tw_tv_sti_price = (TextView) convertView.findViewById(R.id.tw_tv_sti_price);
			holder.tw_btn_details = (Button) convertView.findViewById(R.id.tw_btn_details);

			convertView.setTag(holder);
			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> mapItem = (Map<String, Object>) getItem(position);
		
		if (mapItem != null) {
			// A CHECKDATE that fails yyyyMMdd parsing prints its stack trace and leaves the date
			// view as it was.
			if (UtilMap.mapContainName(mapItem, "CHECKDATE")) {
				try {
					holder.tw_tv_check_date.setText(df1.format(df.parse((String) mapItem.get("CHECKDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (UtilMap.mapContainName(mapItem, "TITYPE")) {
				// TITYPE codes 0 to 3 each select a fixed label; any other value sets nothing, so
				// the view keeps its layout text or a label from an earlier bind of this position.
				if("0".equals(mapItem.get("TITYPE"))){
					holder.tw_tv_ti_type.setText("诚意金质押");
				}else if("1".equals(mapItem.get("TITYPE"))){
					holder.tw_tv_ti_type.setText("正常质押");
				}else if("2".equals(mapItem.get("TITYPE"))){
					holder.tw_tv_ti_type.setText("现货质押"); 
				}else if("3".equals(mapItem.get("TITYPE"))){
					holder.tw_tv_ti_type.setText("融资质押");
				}
			}
			if(UtilMap.mapContainName(mapItem, "TINUM")){
				holder.tw_tv_ti_num.setText((String)mapItem.get("TINUM"));
			}
			if(UtilMap.mapContainName(mapItem, "RTNUM")){
				holder.tw_tv_rt_num.setText((String) mapItem.get("RTNUM"));
			}
			if(UtilMap.mapContainName(mapItem, "NORTNNUM")){
				holder.tw_tv_no_rtn_num.setText((String) mapItem.get("NORTNNUM"));
				// The state is set only when NORTNNUM is numeric: "0" gives the first label, a
				// positive value such as "12.5" gives the second, and a negative one gives "--";
				// non-numeric text leaves the state view unchanged.
				if(UtilNumber.isNumeric((String) mapItem.get("NORTNNUM"))){
					if(UtilNumber.str2Double((String) mapItem.get("NORTNNUM")) == 0.0){
						holder.tw_tv_zy_state.setText("已完成");
					}else if(UtilNumber.str2Double((String) mapItem.get("NORTNNUM")) > 0.0){
						holder.tw_tv_zy_state.setText("未完成");
					}else{
						holder.tw_tv_zy_state.setText("--");
					}
				}
			}
			if(UtilMap.mapContainName(mapItem, "TIPRICE")){
				// Double.valueOf throws NumberFormatException out of getView when TIPRICE is not
				// numeric text, and the same holds for STIPRICE below.
				double tiPrice = Double.valueOf((String)mapItem.get("TIPRICE"));
				holder.tw_tv_ti_price.setText(dfPrice.format(tiPrice));
			}
			if(UtilMap.mapContainName(mapItem, "STIPRICE")){
				double stiPrice = Double.valueOf((String)mapItem.get("STIPRICE"));
				holder.tw_tv_sti_price.setText(dfPrice.format(stiPrice));
			}
			holder.tw_btn_details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Only KEYID, trimmed, is passed to TWAtyPledgeHouse; it must be present as a
					// String or the tap throws NullPointerException.
					bundle.putString("keyId", ((String) mapItem.get("KEYID")).trim());
					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyPledgeHouse.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
