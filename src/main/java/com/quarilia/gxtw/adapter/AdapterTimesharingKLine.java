/*
 * Draws the name, price and quantity rows of the time-sharing list and colours each price against
 * the previous close held in mfPriYestoday. The previous close starts at zero, and while it is
 * zero every price gets the default colour, so setMfPriYestoday has to be called before up/down
 * colours appear. getView reuses convertView through a ViewHolder tag, sets the row height by
 * screen orientation, then chooses the colour, font size and text for each field from the row's
 * map, catching any exception so one bad row does not stop the list.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分时页面的名称、价格、数量列表适配
 * 
 */
public class AdapterTimesharingKLine extends BaseArrayListAdapter<Map<String, Object>> {
	private static final String TAG = Log.makeTag(AdapterTimesharingKLine.class, true);

	/**
	 * Previous close as a double; zero, the field default, switches off the rise/fall colouring in
	 * getView.
	 */
	private double mfPriYestoday;
	
	// 前收盘
	public double getMfPriYestoday() {
		return mfPriYestoday;
	}

	/**
	 * 设置前收盘的值
	 * 
	 * @param sfPriYestoday
	 */
	public void setMfPriYestoday(String sfPriYestoday) {
		// Parsing is left to UtilNumber.DoubleValueOf; every PRICE is compared with the stored
		// result.
		this.mfPriYestoday = UtilNumber.DoubleValueOf(sfPriYestoday);
	}

	public AdapterTimesharingKLine(Activity context, ArrayList<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.timesharingkline_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.txtName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.txtAmount);

			// 横屏模式修改行高
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				holder.tvName.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.hitemheight));
			} else {
				holder.tvName.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.itemheight));
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			if (mList != null && mList.size() > 0) {
				if (mList.get(position).containsKey("PRICE") && null != mList.get(position).get("PRICE")) {
					// 设置价格数据颜色
					if (this.mfPriYestoday == 0 || mList.get(position).get("PRICE").toString().contains("-")) {
						holder.tvPrice.setTextColor(UtilCommon.getWareIdColor(mContext));
					} else {
						// 显示有效数据
						double mfPriData = UtilNumber.DoubleValueOf(mList.get(position).get("PRICE").toString());
						// 判断价格数据颜色 绿色下跌，红色上涨，其余用默认色
						if (this.mfPriYestoday > mfPriData) {
							holder.tvPrice.setTextColor(UtilCommon.getGreen(mContext));
						} else if (this.mfPriYestoday < mfPriData) {
							holder.tvPrice.setTextColor(UtilCommon.getRed(mContext));
						} else {
							holder.tvPrice.setTextColor(UtilCommon.getWareIdColor(mContext));
						}
					}

					// All three columns switch to the smaller font when the price text or the
					// quantity text is longer than five characters, so "12345.6" (7 characters)
					// shrinks the row while "98.5" keeps the lesser size. The dimension is read in
					// pixels and converted before setTextSize, which takes its argument in sp.
					if (mList.get(position).get("PRICE").toString().length() > 5 || (null != mList.get(position).get("QTY") && mList.get(position).get("QTY").toString().length() > 5)) {
						holder.tvName.setTextSize(UtilScreen.pxToDp(mContext, mContext.getResources().getDimension(R.dimen.little_font_size)));
						holder.tvPrice.setTextSize(UtilScreen.pxToDp(mContext, mContext.getResources().getDimension(R.dimen.little_font_size)));
						holder.tvAmount.setTextSize(UtilScreen.pxToDp(mContext, mContext.getResources().getDimension(R.dimen.little_font_size)));
					} else {
						holder.tvName.setTextSize(UtilScreen.pxToDp(mContext, mContext.getResources().getDimension(R.dimen.lesser_font_size)));
						holder.tvPrice.setTextSize(UtilScreen.pxToDp(mContext, mContext.getResources().getDimension(R.dimen.lesser_font_size)));
						holder.tvAmount.setTextSize(UtilScreen.pxToDp(mContext, mContext.getResources().getDimension(R.dimen.lesser_font_size)));
					}

					// 设置价格数据
					if (mList.get(position).get("PRICE").toString().contains("-") || UtilNumber.DoubleValueOf(mList.get(position).get("PRICE").toString()) == 0) {
						holder.tvPrice.setText("--");
					} else {
						holder.tvPrice.setText(mList.get(position).get("PRICE").toString());
					}
				} else {
					// 价格为空，或者没有 PRICE这个key时
					Log.e(TAG, "4.1、异常情况====>" + mList);
					holder.tvPrice.setText("--");
				}

				// 设置名称数据
				if (mList.get(position).containsKey("NAME") && null != mList.get(position).get("NAME")) {
					holder.tvName.setText(mList.get(position).get("NAME").toString());
				}

				// 设置数量数据
				if (mList.get(position).containsKey("QTY") && null != mList.get(position).get("QTY")) {
					holder.tvAmount.setText(UtilNumber.parseStrHasZero(mList.get(position).get("QTY").toString(), 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tvName; // 品种
		TextView tvPrice; // 价格
		TextView tvAmount; // 数量
	}
}
