/*
 * Binds each row map of a goods-out list to an inflated row layout and fills its text fields from
 * the row's string values. getView inflates one view per position the first time, keeps it in
 * mMap, and on later calls reuses that same view. Money and price keys go through dfPrice, and the
 * out date is reformatted from df's pattern to df1's. The unreturned quantity also drives a
 * completion label, and the details button opens TWAtyOutInfo with the row's out date and out id.
 * The context must be an Activity, since inflation goes through its layout inflater.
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
import com.quarilia.gxtw.activity.service.advancebook.TWAtyOutInfo;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 预备量适配器<br>
 * 
 */
public class AdapterAdvanceBook<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterAdvanceBook.class, true);

    /**
     * Parses the compact eight-digit year-month-day form that OUTDATE arrives in; df1 below writes
     * the dashed form shown on screen.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Groups thousands and always keeps two decimals, so 1234.5 shows as 1,234.50 and 0 shows as
     * 0.00.
     */
    DecimalFormat dfPrice = new DecimalFormat("#,##0.00");
	/**
	 * Holds row views keyed by list position: each position is inflated once and its view kept for
	 * the adapter's lifetime, so the convertView argument is never used.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();
	
	public AdapterAdvanceBook(Context context, ArrayList<T> al) {  
        super(context, al);
    }  
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A position not yet seen gets a freshly inflated row with its holder stored in the tag; a
		// known position gets its own earlier view back, so the tag always matches the view.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_advance_book_list_item, null);

            holder.tw_tv_out_date = (TextView) convertView.findViewById(R.id.tw_tv_out_date);
            holder.tw_tv_ys_state = (TextView) convertView.findViewById(R.id.tw_tv_ys_state);
            holder.tw_tv_out_money = (TextView) convertView.findViewById(R.id.tw_tv_out_money);
            holder.tw_tv_out_num = (TextView) convertView.findViewById(R.id.tw_tv_out_num);
            holder.tw_tv_price = (TextView) convertView.findViewById(R.id.tw_tv_price);
            holder.tw_tv_rtn_num = (TextView) convertView.findViewById(R.id.tw_tv_rtn_num);
            holder.tw_tv_rtn_money = (TextView) convertView.findViewById(R.id.tw_tv_rtn_money);
            holder.tw_tv_no_rtn_num = (TextView) convertView.findViewById(R.id.tw_tv_no_rtn_num);
            holder.tw_tv_no_rtn_money = (TextView) convertView.findViewById(R.id.tw_tv_no_rtn_money);
            holder.tw_tv_ready_out_num = (TextView) convertView.findViewById(R.id.tw_tv_ready_out_num);
            holder.tw_tv_re_days = (TextView) convertView.findViewById(R.id.tw_tv_re_days);
            holder.tw_tv_iv_type = (TextView) convertView.findViewById(R.id.tw_tv_iv_type);
            holder.tw_btn_details = (Button) convertView.findViewById(R.id.tw_btn_details);

			convertView.setTag(holder);

			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		// Each field below is written only when its key passes UtilMap.mapContainName; otherwise
		// the cached row keeps whatever text it last had.
		final Map _mapItem = (Map) getItem(position);

		if (_mapItem != null) {
			if (UtilMap.mapContainName(_mapItem, "OUTDATE")) {// 出库日期
                try {
                    // A date that df cannot parse is printed as a stack trace and the date field
                    // is left unchanged.
                    holder.tw_tv_out_date.setText(df1.format(df.parse((String) _mapItem.get("OUTDATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (UtilMap.mapContainName(_mapItem, "OUTMONEY")) {// 出库金额
                // Double.valueOf throws NumberFormatException for text it cannot read, and only
                // date parsing is caught, so the money and price keys are expected to hold numeric
                // strings.
                holder.tw_tv_out_money.setText(dfPrice.format(Double.valueOf((String) _mapItem.get("OUTMONEY"))));
            }

            if (UtilMap.mapContainName(_mapItem, "OUTNUM")) {// 出库量
                // The out quantity is shown exactly as received, while RTNNUM below is passed
                // through dfPrice.
                holder.tw_tv_out_num.setText((CharSequence) _mapItem.get("OUTNUM"));
            }

            if (UtilMap.mapContainName(_mapItem, "PRICE")) {// 单价
                holder.tw_tv_price.setText(dfPrice.format(Double.valueOf((String) _mapItem.get("PRICE"))));
            }

            if (UtilMap.mapContainName(_mapItem, "RTNNUM")) {// 已回款货量
                holder.tw_tv_rtn_num.setText(dfPrice.format(Double.valueOf((String) _mapItem.get("RTNNUM"))));
            }

            if (UtilMap.mapContainName(_mapItem, "RTNMONEY")) {// 已回款金额
                holder.tw_tv_rtn_money.setText(dfPrice.format(Double.valueOf((String) _mapItem.get("RTNMONEY"))));
            }

            if (UtilMap.mapContainName(_mapItem, "NORTNNUM")) {// 未回款货量
                holder.tw_tv_no_rtn_num.setText((CharSequence) _mapItem.get("NORTNNUM"));
                // The state label follows the unreturned quantity: 0 gives 已完成, a positive value
                // such as 2.5 gives 未完成, and a negative one gives --. Text that is not numeric
                // leaves the label as it was.
                if (UtilNumber.isNumeric((String) _mapItem.get("NORTNNUM"))) {
                	if (UtilNumber.str2Double((String) _mapItem.get("NORTNNUM")) == 0) {
                		holder.tw_tv_ys_state.setText("已完成");
                	} else if (UtilNumber.str2Double((String) _mapItem.get("NORTNNUM")) > 0) {
                		holder.tw_tv_ys_state.setText("未完成");
                	} else {
                		holder.tw_tv_ys_state.setText("--");
                	}
                }
            }

            if (UtilMap.mapContainName(_mapItem, "NORTNMONEY")) {// 未回款金额
                holder.tw_tv_no_rtn_money.setText(dfPrice.format(Double.valueOf((String) _mapItem.get("NORTNMONEY"))));
            }

            if (UtilMap.mapContainName(_mapItem, "READYOUTNUM")) {// 待出库货量
                holder.tw_tv_ready_out_num.setText((CharSequence) _mapItem.get("READYOUTNUM"));
            }

            if (UtilMap.mapContainName(_mapItem, "REDAYS")) {// 预计货物账期
                holder.tw_tv_re_days.setText((CharSequence) _mapItem.get("REDAYS"));
            }

            if (UtilMap.mapContainName(_mapItem, "IVTYPE")) {// 监管类型
                // IVTYPE "0" and "1" select the two account labels; any other value, including
                // null, shows --.
                if ("0".equals(_mapItem.get("IVTYPE"))) {
                    holder.tw_tv_iv_type.setText("平台货款户");
                } else if ("1".equals(_mapItem.get("IVTYPE"))) {
                    holder.tw_tv_iv_type.setText("贸易公司货款户");
                } else {
                    holder.tw_tv_iv_type.setText("--");
                }
            }
			
			// The listener is replaced on each bind and captures this call's row map. On click it
			// trims OUTDATE and OUTID, so both must be present as strings, and passes them as the
			// outDate and outId extras.
			holder.tw_btn_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("outDate", ((String) _mapItem.get("OUTDATE")).trim());
					b.putString("outId", ((String) _mapItem.get("OUTID")).trim());
					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyOutInfo.class);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	private static class ViewHolder {
        TextView tw_tv_out_date;
        TextView tw_tv_ys_state;
        TextView tw_tv_out_money;
        TextView tw_tv_out_num;
        TextView tw_tv_price;
        TextView tw_tv_rtn_num;
        TextView tw_tv_rtn_money;
        TextView tw_tv_no_rtn_num;
        TextView tw_tv_no_rtn_money;
        TextView tw_tv_ready_out_num;
        TextView tw_tv_re_days;
        TextView tw_tv_iv_type;
		Button tw_btn_details;
	}

}
