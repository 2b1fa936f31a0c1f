/*
 * Shows two-column rows of time and price, and colours the price against the previous settlement
 * price in mfPriYestoday. That reference is parsed at construction and can be replaced through
 * setMfPriYestoday. Recycled views are reused through the ViewHolder tag. A zero price turns both
 * columns into dashes.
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

public class AdapterMarketInfo extends BaseArrayListAdapter<Map<String, String>> {

    @SuppressWarnings("unused")
    private static final String TAG = "AdapterMarketInfo";

    /**
     * Compared with each row's NEWPRICE. Higher is red, lower is green, and equal or non-numeric
     * is neutral.
     */
    private double              mfPriYestoday;

    public double getMfPriYestoday() {
        return mfPriYestoday;
    }

    public void setMfPriYestoday(String mfPriYestoday) {
        this.mfPriYestoday = UtilNumber.DoubleValueOf(mfPriYestoday);
    }

    public AdapterMarketInfo(Activity ctx, ArrayList<Map<String, String>> list, String mdPriYestoday) {
        super(ctx, list);
        mfPriYestoday = UtilNumber.DoubleValueOf(mdPriYestoday);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.market_info_item, null);
            // 初始化组件
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvVal = (TextView) convertView.findViewById(R.id.tv_val);
            // Minimum row height is chosen from the orientation when the view is inflated, not
            // when it is reused.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.tvName.setMinimumHeight((int) mContext.getResources().getDimension(
                        R.dimen.mxhtemheight));
            } else {
                holder.tvName.setMinimumHeight((int) mContext.getResources().getDimension(
                        R.dimen.mxitemheight));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 赋值
        if (!UtilList.isEmpty(mList)) {
            // With a reference of 50, a NEWPRICE of "52" is red, "48" is green and "50" is
            // neutral. A non-numeric value skips the comparison and is shown neutral.
            if (UtilNumber.isNumeric(mList.get(position).get("NEWPRICE"))) {
                if (UtilNumber.DoubleValueOf(mList.get(position).get("NEWPRICE")) > mfPriYestoday) {
                    // 大于昨结
                    holder.tvVal.setTextColor(UtilCommon.getRed(mContext));
                } else if (UtilNumber.DoubleValueOf(mList.get(position).get("NEWPRICE")) < mfPriYestoday) {
                    // 小于昨结
                    holder.tvVal.setTextColor(UtilCommon.getGreen(mContext));
                } else {
                    // 等于昨结
                    holder.tvVal.setTextColor(UtilCommon.getWhite2(mContext));
                }
            } else {
                holder.tvVal.setTextColor(UtilCommon.getWhite2(mContext));
            }
            // A zero price shows dashes in both columns. Otherwise the first column shows HQTIME
            // and the second shows NEWPRICE.
            if (UtilNumber.DoubleValueOf(mList.get(position).get("NEWPRICE")) == 0) {
                holder.tvName.setText("--:--:--");
                holder.tvVal.setText("--");
            } else {
                holder.tvName.setText(mList.get(position).get("HQTIME"));
                holder.tvVal.setText(mList.get(position).get("NEWPRICE"));
            }

        }
        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;
        public TextView tvVal;
    }

}
