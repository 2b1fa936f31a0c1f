/*
 * Binds good-faith deposit rows from string maps into items with a date, a buy/sell type, ware,
 * price, quantity, amount, settlement style and paying account, plus a details button. Views are
 * inflated once per position into mMap and reused for that position, ignoring convertView. Codes
 * are turned into labels and amounts are formatted with dfPrice. The button opens TWAtyExtraFee
 * with the row's settlement date and number as extras.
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
 * 诚意金list adapter
 *
 */
public class AdapterGoodFaithList<T> extends BaseArrayListAdapter<T> {
	
	private static final String TAG = Log.makeTag(AdapterGoodFaithList.class,true);
	
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
	
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");
	
	private SparseArray<View> mMap;

	public AdapterGoodFaithList(Context mContext, ArrayList<T> mList) {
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

			// mContext must be an Activity, because it is cast to one for its inflater; any other
			// Context throws ClassCastException.
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_good_faith_list_item, null);

			holder.tw_tv_set_date = (TextView) view.findViewById(R.id.tw_tv_set_date);
			holder.tw_tv_buy_or_sal = (TextView) view.findViewById(R.id.tw_tv_buy_or_sal);
			holder.tw_tv_ware_id = (TextView) view.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_cont_money = (TextView) view.findViewById(R.id.tw_tv_cont_money);
			holder.tw_tv_num = (TextView) view.findViewById(R.id.tw_tv_num);
			holder.tw_tv_set_money = (TextView) view.findViewById(R.id.tw_tv_set_money);
			holder.tw_tv_set_style = (TextView) view.findViewById(R.id.tw_tv_set_style);
			holder.tw_tv_pay_account = (TextView) view.findViewById(R.id.tw_tv_pay_account);
			holder.tw_btn_details = (Button) view.findViewById(R.id.tw_btn_details);
			
			view.setTag(holder);

			mMap.put(position, view);
		} else {

			view = mMap.get(position);
			holder = (ViewHolder) view.getTag();
		}

		final Map<String, String> item = (Map<String, String>) getItem(position);

		if (item != null) {
			
			if (UtilMap.mapContainName(item, "SETDATE")) {
				
				try {
					// SETDATE is read as eight compact digits with df and rewritten with dashes by
					// df1. If parsing fails, the code only prints the stack trace, and the date
					// text stays unchanged.
					holder.tw_tv_set_date.setText(df1.format(df.parse(item.get("SETDATE"))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			if (UtilMap.mapContainName(item, "BUYORSAL")) {
				
				// Only "B" and "S" are mapped; any other code leaves the previous text in place.
				// SETSTYLE and KEEP2 below work the same way, mapping only "A"/"B" and "0"/"1".
				if ("B".equals(item.get("BUYORSAL"))) {
					
					holder.tw_tv_buy_or_sal.setText("采购");
					
				}else if ("S".equals(item.get("BUYORSAL"))) {
					
					holder.tw_tv_buy_or_sal.setText("销售");
				}		
			}
			
			if (UtilMap.mapContainName(item, "WAREID")) {
				
				holder.tw_tv_ware_id.setText(item.get("WAREID"));
			}
			
			if (UtilMap.mapContainName(item, "CONTMONEY")) {
								
				// Double.valueOf parses the price, so "1234.5" shows as "1,234.50", and
				// non-numeric text throws NumberFormatException. NUM below is shown without this
				// formatting.
				holder.tw_tv_cont_money.setText(dfPrice.format(Double.valueOf(item.get("CONTMONEY"))));
			}
			
			if (UtilMap.mapContainName(item, "NUM")) {
				holder.tw_tv_num.setText(item.get("NUM"));
			}
			
			if (UtilMap.mapContainName(item, "SETMONEY")) {
				
				holder.tw_tv_set_money.setText(dfPrice.format(Double.valueOf(item.get("SETMONEY"))));
			}
			
			if (UtilMap.mapContainName(item, "SETSTYLE")) {
				
				if ("A".equals(item.get("SETSTYLE"))) {
					
					holder.tw_tv_set_style.setText("提前");
					
				} else if ("B".equals(item.get("SETSTYLE"))) {
					
					holder.tw_tv_set_style.setText("到期");
				}

			}
			
			if (UtilMap.mapContainName(item, "KEEP2")) {
				
				if ("0".equals(item.get("KEEP2"))) {
					
					holder.tw_tv_pay_account.setText("平台货款户");
					
				}else if ("1".equals(item.get("KEEP2"))) {
					
					holder.tw_tv_pay_account.setText("贸易公司货款户");
				}
				
			}
			
			
			// A new listener is set on every bind, so the button on a cached view always uses the
			// item fetched in this call.
			holder.tw_btn_details.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
										
					Bundle bundle = new Bundle();
					// SETDATE and SETNO must both be present and non-null when the button is
					// clicked, or trim throws NullPointerException. The date passed on is the raw
					// compact value, not the dashed display text.
					bundle.putString("setDate", item.get("SETDATE").trim());
					bundle.putString("setNo", item.get("SETNO").trim());
					
					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyExtraFee.class);	
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					
				}
			});
			
		}

		return view;
	}

	/**
	 * 控件
	 *
	 */
	private static class ViewHolder {

		TextView tw_tv_set_date;//发生日期
		
		TextView tw_tv_buy_or_sal;//类型
		
		TextView tw_tv_ware_id;//品种
		
		TextView tw_tv_cont_money;//成交价
		
		TextView tw_tv_num;//成交量
		
		TextView tw_tv_set_money;//成交额
		
		TextView tw_tv_set_style;//结算方式
		
		TextView tw_tv_pay_account;//付款账户
		
		Button tw_btn_details;//额外的费用

	}

}
