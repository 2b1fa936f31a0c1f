/*
 * Shows one summary row per ware: ware id, average price, number, price difference and percentage,
 * plus a button that opens TWAtyOrderDetails for that ware. The caller sets a date and a buy/sell
 * value through the setters. Those fields are read when the button is clicked, not when the row is
 * bound, so the values current at click time are sent. Rows are cached per position in mMap and
 * filled again on each getView.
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
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.trade.TWAtyOrderDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * 订单汇总列表适配器
 */
public class AdapterOrderSummary<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterOrderSummary.class, true);

	private SparseArray<View> mMap = new SparseArray<View>();

	/**
	 * Sent as the "selecteDate" extra; it stays null until setmStrFDate is called.
	 */
	private String mStrFDate;
	/**
	 * Sent as the "buyOrSal" extra and read at click time.
	 */
	private String mStrBuyOrSal;
	
	/**
	 * df is used for prices with two decimals, and df1 for the percentage with four.
	 */
	DecimalFormat df = new DecimalFormat("#,##0.00");
	DecimalFormat df1 = new DecimalFormat("#,##0.0000");

	public AdapterOrderSummary(Context context, ArrayList<T> list) {
		super(context, list);
	}

	public String getmStrBuyOrSal() {
		return mStrBuyOrSal;
	}

	public void setmStrBuyOrSal(String mStrBuyOrSal) {
		this.mStrBuyOrSal = mStrBuyOrSal;
	}

	public String getmStrFDate() {
		return mStrFDate;
	}

	public void setmStrFDate(String mStrFDate) {
		this.mStrFDate = mStrFDate;
	}

	private static class ViewHolder {
		TextView tvWareId;
		TextView tvAvgPrice;
		TextView tvNum;
		TextView tvDifPrice;
		TextView tvPercent;
		Button btnDetails;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (mMap.get(position) == null) {
			viewHolder = new ViewHolder();
			// mContext must be an Activity, or this cast throws ClassCastException.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_order_summary_list_item, null);
			viewHolder.tvWareId = (TextView) convertView.findViewById(R.id.tw_tv_wareid);
			viewHolder.tvAvgPrice = (TextView) convertView.findViewById(R.id.tw_tv_avg_price);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tw_tv_num);
			viewHolder.tvDifPrice = (TextView) convertView.findViewById(R.id.tw_tv_dif_price);
			viewHolder.tvPercent = (TextView) convertView.findViewById(R.id.tw_tv_percent);
			viewHolder.btnDetails = (Button) convertView.findViewById(R.id.tw_btn_details);
			convertView.setTag(viewHolder);
			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Map<String,Object> _mapItem = (Map<String,Object>)getItem(position);
		if (_mapItem != null) {
			if (UtilMap.mapContainName(_mapItem, "WAREID")) {
				viewHolder.tvWareId.setText(((String)_mapItem.get("WAREID")).trim());
			}
			if (UtilMap.mapContainName(_mapItem, "NUM")) {
				viewHolder.tvNum.setText((CharSequence)_mapItem.get("NUM"));
			}
			if (UtilMap.mapContainName(_mapItem, "AVGPRICE")) {
				// AVGPRICE "1234.5" shows as "1,234.50"; a non-numeric string throws
				// NumberFormatException.
				viewHolder.tvAvgPrice.setText(df.format(Double.valueOf((String)_mapItem.get("AVGPRICE"))));
			}
			if (UtilMap.mapContainName(_mapItem, "DIFPRICE")) {
				viewHolder.tvDifPrice.setText(df.format(Double.valueOf((String)_mapItem.get("DIFPRICE"))));
			}
			if(UtilMap.mapContainName(_mapItem, "PERCENT")){
				// The value is not scaled by 100, because the pattern has no percent sign; only
				// "%" is appended, so "0.1234567" shows as "0.1235%".
				viewHolder.tvPercent.setText(df1.format(Double.valueOf((String)_mapItem.get("PERCENT")))+"%");
			}
			// A new listener replaces the old one on each bind. It captures the item bound just
			// now, so a click always uses this position's current map.
			viewHolder.btnDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("selecteDate", mStrFDate);
					// Sends the ware id trimmed, the same way it is displayed.
					bundle.putString("wareid", ((String) _mapItem.get("WAREID")).trim());
					bundle.putString("buyOrSal", mStrBuyOrSal);
					Intent intent = new Intent();
					// The explicit class makes the intent open TWAtyOrderDetails, with the three
					// extras above.
					intent.setClass(mContext, TWAtyOrderDetails.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
