/*
 * Fills each row of a receipt or payment list from a String-to-String map per item, using the
 * tw_ys_payable_info_list_item layout. getView inflates a row the first time a position is
 * requested and caches it in mMap with its ViewHolder as tag. Later calls for that position reuse
 * the same row, then rewrite its fields from the item. Dates are turned from yyyyMMdd into
 * yyyy-MM-dd, and the BILLTYPE and KEEP1 codes become Chinese labels. mIntType, fixed at
 * construction, only picks the caption of the source label.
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

/**
 * 实收实付应收应付信息适配器
 */
public class AdapterSSPayableInfo<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterSSPayableInfo.class,
			true);
	/**
	 * Reads the compact BILLDATE text; df1 writes the same date back with dashes, so yyyyMMdd
	 * input shows as yyyy-MM-dd.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/**
	 * One row per list position, kept for as long as this adapter lives; the convertView offered
	 * by the list is not reused.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	/**
	 * Stays 0 with the two-argument constructor, so that form shows the 实收 caption; any nonzero
	 * value shows 实付.
	 */
	private int mIntType;//0为实收，其他为实付

	public AdapterSSPayableInfo(final Context pContext,
			final ArrayList<T> pLstObjects) {
		super(pContext, pLstObjects);
	}

	public AdapterSSPayableInfo(final Context pContext,
			final ArrayList<T> pLstObjects, final int pIntType) {
		super(pContext, pLstObjects);
		this.mIntType = pIntType;
	}

	@Override
	public View getView(final int pIntPosition, View pConvertView,
			final ViewGroup pParent) {
		ViewHolder holder;
		// First request for this position: inflate and bind a new row. The cast requires mContext
		// to be an Activity.
		if (null == mMap.get(pIntPosition)) {
			holder = new ViewHolder();
			pConvertView = ((Activity) this.mContext).getLayoutInflater()
					.inflate(R.layout.tw_ys_payable_info_list_item, null);

			holder.tw_tv_bill_id = (TextView) pConvertView
					.findViewById(R.id.tw_tv_bill_id);
			holder.tw_tv_bill_date = (TextView) pConvertView
					.findViewById(R.id.tw_tv_bill_date);
			holder.tw_tv_ware_id = (TextView) pConvertView
					.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_bill_type = (TextView) pConvertView
					.findViewById(R.id.tw_tv_bill_type);
			holder.tw_tv_bill_type_tip = (TextView) pConvertView
					.findViewById(R.id.tw_tv_bill_type_tip);
			holder.tw_tv_keep1 = (TextView) pConvertView
					.findViewById(R.id.tw_tv_keep1);
			holder.tw_tv_num = (TextView) pConvertView
					.findViewById(R.id.tw_tv_num);
			holder.tw_tv_depot_name = (TextView) pConvertView
					.findViewById(R.id.tw_tv_depot_name);
			pConvertView.setTag(holder);
			mMap.put(pIntPosition, pConvertView);
		} else {
			// Repeat request: take back the cached row and the holder stored in its tag at first
			// inflation.
			pConvertView = mMap.get(pIntPosition);
			holder = (ViewHolder) pConvertView.getTag();
		}
		// Unchecked cast: items must be Map<String,String>, or this fails at run time.
		Map<String, String> _mapItem = (Map<String, String>) getItem(pIntPosition);
		if (null != _mapItem) {
			// Each field is written only when the key guard passes; otherwise a cached row keeps
			// the text from its earlier bind.
			if (UtilMap.mapContainName(_mapItem, "BILLID")) {
				holder.tw_tv_bill_id.setText(_mapItem.get("BILLID"));
			}
			if (UtilMap.mapContainName(_mapItem, "BILLDATE")) {
				try {
					// A BILLDATE that df cannot parse is caught, its stack trace printed, and the
					// date view left unchanged.
					holder.tw_tv_bill_date.setText(df1.format(df
							.parse(_mapItem.get("BILLDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (UtilMap.mapContainName(_mapItem, "WAREID")) {
				holder.tw_tv_ware_id.setText(_mapItem.get("WAREID"));
			}

			if (mIntType == 0) {
				holder.tw_tv_bill_type_tip.setText("实收来源：");
			} else {
				holder.tw_tv_bill_type_tip.setText("实付来源：");
			}

			// Codes 0–9 and A–F each map to one fixed source label; any other code sets no text.
			if (UtilMap.mapContainName(_mapItem, "BILLTYPE")) {
				if ("0".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("入库");
				} else if ("1".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("出库");
				} else if ("2".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("交收");
				} else if ("3".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("调拨");
				} else if ("4".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("仓库报损");
				} else if ("5".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("市场报损");
				} else if ("6".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("在途转入");
				} else if ("7".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("调拨中止");
				} else if ("8".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("预扣货款");
				} else if ("9".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("应收应付冲抵");
				} else if ("B".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("客户调拨入库");
				} else if ("D".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("客户外借转入库");
				} else if ("E".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("质押办理");
				} else if ("F".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("质押返还");
				} else if ("C".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("变更入库");
				} else if ("A".equals(_mapItem.get("BILLTYPE"))) {
					holder.tw_tv_bill_type.setText("出库反馈");
				}
			}
			// KEEP1 of 0 shows the platform account and 1 the trading-company account; other
			// values leave the view as it was.
			if (UtilMap.mapContainName(_mapItem, "KEEP1")) {
				if ("0".equals(_mapItem.get("KEEP1"))) {
					holder.tw_tv_keep1.setText("平台货款户");
				} else if ("1".equals(_mapItem.get("KEEP1"))) {
					holder.tw_tv_keep1.setText("贸易公司货款户");
				}
			}
			if (UtilMap.mapContainName(_mapItem, "NUM")) {
				holder.tw_tv_num.setText(_mapItem.get("NUM"));
			}
			if (UtilMap.mapContainName(_mapItem, "DEPOTNAME")) {
				holder.tw_tv_depot_name.setText(_mapItem.get("DEPOTNAME"));
			}
		}

		return pConvertView;
	}

	private static class ViewHolder {
		/** 单号 */
		TextView tw_tv_bill_id;
		/** 单据日期 */
		TextView tw_tv_bill_date;
		/** 品种代码 */
		TextView tw_tv_ware_id;
		/** 单据来源 */
		TextView tw_tv_bill_type;
		/** 单据来源提示 */
		TextView tw_tv_bill_type_tip;
		/** 货款归属 */
		TextView tw_tv_keep1;
		/** 数量 */
		TextView tw_tv_num;
		/** 仓库名称 */
		TextView tw_tv_depot_name;

	}

}
