/*
 * Binds a list of row maps to the points-exchange list layout, one inflated row per list position.
 * getView stores each row it inflates in mMap, keyed by position, and returns that same view on
 * later calls for the position, never using convertView. The ViewHolder built at inflation travels
 * in the view's tag. Each row fills the date, score and gift text only for keys UtilMap reports
 * present, and HDATE is reparsed from yyyyMMdd into yyyy-MM-dd through df and df1.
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
 * 积分兑换
 */
public class AdapterPointChange<T> extends BaseArrayListAdapter<T> {

    /**
     * df parses the stored HDATE form, eight digits with no separators, and df1 prints the same
     * date with hyphens. Both are instance fields shared by every getView call on this adapter.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Position-to-row cache. Nothing in this class removes entries, so it holds one view for every
     * position ever requested.
     */
    private SparseArray<View> mMap = new SparseArray<View>();
    private String mStrBuyOrSal;

    public String getmStrBuyOrSal() {
        return mStrBuyOrSal;
    }

    public void setmStrBuyOrSal(String mStrBuyOrSal) {
        this.mStrBuyOrSal = mStrBuyOrSal;
    }

    public AdapterPointChange(Context context, ArrayList<T> list) {
        super(context, list);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (mMap.get(position) == null) {
            holder = new ViewHolder();
            view = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_point_change_list_item, null);
            holder.tw_tv_h_date = (TextView) view.findViewById(R.id.tw_tv_h_date);
            holder.tw_tv_score_num = (TextView) view.findViewById(R.id.tw_tv_score_num);
            holder.tw_tv_gift_content = (TextView) view.findViewById(R.id.tw_tv_gift_content);
            view.setTag(holder);
            mMap.put(position, view);
        } else {
            view = mMap.get(position);
            holder = (ViewHolder) view.getTag();
        }

        // A field whose key is absent is left untouched, so a cached row keeps whatever text it
        // showed before.
        Map<String, Object> result = (Map<String, Object>) getItem(position);
        if (result != null) {
            if (UtilMap.mapContainName(result, "HDATE")) {
                try {
                    holder.tw_tv_h_date.setText(df1.format(df.parse((String) result.get("HDATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (UtilMap.mapContainName(result, "SCORE_NUM")) {
                // The value must be a String for this cast, and trim drops surrounding whitespace,
                // so " 150 " is shown as "150".
                holder.tw_tv_score_num.setText(((String) result.get("SCORE_NUM")).trim());
            }
            if (UtilMap.mapContainName(result, "GIFT_CONTENT")) {
                holder.tw_tv_gift_content.setText((CharSequence) result.get("GIFT_CONTENT"));
            }
        }
        // 返回对应position的view对象供调用显示
        return view;
    }

    private static class ViewHolder {
        TextView tw_tv_h_date, tw_tv_score_num, tw_tv_gift_content;
    }
}
