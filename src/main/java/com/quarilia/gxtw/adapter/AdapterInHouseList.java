/*
 * Binds inbound-storage summary records, maps of string fields, to list rows with a details
 * button. Each row shows bill id, date, depot, brands, quantity and a combined per-unit price
 * difference. getView inflates a row once per position, caches it in mMap, then fills the
 * ViewHolder's views from the row's map. The per-unit difference divides AREAMONEY, GRADEDIFFMONEY
 * and QUALITYDIFFMONEY by NUM and sums the results. Tapping the button opens TWAtyInHouseDetails
 * with the row's trimmed KEYID under the extra "keyId".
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
import com.quarilia.commons.util.number.UtilArith;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyInHouseDetails;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 仓库服务 - 入库统计 - 入库统计查询
 */
public class AdapterInHouseList<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = Log.makeTag(AdapterInHouseList.class, true);

    /**
     * Converts the data's yyyyMMdd dates into yyyy-MM-dd text for display.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Two fixed decimals with thousands grouping, so 1234.5 becomes 1,234.50.
     */
    DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

    /**
     * Rows keyed by position. Nothing in this class removes entries, so each position reuses its
     * first inflated row and the convertView argument is not used.
     */
    private SparseArray<View> mMap = new SparseArray<View>();

    public AdapterInHouseList(Context context, ArrayList<T> alResultlist) {
        super(context, alResultlist);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (mMap.get(position) == null) {
            viewHolder = new ViewHolder();
            // Requires mContext to be an Activity for the inflater cast.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_in_house_list_item, null);
            viewHolder.tw_tv_bill_id_in = (TextView) convertView
                    .findViewById(R.id.tw_tv_bill_id_in);
            viewHolder.tw_tv_bill_date = (TextView) convertView
                    .findViewById(R.id.tw_tv_bill_date);
            viewHolder.tw_tv_depot_name = (TextView) convertView
                    .findViewById(R.id.tw_tv_depot_name);
            viewHolder.tw_tv_brand_names = (TextView) convertView
                    .findViewById(R.id.tw_tv_brand_names);
            viewHolder.tw_tv_num = (TextView) convertView
                    .findViewById(R.id.tw_tv_num);

            viewHolder.tw_tv_area_diff = (TextView) convertView
                    .findViewById(R.id.tw_tv_area_diff);

            viewHolder.tw_btn_details = (Button) convertView
                    .findViewById(R.id.tw_btn_details);

            convertView.setTag(viewHolder);
            mMap.put(position, convertView);
        } else {
            convertView = mMap.get(position);
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener below can capture it. Values are cast straight to String, so
        // present keys must hold text.
        final Map mapItem = (Map) getItem(position);

        if (mapItem != null) {
            // A per-unit amount defaults to 0 when its key is missing; for example, AREAMONEY 300
            // over NUM 10 gives 30.
            double areaMoneyUnit = 0;
            if (UtilMap.mapContainName(mapItem, "AREAMONEY")) {
                areaMoneyUnit = UtilArith.div(UtilNumber.str2Double((String) mapItem.get("AREAMONEY")), UtilNumber.str2Double((String) mapItem.get("NUM")));
            }
            double gradeMoneyUnit = 0;
            if (UtilMap.mapContainName(mapItem, "GRADEDIFFMONEY")) {
                gradeMoneyUnit = UtilArith.div(UtilNumber.str2Double((String) mapItem.get("GRADEDIFFMONEY")), UtilNumber.str2Double((String) mapItem.get("NUM")));
            }
            double qualityMoneyUnit = 0;
            if (UtilMap.mapContainName(mapItem, "QUALITYDIFFMONEY")) {
                qualityMoneyUnit = UtilArith.div(UtilNumber.str2Double((String) mapItem.get("QUALITYDIFFMONEY")), UtilNumber.str2Double((String) mapItem.get("NUM")));
            }
            // Each view is only written when its key exists, otherwise the cached row keeps its
            // earlier text. A date that fails to parse prints a stack trace and is skipped.
            if (UtilMap.mapContainName(mapItem, "BILLDATE")) {
                try {
                    viewHolder.tw_tv_bill_date.setText(df1.format(df
                            .parse((String) mapItem.get("BILLDATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (UtilMap.mapContainName(mapItem, "BILLIDIN")) {
                viewHolder.tw_tv_bill_id_in.setText((CharSequence) mapItem
                        .get("BILLIDIN"));
            }
            if (UtilMap.mapContainName(mapItem, "DEPOTNAME")) {
                viewHolder.tw_tv_depot_name.setText((CharSequence) mapItem
                        .get("DEPOTNAME"));
            }
            if (UtilMap.mapContainName(mapItem, "BRANDNAMES")) {
                viewHolder.tw_tv_brand_names.setText((CharSequence) mapItem
                        .get("BRANDNAMES"));
            }
            if (UtilMap.mapContainName(mapItem, "NUM")) {
                viewHolder.tw_tv_num.setText((CharSequence) mapItem.get("NUM"));
            }
            // Shown only when AREAMONEY exists, yet the value is the sum of all three per-unit
            // amounts; for example, 30 + 5 + 2.5 renders as 37.50.
            if (UtilMap.mapContainName(mapItem, "AREAMONEY")) {
                viewHolder.tw_tv_area_diff.setText(dfPrice.format(UtilArith.add(areaMoneyUnit, UtilArith.add(gradeMoneyUnit, qualityMoneyUnit))));
            }

            // 详情按钮
            viewHolder.tw_btn_details.setOnClickListener(new View.OnClickListener() {

                // Re-registered on every getView call, so the listener always uses the map bound
                // in the most recent call for this row.
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Expects KEYID to be present as a String; surrounding whitespace is trimmed
                    // before it is handed to the details activity.
                    bundle.putString("keyId",
                            ((String) mapItem.get("KEYID")).trim());

                    Intent intent = new Intent();
                    intent.setClass(mContext, TWAtyInHouseDetails.class);

                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

        }

        return convertView;
    }

    /**
     * Caches the row's child views on the row's tag so findViewById runs only when the row is
     * first inflated.
     */
    private static class ViewHolder {

        /**
         * 入库编号
         */
        TextView tw_tv_bill_id_in;
        /**
         * 入库日期
         */
        TextView tw_tv_bill_date;
        /**
         * 仓库名称
         */
        TextView tw_tv_depot_name;
        /**
         * 品牌名称
         */
        TextView tw_tv_brand_names;
        /**
         * 数量
         */
        TextView tw_tv_num;
        /**
         * 地域差
         */
        TextView tw_tv_area_diff;

        Button tw_btn_details;

    }
}
