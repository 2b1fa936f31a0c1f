/*
 * Fills the rows of the buy list of the deal statistics, one row per map of string fields. getView
 * keeps one inflated view per position in mMap. The first call for a position inflates the layout,
 * stores a ViewHolder as its tag and caches the view, and later calls return that same view and
 * only rebind its text. Each field is copied from the map when its key is present: the contract
 * date is reformatted from yyyyMMdd to yyyy-MM-dd, the open/flat code is mapped to a label, and a
 * row number is built from ware id, date and the trader id in ATradeApp.TRADE_USER_INFO.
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
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 *成交统计-买入-listView适配器
 */

public class AdapterTradeDealBuy<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = Log.makeTag(AdapterTradeDealBuy.class, true);
    /**
     * df parses CONTDATE in its compact eight-digit form and df1 formats the parsed date with
     * dashes; every getView call on this adapter shares both instances.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Maps each list position to the row view built for it; it gains one entry per distinct
     * position shown and nothing in this class removes entries, so the adapter keeps every row
     * view it has built.
     */
    private SparseArray<View> mMap = new SparseArray<View>(); // view缓存

    public AdapterTradeDealBuy(Context ct, ArrayList<T> l) {
        super(ct, l);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        View v = convertView;
        // Reuse is decided by position in mMap, not by convertView: a position seen before always
        // gets back its own view, and the passed convertView is never returned.
        if (mMap.get(position) == null) {
            holder = new ViewHolder();

            v = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_trade_deal_buy_list_item, null);
            holder.tw_tv_no = (TextView) v.findViewById(R.id.tw_tv_no);
            holder.tw_tv_customer_no = (TextView) v.findViewById(R.id.tw_tv_customer_no);
            holder.tv_tw_trade_deal_buy_date = (TextView) v.findViewById(R.id.tv_tw_trade_deal_buy_date);
            holder.tv_tw_trade_deal_buy_time = (TextView) v.findViewById(R.id.tv_tw_trade_deal_buy_time);
            holder.tv_tw_trade_deal_buy_ware_id = (TextView) v.findViewById(R.id.tv_tw_trade_deal_buy_ware_id);
            holder.tv_tw_trade_deal_buy_price = (TextView) v.findViewById(R.id.tv_tw_trade_deal_buy_price);
            holder.tv_tw_trade_deal_buy_number = (TextView) v.findViewById(R.id.tv_tw_trade_deal_buy_number);
            holder.tv_tw_trade_deal_buy_type = (TextView) v.findViewById(R.id.tv_tw_trade_deal_buy_type);
            holder.tv_tw_trade_deal_buy_deal_no = (TextView) v.findViewById(R.id.tv_tw_trade_deal_buy_deal_no);
            holder.tv_tw_trade_deal_buy_order_no = (TextView) v.findViewById(R.id.tv_tw_trade_deal_buy_order_no);

            v.setTag(holder);
            mMap.put(position, v);
        } else {
            v = mMap.get(position);
            holder = (ViewHolder) v.getTag();
        }

        // The unchecked cast relies on every item being a Map<String, Object>, whatever T the
        // adapter was created with; any other item type throws ClassCastException here.
        Map<String, Object> map = (Map<String, Object>) getItem(position);
        if (map != null) {
            // The row number joins WAREID, CONTDATE from its fifth character on, and the trader id
            // with underscores, so for a yyyyMMdd date it reads WAREID_MMdd_traderId. Only WAREID
            // is checked, so CONTDATE must also be present as a String of at least four characters
            // or the substring call throws.
            if (UtilMap.mapContainName(map, "WAREID")) {
                holder.tw_tv_no.setText((String) map.get("WAREID") + "_" + ((String) map.get("CONTDATE")).substring(4) + "_" + ATradeApp.TRADE_USER_INFO.getTraderId());
            }
            if (UtilMap.mapContainName(map, "SUBNO")) {
                holder.tw_tv_customer_no.setText((CharSequence) map.get("SUBNO"));
            }
            // A CONTDATE that df cannot parse is printed and the date cell keeps its previous
            // text.
            if (UtilMap.mapContainName(map, "CONTDATE")) {

                    try {
                        holder.tv_tw_trade_deal_buy_date.setText(df1.format(df.parse((String) map.get("CONTDATE"))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

            }
            if (UtilMap.mapContainName(map, "TIME")) {
                // TIME is drawn through UtilCommon.setListViewText with the ColorOther2 and
                // TextTime constants rather than a plain setText.
                UtilCommon.setListViewText(mContext,holder.tv_tw_trade_deal_buy_time,UtilCommon.ColorOther2,(String) map.get("TIME"), UtilCommon.TextTime);
            }
            if (UtilMap.mapContainName(map, "WAREID")) {
                holder.tv_tw_trade_deal_buy_ware_id.setText((CharSequence)map.get("WAREID"));
            }
            if (UtilMap.mapContainName(map, "PRICE")) {
                holder.tv_tw_trade_deal_buy_price.setText((CharSequence)map.get("PRICE"));
            }
            if (UtilMap.mapContainName(map, "NUM")) {
                holder.tv_tw_trade_deal_buy_number.setText((CharSequence)map.get("NUM"));
            }
            // Only the OPENFLAT codes A, B and E map to fixed labels; any other code leaves the
            // type cell as it was, which on a cached row is the text from this position's previous
            // binding.
            if (UtilMap.mapContainName(map, "OPENFLAT")) {
                if(("A").equals(map.get("OPENFLAT"))){
                    holder.tv_tw_trade_deal_buy_type.setText("订立");
                }else if (("B").equals(map.get("OPENFLAT"))){
                    holder.tv_tw_trade_deal_buy_type.setText("变更");
                }else if (("E").equals(map.get("OPENFLAT"))){
                    holder.tv_tw_trade_deal_buy_type.setText("变今优");
                }

            }
            if (UtilMap.mapContainName(map, "CONTNO")) {
                holder.tv_tw_trade_deal_buy_deal_no.setText((CharSequence)map.get("CONTNO"));
            }
            if (UtilMap.mapContainName(map, "ORDERNO")) {
                holder.tv_tw_trade_deal_buy_order_no.setText((CharSequence)map.get("ORDERNO"));
            }
        }

        return v;
    }

    /**
     * Stored as the tag of each cached row view, so rebinding reaches the ten cells without
     * calling findViewById again.
     */
    private static class ViewHolder {
        TextView tw_tv_no;
        TextView tw_tv_customer_no;
        TextView tv_tw_trade_deal_buy_date;
        TextView tv_tw_trade_deal_buy_time;
        TextView tv_tw_trade_deal_buy_ware_id;
        TextView tv_tw_trade_deal_buy_price;
        TextView tv_tw_trade_deal_buy_number;
        TextView tv_tw_trade_deal_buy_type;
        TextView tv_tw_trade_deal_buy_deal_no;
        TextView tv_tw_trade_deal_buy_order_no;
    }

}
