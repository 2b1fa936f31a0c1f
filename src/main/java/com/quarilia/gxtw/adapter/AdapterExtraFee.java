/*
 * Binds extra-fee rows, each a map of strings, into list items that show a type name and an
 * amount. getView inflates one view per position the first time that position is asked for and
 * stores it in mMap. Later calls for that position return the same view and never use convertView.
 * The text is rebound from getItem on every call.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * 额外费用 list adapter
 *
 */
public class AdapterExtraFee<T> extends BaseArrayListAdapter<T> {
	
	private static final String TAG = Log.makeTag(AdapterExtraFee.class,true);
	
	/**
	 * Groups thousands and keeps two decimals, so "1234.5" shows as "1,234.50".
	 */
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");
	
	private SparseArray<View> mMap;
	
	public AdapterExtraFee(Context mContext, ArrayList<T> mList) {
		super(mContext, mList);
		
		mMap = new SparseArray<View>();
	}


	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;

		View view;

		if (mMap.get(position) == null) {

			holder = new ViewHolder();

			// The context given to the constructor must be an Activity, because it is cast to one
			// to reach its inflater; any other Context throws ClassCastException here.
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_extra_fee_list_item, null);

			holder.tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
			holder.tv_comm_money = (TextView) view.findViewById(R.id.tv_comm_money);
			
			view.setTag(holder);

			mMap.put(position, view);
		} else {

			view = mMap.get(position);
			holder = (ViewHolder) view.getTag();
		}

		final Map<String, String> item = (Map<String, String>) getItem(position);

		if (item != null) {							
			
			if(UtilMap.mapContainName(item, "TYPENAME")) {
				
				holder.tv_type_name.setText(item.get("TYPENAME"));
			}
			
			if(UtilMap.mapContainName(item, "COMMMONEY")) {
								
				// The amount is parsed with Double.valueOf, so non-numeric text throws
				// NumberFormatException and a null value throws NullPointerException.
				holder.tv_comm_money.setText(dfPrice.format(Double.valueOf(item.get("COMMMONEY"))));
			}					
		}
		
		return view;
	}

	/**
	 * 控件
	 *
	 */
	private static class ViewHolder {
		
		TextView tv_type_name;
		
		TextView tv_comm_money;
		
	}
}
