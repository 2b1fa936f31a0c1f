/*
 * Renders railway waybill tracking rows. One inflated row per position is cached in mMap and
 * returned on each later request for that position, instead of recycling convertView. Each row map
 * fills the stations, wagon code, send date, bill id, state, product name, quantity and unit,
 * writing a field only when UtilMap reports its key. SENDDATE is turned from yyyyMMdd into
 * yyyy-MM-dd, and STATE codes 0 to 2 become fixed labels. The details view gets a click listener
 * on every bind of a non-null row.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
 * @description： 铁路运单跟踪
 */
public class AdapterRailwayTrack<T> extends BaseArrayListAdapter<T> {

    /**
     * Shared by all getView calls: df parses the compact SENDDATE and df1 prints it with dashes.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final String TAG = Log.makeTag(AdapterInHouseList.class, true);
    /**
     * Grows by one view per distinct position ever requested, and nothing here clears it. If the
     * list contents change, the old views and holders stay in use for their positions.
     */
    private SparseArray<View> mMap = new SparseArray<View>();

    public AdapterRailwayTrack(Context context, ArrayList<T> list) {
        super(context, list);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // On the first visit to this position, the layout is inflated without a parent and all ten
        // child views are resolved once into the holder.
        if (mMap.get(position) == null) {
            holder = new ViewHolder();
            view = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_railway_track_list_item, null);
            holder.tv_send_stat = (TextView) view.findViewById(R.id.tv_send_stat);
            holder.tv_arrive_stat = (TextView) view.findViewById(R.id.tv_arrive_stat);
            holder.tw_tv_truck_code = (TextView) view.findViewById(R.id.tw_tv_truck_code);
            holder.tw_tv_send_date = (TextView) view.findViewById(R.id.tw_tv_send_date);
            holder.tw_tv_out_bill_id = (TextView) view.findViewById(R.id.tw_tv_out_bill_id);
            holder.tw_tv_state = (TextView) view.findViewById(R.id.tw_tv_state);
            holder.tw_tv_brand_name = (TextView) view.findViewById(R.id.tw_tv_brand_name);
            holder.tw_tv_num = (TextView) view.findViewById(R.id.tw_tv_num);
            holder.tw_tv_accept_unit = (TextView) view.findViewById(R.id.tw_tv_accept_unit);
            holder.tv_details = (TextView) view.findViewById(R.id.tv_details);
            view.setTag(holder);
            mMap.put(position, view);
        } else {
            // Later visits return the cached view, and its tag gives back the same holder.
            view = mMap.get(position);
            holder = (ViewHolder) view.getTag();
        }

        Map<String, Object> result = (Map<String, Object>) getItem(position);
        // A null item leaves the cached row exactly as it was and attaches no listener.
        if (result != null) {
            if (UtilMap.mapContainName(result, "SENDDATE")) {
                try {
                    holder.tw_tv_send_date.setText(df1.format(df.parse((String) result.get("SENDDATE"))));
                } catch (ParseException e) {
                    // A malformed SENDDATE is printed and skipped, so the date field keeps its
                    // previous text.
                    e.printStackTrace();
                }
            }
            if (UtilMap.mapContainName(result, "SENDSTAT")) {
                holder.tv_send_stat.setText((CharSequence) result.get("SENDSTAT"));
            }
            if (UtilMap.mapContainName(result, "ARRIVESTAT")) {
                holder.tv_arrive_stat.setText((CharSequence) result.get("ARRIVESTAT"));
            }
            if (UtilMap.mapContainName(result, "TRUCKCODE")) {
                holder.tw_tv_truck_code.setText((CharSequence) result.get("TRUCKCODE"));
            }
            if (UtilMap.mapContainName(result, "OUTBILLID")) {
                holder.tw_tv_out_bill_id.setText((CharSequence) result.get("OUTBILLID"));
            }
            if (UtilMap.mapContainName(result, "STATE")) {
                // Matching is by exact string. "0", "1" and "2" each pick a label, while any other
                // value, such as "3" or an Integer, sets nothing and leaves the old text.
                if ("0".equals(result.get("STATE"))) {
                    holder.tw_tv_state.setText("未发运");
                } else if ("1".equals(result.get("STATE"))) {
                    holder.tw_tv_state.setText("已发运");
                } else if ("2".equals(result.get("STATE"))) {
                    holder.tw_tv_state.setText("已收铁路票据");
                }
            }
            // As with the other keyed fields, an absent key does not clear the field.
            if (UtilMap.mapContainName(result, "BRANDNAME")) {
                holder.tw_tv_brand_name.setText((CharSequence) result.get("BRANDNAME"));
            }
            if (UtilMap.mapContainName(result, "NUM")) {
                holder.tw_tv_num.setText((CharSequence) result.get("NUM"));
            }
            if (UtilMap.mapContainName(result, "ACCEPTUNIT")) {
                holder.tw_tv_accept_unit.setText((CharSequence) result.get("ACCEPTUNIT"));
            }
            // A new listener object is set on each bind and replaces the one set before.
            holder.tv_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "功能尚未开通", Toast.LENGTH_LONG).show();
                }
            });
        }
        // 返回对应position的view对象供调用显示
        return view;
    }

    private static class ViewHolder {
        TextView tv_send_stat,   // 发货状态
                tv_arrive_stat,   //到货状态
                tw_tv_truck_code,  // 车皮号:
                tw_tv_send_date,   // 发出日期:
                tw_tv_out_bill_id,  // 出库申请单号:
                tw_tv_state,        // 状态:
                tw_tv_brand_name,   // 品名:
                tw_tv_num,   //数量:
                tw_tv_accept_unit, //中转站:
                tv_details;
    }
}
