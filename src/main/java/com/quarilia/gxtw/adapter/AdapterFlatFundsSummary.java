/*
 * Binds summary rows, each a string map, into a list item with a date and seven money fields. One
 * view per position is inflated on its first request, kept in mMap and returned again for that
 * position afterwards, and convertView is ignored. The date is converted from compact digits to a
 * dashed form. The money fields are shown exactly as the map holds them.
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 平仓回报list adapter
 *
 */
public class AdapterFlatFundsSummary<T> extends BaseArrayListAdapter<T> {
	
	private SparseArray<View> mMap;
	
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
	
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");
	
	public AdapterFlatFundsSummary(Context mContext, ArrayList<T> mList) {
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

			// mContext must be an Activity, because it is cast to one for its layout inflater; any
			// other Context throws ClassCastException.
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_flat_funds_summary_list_item, null);

			holder.tw_tv_date = (TextView) view.findViewById(R.id.tw_tv_date);
			holder.tw_tv_y_set_tle_money = (TextView) view.findViewById(R.id.tw_tv_y_set_tle_money);
			holder.tw_tv_sin = (TextView) view.findViewById(R.id.tw_tv_sin);
			holder.tw_tv_s_out = (TextView) view.findViewById(R.id.tw_tv_s_out);
			holder.tw_tv_set_tle_money = (TextView) view.findViewById(R.id.tw_tv_set_tle_money);
			holder.tw_tv_out_set_money = (TextView) view.findViewById(R.id.tw_tv_out_set_money);
			holder.tw_tv_set_comm = (TextView) view.findViewById(R.id.tw_tv_set_comm);
			holder.tw_tv_enable_eset_money = (TextView) view.findViewById(R.id.tw_tv_enable_eset_money);
			
			view.setTag(holder);

			mMap.put(position, view);
		} else {

			view = mMap.get(position);
			holder = (ViewHolder) view.getTag();
		}

		final Map<String, String> item = (Map<String, String>) getItem(position);

		if (item != null) {
			
			if (UtilMap.mapContainName(item, "HDATE")) {
				try {
					// HDATE is parsed with the eight-digit pattern df and written out with df1, so
					// year, month and day come out separated by dashes. If parsing fails, the code
					// only prints the stack trace, and the date text keeps whatever it held
					// before.
					holder.tw_tv_date.setText(df1.format(df.parse(item.get("HDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// This field and the six that follow are copied straight from the map with no number
			// formatting. Each is set only when its key passes UtilMap.mapContainName; otherwise
			// its text stays as it was.
			if (UtilMap.mapContainName(item, "YSETTLEMONEY")) {
				holder.tw_tv_y_set_tle_money.setText(item.get("YSETTLEMONEY"));
			}
			
			if (UtilMap.mapContainName(item, "SIN")) {
				holder.tw_tv_sin.setText(item.get("SIN"));
			}
			
			if (UtilMap.mapContainName(item, "SOUT")) {
				holder.tw_tv_s_out.setText(item.get("SOUT"));
			}
			
			if (UtilMap.mapContainName(item, "SETTLEMONEY")) {
				holder.tw_tv_set_tle_money.setText(item.get("SETTLEMONEY"));
			}
			
			if (UtilMap.mapContainName(item, "OUTSETMONEY")) {
				
				holder.tw_tv_out_set_money.setText(item.get("OUTSETMONEY"));
			}
			
			if (UtilMap.mapContainName(item, "SETCOMM")) {
				holder.tw_tv_set_comm.setText(item.get("SETCOMM"));
			}
			
			if (UtilMap.mapContainName(item, "ENABLESETMONEY")) {
				holder.tw_tv_enable_eset_money.setText(item.get("ENABLESETMONEY"));
			}
		}

		return view;
	}

	/**
	 * 控件
	 *
	 */
	private static class ViewHolder {

		TextView tw_tv_date;
		
		TextView tw_tv_y_set_tle_money;
		
		TextView tw_tv_sin;
		
		TextView tw_tv_s_out;
		
		TextView tw_tv_set_tle_money;
		
		TextView tw_tv_out_set_money;
		
		TextView tw_tv_set_comm;
		
		TextView tw_tv_enable_eset_money;
		
	}
}
