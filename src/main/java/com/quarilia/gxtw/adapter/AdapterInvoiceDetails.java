/*
 * Binds invoice records, maps of string fields, to list rows showing invoiced amount, invoice date
 * and number, stocked and invoiced piece counts, invoice type, invoicing unit and ware id. getView
 * inflates a row once per position and keeps it in mMap with a ViewHolder tag. It fills views only
 * for keys the map contains. Amounts are formatted to two decimals with grouping, dates go from
 * yyyyMMdd to yyyy-MM-dd, and the numeric invoice type code maps to a fixed label.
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 发票管理
 */
public class AdapterInvoiceDetails<T> extends BaseArrayListAdapter<T> {

    /**
     * Rows keyed by list position. Entries are only added, so a position keeps its first inflated
     * row and the supplied convertView is ignored.
     */
    private SparseArray<View> mMap = new SparseArray<View>();
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Used for KPMONEY, so 12345.6 renders as 12,345.60, with half-even rounding by default.
     */
    DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

    public AdapterInvoiceDetails(Context context, ArrayList<T> alResultlist) {
        super(context, alResultlist);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (mMap.get(position) == null) {
            viewHolder = new ViewHolder();
            // mContext must be an Activity, since inflation uses its layout inflater.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.tw_invoice_details_list_item, null);
            viewHolder.tw_tv_kp_money = (TextView) convertView
                    .findViewById(R.id.tw_tv_kp_money);
            viewHolder.tw_tv_iv_date = (TextView) convertView
                    .findViewById(R.id.tw_tv_iv_date);
            viewHolder.tw_tv_iv_no = (TextView) convertView
                    .findViewById(R.id.tw_tv_iv_no);
            viewHolder.tw_tv_num = (TextView) convertView
                    .findViewById(R.id.tw_tv_num);
            viewHolder.tw_tv_f_p_num = (TextView) convertView
                    .findViewById(R.id.tw_tv_f_p_num);
            viewHolder.tw_tv_invoice_type = (TextView) convertView
                    .findViewById(R.id.tw_tv_invoice_type);
            viewHolder.tw_tv_unit_name = (TextView) convertView
                    .findViewById(R.id.tw_tv_unit_name);
            viewHolder.tw_tv_ware_id = (TextView) convertView
                    .findViewById(R.id.tw_tv_ware_id);

            // The holder is attached before caching so the else branch can recover it with getTag.
            convertView.setTag(viewHolder);
            mMap.put(position, convertView);
        } else {
            convertView = mMap.get(position);
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Values are cast straight to String or CharSequence, so every present key must carry
        // text, and absent keys leave the cached row's earlier text.
        Map map = (Map) getItem(position);

        if (map != null) {
            if (UtilMap.mapContainName(map, "IVDATE")) {
                try {
                    viewHolder.tw_tv_iv_date.setText(df1.format(df
                            .parse((String) map.get("IVDATE"))));
                } catch (ParseException e) {
                    // A date that fails to parse prints a stack trace, and the date view keeps its
                    // previous text.
                    e.printStackTrace();
                }
            }
            if (UtilMap.mapContainName(map, "KPMONEY")) {
                // KPMONEY must be numeric text; Double.valueOf throws NumberFormatException on
                // anything else, and nothing here catches it.
                viewHolder.tw_tv_kp_money.setText(dfPrice.format(Double.valueOf(((String) map
                        .get("KPMONEY")))));
            }
            if (UtilMap.mapContainName(map, "IVNO")) {
                viewHolder.tw_tv_iv_no.setText((CharSequence) map.get("IVNO"));
            }
            if (UtilMap.mapContainName(map, "NUM")) {
                viewHolder.tw_tv_num.setText((CharSequence) map.get("NUM"));
            }
            if (UtilMap.mapContainName(map, "FPNUM")) {
                viewHolder.tw_tv_f_p_num.setText((CharSequence) map.get("FPNUM"));
            }
            if (UtilMap.mapContainName(map, "INVOICETYPE")) {
                // The code is trimmed before comparing, so a padded "2" still matches. Codes 1 to
                // 6 map to fixed labels, and any other value leaves the view's text as it was.
                if ("1".equals((((String) map.get("INVOICETYPE")).toString().trim()))) {
                    viewHolder.tw_tv_invoice_type.setText("采购交收发票");
                } else if ("2".equals((((String) map.get("INVOICETYPE")).toString().trim()))) {
                    viewHolder.tw_tv_invoice_type.setText("仓租费发票");
                } else if ("3".equals((((String) map.get("INVOICETYPE")).toString().trim()))) {
                    viewHolder.tw_tv_invoice_type.setText("地差发票");
                } else if ("4".equals((((String) map.get("INVOICETYPE")).toString().trim()))) {
                    viewHolder.tw_tv_invoice_type.setText("交易交收服务费发票");
                } else if ("5".equals((((String) map.get("INVOICETYPE")).toString().trim()))) {
                    viewHolder.tw_tv_invoice_type.setText("质押发票");
                } else if ("6".equals((((String) map.get("INVOICETYPE")).toString().trim()))) {
                    viewHolder.tw_tv_invoice_type.setText("其他发票");
                }
            }
            if (UtilMap.mapContainName(map, "UNITNAME")) {
                viewHolder.tw_tv_unit_name.setText((CharSequence) map.get("UNITNAME"));
            }
            if (UtilMap.mapContainName(map, "WAREID")) {
                viewHolder.tw_tv_ware_id.setText((CharSequence) map.get("WAREID"));
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views so each id is looked up once, when the row is inflated.
     */
    private static class ViewHolder {
        /**
         * 开票金额
         */
        TextView tw_tv_kp_money;
        /**
         * 开票日期
         */
        TextView tw_tv_iv_date;
        /**
         * 开票发票号
         */
        TextView tw_tv_iv_no;
        /**
         * 入库件数
         */
        TextView tw_tv_num;
        /**
         * 实到发票件数
         */
        TextView tw_tv_f_p_num;
        /**
         * 发票类别
         */
        TextView tw_tv_invoice_type;
        /**
         * 开票单位
         */
        TextView tw_tv_unit_name;
        /**
         * 货品编号
         */
        TextView tw_tv_ware_id;
    }
}
