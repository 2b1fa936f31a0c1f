/*
 * Binds each inbound-storage record, a map of string fields, to a detailed row showing bill data,
 * variety, ware id, brands, quantity, two price-difference figures, fee start date, staff,
 * transfer unit and state. getView inflates one row per position, caches it in mMap with a
 * ViewHolder tag, and then fills the views from the row's map. Before any view is filled, it
 * derives per-unit amounts by dividing AREAMONEY, GRADEDIFFMONEY and QUALITYDIFFMONEY by NUM.
 * Those amounts feed the deport difference, while the area difference shows the undivided total.
 * notifyDataSetChanged empties the cache so rows are rebuilt from new data.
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
import com.quarilia.commons.util.number.UtilArith;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 仓库服务 - 入库统计 - 入库统计查询
 */
public class AdapterInHouseInfo<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = Log.makeTag(AdapterInHouseList.class, true);

    /**
     * df reads the compact yyyyMMdd dates in the data and df1 writes them as yyyy-MM-dd; both the
     * bill date and the fee start date go through this pair.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Groups thousands and always shows two decimals, so 1234.5 renders as 1,234.50; DecimalFormat
     * rounds half-even by default.
     */
    DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

    /**
     * Row views are cached by position and kept until the data set changes, so the recycled
     * convertView passed in is never used.
     */
    private SparseArray<View> mMap = new SparseArray<View>();

    /**
     * Clears the position cache first so the next getView calls inflate fresh rows. Without this,
     * a position would keep showing fields from the old data set wherever a key is now absent.
     */
    @Override
    public void notifyDataSetChanged() {
        mMap.clear();
        super.notifyDataSetChanged();
    }

    public AdapterInHouseInfo(Context context,
                              ArrayList<T> alResultlist) {
        super(context, alResultlist);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (mMap.get(position) == null) {
            viewHolder = new ViewHolder();
            // mContext must be an Activity, or this cast fails.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_in_house_info_list_item, null);
            viewHolder.tw_tv_bill_id_in = (TextView) convertView
                    .findViewById(R.id.tw_tv_bill_id_in);
            viewHolder.tw_tv_bill_date = (TextView) convertView
                    .findViewById(R.id.tw_tv_bill_date);
            viewHolder.tw_tv_depot_name = (TextView) convertView
                    .findViewById(R.id.tw_tv_depot_name);
            viewHolder.tw_tv_type_name = (TextView) convertView
                    .findViewById(R.id.tw_tv_type_name);
            viewHolder.tw_tv_ware_id = (TextView) convertView
                    .findViewById(R.id.tw_tv_ware_id);
            viewHolder.tw_tv_brand_names = (TextView) convertView
                    .findViewById(R.id.tw_tv_brand_names);
            viewHolder.tw_tv_num = (TextView) convertView
                    .findViewById(R.id.tw_tv_num);
            viewHolder.tw_tv_deport_diff = (TextView) convertView
                    .findViewById(R.id.tw_tv_deport_diff);
            viewHolder.tw_tv_area_diff = (TextView) convertView
                    .findViewById(R.id.tw_tv_area_diff);
            viewHolder.tw_tv_fee_start_date = (TextView) convertView
                    .findViewById(R.id.tw_tv_fee_start_date);
            viewHolder.tw_tv_depot_person = (TextView) convertView
                    .findViewById(R.id.tw_tv_depot_person);
            viewHolder.tw_tv_transfer_unit = (TextView) convertView
                    .findViewById(R.id.tw_tv_transfer_unit);
            viewHolder.tw_tv_state = (TextView) convertView
                    .findViewById(R.id.tw_tv_state);

            convertView.setTag(viewHolder);
            // Stored only after the tag is set, so any cached row can be read back together with
            // its ViewHolder.
            mMap.put(position, convertView);
        } else {
            convertView = mMap.get(position);
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Values are cast directly to String or CharSequence below, so every present key must hold
        // text.
        Map map = (Map) getItem(position);

        if (map != null) {
            // Each per-unit amount stays 0 when its money key is absent, so the deport-difference
            // sum simply leaves it out. For example, AREAMONEY 300 and NUM 10 give 30 per unit.
            double areaMoneyUnit = 0;
            if (UtilMap.mapContainName(map, "AREAMONEY")) {
                areaMoneyUnit = UtilArith.div(UtilNumber.str2Double((String) map.get("AREAMONEY")), UtilNumber.str2Double((String) map.get("NUM")));
            }
            double gradeMoneyUnit = 0;
            if (UtilMap.mapContainName(map, "GRADEDIFFMONEY")) {
                gradeMoneyUnit = UtilArith.div(UtilNumber.str2Double((String) map.get("GRADEDIFFMONEY")), UtilNumber.str2Double((String) map.get("NUM")));
            }
            double qualityMoneyUnit = 0;
            if (UtilMap.mapContainName(map, "QUALITYDIFFMONEY")) {
                qualityMoneyUnit = UtilArith.div(UtilNumber.str2Double((String) map.get("QUALITYDIFFMONEY")), UtilNumber.str2Double((String) map.get("NUM")));
            }

            // Fields are only set when their key exists, and a missing key leaves the cached row's
            // old text in place.
            if (UtilMap.mapContainName(map, "BILLDATE")) {
                try {
                    viewHolder.tw_tv_bill_date.setText(df1.format(df
                            .parse((String) map.get("BILLDATE"))));
                } catch (ParseException e) {
                    // An unparsable date prints a stack trace and leaves the view unchanged.
                    e.printStackTrace();
                }
            }
            if (UtilMap.mapContainName(map, "BILLIDIN")) {
                viewHolder.tw_tv_bill_id_in.setText((CharSequence) map
                        .get("BILLIDIN"));
            }
            if (UtilMap.mapContainName(map, "DEPOTNAME")) {
                viewHolder.tw_tv_depot_name.setText((CharSequence) map
                        .get("DEPOTNAME"));
            }
            if (UtilMap.mapContainName(map, "TYPENAME")) {
                viewHolder.tw_tv_type_name.setText((CharSequence) map
                        .get("TYPENAME"));
            }
            if (UtilMap.mapContainName(map, "WAREID")) {
                // The literal 99999 is shown as the fixed text 待定 instead of the raw id. The
                // comparison is exact on the stored object, so a padded string or a non-String
                // value does not match.
                if ("99999".equals(map.get("WAREID"))) {
                    viewHolder.tw_tv_ware_id.setText("待定");
                } else {
                    viewHolder.tw_tv_ware_id.setText((CharSequence) map
                            .get("WAREID"));
                }
            }
            if (UtilMap.mapContainName(map, "BRANDNAMES")) {
                viewHolder.tw_tv_brand_names.setText((CharSequence) map
                        .get("BRANDNAMES"));
            }
            if (UtilMap.mapContainName(map, "NUM")) {
                viewHolder.tw_tv_num
                        .setText((CharSequence) map.get("NUM"));
            }
            // DEPORTDIFF only decides whether the view is filled. The value shown is the sum of
            // the three per-unit amounts, formatted with dfPrice; for example, 30 + 5 + 2.5 per
            // unit renders as 37.50.
            if (UtilMap.mapContainName(map, "DEPORTDIFF")) {
                viewHolder.tw_tv_deport_diff.setText(""
                        + dfPrice.format(UtilArith.add(areaMoneyUnit, UtilArith.add(gradeMoneyUnit, qualityMoneyUnit))));
            }
            // Gated on AREAMONEY, but it shows the undivided total of all three money fields. That
            // total becomes text through string concatenation rather than dfPrice; for example,
            // 300, 50 and 25 sum to 375.
            if (UtilMap.mapContainName(map, "AREAMONEY")) {
                viewHolder.tw_tv_area_diff.setText(""
                        + UtilArith.add(UtilNumber.str2Double((String) map.get("AREAMONEY")),
                        UtilArith.add(UtilNumber.str2Double((String) map.get("GRADEDIFFMONEY")), UtilNumber.str2Double((String) map.get("QUALITYDIFFMONEY")))));
            }
            // Parsed and reformatted the same way as the bill date, with the same stack-trace-only
            // handling of bad input.
            if (UtilMap.mapContainName(map, "FEESTARTDATE")) {
                try {
                    viewHolder.tw_tv_fee_start_date.setText(df1.format(df
                            .parse((String) map.get("FEESTARTDATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (UtilMap.mapContainName(map, "DEPOTPERSON")) {
                viewHolder.tw_tv_depot_person.setText((CharSequence) map
                        .get("DEPOTPERSON"));
            }
            if (UtilMap.mapContainName(map, "TRANSFERUNIT")) {
                viewHolder.tw_tv_transfer_unit.setText((CharSequence) map
                        .get("TRANSFERUNIT"));
            }
            if (UtilMap.mapContainName(map, "STATE")) {
                viewHolder.tw_tv_state.setText((CharSequence) map
                        .get("STATE"));
            }
        }
        return convertView;
    }

    /**
     * Holds the row's views so each id lookup happens once per inflated row; each field is filled
     * only from its matching map key.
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
         * 品种名称
         */
        TextView tw_tv_type_name;
        /**
         * 型号编号
         */
        TextView tw_tv_ware_id;
        /**
         * 品牌名称
         */
        TextView tw_tv_brand_names;
        /**
         * 数量
         */
        TextView tw_tv_num;
        /**
         * 仓库价差
         */
        TextView tw_tv_deport_diff;
        /**
         * 地域价差
         */
        TextView tw_tv_area_diff;
        /**
         * 费用起算日期
         */
        TextView tw_tv_fee_start_date;
        /**
         * 仓管人员
         */
        TextView tw_tv_depot_person;
        /**
         * 转运单位
         */
        TextView tw_tv_transfer_unit;
        /**
         * 入库状态
         */
        TextView tw_tv_state;
    }
}
