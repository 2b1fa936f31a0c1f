/*
 * Fills each row of a subsidiary-company funds list from a String-to-String map per item, using
 * the tw_fragment_sub_company_funds_list_item layout. getView inflates a row on the first request
 * for a position and caches it in mMap with a ViewHolder tag. On every call it rewrites the fields
 * present in the item. Only FDATE is reformatted, from yyyyMMdd to yyyy-MM-dd; money, memo and
 * type values are shown exactly as received.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 子公司资金明细适配器
 */
public class AdapterSubCompanyFunds<T> extends BaseArrayListAdapter<T> {

	/**
	 * Holds one row per list position for this adapter's lifetime; the list's convertView is not
	 * reused.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public AdapterSubCompanyFunds(final Context pContext,
			final ArrayList<T> pLstObjects) {
		super(pContext, pLstObjects);
	}

	@Override
	public View getView(final int pIntPosition, View pConvertView,
			final ViewGroup pParent) {
		ViewHolder holder;
		// Inflate and bind only on the first request for this position; the cast needs mContext to
		// be an Activity.
		if (null == mMap.get(pIntPosition)) {
			holder = new ViewHolder();
			pConvertView = ((Activity) this.mContext)
					.getLayoutInflater()
					.inflate(
							R.layout.tw_fragment_sub_company_funds_list_item,
							null);

			holder.tw_tv_f_date = (TextView) pConvertView
					.findViewById(R.id.tw_tv_f_date);
			holder.tw_tv_ware_id = (TextView) pConvertView
					.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_y_set_tle_money = (TextView) pConvertView
					.findViewById(R.id.tw_tv_y_set_tle_money);
			holder.tw_tv_in_money = (TextView) pConvertView
					.findViewById(R.id.tw_tv_in_money);
			holder.tw_tv_out_money = (TextView) pConvertView
					.findViewById(R.id.tw_tv_out_money);
			holder.tw_tv_set_comm = (TextView) pConvertView
					.findViewById(R.id.tw_tv_set_comm);
			holder.tw_tv_enable_set_money = (TextView) pConvertView
					.findViewById(R.id.tw_tv_enable_set_money);
			holder.tw_tv_memo = (TextView) pConvertView
					.findViewById(R.id.tw_tv_memo);
			holder.tw_tv_type_name = (TextView) pConvertView
					.findViewById(R.id.tw_tv_type_name);

			pConvertView.setTag(holder);
			mMap.put(pIntPosition, pConvertView);
		} else {
			// Repeat request: the cached row and its tagged holder come back as they were until
			// refilled below.
			pConvertView = mMap.get(pIntPosition);
			holder = (ViewHolder) pConvertView.getTag();
		}
		// Unchecked cast: items must be Map<String,String>, or this line fails at run time.
		Map<String, String> _mapItem = (Map<String, String>) getItem(pIntPosition);
		if (null != _mapItem) {
			if (UtilMap.mapContainName(_mapItem, "FDATE")) {
				// An FDATE that df cannot parse is caught and printed, leaving the date view
				// unchanged.
				try {
					holder.tw_tv_f_date.setText(df1.format(df.parse(_mapItem
							.get("FDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (UtilMap.mapContainName(_mapItem, "WAREID")) {
				holder.tw_tv_ware_id.setText(_mapItem.get("WAREID"));
			}
			// Amounts are set as raw strings with no number formatting, so "1234.5" displays
			// exactly as "1234.5".
			if (UtilMap.mapContainName(_mapItem, "YSETTLEMONEY")) {
				holder.tw_tv_y_set_tle_money.setText(_mapItem
						.get("YSETTLEMONEY"));
			}
			if (UtilMap.mapContainName(_mapItem, "INMONEY")) {
				holder.tw_tv_in_money.setText(_mapItem.get("INMONEY"));
			}
			if (UtilMap.mapContainName(_mapItem, "OUTMONEY")) {
				holder.tw_tv_out_money.setText(_mapItem.get("OUTMONEY"));
			}
			if (UtilMap.mapContainName(_mapItem, "SETCOMM")) {
				holder.tw_tv_set_comm.setText(_mapItem.get("SETCOMM"));
			}
			if (UtilMap.mapContainName(_mapItem, "ENABLESETMONEY")) {
				holder.tw_tv_enable_set_money.setText(_mapItem
						.get("ENABLESETMONEY"));
			}
			// A missing key leaves that view with the text from this position's earlier bind.
			if (UtilMap.mapContainName(_mapItem, "MEMO")) {
				holder.tw_tv_memo.setText(_mapItem.get("MEMO"));
			}
			if (UtilMap.mapContainName(_mapItem, "TYPENAME")) {
				holder.tw_tv_type_name.setText(_mapItem.get("TYPENAME"));
			}
		}

		return pConvertView;
	}

	private static class ViewHolder {
		/** 发生日期 */
		TextView tw_tv_f_date;
		/** 品种代码 */
		TextView tw_tv_ware_id;
		/** 原交收金额 */
		TextView tw_tv_y_set_tle_money;
		/** 转入金额 */
		TextView tw_tv_in_money;
		/** 转出金额 */
		TextView tw_tv_out_money;
		/** 交收手续费 */
		TextView tw_tv_set_comm;
		/** 可交收金额 */
		TextView tw_tv_enable_set_money;
		/** 说明 */
		TextView tw_tv_memo;
		/** 业务类型 */
		TextView tw_tv_type_name;

	}

}
