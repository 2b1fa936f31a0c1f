/*
 * Binds each item, a map of string values, to a bill row of sixteen text fields. Rows are inflated
 * once per position and kept in a SparseArray that notifyDataSetChanged empties, so after a data
 * change every row is rebuilt and rebound. getView turns BILLDATE from yyyyMMdd into yyyy-MM-dd
 * and copies the plain fields. It also derives two difference figures: the sum of four per-unit
 * differences, each divided by NUM, and the plain total of those four amounts.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterOutHouseInfo<T> extends BaseArrayListAdapter<T> {
	private final static String TAG = Log.makeTag(AdapterInHouseList.class, true);

	/**
	 * df reads the stored yyyyMMdd form and df1 writes the displayed yyyy-MM-dd form. All rows
	 * share this pair.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * One inflated view is cached per position until the data set changes, and convertView is
	 * not reused, so each position gets back its own row.
	 */
	private SparseArray<View> mMap = new SparseArray<View>();
	/**
	 * Dropping the cached rows before the base notification makes the following getView calls
	 * inflate fresh rows. That way no row keeps text from an item that has since moved or gone.
	 */
	@Override
	public void notifyDataSetChanged() {
		mMap.clear();
		super.notifyDataSetChanged();
	}
	public AdapterOutHouseInfo(Context context, ArrayList<T> listObj) {
		super(context, listObj);
	}

	/**
	 * Returns the cached row for position or inflates a new one, then fills it from the item map.
	 * mContext must be an Activity because the inflater is taken from it by cast.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls to findViewById() on each row.
		ViewHolder holder = null;
		
		View rowView = null;
		// On the first visit to this position since the last clear, every TextView is looked up
		// once and kept in a holder set as the row's tag.
		if (mMap.get(position) == null) {
			holder = new ViewHolder();
			rowView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.tw_out_house_info_list_item, null);
			holder.tw_tv_bill_id = (TextView)rowView.findViewById(R.id.tw_tv_bill_id);
			holder.tw_tv_bill_date = (TextView)rowView.findViewById(R.id.tw_tv_bill_date);
			holder.tw_tv_depot_name = (TextView)rowView.findViewById(R.id.tw_tv_depot_name);
			holder.tw_tv_type_name = (TextView)rowView.findViewById(R.id.tw_tv_type_name);
			holder.tw_tv_depot_water_id = (TextView)rowView.findViewById(R.id.tw_tv_depot_water_id);
			holder.tw_tv_ware_id = (TextView)rowView.findViewById(R.id.tw_tv_ware_id);
			holder.tw_tv_end_station = (TextView)rowView.findViewById(R.id.tw_tv_end_station);
			holder.tw_tv_brand_names = (TextView)rowView.findViewById(R.id.tw_tv_brand_names);
			holder.tw_tv_num = (TextView)rowView.findViewById(R.id.tw_tv_num);
			holder.tw_tv_deport_diff = (TextView)rowView.findViewById(R.id.tw_tv_deport_diff);
			holder.tw_tv_area_diff = (TextView)rowView.findViewById(R.id.tw_tv_area_diff);
			holder.tw_tv_pick_person = (TextView)rowView.findViewById(R.id.tw_tv_pick_person);
			holder.tw_tv_paper_kind = (TextView)rowView.findViewById(R.id.tw_tv_paper_kind);
			holder.tw_tv_pick_no = (TextView)rowView.findViewById(R.id.tw_tv_pick_no);
			holder.tw_tv_pick_tel = (TextView)rowView.findViewById(R.id.tw_tv_pick_tel);
			holder.tw_tv_car_no = (TextView)rowView.findViewById(R.id.tw_tv_car_no);
			
			rowView.setTag(holder);
			mMap.put(position, rowView);
		} else {
			rowView = mMap.get(position);
			holder = (ViewHolder)rowView.getTag();
		}
		
		Map<String, String> map = (Map<String, String>)getItem(position);
		// A null item returns the row unchanged; otherwise each field is written only when its key
		// is present.
		if (map != null) {

			// A BILLDATE that df cannot parse throws ParseException, which is caught and printed.
			// The date field then keeps its previous text while the rest of the row is still
			// filled.
			if (UtilMap.mapContainName(map, "BILLDATE")) {
				try {
					holder.tw_tv_bill_date.setText(df1.format(df.parse(map.get("BILLDATE"))));
				} catch (ParseException e) {e.printStackTrace();}
			}
			
			if (UtilMap.mapContainName(map, "BILLID")) {
				holder.tw_tv_bill_id.setText(map.get("BILLID"));
			}
			
			if (UtilMap.mapContainName(map, "DEPOTNAME")) {
				holder.tw_tv_depot_name.setText(map.get("DEPOTNAME"));
			}
			
			if (UtilMap.mapContainName(map, "TYPENAME")) {
				holder.tw_tv_type_name.setText(map.get("TYPENAME"));
			}
			
			if (UtilMap.mapContainName(map, "DEPOTWATERID")) {
				holder.tw_tv_depot_water_id.setText(map.get("DEPOTWATERID"));
			}
			
			if (UtilMap.mapContainName(map, "WAREID")) {
				holder.tw_tv_ware_id.setText(map.get("WAREID"));
			}
			if (UtilMap.mapContainName(map, "ENDSTATION")) {
				holder.tw_tv_end_station.setText(map.get("ENDSTATION"));
			}
			if (UtilMap.mapContainName(map, "BRANDS")) {
				holder.tw_tv_brand_names.setText(map.get("BRANDS"));
			}
			if (UtilMap.mapContainName(map, "NUM")) {
				holder.tw_tv_num.setText(map.get("NUM"));
			}
			
			// Each of the four differences is turned into a per-unit value by dividing by NUM, so
			// DEPORTDIFF 30 over NUM 10 gives 3.0. An absent key leaves its value at 0.0, and none
			// of the four is shown on its own here.
			double deportDiffPrice = 0.0;
			if (UtilMap.mapContainName(map, "DEPORTDIFF")){
				deportDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("DEPORTDIFF")),UtilNumber.str2Double(map.get("NUM")));
			}
			double sugDiffPrice = 0.0;
			if (UtilMap.mapContainName(map, "SUGDIFFMONEY")){
				sugDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("SUGDIFFMONEY")),UtilNumber.str2Double(map.get("NUM")));
			}
			double gradeDiffPrice = 0.0;
			if (UtilMap.mapContainName(map, "GRADEDIFF")){
				gradeDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("GRADEDIFF")),UtilNumber.str2Double(map.get("NUM")));
			}
			double qutlityDiffPrice = 0.0;
			if (UtilMap.mapContainName(map, "QUALITYDIFF")){
				qutlityDiffPrice = UtilArith.div(UtilNumber.str2Double(map.get("QUALITYDIFF")),UtilNumber.str2Double(map.get("NUM")));
			}
			// The deport field shows the per-unit sum, so 3.0 + 1.0 + 0.5 + 0.0 gives 4.5. Like
			// the area field below, it is written only when DEPORTDIFF exists.
			if (UtilMap.mapContainName(map, "DEPORTDIFF")){
				double deportDiff = UtilArith.add(UtilArith.add(sugDiffPrice,deportDiffPrice),UtilArith.add(gradeDiffPrice, qutlityDiffPrice));
				holder.tw_tv_deport_diff.setText(""+deportDiff);
			}
			// The area field adds the four raw totals without dividing by NUM. With NUM 10 and
			// totals 30, 10, 5 and 0 it shows 45.0, while the deport field shows 4.5.
			if (UtilMap.mapContainName(map, "DEPORTDIFF")){
				double areaDiff = UtilArith.add(
						UtilArith.add(
								UtilNumber.str2Double(map.get("DEPORTDIFF")),
								UtilNumber.str2Double(map.get("SUGDIFFMONEY"))),
								UtilArith.add(
										UtilNumber.str2Double(map.get("GRADEDIFF")),
										UtilNumber.str2Double(map.get("QUALITYDIFF"))));
				holder.tw_tv_area_diff.setText(""+areaDiff);
			}
			if (UtilMap.mapContainName(map, "PICKPERSON")) {
				holder.tw_tv_pick_person.setText(map.get("PICKPERSON"));
			}
			if (UtilMap.mapContainName(map, "PAPERKIND")) {
				holder.tw_tv_paper_kind.setText(map.get("PAPERKIND"));
			}
			
			if (UtilMap.mapContainName(map, "PICKNO")) {
				holder.tw_tv_pick_no.setText(map.get("PICKNO"));
			}
			if (UtilMap.mapContainName(map, "PICKTEL")) {
				holder.tw_tv_pick_tel.setText(map.get("PICKTEL"));
			}
			
			if (UtilMap.mapContainName(map, "CARNO")) {
				holder.tw_tv_car_no.setText(map.get("CARNO"));
			}
		}

		return rowView;
	}
	
	/**
	 * Direct references to the row's TextViews, held as the row's tag so the lookups by id run
	 * once per inflated row.
	 */
	private static class ViewHolder {
		TextView tw_tv_bill_id;
		TextView tw_tv_depot_name;
		TextView tw_tv_bill_date;
		TextView tw_tv_type_name;
		TextView tw_tv_depot_water_id;
		TextView tw_tv_ware_id;
		TextView tw_tv_end_station;
		TextView tw_tv_brand_names;
		TextView tw_tv_num;
		TextView tw_tv_deport_diff;
		TextView tw_tv_area_diff;
		TextView tw_tv_pick_person;
		TextView tw_tv_paper_kind;
		TextView tw_tv_pick_no;
		TextView tw_tv_pick_tel;
		TextView tw_tv_car_no;
	}

}
