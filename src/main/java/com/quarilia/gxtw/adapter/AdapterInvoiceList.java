/*
 * Turns each invoice record, a map of string fields, into a row showing mail date, mail code,
 * invoiced amount and invoice number. Each row also gets a details button that opens
 * TWAtyInvoiceDetails with that record's MAILDATE and MAILCODE. Row views are kept in a
 * per-position cache instead of being taken from the recycled convertView. The buy/sell string is
 * only stored and returned; getView never reads it.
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
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.invoice.TWAtyInvoiceDetails;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 发票列表适配器
 *
 */
public class AdapterInvoiceList<T> extends BaseArrayListAdapter<T> {
    private static final String     TAG = Log.makeTag(AdapterInvoiceList.class, true);
    SimpleDateFormat                df  = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat                df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Groups thousands and keeps two decimals, so an amount of 1234.5 shows as 1,234.50 and 0
     * shows as 0.00.
     */
    DecimalFormat                   dfPrice = new DecimalFormat("#,##0.00");    //格式化到小数点后两位

    private String            mStrBuyOrSal;
    /**
     * Maps a list position to the row view built for it. Entries are added on first display and
     * never removed here, so a position gets back its own view each time it is shown.
     */
    private SparseArray<View> mMap    = new SparseArray<View>();

    public String getmStrBuyOrSal() {
        return mStrBuyOrSal;
    }

    public void setmStrBuyOrSal(String mStrBuyOrSal) {
        this.mStrBuyOrSal = mStrBuyOrSal;
    }

    public AdapterInvoiceList(Context context, ArrayList<T> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cache is keyed by position rather than by convertView, so a recycled view passed in
        // by the list is dropped in favour of the one cached for this position.
        if (mMap.get(position) == null) {
            holder = new ViewHolder();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_invoice_list_item, null);

            holder.tw_tv_mail_date = (TextView) convertView.findViewById(R.id.tw_tv_mail_date);
            holder.tw_tv_mail_code = (TextView) convertView.findViewById(R.id.tw_tv_mail_code);
            holder.tw_tv_kp_money = (TextView) convertView.findViewById(R.id.tw_tv_kp_money);
            holder.tw_tv_fp_num = (TextView) convertView.findViewById(R.id.tw_tv_fp_num);
            holder.btnDetails = (Button) convertView.findViewById(R.id.tw_btn_details);

            convertView.setTag(holder);
            mMap.put(position, convertView);
        }else {
            convertView = mMap.get(position);
            holder = (ViewHolder) convertView.getTag();
        }

        final Map<String, String> mapItem = (Map<String, String>) getItem(position);
        if (null != mapItem) {

            if (UtilMap.mapContainName(mapItem, "MAILDATE")) {
                try {
                    // MAILDATE must be in yyyyMMdd form and is rewritten with dashes. On a parse
                    // failure the exception is only printed and the date view keeps its previous
                    // text.
                    holder.tw_tv_mail_date.setText(df1.format(df.parse(mapItem.get("MAILDATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (UtilMap.mapContainName(mapItem, "MAILCODE")) {
                holder.tw_tv_mail_code.setText(mapItem.get("MAILCODE").trim());
            }

            if (UtilMap.mapContainName(mapItem, "KPMONEY") && UtilMap.mapContainName(mapItem, "FPNUM")) {
                // Both the amount and the invoice number are filled only when both keys pass the
                // check. KPMONEY must be a decimal string for Double.valueOf; for example,
                // "1234.5" is shown as 1,234.50.
                holder.tw_tv_kp_money.setText(dfPrice.format(Double.valueOf(mapItem.get("KPMONEY"))));
                holder.tw_tv_fp_num.setText(mapItem.get("FPNUM"));
            }

            // A new listener replaces the old one on every call. It captures this call's mapItem,
            // so the button opens the details for the record now at this position.
            holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mailDate", mapItem.get("MAILDATE"));
                    bundle.putString("mailCode", mapItem.get("MAILCODE"));
                    Intent intent = new Intent();
                    intent.setClass(mContext, TWAtyInvoiceDetails.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tw_tv_mail_date;
        TextView tw_tv_mail_code;
        TextView tw_tv_kp_money;
        TextView tw_tv_fp_num;
        Button btnDetails;
    }
}
