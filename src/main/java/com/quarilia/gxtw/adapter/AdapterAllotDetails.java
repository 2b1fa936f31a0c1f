/*
 * Fills a transfer-detail list row from a map of string values. getView inflates a view per
 * position once, caches it in mMap and reuses it on later calls. It then copies the date, depot,
 * brand, quantities and transport kind into the holder's text views. BILLDATE is turned from df's
 * compact form into df1's dashed form, and TRANSKINDID codes are mapped to fixed labels. The
 * context must be an Activity for the inflater cast to succeed.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * 调拨明细列表适配器<br>
 * 
 */
public class AdapterAllotDetails<T> extends BaseArrayListAdapter<T> {

	private static final String TAG = Log.makeTag(AdapterInHouseList.class, true);

    /**
     * Reads the compact year-month-day BILLDATE; df1 writes the dashed form that is displayed.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Keeps one view per list position for the adapter's lifetime; the convertView argument is not
     * used.
     */
    private SparseArray<View> mMap = new SparseArray<View>();
	
	public AdapterAllotDetails(Context context, ArrayList<T> al) {
        super(context, al);
    }  
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first visit to a position inflates and tags a new row; later visits fetch that same
		// row and its holder from mMap.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_allot_detail_item, null);

            holder.tw_tv_bill_date = (TextView) convertView.findViewById(R.id.tw_tv_bill_date);
            holder.tw_tv_depot_name = (TextView) convertView.findViewById(R.id.tw_tv_depot_name);
            holder.tw_tv_brand_names = (TextView) convertView.findViewById(R.id.tw_tv_brand_names);
            holder.tw_tv_num = (TextView) convertView.findViewById(R.id.tw_tv_num);
            holder.tw_tv_trans_kind_id = (TextView) convertView.findViewById(R.id.tw_tv_trans_kind_id);
            holder.tw_tv_transit_num = (TextView) convertView.findViewById(R.id.tw_tv_transit_num);
            holder.tw_tv_num = (TextView) convertView.findViewById(R.id.tw_tv_num);
            holder.tw_tv_arrive_num = (TextView) convertView.findViewById(R.id.tw_tv_arrive_num);

			convertView.setTag(holder);

			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		final Map _mapItem = (Map) getItem(position);

		// Only keys accepted by UtilMap.mapContainName are written, so a cached row keeps its
		// earlier text for keys that are now absent.
		if (_mapItem != null) {
			if (UtilMap.mapContainName(_mapItem, "BILLDATE")) {// 单据日期
                try {
                    // parseObject throws ParseException on text it cannot read; the broad catch
                    // prints the stack trace and leaves the date field unchanged.
                    holder.tw_tv_bill_date.setText(df1.format(df.parseObject((String) _mapItem.get("BILLDATE"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (UtilMap.mapContainName(_mapItem, "DEPOTNAME")) {// 调出仓库
                // The depot, brand and all quantity fields are shown exactly as received, with no
                // number formatting.
                holder.tw_tv_depot_name.setText((CharSequence) _mapItem.get("DEPOTNAME"));
            }

            if (UtilMap.mapContainName(_mapItem, "BRANDNAMES")) {// 品种
                holder.tw_tv_brand_names.setText((CharSequence) _mapItem.get("BRANDNAMES"));
            }

            if (UtilMap.mapContainName(_mapItem, "NUM")) {// 调拨量
                holder.tw_tv_num.setText((CharSequence) _mapItem.get("NUM"));
            }

            if (UtilMap.mapContainName(_mapItem, "TRANSKINDID")) {// 运输方式
            	// Codes "0" through "6" each select one transport label; any other code writes
            	// nothing, so the previous text stays in place.
            	if ("0".equals(_mapItem.get("TRANSKINDID"))) {
            		holder.tw_tv_trans_kind_id.setText("铁路");
            	} else if ("1".equals(_mapItem.get("TRANSKINDID"))) {
            		holder.tw_tv_trans_kind_id.setText("内河");
            	} else if ("2".equals(_mapItem.get("TRANSKINDID"))) {
            		holder.tw_tv_trans_kind_id.setText("海运集装箱");
            	} else if ("3".equals(_mapItem.get("TRANSKINDID"))) {
            		holder.tw_tv_trans_kind_id.setText("海运驳船");
            	} else if ("4".equals(_mapItem.get("TRANSKINDID"))) {
            		holder.tw_tv_trans_kind_id.setText("自提");
            	} else if ("5".equals(_mapItem.get("TRANSKINDID"))) {
            		holder.tw_tv_trans_kind_id.setText("调拨自提");
            	} else if ("6".equals(_mapItem.get("TRANSKINDID"))) {
            		holder.tw_tv_trans_kind_id.setText("公路");
            	}
            }

            if (UtilMap.mapContainName(_mapItem, "TRANSITNUM")) {// 在途量
                holder.tw_tv_transit_num.setText((CharSequence) _mapItem.get("TRANSITNUM"));
            }

            if (UtilMap.mapContainName(_mapItem, "ARRIVENUM")) {// 已到量
                holder.tw_tv_arrive_num.setText((CharSequence) _mapItem.get("ARRIVENUM"));
            }
		}

		return convertView;
	}

	private static class ViewHolder {
        TextView tw_tv_bill_date;
        TextView tw_tv_depot_name;
        TextView tw_tv_brand_names;
        TextView tw_tv_num;
        TextView tw_tv_trans_kind_id;
        TextView tw_tv_transit_num;
        TextView tw_tv_arrive_num;
	}

}
