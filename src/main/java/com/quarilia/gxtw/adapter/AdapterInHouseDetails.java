/*
 * Binds each inbound-storage record, a map of string fields, to a row showing bill id, bill date,
 * depot, brands and quantity, plus a details button. getView inflates a row once per position and
 * keeps it in mMap. It then copies each field that the row's map contains into the views held by a
 * ViewHolder. The button's listener reads the row's KEYID and opens TWAtyInHouseDetails with it
 * under the extra "keyId". The context given to the constructor must be an Activity, since
 * inflation goes through its layout inflater.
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
import com.quarilia.gxtw.activity.service.warehouse.TWAtyInHouseDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 仓库服务 - 入库统计 - 入库统计查询
 */
public class AdapterInHouseDetails<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = Log.makeTag(AdapterInHouseList.class, true);

    /**
     * Parses the compact eight-digit bill date from the data, and df1 writes it back with dashes,
     * so yyyyMMdd text becomes yyyy-MM-dd.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Inflated row views keyed by list position. This class only adds entries, so a position keeps
     * the row it first got for the adapter's lifetime and the recycled convertView is ignored.
     */
    private SparseArray<View> mMap = new SparseArray<View>();

    public AdapterInHouseDetails(Context context,
                                 ArrayList<T> alResultlist) {
        super(context, alResultlist);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (mMap.get(position) == null) {
            viewHolder = new ViewHolder();
            // Casting mContext to Activity means the adapter must be built with an Activity
            // context, or this throws ClassCastException.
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

            viewHolder.tw_btn_details = (Button) convertView
                    .findViewById(R.id.tw_btn_details);

            // The holder is attached before caching so the else branch can read it back with
            // getTag.
            convertView.setTag(viewHolder);
            mMap.put(position, convertView);
        } else {
            convertView = mMap.get(position);
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each item is treated as a raw Map, and values are cast straight to String or
        // CharSequence, so the data must hold text under these keys.
        final Map mapItem = (Map) getItem(position);

        // A view is only written when its key is present, so a missing key leaves whatever the
        // cached row already showed.
        if (mapItem != null) {
            if (UtilMap.mapContainName(mapItem, "BILLDATE")) {
                try {
                    viewHolder.tw_tv_bill_date.setText(df1.format(df
                            .parse((String) mapItem.get("BILLDATE"))));
                } catch (ParseException e) {
                    // An unparsable date prints a stack trace, and the date view keeps its
                    // previous text.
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

            // 详情按钮
            viewHolder.tw_btn_details.setOnClickListener(new View.OnClickListener() {

                // A new listener is set on every getView call, replacing the previous one, and it
                // captures this call's mapItem.
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // KEYID must be present as a String; surrounding whitespace is trimmed before
                    // it is passed to the details screen.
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
     * Keeps the row's child views on the row's tag so each findViewById runs only when the row is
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


        Button tw_btn_details;

    }
}
