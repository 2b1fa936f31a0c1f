/*
 * Renders tick-detail rows of time, price and volume, and colours the price against the previous
 * settlement price held in mfPriYestoday. That reference is parsed from a string at construction
 * and can be replaced through setMfPriYestoday. Rows already on screen keep their old colour until
 * the list redraws them. A row whose price is zero shows dashes instead of values, and recycled
 * rows reuse their views through the ViewHolder tag.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterKDetail extends BaseArrayListAdapter<Map<String, String>> {

    @SuppressWarnings("unused")
    private static final String TAG = "AdapterKDetail";

    /**
     * Reference price for colouring. A NEWPRICE above it is red, one below it is green, and an
     * equal one gets the neutral colour.
     */
    private double              mfPriYestoday;

    public double getMfPriYestoday() {
        return mfPriYestoday;
    }

    public void setMfPriYestoday(String mfPriYestoday) {
        this.mfPriYestoday = UtilNumber.DoubleValueOf(mfPriYestoday);
    }

    public AdapterKDetail(Activity ctx, ArrayList<Map<String, String>> list, String mdPriYestoday) {
        super(ctx, list);
        mfPriYestoday = UtilNumber.DoubleValueOf(mdPriYestoday);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.timesharingkline_tab2_item, null);
            // 初始化组件
            holder.txtvTime = (TextView) convertView.findViewById(R.id.txtvKDetailTime);
            holder.txtvPri = (TextView) convertView.findViewById(R.id.txtvKDetailPri);
            holder.txtvNum = (TextView) convertView.findViewById(R.id.txtvKDetailNum);
            // Row height is picked from the orientation only when the view is inflated. A recycled
            // view keeps the minimum height it was first given.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.txtvTime.setMinimumHeight((int) mContext.getResources().getDimension(
                        R.dimen.mxhtemheight));
            } else {
                holder.txtvTime.setMinimumHeight((int) mContext.getResources().getDimension(
                        R.dimen.mxitemheight));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 赋值
        if (!UtilList.isEmpty(mList)) {
            // Non-numeric prices skip the comparison and get the neutral colour. With a reference
            // of 100, "101" is red, "99.5" is green and "100" is neutral.
            if (UtilNumber.isNumeric(mList.get(position).get("NEWPRICE"))) {
                if (UtilNumber.DoubleValueOf(mList.get(position).get("NEWPRICE")) > mfPriYestoday) {
                    // 大于昨结
                    holder.txtvPri.setTextColor(UtilCommon.getRed(mContext));
                } else if (UtilNumber.DoubleValueOf(mList.get(position).get("NEWPRICE")) < mfPriYestoday) {
                    // 小于昨结
                    holder.txtvPri.setTextColor(UtilCommon.getGreen(mContext));
                } else {
                    // 等于昨结
                    holder.txtvPri.setTextColor(UtilCommon.getWhite2(mContext));
                }
            } else {
                holder.txtvPri.setTextColor(UtilCommon.getWhite2(mContext));
            }
            // A zero price marks a row with no trade, so all three columns show dashes. Otherwise
            // the time, price and volume come from HQTIME, NEWPRICE and NOWNUM.
            if (UtilNumber.DoubleValueOf(mList.get(position).get("NEWPRICE")) == 0) {
                holder.txtvTime.setText("--:--:--");
                holder.txtvPri.setText("--");
                holder.txtvNum.setText("--");
            } else {
                holder.txtvTime.setText(mList.get(position).get("HQTIME"));
                holder.txtvPri.setText(mList.get(position).get("NEWPRICE"));
                holder.txtvNum.setText(mList.get(position).get("NOWNUM"));
            }
            // The volume column also shows a placeholder when NOWNUM is zero, and a zero-price row
            // keeps its placeholder whatever NOWNUM holds.
            if (UtilNumber.DoubleValueOf(mList.get(position).get("NOWNUM")) == 0
                    || UtilNumber.DoubleValueOf(mList.get(position).get("NEWPRICE")) == 0) {
                holder.txtvNum.setText("--");
            } else {
                holder.txtvNum.setText(mList.get(position).get("NOWNUM"));
            }

        }
        return convertView;
    }

    /**
     * Stored as the row's tag so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        public TextView txtvTime;
        public TextView txtvPri;
        public TextView txtvNum;
    }

}
