/*
 * Binds own-buy rows to views inflated from tw_trade_own_buy_list_item, where each row is a map of
 * backend string fields. getView returns the view cached for the position in mMap, or inflates a
 * new one with a ViewHolder, and then copies each field present in the item into its TextView.
 * CONTDATE is reformatted from yyyyMMdd to yyyy-MM-dd. TIME goes through
 * UtilCommon.setListViewText with a colour constant and a time-style constant. Every other field
 * is shown as received.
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
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 自有买列表的适配器
 */
public class AdapterTradeOwnBuy<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterTradeOwnBuy.class, true);

	/**
	 * 后台时间格式
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	/**
	 * 屏幕显示时间格式
	 */
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Caches one row view per position. Once a position has a view, later calls return it and
	 * ignore convertView.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param arrayList
	 */
	public AdapterTradeOwnBuy(Context context, ArrayList<T> arrayList) {
		super(context, arrayList);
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
			// mContext must be an Activity for this cast to succeed.
			convertViews = (View)((Activity)mContext).getLayoutInflater().inflate(
					R.layout.tw_trade_own_buy_list_item, null);

			holder.tw_tv_no = (TextView)convertViews
					.findViewById(R.id.tw_tv_no);

			holder.tw_tv_customer_no = (TextView)convertViews
					.findViewById(R.id.tw_tv_customer_no);

			holder.tv_tw_trade_deal_buy_date = (TextView)convertViews
					.findViewById(R.id.tv_tw_trade_deal_buy_date);

			holder.tv_tw_trade_deal_buy_time = (TextView)convertViews
					.findViewById(R.id.tv_tw_trade_deal_buy_time);

			holder.tv_tw_trade_deal_buy_ware_id = (TextView)convertViews
					.findViewById(R.id.tv_tw_trade_deal_buy_ware_id);

			holder.tv_tw_trade_deal_buy_price = (TextView)convertViews
					.findViewById(R.id.tv_tw_trade_deal_buy_price);

			holder.tv_tw_trade_deal_buy_number = (TextView)convertViews
					.findViewById(R.id.tv_tw_trade_deal_buy_number);

			holder.tv_tw_trade_deal_buy_type = (TextView)convertViews
					.findViewById(R.id.tv_tw_trade_deal_buy_type);

			holder.tv_tw_trade_deal_buy_order_no = (TextView)convertViews
					.findViewById(R.id.tv_tw_trade_deal_buy_order_no);

			convertViews.setTag(holder);
			// The view is stored only after its tag is set, so every cached view carries its
			// holder.
			mMap.put(position, convertViews);
		} else {
			convertViews = mMap.get(position);
			holder = (ViewHolder)convertViews.getTag();
		}

		// Each item must be a Map whose values are Strings. A missing key leaves that TextView
		// showing its earlier text.
		final Map<String, Object> item = (Map<String, Object>)getItem(position);

		if (item != null) {
			if (UtilMap.mapContainName(item, "ORDERNO")) {
				holder.tw_tv_no.setText((CharSequence)item.get("ORDERNO"));
			}
			if (UtilMap.mapContainName(item, "SUBNO")) {
				holder.tw_tv_customer_no.setText((CharSequence)item.get("SUBNO"));
			}
			if (UtilMap.mapContainName(item, "CONTDATE")) {
				try {
					// On a ParseException only the stack trace is printed, and the date view keeps
					// what it showed before.
					holder.tv_tw_trade_deal_buy_date.setText(df1.format(df.parse((String)item
							.get("CONTDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (UtilMap.mapContainName(item, "TIME")) {
				// The time text is passed with the ColorOther2 and TextTime constants instead of a
				// plain setText, so its styling is decided inside UtilCommon.
				UtilCommon.setListViewText(mContext, holder.tv_tw_trade_deal_buy_time, UtilCommon.ColorOther2, (String)item
						.get("TIME"), UtilCommon.TextTime);
			}
			if (UtilMap.mapContainName(item, "WAREID")) {
				holder.tv_tw_trade_deal_buy_ware_id.setText((CharSequence)item
						.get("WAREID"));
			}
			if (UtilMap.mapContainName(item, "PRICE")) {
				holder.tv_tw_trade_deal_buy_price.setText((CharSequence)item
						.get("PRICE"));
			}
			if (UtilMap.mapContainName(item, "NUM")) {
				holder.tv_tw_trade_deal_buy_number.setText((CharSequence)item
						.get("NUM"));
			}
			// HOLDFREEZENUM fills the view held as tv_tw_trade_deal_buy_type, and HOLDLOSS below
			// fills tv_tw_trade_deal_buy_order_no.
			if (UtilMap.mapContainName(item, "HOLDFREEZENUM")) {
				holder.tv_tw_trade_deal_buy_type.setText((CharSequence)item.get("HOLDFREEZENUM"));
			}
			if (UtilMap.mapContainName(item, "HOLDLOSS")) {
				holder.tv_tw_trade_deal_buy_order_no.setText((CharSequence)item
						.get("HOLDLOSS"));
			}
		}

		return convertViews;
	}

	private static class ViewHolder {
		TextView tw_tv_no;
		TextView tw_tv_customer_no;
		TextView tv_tw_trade_deal_buy_date;
		TextView tv_tw_trade_deal_buy_time;
		TextView tv_tw_trade_deal_buy_ware_id;
		TextView tv_tw_trade_deal_buy_price;
		TextView tv_tw_trade_deal_buy_number;
		TextView tv_tw_trade_deal_buy_type;
		TextView tv_tw_trade_deal_buy_order_no;
	}
}
