/*
 * Binds each map in the adapter's list to a three-column row showing a name, a price and a
 * quantity. getView inflates the item layout whenever mMap holds no view for the position, keeps
 * the three TextViews in a ViewHolder set as the view's tag, and then copies the NAME, PRICE and
 * QTY entries from that row's map into them.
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

public class AdapterThreeSpeed extends BaseArrayListAdapter<Map<String, Object>> {
	private static final String TAG = Log.makeTag(AdapterThreeSpeed.class, true);
	
	private SparseArray<View> mMap = new SparseArray<View>(); // view集合
	private String mYsetprice;
	
	public void setmYsetprice(String mYsetprice) {
		this.mYsetprice = mYsetprice;
	}

	public AdapterThreeSpeed(Context ct, ArrayList<Map<String, Object>> l) {
		super(ct, l);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		View v = convertView;
		// The check uses mMap by position rather than testing convertView for null, so when mMap
		// has no view for the position a fresh row is inflated and the passed convertView is not
		// returned.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();

			v = ((Activity) mContext).getLayoutInflater().inflate( 
					R.layout.three_speed_list_item, null);
			holder.tvName = (TextView) v.findViewById(R.id.tv_name);
			holder.tvPrice = (TextView) v.findViewById(R.id.tv_price);  
			holder.tvAmount = (TextView) v.findViewById(R.id.tv_amount); 


			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Map<String, Object> map = (Map<String, Object>) getItem(position);

		if (map != null) {
			// Each field is written only when its key is present, so a missing key leaves whatever
			// text the view already holds.
			if (UtilMap.mapContainName(map, "NAME")) {
				holder.tvName.setText((CharSequence) map.get("NAME"));
			}
			if (UtilMap.mapContainName(map, "PRICE")) {
				// PRICE is cast to String, so the value must be a String or a ClassCastException
				// escapes getView; a price such as "0" or "0.00" is shown as "--", while "10.5"
				// passes through unchanged.
				if (((String) map.get("PRICE")).startsWith("0")) {
					holder.tvPrice.setText("--");
				} else {
					holder.tvPrice.setText((CharSequence) map.get("PRICE"));
				}
			}
			if (UtilMap.mapContainName(map, "QTY")) {
				holder.tvAmount.setText((CharSequence) map.get("QTY"));
			}
		}

		return v;
	}

	private class ViewHolder {
		private TextView tvName; // 品种名称
		private TextView tvPrice; // 价格
		private TextView tvAmount; // 数量
	}
}
