/*
 * Binds string-keyed maps of pledge fee figures to list rows, copying each value into its view as
 * plain text without parsing or formatting. getView inflates a row once per position and caches it
 * in mMap with a ViewHolder tag. Later calls for that position reuse the row and rewrite its
 * fields. No listeners are attached to the row's views.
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

public class AdapterPledgeFeeInfo<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterInHouseList.class, true);
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Holds the nine fee views, found once per inflated row, so that rebinding avoids
	 * findViewById.
	 */
	private static class ViewHolder {
		public TextView tw_tv_ti_hire_price;
		public TextView tw_tv_buy_out_price;
		public TextView tw_tv_charge_price;
		public TextView tw_tv_charge_money;
		public TextView tw_tv_police_price;
		public TextView tw_tv_lkf_price;
		public TextView tw_tv_sug_diff_price; 
		public TextView tw_tv_month_rate;
		public TextView tw_tv_min_ware_id;
	}

	/**
	 * Views stay cached per position for the adapter's lifetime, and the convertView supplied by
	 * the list is replaced, not reused.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	public AdapterPledgeFeeInfo(Context context, ArrayList<T> arraylist) {
		super(context, arraylist);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a position absent from mMap triggers inflation and the lookup of all nine views.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_pledge_fee_info_list_item, null);
			holder.tw_tv_ti_hire_price = (TextView) convertView.findViewById(R.id.tw_tv_ti_hire_price);
			holder.tw_tv_buy_out_price = (TextView) convertView.findViewById(R.id.tw_tv_buy_out_price);
			holder.tw_tv_charge_price = (TextView) convertView.findViewById(R.id.tw_tv_charge_price);
			holder.tw_tv_charge_money = (TextView) convertView.findViewById(R.id.tw_tv_charge_money);
			holder.tw_tv_police_price = (TextView) convertView.findViewById(R.id.tw_tv_police_price);
			holder.tw_tv_lkf_price = (TextView) convertView.findViewById(R.id.tw_tv_lkf_price);
			holder.tw_tv_sug_diff_price = (TextView) convertView.findViewById(R.id.tw_tv_sug_diff_price);
			holder.tw_tv_month_rate = (TextView) convertView.findViewById(R.id.tw_tv_month_rate);
			holder.tw_tv_min_ware_id = (TextView) convertView.findViewById(R.id.tw_tv_min_ware_id);

			convertView.setTag(holder);
			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		// The item must be a Map; any other type fails this cast with ClassCastException.
		final Map<String, Object> map = (Map<String, Object>) getItem(position);
		
		// A null item returns the cached or new row untouched.
		if (map != null) {
			// Values go into the views unchanged, so a figure such as "1500.5" appears exactly as
			// sent. A non-String value fails its cast, and a missing key keeps the view's existing
			// text.
			if (UtilMap.mapContainName(map, "TIHIREPRICE")) {
				holder.tw_tv_ti_hire_price.setText((String) map.get("TIHIREPRICE"));
			}
			if (UtilMap.mapContainName(map, "BUYOUTPRICE")) {
				holder.tw_tv_buy_out_price.setText((String) map.get("BUYOUTPRICE"));
			}
			if (UtilMap.mapContainName(map, "CHARGEPRICE")) {
				holder.tw_tv_charge_price.setText((String)map.get("CHARGEPRICE"));
			}
			if (UtilMap.mapContainName(map, "CHARGEMONEY")) {
				holder.tw_tv_charge_money.setText((String) map.get("CHARGEMONEY"));
			}
			if (UtilMap.mapContainName(map, "POLICEPRICE")) {
				holder.tw_tv_police_price.setText((String) map.get("POLICEPRICE"));
			}
			if (UtilMap.mapContainName(map, "LKFPRICE")) {
				holder.tw_tv_lkf_price.setText((String) map.get("LKFPRICE"));
			}
			if (UtilMap.mapContainName(map, "SUGDIFFPRICE")) {
				holder.tw_tv_sug_diff_price.setText((String) map.get("SUGDIFFPRICE"));
			}
			if (UtilMap.mapContainName(map, "MONTHRATE")) {
				holder.tw_tv_month_rate.setText((String) map.get("MONTHRATE"));
			}
			if (UtilMap.mapContainName(map, "MINWAREID")) {
				holder.tw_tv_min_ware_id.setText((String) map.get("MINWAREID"));
			}

		}
		// The same cached view is returned for a position on every call, so the list shows one
		// persistent row per item.
		return convertView;
	}
}
