/*
 * Shows quota rows in item_quota, recycling convertView and keeping a ViewHolder in each view's
 * tag. Each row map supplies TRADEID, TOTALNUM, ENABLENUM and USENUM, which are cast to
 * CharSequence and written into the four text views on every bind.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterQuota<T> extends BaseArrayListAdapter<T> {

    public AdapterQuota(Context context, ArrayList<T> list) {
        super(context, list);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        View view = null;
        // Reads mList directly, so position must be a valid index into it.
        Map<String, Object> result = (Map<String, Object>) mList.get(position);
        if (null == convertView) {
            viewholder = new ViewHolder();
            view = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.item_quota, null);
            viewholder.txtUserID = (TextView) view.findViewById(R.id.txtUserID);
            viewholder.txtAll = (TextView) view.findViewById(R.id.txtAll);
            viewholder.txtAlreadyPrice = (TextView) view
                    .findViewById(R.id.txtAlreadyPrice);
            viewholder.txtUPrice = (TextView) view
                    .findViewById(R.id.txtUPrice);
            view.setTag(viewholder);
        } else {
            // A recycled view already carries the holder created when it was inflated.
            viewholder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // All four fields are overwritten on every bind, which keeps a recycled view from showing
        // another row's values. A missing key passes null, which TextView shows as empty.
        // ENABLENUM goes to txtUPrice and USENUM goes to txtAlreadyPrice.
        viewholder.txtUserID.setText((CharSequence) result.get("TRADEID"));
        viewholder.txtAll.setText((CharSequence) result.get("TOTALNUM"));
        viewholder.txtUPrice.setText((CharSequence) result.get("ENABLENUM"));
        viewholder.txtAlreadyPrice.setText((CharSequence) result.get("USENUM"));

        // 返回对应position的view对象供调用显示
        return view;
    }

    private class ViewHolder {
        TextView txtUserID, txtAll, txtAlreadyPrice, txtUPrice;
    }
}
