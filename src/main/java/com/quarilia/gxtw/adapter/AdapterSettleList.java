/*
 * Fills each row of a settlement list from a String-to-String map per item, using the
 * tw_settle_list_item layout, and wires a details button that opens TWAtyExtraFee. Rows are
 * inflated once per position, cached in mMap with a ViewHolder tag, and refilled on every getView
 * call. Dates go from yyyyMMdd to yyyy-MM-dd. Both money fields get thousands separators and two
 * decimals, and the BUYORSAL, SETSTYLE and KEEP2 codes become Chinese labels.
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
import com.quarilia.gxtw.activity.service.settle.TWAtyExtraFee;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 交收明细适配器
 */
public class AdapterSettleList<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterSettleList.class,
			true);
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Grouped with two fixed decimals, so a CONTMONEY of "1234.5" shows as "1,234.50" and "0" as
	 * "0.00".
	 */
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

	/**
	 * One row per list position, kept for this adapter's lifetime; it is returned in place of the
	 * list's convertView.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	public AdapterSettleList(final Context pContext,
			final ArrayList<T> pLstObjects) {
		super(pContext, pLstObjects);
	}

	@Override
	public View getView(final int pIntPosition, View pConvertView,
			final ViewGroup pParent) {
		ViewHolder holder;
		// First request for this position inflates a row; the cast requires mContext to be an
		// Activity.
		if (null == mMap.get(pIntPosition)) {
			holder = new ViewHolder();
			pConvertView = ((Activity) this.mContext).getLayoutInflater()
					.inflate(R.layout.tw_settle_list_item, null);

			holder.tw_tv_set_date = (TextView) pConvertView
					.findViewById(R.id.tw_tv_set_date);
			holder.tw_tv_buy_or_sal = (TextView) pConvertView
					.findViewById(R.id.tw_tv_buy_or_sal);
			holder.tw_tv_ware_id = (TextView) pConvertView
					.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_cont_money = (TextView) pConvertView
					.findViewById(R.id.tw_tv_cont_money);
			holder.tw_tv_num = (TextView) pConvertView
					.findViewById(R.id.tw_tv_num);
			holder.tw_tv_set_money = (TextView) pConvertView
					.findViewById(R.id.tw_tv_set_money);
			holder.tw_tv_set_style = (TextView) pConvertView
					.findViewById(R.id.tw_tv_set_style);
			holder.tw_tv_pay_account = (TextView) pConvertView
					.findViewById(R.id.tw_tv_pay_account);
			holder.tw_btn_details = (Button) pConvertView
					.findViewById(R.id.tw_btn_details);

			pConvertView.setTag(holder);
			mMap.put(pIntPosition, pConvertView);
		} else {
			// Later requests reuse the cached row and its tagged holder.
			pConvertView = mMap.get(pIntPosition);
			holder = (ViewHolder) pConvertView.getTag();
		}
		// Final so the click listener below can read this item; the unchecked cast expects
		// Map<String,String> items.
		final Map<String, String> _mapItem = (Map<String, String>) getItem(pIntPosition);
		if (null != _mapItem) {
			if (UtilMap.mapContainName(_mapItem, "SETDATE")) {
				try {
					// An unparsable SETDATE is caught and printed, and the date view keeps its
					// previous text.
					holder.tw_tv_set_date.setText(df1.format(df
							.parse(_mapItem.get("SETDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (UtilMap.mapContainName(_mapItem, "BUYORSAL")) {
				if ("B".equals(_mapItem.get("BUYORSAL"))) {
					holder.tw_tv_buy_or_sal.setText("采购");
				} else if ("S".equals(_mapItem.get("BUYORSAL"))) {
					holder.tw_tv_buy_or_sal.setText("销售");
				}
			}
			if (UtilMap.mapContainName(_mapItem, "WAREID")) {
				holder.tw_tv_ware_id.setText(_mapItem.get("WAREID"));
			}
			if (UtilMap.mapContainName(_mapItem, "CONTMONEY")) {
				// Double.valueOf throws NumberFormatException for non-numeric text, and this
				// method does not catch it.
				holder.tw_tv_cont_money.setText(dfPrice.format(Double
						.valueOf(_mapItem.get("CONTMONEY"))));
			}
			if (UtilMap.mapContainName(_mapItem, "NUM")) {
				holder.tw_tv_num.setText(_mapItem.get("NUM"));
			}
			if (UtilMap.mapContainName(_mapItem, "SETMONEY")) {
				holder.tw_tv_set_money.setText(dfPrice.format(Double
						.valueOf(_mapItem.get("SETMONEY"))));
			}
			// A shows early settlement and B settlement at maturity; other codes leave the view
			// unchanged.
			if (UtilMap.mapContainName(_mapItem, "SETSTYLE")) {
				if ("A".equals(_mapItem.get("SETSTYLE"))) {
					holder.tw_tv_set_style.setText("提前");
				} else if ("B".equals(_mapItem.get("SETSTYLE"))) {
					holder.tw_tv_set_style.setText("到期");
				}
			}

			if (UtilMap.mapContainName(_mapItem, "KEEP2")) {
				if ("0".equals(_mapItem.get("KEEP2"))) {
					holder.tw_tv_pay_account.setText("平台货款户");
				} else if ("1".equals(_mapItem.get("KEEP2"))) {
					holder.tw_tv_pay_account.setText("贸易公司货款户");
				}
			}
			// A new listener is set on every bind, so the button always acts on the item currently
			// at this position.
			holder.tw_btn_details.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(final View v) {
					// 监听详细交收单 按钮
					Bundle bundle = new Bundle();
					// SETDATE and SETNO are read without the key guard used above, so the item
					// must hold both as non-null values when the button is tapped. They are
					// trimmed and passed to TWAtyExtraFee as setDate and setNo.
					bundle.putString("setDate",
							_mapItem.get("SETDATE").trim());
					bundle.putString("setNo",
							_mapItem.get("SETNO").trim());
					Intent intent = new Intent();
					intent.setClass(AdapterSettleList.this.mContext,
							TWAtyExtraFee.class);
					intent.putExtras(bundle);
					AdapterSettleList.this.mContext.startActivity(intent);
				}
			});
		}

		return pConvertView;
	}

	private static class ViewHolder {
		/** 交收日期 */
		TextView tw_tv_set_date;
		/** 采购/销售 */
		TextView tw_tv_buy_or_sal;
		/** 品种代码 */
		TextView tw_tv_ware_id;
		/** 合同金额 */
		TextView tw_tv_cont_money;
		/** 数量 */
		TextView tw_tv_num;
		/** 交收金额 */
		TextView tw_tv_set_money;
		/** 交收方式 */
		TextView tw_tv_set_style;
		/** 货款账户 */
		TextView tw_tv_pay_account;
		/** 详细交收单按钮 */
		Button tw_btn_details;

	}

}
