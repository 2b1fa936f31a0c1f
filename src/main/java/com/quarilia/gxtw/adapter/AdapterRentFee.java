/*
 * Binds rent-fee row maps to list items. Each inflated row is cached in mMap by position and
 * returned on later calls rather than recycling convertView. Each row fills the ware id and name,
 * amount, date, optional type and memo, writing a field only when UtilMap reports its key. HDATE
 * is reformatted from yyyyMMdd to yyyy-MM-dd. The sub-type container is the only part whose
 * visibility changes per row.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * 租赁费列表适配器
 */
public class AdapterRentFee<T> extends BaseArrayListAdapter<T> {

    /**
     * Holds every row ever inflated, one per position, for the adapter's lifetime; nothing here
     * removes entries.
     */
    private SparseArray<View> mMap = new SparseArray<View>();
    /**
     * df reads HDATE in its compact eight-digit form and df1 writes it with hyphens. Both
     * instances are reused across calls.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public AdapterRentFee(Context context, ArrayList<T> list) {
        super(context, list);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Inflation passes no parent. The holder built here lives in the view's tag and is reused
        // on every later call for this position.
        if (mMap.get(position) == null) {
            holder = new ViewHolder();
            view = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_adapter_rent_fee_list_item, null);

            holder.tw_tv_ware_id = (TextView) view.findViewById(R.id.tw_tv_ware_id);
            holder.tw_tv_ware_name = (TextView) view.findViewById(R.id.tw_tv_ware_name);
            holder.tw_tv_in_out_money = (TextView) view.findViewById(R.id.tw_tv_in_out_money);
            holder.tw_tv_h_date = (TextView) view.findViewById(R.id.tw_tv_h_date);
            holder.layout_sub_type = (LinearLayout) view.findViewById(R.id.layout_sub_type);
            holder.tw_tv_type_name = (TextView) view.findViewById(R.id.tw_tv_type_name);
            holder.tw_tv_memo = (TextView) view.findViewById(R.id.tw_tv_memo);
            //绑定Tag
            view.setTag(holder);
            mMap.put(position, view);
        } else {
            view = mMap.get(position);
            holder = (ViewHolder) view.getTag();
        }

        // getItem must return a Map, because any other type fails this cast with
        // ClassCastException.
        Map<String, Object> result = (Map<String, Object>) getItem(position);
        if (null != result) {

            // An absent key does not clear its field, so the row keeps whatever it last displayed
            // there.
            if (UtilMap.mapContainName(result, "WAREID")) {
                holder.tw_tv_ware_id.setText((CharSequence) result.get("WAREID"));
            }
            if (UtilMap.mapContainName(result, "WARENAME")) {
                holder.tw_tv_ware_name.setText((CharSequence) result.get("WARENAME"));
            }
            if (UtilMap.mapContainName(result, "INOUTMONEY")) {
                holder.tw_tv_in_out_money.setText((CharSequence) result.get("INOUTMONEY"));
            }
            if (UtilMap.mapContainName(result, "HDATE")) {
                try {
                    holder.tw_tv_h_date.setText(df1.format(df.parse((String) result.get("HDATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (UtilMap.mapContainName(result, "TYPENAME")) {
                // The sub-type row is made visible only when TYPENAME is present, and hidden
                // again otherwise.
                holder.layout_sub_type.setVisibility(View.VISIBLE);
                holder.tw_tv_type_name.setText((CharSequence) result.get("TYPENAME"));
            } else {
                // This is the only field with an else branch, so the sub-type container is the
                // only part reset when its key is missing.
                holder.layout_sub_type.setVisibility(View.GONE);
            }
            if (UtilMap.mapContainName(result, "MEMO")) {
                // MEMO follows the same rule as the other text fields: it is written only when
                // present and never cleared.
                holder.tw_tv_memo.setText((CharSequence) result.get("MEMO"));
            }
        }
        // 返回对应position的view对象供调用显示
        return view;
    }

    private static class ViewHolder {
        TextView tw_tv_ware_id, tw_tv_ware_name, tw_tv_in_out_money, tw_tv_h_date,
                tw_tv_type_name, tw_tv_memo;
        LinearLayout layout_sub_type;
    }
}
