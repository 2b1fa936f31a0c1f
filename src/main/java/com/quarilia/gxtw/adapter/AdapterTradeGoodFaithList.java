/*
 * Binds a list of good-faith statistics rows to views inflated from tw_trade_good_faith_list_item,
 * where each row is a map of backend string fields. getView fetches or builds the row view for a
 * position, then copies each field present in the item into its TextView. Along the way it turns
 * the yyyyMMdd date into yyyy-MM-dd and the NOCONGNUM count into a completion label. The row's
 * details button opens TWAtyAllotDetails with that row's date and number as extras. Row views are
 * cached per position in mMap, so the framework's convertView is never used.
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
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.goodfaith.TWAtyAllotDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 诚信统计数据列表的适配器
 */
public class AdapterTradeGoodFaithList<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterTradeGoodFaithList.class, true);

	/**
	 * 后台时间格式
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	/**
	 * 屏幕显示时间格式
	 */
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Row views keyed by list position: a position's view is inflated once, and every later call
	 * for that position returns the same view.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param arrayList
	 */
	public AdapterTradeGoodFaithList(Context context, ArrayList<T> arrayList) {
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
			// mContext must be an Activity, otherwise this cast throws ClassCastException.
			convertViews = (View)((Activity)mContext).getLayoutInflater().inflate(
					R.layout.tw_trade_good_faith_list_item, null);

			holder.tw_tv_cong_date = (TextView)convertViews
					.findViewById(R.id.tw_tv_cong_date);

			holder.tw_tv_firm_id = (TextView)convertViews
					.findViewById(R.id.tw_tv_firm_id);

			holder.tw_tv_cont_no = (TextView)convertViews
					.findViewById(R.id.tw_tv_cont_no);

			holder.tw_tv_cyjs_state = (TextView)convertViews
					.findViewById(R.id.tw_tv_cyjs_state);

			holder.tw_tv_cong_price = (TextView)convertViews
					.findViewById(R.id.tw_tv_cong_price);

			holder.tw_tv_cong_num = (TextView)convertViews
					.findViewById(R.id.tw_tv_cong_num);

			holder.tw_tv_cong_price = (TextView)convertViews
					.findViewById(R.id.tw_tv_cong_price);

			holder.tw_tv_cong_money = (TextView)convertViews
					.findViewById(R.id.tw_tv_cong_money);

			holder.tw_tv_out_num = (TextView)convertViews
					.findViewById(R.id.tw_tv_out_num);

			holder.tw_tv_in_num = (TextView)convertViews
					.findViewById(R.id.tw_tv_in_num);

			holder.tw_tv_log_out_num = (TextView)convertViews
					.findViewById(R.id.tw_tv_log_out_num);

			holder.tw_tv_thaw_num = (TextView)convertViews
					.findViewById(R.id.tw_tv_thaw_num);

			holder.btnDetails = (Button)convertViews
					.findViewById(R.id.tw_btn_details);

			// The holder is kept as the view's tag so the else branch can get the child views back
			// without calling findViewById again.
			convertViews.setTag(holder);
			mMap.put(position, convertViews);
		} else {
			convertViews = mMap.get(position);
			holder = (ViewHolder)convertViews.getTag();
		}

		// Each item must be a Map. A field is written only when its key is present, so a missing
		// key leaves whatever text that view showed before.
		final Map<String, Object> item = (Map<String, Object>)getItem(position);

		if (item != null) {

			if (UtilMap.mapContainName(item, "CONGDATE")) {
				try {
					// Parses the backend yyyyMMdd string and prints it again as yyyy-MM-dd. On a
					// ParseException only the stack trace is printed, and the date view keeps its
					// previous text.
					holder.tw_tv_cong_date.setText(df1.format(df.parse((String)item
							.get("CONGDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			if (UtilMap.mapContainName(item, "FIRMID")) {
				holder.tw_tv_firm_id.setText(((String)item
						.get("FIRMID")).trim());
			}

			if (UtilMap.mapContainName(item, "CONTNO")) {
				holder.tw_tv_cont_no.setText((CharSequence)item.get("CONTNO"));
			}

			// The completion label comes from NOCONGNUM. A numeric value equal to 0 gives the
			// completed text, and a value above 0 such as "3" gives the not-completed text. A
			// negative or non-numeric value leaves the label unchanged.
			if (UtilMap.mapContainName(item, "NOCONGNUM")) {
				if (UtilNumber.isNumeric((String)item.get("NOCONGNUM"))) {
					if (UtilNumber.str2Double((String)item.get("NOCONGNUM")) == 0) {
						holder.tw_tv_cyjs_state.setText("已完成");
					} else if (UtilNumber.str2Double((String)item
							.get("NOCONGNUM")) > 0) {
						holder.tw_tv_cyjs_state.setText("未完成");
					}
				}
			}

			if (UtilMap.mapContainName(item, "CONGNUM")) {
				holder.tw_tv_cong_num.setText((CharSequence)item
						.get("CONGNUM"));
			}

			if (UtilMap.mapContainName(item, "CONGPRICE")) {
				holder.tw_tv_cong_price.setText((CharSequence)item
						.get("CONGPRICE"));
			}

			if (UtilMap.mapContainName(item, "CONGMONEY")) {
				holder.tw_tv_cong_money.setText((CharSequence)item
						.get("CONGMONEY"));
			}
			if (UtilMap.mapContainName(item, "OUTNUM")) {
				holder.tw_tv_out_num.setText((CharSequence)item.get("OUTNUM"));
			}
			if (UtilMap.mapContainName(item, "INNUM")) {
				holder.tw_tv_in_num.setText((CharSequence)item.get("INNUM"));
			}
			if (UtilMap.mapContainName(item, "LOGOUTNUM")) {
				holder.tw_tv_log_out_num.setText((CharSequence)item
						.get("LOGOUTNUM"));
			}
			if (UtilMap.mapContainName(item, "THAWNUM")) {
				holder.tw_tv_thaw_num.setText((CharSequence)item.get("THAWNUM"));
			}

			// A new listener is attached on every call and captures this call's item, so a click
			// always uses the data the row was last bound with.
			holder.btnDetails.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();

					// CONGDATE is sent still in yyyyMMdd form under FDate, and CONGNO under keyId.
					// Both are read when the click happens and cast to String.
					bundle.putString("FDate", (String)item.get("CONGDATE"));
					bundle.putString("keyId", (String)item.get("CONGNO"));

					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyAllotDetails.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}

		return convertViews;
	}

	private static class ViewHolder {
		TextView tw_tv_cong_date;
		TextView tw_tv_firm_id;
		TextView tw_tv_cont_no;
		TextView tw_tv_cyjs_state;
		TextView tw_tv_cong_price;
		TextView tw_tv_cong_num;
		TextView tw_tv_cong_money;
		TextView tw_tv_out_num;
		TextView tw_tv_in_num;
		TextView tw_tv_log_out_num;
		TextView tw_tv_thaw_num;
		Button btnDetails;
	}
}
