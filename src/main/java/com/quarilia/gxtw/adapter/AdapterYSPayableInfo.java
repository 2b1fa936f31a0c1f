/*
 * Renders receivable or payable ledger entries, each a map of string fields, into rows of eight
 * text views. The int given to the second constructor picks the label shown before the bill
 * source, while BILLDATE is reformatted and the BILLTYPE and KEEP1 codes are turned into readable
 * names. Rows are inflated once per position, cached in mMap and returned on later calls, ignoring
 * the convertView the list supplies.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterYSPayableInfo<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterYSPayableInfo.class,
			true);
	/**
	 * Parses the stored eight-digit date form; df1 below writes it back with dashes, so yyyyMMdd
	 * input becomes yyyy-MM-dd text.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private SparseArray<View> mMap = new SparseArray<View>();
	
	/**
	 * Zero, the default left by the two-argument constructor, selects the receivable-source label;
	 * any other value selects the payable-source label.
	 */
	private int mIntType = 0;

	public AdapterYSPayableInfo(Context context, ArrayList<T> list) {

		super(context, list);

	}
	
	public AdapterYSPayableInfo(Context context, ArrayList<T> list, int pIntType){
		super(context, list);
		mIntType = pIntType;
	}

	private static class ViewHolder {
		TextView tw_tv_bill_id;
		TextView tw_tv_bill_date;
		TextView tw_tv_ware_id;
		TextView tw_tv_bill_type;
		TextView tw_tv_bill_type_tip;
		TextView tw_tv_keep1;
		TextView tw_tv_num;
		TextView tw_tv_depot_name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The first request for a position inflates and caches the row with its holder as tag;
		// later requests take the cached row back, so each position owns its own view.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_ys_payable_info_list_item, null);
			holder.tw_tv_bill_id = (TextView) convertView
					.findViewById(R.id.tw_tv_bill_id);
			holder.tw_tv_bill_date = (TextView) convertView
					.findViewById(R.id.tw_tv_bill_date);
			holder.tw_tv_ware_id = (TextView) convertView
					.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_bill_type = (TextView) convertView
					.findViewById(R.id.tw_tv_bill_type);
			holder.tw_tv_bill_type_tip = (TextView) convertView
					.findViewById(R.id.tw_tv_bill_type_tip);
			holder.tw_tv_keep1 = (TextView) convertView
					.findViewById(R.id.tw_tv_keep1);
			holder.tw_tv_num = (TextView) convertView
					.findViewById(R.id.tw_tv_num);
			holder.tw_tv_depot_name = (TextView) convertView
					.findViewById(R.id.tw_tv_depot_name);

			convertView.setTag(holder);
			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = (Map<String, String>) getItem(position);

		if (map != null) {

			if (UtilMap.mapContainName(map, "BILLID")) {
				holder.tw_tv_bill_id.setText(map.get("BILLID"));
			}

			// The date goes through parse and then format; if the value doesn't match yyyyMMdd,
			// the ParseException is printed and the date view keeps its previous text.
			if (UtilMap.mapContainName(map, "BILLDATE")) {
				try {
					holder.tw_tv_bill_date
							.setText(df1.format(df.parse(map.get("BILLDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			if (UtilMap.mapContainName(map, "WAREID")) {
				holder.tw_tv_ware_id.setText(map.get("WAREID"));
			}
			
			// Written on every bind, unlike the keyed fields, because it depends only on the
			// adapter's type and not on the item.
			if(mIntType == 0){
				holder.tw_tv_bill_type_tip.setText("应收来源：");
			}else{
				holder.tw_tv_bill_type_tip.setText("应付来源：");
			}

			// Maps single-character codes 0 to 9 and A to F to source names, for example "3" shows
			// 调拨 (transfer) and "E" shows 质押办理 (pledge handling); any other code leaves the view's
			// text unchanged.
			if (UtilMap.mapContainName(map, "BILLTYPE")) {
				if ("0".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("入库");
				} else if ("1".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("出库");
				} else if ("2".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("交收");
				} else if ("3".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("调拨");
				} else if ("4".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("仓库报损");
				} else if ("5".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("市场报损");
				} else if ("6".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("在途转入");
				} else if ("7".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("调拨中止");
				} else if ("8".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("预扣货款");
				} else if ("9".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("应收应付冲抵");
				} else if ("B".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("客户调拨入库");
				} else if ("D".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("客户外借转入库");
				} else if ("E".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("质押办理");
				} else if ("F".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("质押返还");
				} else if ("C".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("变更入库");
				} else if ("A".equals(map.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("出库反馈");
				}
			}
			
			// Only "0" (platform payment account) and "1" (trading-company payment account) are
			// named; other values leave the text as it was.
			if (UtilMap.mapContainName(map, "KEEP1")) {
				if ("0".equals(map.get("KEEP1"))) {
					holder.tw_tv_keep1.setText("平台货款户");
				} else if ("1".equals(map.get("KEEP1"))) {
					holder.tw_tv_keep1.setText("贸易公司货款户");
				}
			}
			
			if (UtilMap.mapContainName(map, "NUM")) {
				holder.tw_tv_num.setText(map.get("NUM"));
			}
			
			if (UtilMap.mapContainName(map, "DEPOTNAME")) {
				holder.tw_tv_depot_name.setText(map.get("DEPOTNAME"));
			}
		}

		return convertView;
	}

}
