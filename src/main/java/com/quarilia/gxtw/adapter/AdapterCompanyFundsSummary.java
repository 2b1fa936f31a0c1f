/*
 * Binds daily company fund summary rows, each a map of strings, to a list item layout. getView
 * inflates one view per position the first time, caches it in mMap and reuses it on later calls.
 * It then writes the date and each balance figure into its own text view. Only HDATE is
 * transformed, from df's compact form to df1's dashed form; every amount is shown exactly as
 * received. The context must be an Activity, since the inflater is taken from it.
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
 * 公司资金汇总列表适配器<br>
 * 
 */
public class AdapterCompanyFundsSummary<T> extends BaseArrayListAdapter<T> {

	/**
	 * Each position gets its own view for the adapter's lifetime; the convertView from the list is
	 * not reused.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();


    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	
	public AdapterCompanyFundsSummary(Context context, ArrayList<T> al) {
        super(context, al);
    }  
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new position inflates a row and tags it with a fresh holder; a known position reuses
		// the stored view and reads the holder back from its tag.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_company_funds_summary_list_item, null);

            holder.tw_tv_date = (TextView) convertView.findViewById(R.id.tw_tv_date);
            holder.tw_tv_y_set_tle_money = (TextView) convertView.findViewById(R.id.tw_tv_y_set_tle_money);
            holder.tw_tv_sin = (TextView) convertView.findViewById(R.id.tw_tv_sin);
            holder.tw_tv_s_out = (TextView) convertView.findViewById(R.id.tw_tv_s_out);
            holder.tw_tv_set_tle_money = (TextView) convertView.findViewById(R.id.tw_tv_set_tle_money);
            holder.tw_tv_out_set_money = (TextView) convertView.findViewById(R.id.tw_tv_out_set_money);
            holder.tw_tv_set_comm = (TextView) convertView.findViewById(R.id.tw_tv_set_comm);
            holder.tw_tv_enable_eset_money = (TextView) convertView.findViewById(R.id.tw_tv_enable_eset_money);

            convertView.setTag(holder);

			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		final Map _mapItem = (Map) getItem(position);

		// A null row leaves the cached view as it was, and keys rejected by UtilMap.mapContainName
		// leave their fields untouched.
		if (_mapItem != null) {
			if (UtilMap.mapContainName(_mapItem, "HDATE")) {// 日期
                try {
                    // A date that df cannot parse is printed as a stack trace and the date field
                    // keeps its previous text.
                    holder.tw_tv_date.setText(df1.format(df.parse((String) _mapItem.get("HDATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (UtilMap.mapContainName(_mapItem, "YSETTLEMONEY")) {// 昨日结存余额
                // Amount values must be CharSequence instances; they are cast and shown as they
                // are, with none of the dfPrice-style formatting used elsewhere.
                holder.tw_tv_y_set_tle_money.setText((CharSequence) _mapItem.get("YSETTLEMONEY"));
            }

            if (UtilMap.mapContainName(_mapItem, "SIN")) {// 日内转入
                holder.tw_tv_sin.setText((CharSequence) _mapItem.get("SIN"));
            }

            if (UtilMap.mapContainName(_mapItem, "SOUT")) {// 日内转出
                holder.tw_tv_s_out.setText((CharSequence) _mapItem.get("SOUT"));
            }

            if (UtilMap.mapContainName(_mapItem, "SETTLEMONEY")) {// 结存金额
                holder.tw_tv_set_tle_money.setText((CharSequence) _mapItem.get("SETTLEMONEY"));
            }

            if (UtilMap.mapContainName(_mapItem, "OUTSETMONEY")) {// 出库待结算货款
                holder.tw_tv_out_set_money.setText((CharSequence) _mapItem.get("OUTSETMONEY"));
            }

            if (UtilMap.mapContainName(_mapItem, "SETCOMM")) {// 结算手续费
                holder.tw_tv_set_comm.setText((CharSequence) _mapItem.get("SETCOMM"));
            }

            if (UtilMap.mapContainName(_mapItem, "ENABLESETMONEY")) {// 可用额度
                holder.tw_tv_enable_eset_money.setText((CharSequence) _mapItem.get("ENABLESETMONEY"));
            }
		}

		return convertView;
	}

	private static class ViewHolder {
        TextView tw_tv_date;
        TextView tw_tv_y_set_tle_money;
        TextView tw_tv_sin;
        TextView tw_tv_s_out;
        TextView tw_tv_set_tle_money;
        TextView tw_tv_out_set_money;
        TextView tw_tv_set_comm;
        TextView tw_tv_enable_eset_money;
	}

}
