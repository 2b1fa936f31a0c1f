/*
 * Shows order-detail rows with date, sub number, ware id, contract price and contract number, each
 * read from a map item. Rows are cached per position in mMap and filled again from
 * getItem(position) on every getView call. The date is turned from yyyyMMdd into yyyy-MM-dd, and
 * the price gets grouped thousands and two decimals.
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 订单明细列表适配器
 */
public class AdapterOrderDetails<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterOrderDetails.class, true);

	// 源格式化时间字符
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	// 目标格式化时间字符
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	// 价格转换格式 123,456,789.00
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");
	
	/**
	 * Maps each position to its first inflated row; entries are added as new positions appear and
	 * are never removed here.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	public AdapterOrderDetails(Context context, ArrayList<T> list) {
		super(context, list);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (mMap.get(position) == null) {
			viewHolder = new ViewHolder();
			// mContext must be an Activity, or this cast throws ClassCastException.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_order_detail_list_item, null);
			viewHolder.tvFDate=(TextView) convertView.findViewById(R.id.tw_tv_f_date);
			viewHolder.tvSubNo=(TextView) convertView.findViewById(R.id.tw_tv_sub_no);
			viewHolder.tvWareId=(TextView) convertView.findViewById(R.id.tw_tv_ware_id);
			viewHolder.tvContPrice=(TextView) convertView.findViewById(R.id.tw_tv_cont_price);
			viewHolder.tvContNum=(TextView) convertView.findViewById(R.id.tw_tv_cont_num);
			convertView.setTag(viewHolder);
			mMap.put(position,convertView);
		} else {
			convertView = mMap.get(position);
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = (Map<String, Object>) getItem(position);
		if (map != null) {
			if (UtilMap.mapContainName(map, "FDATE")) {
				try {
					// An eight-digit yyyyMMdd string is parsed and printed again with dashes. On
					// ParseException the stack trace is printed and tvFDate keeps its earlier
					// text.
					viewHolder.tvFDate.setText(df1.format(df.parse((String)map.get("FDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (UtilMap.mapContainName(map, "SUBNO")) {
				viewHolder.tvSubNo.setText((CharSequence)map.get("SUBNO"));
			}
			if (UtilMap.mapContainName(map, "WAREID")) {
				viewHolder.tvWareId.setText((CharSequence)map.get("WAREID"));
			}
			if (UtilMap.mapContainName(map, "CONTPRICE")) {
				// CONTPRICE must be a numeric string: "1234567.5" shows as "1,234,567.50". Unlike
				// the date, a NumberFormatException here is not caught.
				viewHolder.tvContPrice.setText(dfPrice.format(Double.valueOf((String)map.get("CONTPRICE"))));
			}
			if (UtilMap.mapContainName(map, "CONTNUM")) {
				viewHolder.tvContNum.setText((CharSequence)map.get("CONTNUM"));
			}
		}
		return convertView;
	}
	/**
	 * Kept as the row's tag so cached rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView tvFDate;
		TextView tvSubNo;
		TextView tvWareId;
		TextView tvContPrice;
		TextView tvContNum;
	}
}
