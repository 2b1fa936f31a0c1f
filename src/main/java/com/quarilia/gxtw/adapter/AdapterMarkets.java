/*
 * Builds market quote rows of code, price and change from string maps. A map holding a TYPE key is
 * a section header, drawn taller on the page background; every other map is a quote row. Views are
 * cached per position instead of using convertView. Because a cached view may have shown other
 * data before, getView resets its height, background and change colour on every call. Change
 * values are red for rises, green for falls and neutral for zero or a placeholder.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterMarkets<T> extends BaseArrayListAdapter<T> {

    /**
     * Position-to-view cache. Entries are added on first display and never removed here.
     */
    private SparseArray<View> mMap = new SparseArray<View>();

    public AdapterMarkets(Context context, ArrayList<T> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView from the list is ignored; only the view cached for this position
        // is reused.
        if (mMap.get(position) == null) {
            holder = new ViewHolder();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_markets_list_item, null);

            holder.container = (LinearLayout) convertView.findViewById(R.id.layout_market_list_container);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_tw_price);
            holder.tvZd = (TextView) convertView.findViewById(R.id.tv_tw_zd);
            holder.tvCode = (TextView) convertView.findViewById(R.id.tv_tw_code);

            convertView.setTag(holder);
            mMap.put(position, convertView);
        }else {
            convertView = mMap.get(position);
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, String> mapItem = (Map<String, String>) getItem(position);
        if (null != mapItem) {

            // Headers and quote rows use different height dimensions, so both branches set every
            // height. Without this, a reused view could keep the other kind's height.
            if (mapItem.containsKey("TYPE")) {
                holder.container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.tw_market_list_header_height)));
                holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.tw_bg_page));
                holder.tvCode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.tw_market_list_header_height), 1));
                holder.tvPrice.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.tw_market_list_header_height), 1));
                holder.tvZd.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.tw_market_list_header_height), 1));
            } else {
                holder.container.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.tw_market_list_height)));
                holder.tvCode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.tw_market_list_height), 1));
                holder.tvPrice.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.tw_market_list_height), 1));
                holder.tvZd.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.tw_market_list_height), 1));
            }

            // Only the exact string "true" highlights the row. Anything else, including a missing
            // key, gives a white background.
            if (mapItem.containsKey("IS_HIGH_LIGHT") && "true".equals(mapItem.get("IS_HIGH_LIGHT"))) {
                holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.tw_market_highlight));
            } else {
                holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

            // Re-applied because the highlight step above overwrote the header background with
            // white or the highlight colour.
            if (mapItem.containsKey("TYPE")) {
                holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.tw_bg_page));
            }

            if (UtilMap.mapContainName(mapItem, "CODE")) {
                // A code ending in |0 loses its last two characters, so "ABC|0" displays as "ABC".
                // The suffix test uses the raw value, so "ABC|0 " with a trailing space fails it
                // and is shown trimmed with the suffix kept.
                if (mapItem.get("CODE").endsWith("|0")) {
                    holder.tvCode.setText(mapItem.get("CODE").trim().substring(0, mapItem.get("CODE").trim().length() - 2));
                }else {
                    holder.tvCode.setText(mapItem.get("CODE").trim());
                }
            }

            if (UtilMap.mapContainName(mapItem, "PRICE")) {
                holder.tvPrice.setText(mapItem.get("PRICE"));
            }
            if (UtilMap.mapContainName(mapItem, "ZD")) {
                // Header rows show the ZD text without changing its colour.
                if (!mapItem.containsKey("TYPE")) {
                    if (mapItem.get("ZD").startsWith("+")) {
                        holder.tvZd.setTextColor(mContext.getResources().getColor(R.color.tw_red));
                        holder.tvZd.setText(mapItem.get("ZD"));
                    } else if (mapItem.get("ZD").startsWith("--")) {
                        holder.tvZd.setTextColor(mContext.getResources().getColor(R.color.tw_content));
                        holder.tvZd.setText("--");
                    } else if (mapItem.get("ZD").startsWith("-")) {
                        holder.tvZd.setTextColor(mContext.getResources().getColor(R.color.tw_green));
                        holder.tvZd.setText(mapItem.get("ZD"));
                    } else if (parseZd(mapItem.get("ZD")) > 0) {
                        holder.tvZd.setTextColor(mContext.getResources().getColor(R.color.tw_red));
                        holder.tvZd.setText(mapItem.get("ZD"));
                    } else if (parseZd(mapItem.get("ZD")) == 0) {
                        holder.tvZd.setTextColor(mContext.getResources().getColor(R.color.tw_content));
                        holder.tvZd.setText("--");
                    } else if (parseZd(mapItem.get("ZD")) < 0) {
                        holder.tvZd.setTextColor(mContext.getResources().getColor(R.color.tw_green));
                        holder.tvZd.setText(mapItem.get("ZD"));
                    } else {
                        holder.tvZd.setTextColor(mContext.getResources().getColor(R.color.tw_sub_title));
                        holder.tvZd.setText(mapItem.get("ZD"));
                    }
                } else {
                    holder.tvZd.setText(mapItem.get("ZD"));
                }
            }
        }
        return convertView;
    }

    /**
     * Returns NaN instead of throwing, so callers can test a non-numeric change value with plain
     * comparisons, all of which are false for NaN.
     */
    private static double parseZd(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static class ViewHolder {
        LinearLayout container;
        TextView tvPrice;
        TextView tvZd;
        TextView tvCode;
    }
}
