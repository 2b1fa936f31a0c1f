/*
 * Shows account detail rows as name–value pairs read from string maps under the keys NAME and
 * VALUE. A view for each position is inflated once, stored in mMap and handed back for that
 * position afterwards, without using convertView. Both texts are set again on every call.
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

import java.util.ArrayList;
import java.util.Map;

/**
 *	账户明细 adapter
 *
 */
public class AdapterFundsDetail<T> extends BaseArrayListAdapter<T> {
	
	private static final String TAG = Log.makeTag(AdapterFundsDetail.class, true);
	
	private SparseArray<View> mMap;
	
	
	public AdapterFundsDetail(Context mContext, ArrayList<T> mList) {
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
			
			// The context from the constructor must be an Activity, because it is cast to one to
			// inflate the layout; any other Context throws ClassCastException.
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.tw_funds_details_list_item, null);
			
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvValue = (TextView) view.findViewById(R.id.tv_value);
			
			view.setTag(holder);
			
			mMap.put(position, view);
		} else {
			
			view = mMap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		
		final Map<String, String> item = (Map<String, String>) getItem(position);
		// A null item leaves the row as it was inflated or last bound, and the view is still
		// returned.
		if (item != null) {
			
			if (UtilMap.mapContainName(item, "NAME")) {
				
				holder.tvName.setText(item.get("NAME"));
			}
			
			if (UtilMap.mapContainName(item, "VALUE")) {
				
				holder.tvValue.setText(item.get("VALUE"));
			}
		}
		
		return view;
	}

	
	/**
	 * 控件对象
	 *
	 */
	private static class ViewHolder {
		
		TextView tvName;
		
		TextView tvValue;
	}
}
