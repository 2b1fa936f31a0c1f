/*
 * Binds own-summary rows to views inflated from tw_trade_own_sum_list_item; each row is a map of
 * backend fields holding both buy-side and sell-side figures. getView fetches or creates the
 * per-position view and ViewHolder, fills the buy and sell sections, and hides a section whose
 * hold count is exactly the string "0". Each section has a change-order button whose tag is the
 * row map. Clicking it calls the AdapterItemCallback given to the constructor with a side flag, so
 * the action is left to the adapter's owner. Views are cached per position in mMap and convertView
 * is not used.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 自有汇总列表的适配器
 */
public class AdapterTradeOwnSummary<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterTradeOwnSummary.class, true);
	/**
	 * 后台时间格式
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	/**
	 * 屏幕显示时间格式
	 */
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * 添加标准的item点击事件的回调函数对象
	 */
	private AdapterItemCallback mCallback;
	/**
	 * One row view per position: it is inflated on the first call for that position and returned
	 * on every later call.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param arrayList
	 */
	public AdapterTradeOwnSummary(Context context, ArrayList<T> arrayList) {
		super(context, arrayList);
	}

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param arrayList
	 */
	public AdapterTradeOwnSummary(Context context, ArrayList<T> arrayList,
								  AdapterItemCallback callback) {
		super(context, arrayList);
		// mCallback is set only here. The buy and sell button handlers call it on every click, so
		// an adapter whose buttons will be clicked needs this constructor.
		this.mCallback = callback;
	}

	/**
	 * 通过重写getView进行重用item，提升性能
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View convertViews = null;

		if (mMap.get(position) == null) {
			holder = new ViewHolder();
			// mContext must be an Activity, otherwise this cast throws ClassCastException.
			convertViews = (View)((Activity)mContext).getLayoutInflater().inflate(
					R.layout.tw_trade_own_sum_list_item, null);

			holder.layout_buy = (LinearLayout)convertViews
					.findViewById(R.id.layout_buy);

			holder.layout_sale = (LinearLayout)convertViews
					.findViewById(R.id.layout_sale);

			holder.tw_tv_buy_customer_no = (TextView)convertViews
					.findViewById(R.id.tw_tv_buy_customer_no);

			holder.trade_buy_ware_id = (TextView)convertViews
					.findViewById(R.id.trade_buy_ware_id);

			holder.tv_tw_b_hold_num = (TextView)convertViews
					.findViewById(R.id.tv_tw_b_hold_num);

			holder.tv_b_avg_price = (TextView)convertViews
					.findViewById(R.id.tv_b_avg_price);

			holder.tv_tw_b_ch_bloss = (TextView)convertViews
					.findViewById(R.id.tv_tw_b_ch_bloss);

			holder.tv_b_bail_money = (TextView)convertViews
					.findViewById(R.id.tv_b_bail_money);

			holder.tv_tw_b_hold_lose = (TextView)convertViews
					.findViewById(R.id.tv_tw_b_hold_lose);

			holder.tw_tv_customer_no = (TextView)convertViews
					.findViewById(R.id.tw_tv_customer_no);

			holder.trade_ware_id = (TextView)convertViews
					.findViewById(R.id.trade_ware_id);

			holder.tv_tw_s_hold_num = (TextView)convertViews
					.findViewById(R.id.tv_tw_s_hold_num);

			holder.tv_s_avg_price = (TextView)convertViews
					.findViewById(R.id.tv_s_avg_price);

			holder.tv_tw_s_ch_bloss = (TextView)convertViews
					.findViewById(R.id.tv_tw_s_ch_bloss);

			holder.tv_s_bail_money = (TextView)convertViews
					.findViewById(R.id.tv_s_bail_money);

			holder.tv_tw_s_hold_lose = (TextView)convertViews
					.findViewById(R.id.tv_tw_s_hold_lose);

			holder.btn_buy_change_order = (Button)convertViews
					.findViewById(R.id.btn_buy_change_order);

			holder.btn_sal_change_order = (Button)convertViews
					.findViewById(R.id.btn_sal_change_order);

			// The holder is kept as the tag so the else branch can recover the child views from
			// the cached view.
			convertViews.setTag(holder);
			mMap.put(position, convertViews);
		} else {
			convertViews = mMap.get(position);
			holder = (ViewHolder)convertViews.getTag();
		}

		// Each item must be a Map. A field, and a section's visibility, changes only when its key
		// is present; otherwise the view keeps its earlier state.
		final Map<String, Object> item = (Map<String, Object>)getItem(position);
		if (item != null) {

			// WAREID and SUBNO below each fill the matching view in both the buy and the sell
			// section, because one row carries both sides.
			if (UtilMap.mapContainName(item, "WAREID")) {
				holder.trade_buy_ware_id.setText((CharSequence)item
						.get("WAREID"));
				holder.trade_ware_id.setText((CharSequence)item
						.get("WAREID"));
			}

			if (UtilMap.mapContainName(item, "SUBNO")) {
				holder.tw_tv_buy_customer_no.setText((CharSequence)item.get("SUBNO"));
				holder.tw_tv_customer_no.setText((CharSequence)item.get("SUBNO"));
			}

			if (UtilMap.mapContainName(item, "BHOLDNUM")) {
				holder.tv_tw_b_hold_num.setText((CharSequence)item
						.get("BHOLDNUM"));

				// The comparison is against the exact string "0", so "0.00" or an Integer 0 keeps
				// the buy section visible. The else branch shows the section again if this cached
				// view was hidden on an earlier bind.
				if ("0".equals(item.get("BHOLDNUM"))) {
					holder.layout_buy.setVisibility(View.GONE);
				} else {
					holder.layout_buy.setVisibility(View.VISIBLE);
				}
			}

			if (UtilMap.mapContainName(item, "SCH_BLOSS")) {
				holder.tv_tw_s_ch_bloss.setText((CharSequence)item
						.get("SCH_BLOSS"));
			}

			if (UtilMap.mapContainName(item, "SHOLDNUM")) {
				holder.tv_tw_s_hold_num.setText((CharSequence)item
						.get("SHOLDNUM"));

				// The sell section follows the same rule: only the string "0" in SHOLDNUM hides
				// it.
				if ("0".equals(item.get("SHOLDNUM"))) {
					holder.layout_sale.setVisibility(View.GONE);
				} else {
					holder.layout_sale.setVisibility(View.VISIBLE);
				}
			}

			if (UtilMap.mapContainName(item, "BCH_BLOSS")) {
				holder.tv_tw_b_ch_bloss.setText((CharSequence)item
						.get("BCH_BLOSS"));
			}

			if (UtilMap.mapContainName(item, "BBAILMONEY")) {
				holder.tv_b_bail_money.setText((CharSequence)item
						.get("BBAILMONEY"));
			}

			if (UtilMap.mapContainName(item, "BAVGPRICE")) {
				holder.tv_b_avg_price.setText((CharSequence)item
						.get("BAVGPRICE"));
			}

			if (UtilMap.mapContainName(item, "SAVGPRICE")) {
				holder.tv_s_avg_price.setText((CharSequence)item
						.get("SAVGPRICE"));
			}

			if (UtilMap.mapContainName(item, "SBAILMONEY")) {
				holder.tv_s_bail_money.setText((CharSequence)item
						.get("SBAILMONEY"));
			}

			if (UtilMap.mapContainName(item, "BHOLDLOSE")) {
				holder.tv_tw_b_hold_lose.setText((CharSequence)item
						.get("BHOLDLOSE"));
			}

			if (UtilMap.mapContainName(item, "SHOLDLOSE")) {
				holder.tv_tw_s_hold_lose.setText((CharSequence)item
						.get("SHOLDLOSE"));
			}

			// The row map rides on the button's tag so the callback can read the row through
			// view.getTag(). It is set again on every call, so it follows the current item.
			holder.btn_buy_change_order.setTag(item);
			holder.btn_buy_change_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mCallback.adapterItemCallback(view, 0);
				}

			});

			// The sell button gets the same row map as its tag. Only the flag passed below tells
			// the callback which side was clicked.
			holder.btn_sal_change_order.setTag(item);
			holder.btn_sal_change_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mCallback.adapterItemCallback(view, 1);
				}

			});
		}
		return convertViews;
	}

	private static class ViewHolder {
		LinearLayout layout_buy;
		LinearLayout layout_sale;
		TextView trade_buy_ware_id;
		TextView tw_tv_buy_customer_no;
		TextView tv_tw_b_hold_num;
		TextView tv_tw_b_ch_bloss;
		TextView tv_b_bail_money;
		TextView tv_b_avg_price;
		TextView tv_tw_b_hold_lose;
		TextView trade_ware_id;
		TextView tw_tv_customer_no;
		TextView tv_tw_s_hold_num;
		TextView tv_tw_s_ch_bloss;
		TextView tv_s_bail_money;
		TextView tv_s_avg_price;
		TextView tv_tw_s_hold_lose;
		Button btn_buy_change_order;
		Button btn_sal_change_order;
	}

	/**
	 * 设置item点击事件的回调函数接口
	 */
	public interface AdapterItemCallback {
		/**
		 * view is the clicked change-order button, with the row map as its tag. flag is 0 for buy
		 * and 1 for sell.
		 */
		public void adapterItemCallback(View view, int flag);
	}
}
