/*
 * Binds point-detail row maps to list items, caching one inflated view per position in mMap and
 * returning it instead of using convertView. For each row it shows NUM as given and turns the
 * FTYPE and KIND codes into fixed labels. VALID_DATE is reformatted from yyyyMMdd to yyyy-MM-dd
 * with df and df1. Each field is written only when UtilMap reports its key present, so absent keys
 * leave earlier text in place.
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
import com.quarilia.gxtw.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 积分明细
 */
public class AdapterPointDetails<T> extends BaseArrayListAdapter<T> {

    /**
     * df reads the compact eight-digit VALID_DATE string, and df1 writes the parsed date back with
     * dashes between year, month and day. Both are shared across getView calls.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final String TAG = Log.makeTag(AdapterPointDetails.class, true);
    /**
     * Keyed by list position. A view stays cached for the adapter's lifetime and is handed back on
     * every later call for that position.
     */
    private SparseArray<View> mMap = new SparseArray<View>();
    private String mStrBuyOrSal;

    public String getmStrBuyOrSal() {
        return mStrBuyOrSal;
    }

    public void setmStrBuyOrSal(String mStrBuyOrSal) {
        this.mStrBuyOrSal = mStrBuyOrSal;
    }

    public AdapterPointDetails(Context context, ArrayList<T> list) {
        super(context, list);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // On the first request for this position, the layout is inflated with no parent and the
        // four text views are looked up once, then stored in the tag.
        if (mMap.get(position) == null) {
            holder = new ViewHolder();
            view = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_point_details_list_item, null);
            holder.tw_tv_num = (TextView) view.findViewById(R.id.tw_tv_num);
            holder.tw_tv_f_type = (TextView) view.findViewById(R.id.tw_tv_f_type);
            holder.tw_tv_kind = (TextView) view.findViewById(R.id.tw_tv_kind);
            holder.tw_tv_valid_date = (TextView) view.findViewById(R.id.tw_tv_valid_date);
            view.setTag(holder);
            mMap.put(position, view);
        } else {
            view = mMap.get(position);
            // On later requests the cached view and its tagged holder are reused, so no lookups
            // repeat.
            holder = (ViewHolder) view.getTag();
        }

        Map<String, Object> result = (Map<String, Object>) getItem(position);
        if (result != null) {
            if (UtilMap.mapContainName(result, "NUM")) {
                holder.tw_tv_num.setText((CharSequence) result.get("NUM"));
            }
            if (UtilMap.mapContainName(result, "FTYPE")) {
                // Only the exact string "0" selects the first label. Any other value, including
                // "1", a non-String or null, gets the second label.
                if ("0".equals(result.get("FTYPE"))) {
                    holder.tw_tv_f_type.setText("增加");
                } else {
                    holder.tw_tv_f_type.setText("减少");
                }
            }
            if (UtilMap.mapContainName(result, "KIND")) {
                // KIND codes 1 to 5 and 9 each map to one label. Any other code, such as "6", sets
                // nothing, so the field keeps its existing text.
                if ("1".equals(result.get("KIND"))) {
                    holder.tw_tv_kind.setText("购销");
                } else if ("2".equals(result.get("KIND"))) {
                    holder.tw_tv_kind.setText("交收");
                } else if ("3".equals(result.get("KIND"))) {
                    holder.tw_tv_kind.setText("质押");
                } else if ("4".equals(result.get("KIND"))) {
                    holder.tw_tv_kind.setText("赎回");
                } else if ("5".equals(result.get("KIND"))) {
                    holder.tw_tv_kind.setText("资金");
                } else if ("9".equals(result.get("KIND"))) {
                    holder.tw_tv_kind.setText("其他");
                }
            }
            if (UtilMap.mapContainName(result, "VALID_DATE")) {
                try {
                    holder.tw_tv_valid_date.setText(df1.format(df.parse((String) result.get("VALID_DATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // 返回对应position的view对象供调用显示
        return view;
    }

    private static class ViewHolder {
        TextView tw_tv_num, tw_tv_f_type, tw_tv_kind, tw_tv_valid_date;
    }
}
