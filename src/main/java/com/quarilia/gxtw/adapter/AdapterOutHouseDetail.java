/*
 * Binds one row per item, a map of string values, to an inflated detail layout of eighteen text
 * fields. getView keeps each inflated row in a SparseArray keyed by position and returns that row
 * on later calls instead of the recycled convertView, so the id lookups run once per position.
 * Plain fields are copied as text when their key is present. Four difference totals are divided by
 * NUM into per-unit values, shown one by one and added into the area difference field.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterOutHouseDetail<T> extends BaseArrayListAdapter<T> {
	private final static String TAG = Log.makeTag(AdapterInHouseList.class, true);

	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Holds the row built for each position. This class never clears it, so once a position has a
	 * row, that same View object is returned for it on every later call.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();
	public AdapterOutHouseDetail(Context context, ArrayList<T> listObj) {
		super(context, listObj);
	}

	/**
	 * Builds or fetches the row for position, then writes the item's values into it. mContext must
	 * be an Activity because the inflater is taken from it by cast, and each item is read as a
	 * Map<String,String>.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls to findViewById() on each row.
		ViewHolder holder = null;
		
		View rowView = null;
		// A null entry means this position has no row yet. The row is inflated, every TextView is
		// resolved once into a new holder, and both the holder (as the view tag) and the row are
		// stored.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();
			rowView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.tw_out_house_detail_list_item, null);
			
			holder.tw_tv_ware_id = (TextView)rowView.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_brands = (TextView)rowView.findViewById(R.id.tw_tv_brands);
			holder.tw_tv_fact_brand_name = (TextView)rowView.findViewById(R.id.tw_tv_fact_brand_name);
			holder.tw_tv_fact_grade_name = (TextView)rowView.findViewById(R.id.tw_tv_fact_grade_name);
			holder.tw_tv_num = (TextView)rowView.findViewById(R.id.tw_tv_num);
			holder.tw_tv_less_name = (TextView)rowView.findViewById(R.id.tw_tv_less_name);
			holder.tw_tv_place_name = (TextView)rowView.findViewById(R.id.tw_tv_place_name);
			holder.tw_tv_fact_day = (TextView)rowView.findViewById(R.id.tw_tv_fact_day);
			holder.tw_tv_fact_price = (TextView)rowView.findViewById(R.id.tw_tv_fact_price);
			holder.tw_tv_fact_money = (TextView)rowView.findViewById(R.id.tw_tv_fact_money);
			holder.tw_tv_deduct_money = (TextView)rowView.findViewById(R.id.tw_tv_deduct_money);
			holder.tw_tv_safe_ty = (TextView)rowView.findViewById(R.id.tw_tv_safe_ty);
			holder.tw_tv_area_diff = (TextView)rowView.findViewById(R.id.tw_tv_area_diff);
			holder.tw_tv_deport_diff = (TextView)rowView.findViewById(R.id.tw_tv_deport_diff);
			holder.tw_tv_sug_diff_price = (TextView)rowView.findViewById(R.id.tw_tv_sug_diff_price);
			holder.tw_tv_grade_diff = (TextView)rowView.findViewById(R.id.tw_tv_grade_diff);
			holder.tw_tv_quality_diff = (TextView)rowView.findViewById(R.id.tw_tv_quality_diff);
			holder.tw_tv_memo = (TextView)rowView.findViewById(R.id.tw_tv_memo);
			
			rowView.setTag(holder);
			mMap.put(position, rowView);
		} else {
			// On the cached path the holder comes back from the tag set when the row was first
			// built.
			rowView = mMap.get(position);
			holder = (ViewHolder)rowView.getTag();
		}
		
		Map<String, String> map = (Map<String, String>)getItem(position);
		// Each field is written only when mapContainName finds its key, so a missing key leaves
		// whatever text the TextView already held. A null item returns the row unchanged.
		if (map != null) {
			if (UtilMap.mapContainName(map, "WAREID")) {
				holder.tw_tv_ware_id.setText(map.get("WAREID"));
			}
			
			if (UtilMap.mapContainName(map, "WARENAME")) {
				holder.tw_tv_brands.setText(map.get("WARENAME"));
			}
			
			if (UtilMap.mapContainName(map, "FACTBRANDNAME")) {
				holder.tw_tv_fact_brand_name.setText(map.get("FACTBRANDNAME"));
			}
			
			if (UtilMap.mapContainName(map, "FACTGRADENAME")) {
				holder.tw_tv_fact_grade_name.setText(map.get("FACTGRADENAME"));
			}
			
			if (UtilMap.mapContainName(map, "NUM")) {
				holder.tw_tv_num.setText(map.get("NUM"));
			}
			
			if (UtilMap.mapContainName(map, "LESSNAME")) {
				holder.tw_tv_less_name.setText(map.get("LESSNAME"));
			}
			
			if (UtilMap.mapContainName(map, "PLACENAME")) {
				holder.tw_tv_place_name.setText(map.get("PLACENAME"));
			}
			
			if (UtilMap.mapContainName(map, "FACTDAY")) {
				holder.tw_tv_fact_day.setText(map.get("FACTDAY"));
			}
			
			if (UtilMap.mapContainName(map, "FACTPRICE")) {
				holder.tw_tv_fact_price.setText(map.get("FACTPRICE"));
			}
			
			if (UtilMap.mapContainName(map, "FACTMONEY")) {
				holder.tw_tv_fact_money.setText(map.get("FACTMONEY"));
			}
			
			if (UtilMap.mapContainName(map, "DEDUCTMONEY")) {
				holder.tw_tv_deduct_money.setText(map.get("DEDUCTMONEY"));
			}

			if (UtilMap.mapContainName(map, "SAFETY")) {
				holder.tw_tv_safe_ty.setText(map.get("SAFETY"));
			}
			
			// Per-unit difference: the stored total is divided by NUM with UtilArith.div, so
			// DEPORTDIFF 30 and NUM 10 give 3.0. String concatenation prints the double in its
			// plain Java form, with no rounding to two places.
			double deportDiffPrice = 0.0;
			if (UtilMap.mapContainName(map, "DEPORTDIFF")){
				deportDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("DEPORTDIFF")),UtilNumber.str2Double(map.get("NUM")));
				holder.tw_tv_deport_diff.setText(""+deportDiffPrice);
			}
			// The same division by NUM is repeated for the suggested, grade and quality
			// differences. Each value stays 0.0 when its key is absent, so it adds nothing to the
			// sum below.
			double sugDiffPrice = 0.0;
			if (UtilMap.mapContainName(map, "SUGDIFFMONEY")){
				sugDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("SUGDIFFMONEY")),UtilNumber.str2Double(map.get("NUM")));
				holder.tw_tv_sug_diff_price.setText(""+sugDiffPrice);
			}
			double gradeDiffPrice = 0.0;
			if (UtilMap.mapContainName(map, "GRADEDIFF")){
				gradeDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("GRADEDIFF")),UtilNumber.str2Double(map.get("NUM")));
				holder.tw_tv_grade_diff.setText(""+gradeDiffPrice);
			}
			double qutlityDiffPrice = 0.0;
			if (UtilMap.mapContainName(map, "QUALITYDIFF")){
				qutlityDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("QUALITYDIFF")),UtilNumber.str2Double(map.get("NUM")));
				holder.tw_tv_quality_diff.setText(""+qutlityDiffPrice);
			}
			// The area difference is the sum of the four per-unit values, so 3.0, 1.5, 0.5 and 0.0
			// give 5.0. It is written only when DEPORTDIFF is present, even if the other three
			// keys exist.
			if (UtilMap.mapContainName(map, "DEPORTDIFF")){
				double areaDiff = UtilArith.add(UtilArith.add(sugDiffPrice,deportDiffPrice),UtilArith.add(gradeDiffPrice, qutlityDiffPrice));
				holder.tw_tv_area_diff.setText(""+areaDiff);
			}
			
		
			if (UtilMap.mapContainName(map, "MEMO")){
				holder.tw_tv_memo.setText(map.get("MEMO"));
			}
		}

		return rowView;
	}
	
	/**
	 * Direct references to the row's TextViews, stored as the row's tag so the lookups by id
	 * happen only when the row is inflated.
	 */
	private static class ViewHolder {
		TextView tw_tv_ware_id;
		TextView tw_tv_brands;
		TextView tw_tv_fact_brand_name;
		TextView tw_tv_fact_grade_name;
		TextView tw_tv_num;
		TextView tw_tv_less_name;
		TextView tw_tv_place_name;
		TextView tw_tv_fact_day;
		TextView tw_tv_fact_price;
		TextView tw_tv_fact_money;
		TextView tw_tv_deduct_money;
		TextView tw_tv_safe_ty;
		TextView tw_tv_area_diff;
		TextView tw_tv_deport_diff;
		TextView tw_tv_sug_diff_price;
		TextView tw_tv_grade_diff;
		TextView tw_tv_quality_diff;
		TextView tw_tv_memo;
	}

}
