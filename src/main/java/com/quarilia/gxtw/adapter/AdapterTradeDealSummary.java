/*
 * Fills the rows of the deal summary list, one row per ware with buy and sell totals and average
 * prices. getView keeps one inflated view per position in mMap, as AdapterTradeDealBuy does: the
 * first call for a position inflates the layout, tags it with a ViewHolder and caches it, and
 * later calls rebind the cached view. The combined deal count is computed from the buy and sell
 * counts, and every other field is copied from the row's map when its key is present.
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
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 *成交统计-成交汇总-listView适配器
 */

public class AdapterTradeDealSummary<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = Log.makeTag(AdapterTradeDealSummary.class, true);
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Maps each list position to its row view; entries are added once per distinct position and
     * never removed in this class.
     */
    private SparseArray<View> mMap = new SparseArray<View>(); // view缓存

    public AdapterTradeDealSummary(Context ct, ArrayList<T> l) {
        super(ct, l);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        View v = convertView;
        // A position seen before always gets back its own cached view; convertView is never
        // returned.
        if (mMap.get(position) == null) {
            holder = new ViewHolder();

            v = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_trade_deal_summary_list_item, null);
            holder.tw_tv_no = (TextView) v.findViewById(R.id.tw_tv_no);
            holder.tw_tv_customer_no = (TextView) v.findViewById(R.id.tw_tv_customer_no);
            holder.tv_tw_trade_deal_sum_ware = (TextView) v.findViewById(R.id.tv_tw_trade_deal_sum_ware);
            holder.tv_tw_trade_deal_sum_num = (TextView) v.findViewById(R.id.tv_tw_trade_deal_sum_num);
            holder.tv_tw_deal_sum_buy_num = (TextView) v.findViewById(R.id.tv_tw_deal_sum_buy_num);
            holder.tv_tw_deal_sum_buy_num_avg = (TextView) v.findViewById(R.id.tv_tw_deal_sum_buy_num_avg);
            holder.tv_tw_deal_sum_sale_num = (TextView) v.findViewById(R.id.tv_tw_deal_sum_sale_num);
            holder.tv_tw_deal_sum_sale_num_avg = (TextView) v.findViewById(R.id.tv_tw_deal_sum_sale_num_avg);
            holder.tv_tw_deal_sum_buy_change = (TextView) v.findViewById(R.id.tv_tw_deal_sum_buy_change);
            holder.tv_tw_deal_sum_buy_change_avg = (TextView) v.findViewById(R.id.tv_tw_deal_sum_buy_change_avg);
            holder.tv_tw_deal_sum_sale_change = (TextView) v.findViewById(R.id.tv_tw_deal_sum_sale_change);
            holder.tv_tw_deal_sum_sale_change_avg = (TextView) v.findViewById(R.id.tv_tw_deal_sum_sale_change_avg);

            v.setTag(holder);
            mMap.put(position, v);
        } else {
            v = mMap.get(position);
            holder = (ViewHolder) v.getTag();
        }

        // The unchecked cast requires every item to be a Map<String, Object> regardless of T, or
        // ClassCastException is thrown here.
        Map<String, Object> map = (Map<String, Object>) getItem(position);
        if (map != null) {
            // The row number is WAREID and the trader id joined by an underscore, for example
            // "A1_T9". The branch is gated on FIRMID, not WAREID, so a map with FIRMID but no
            // WAREID yields "null_" followed by the trader id.
            if (UtilMap.mapContainName(map, "FIRMID")) {
                holder.tw_tv_no.setText((String) map.get("WAREID") + "_" + ATradeApp.TRADE_USER_INFO.getTraderId());
            }
            if (UtilMap.mapContainName(map, "SUBNO")) {
                holder.tw_tv_customer_no.setText((CharSequence) map.get("SUBNO"));
            }
            if (UtilMap.mapContainName(map, "WAREID")) {
                holder.tv_tw_trade_deal_sum_ware.setText((CharSequence)map.get("WAREID"));
            }
            // The total is the buy count plus the sell count, both parsed as ints from strings:
            // BCONTNUM "3" and SCONTNUM "5" show "8". Only BCONTNUM is checked, so SCONTNUM must
            // also be an integer string, otherwise parseInt throws NumberFormatException out of
            // getView.
            if (UtilMap.mapContainName(map, "BCONTNUM")) {
                int total = Integer.parseInt((String)map.get("BCONTNUM")) + Integer.parseInt((String)map.get("SCONTNUM"));
                holder.tv_tw_trade_deal_sum_num.setText(total + "");
            }
            if (UtilMap.mapContainName(map, "BCONTNUM")) {
                holder.tv_tw_deal_sum_buy_num.setText((CharSequence)map.get("BCONTNUM"));
            }
            // Each remaining value is cast to CharSequence and set only when its key exists.
            // BAVGPRICE and SAVGPRICE are the buy and sell averages, and BFLATNUM and SFLATNUM
            // with ZBAVGPRICE and ZSAVGPRICE fill the change columns.
            if (UtilMap.mapContainName(map, "BAVGPRICE")) {
                holder.tv_tw_deal_sum_buy_num_avg.setText((CharSequence)map.get("BAVGPRICE"));
            }
            if (UtilMap.mapContainName(map, "SCONTNUM")) {
                holder.tv_tw_deal_sum_sale_num.setText((CharSequence)map.get("SCONTNUM"));
            }
            if (UtilMap.mapContainName(map, "SAVGPRICE")) {
                holder.tv_tw_deal_sum_sale_num_avg.setText((CharSequence)map.get("SAVGPRICE"));
            }
            if (UtilMap.mapContainName(map, "BFLATNUM")) {
                holder.tv_tw_deal_sum_buy_change.setText((CharSequence)map.get("BFLATNUM"));
            }
            if (UtilMap.mapContainName(map, "ZBAVGPRICE")) {
                holder.tv_tw_deal_sum_buy_change_avg.setText((CharSequence)map.get("ZBAVGPRICE"));
            }
            if (UtilMap.mapContainName(map, "SFLATNUM")) {
                holder.tv_tw_deal_sum_sale_change.setText((CharSequence)map.get("SFLATNUM"));
            }
            if (UtilMap.mapContainName(map, "ZSAVGPRICE")) {
                holder.tv_tw_deal_sum_sale_change_avg.setText((CharSequence)map.get("ZSAVGPRICE"));
            }
        }

        return v;
    }

    /**
     * Stored as the tag of each cached row so that rebinding reaches the twelve cells without
     * calling findViewById again.
     */
    private static class ViewHolder {
        TextView tw_tv_no;
        TextView tw_tv_customer_no;
        TextView tv_tw_trade_deal_sum_ware;
        TextView tv_tw_trade_deal_sum_num;
        TextView tv_tw_deal_sum_buy_num;
        TextView tv_tw_deal_sum_buy_num_avg;
        TextView tv_tw_deal_sum_sale_num;
        TextView tv_tw_deal_sum_sale_num_avg;
        TextView tv_tw_deal_sum_buy_change;
        TextView tv_tw_deal_sum_buy_change_avg;
        TextView tv_tw_deal_sum_sale_change;
        TextView tv_tw_deal_sum_sale_change_avg;
    }

}
