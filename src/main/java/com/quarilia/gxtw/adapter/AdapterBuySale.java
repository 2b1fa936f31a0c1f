/*
 * Shows one date per list row and passes the chosen row's date to a Handler when its download
 * button is pressed. getView inflates each position once, reuses it from mMap, and reformats DATE
 * for display. It also binds a click listener that posts a Message whose obj is the raw DATE
 * value. With the two-argument constructor mHandler stays null, and the button does nothing.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * 点击下载按钮时把该行日期发给 Handler<br>
 * 
 */
public class AdapterBuySale<T> extends BaseArrayListAdapter<T> {

	/**
	 * Caches one row view per position; the convertView argument is ignored in favour of the view
	 * stored here.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();
	private Handler mHandler;

	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	
	public AdapterBuySale(Context context, ArrayList<T> al) {
        super(context, al);
    }  
	
	public AdapterBuySale(Context context, ArrayList<T> al, Handler mHandler) {
		super(context, al);

		this.mHandler = mHandler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_buy_sale_list_item, null);

			holder.tvDate = (TextView) convertView.findViewById(R.id.tw_tv_date);
			holder.btnDownload = (Button) convertView.findViewById(R.id.tw_btn_download);

			convertView.setTag(holder);

			mMap.put(position, convertView);
		} else {
			convertView = mMap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		final Map _mapItem = (Map) getItem(position);

		if (_mapItem != null) {
			if (UtilMap.mapContainName(_mapItem, "DATE")) {// 日期
                try {
                    // This is for display only: DATE is parsed with df's compact pattern and
                    // written in df1's dashed form, and a value that cannot be parsed is printed
                    // and skipped.
                    holder.tvDate.setText(df1.format(df.parse((String) _mapItem.get("DATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

			holder.btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHandler == null) {
						return;
					}
					Message msg = mHandler.obtainMessage();
					// The raw map value is sent rather than the dashed text on screen, so the
					// receiver gets the compact date string.
					msg.obj = _mapItem.get("DATE");
					msg.sendToTarget();
				}
			});
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView tvDate;
		Button btnDownload;
	}

}
