/*
 * Lists trade order rows, each a map of String to String, recycling convertView and keeping a
 * ViewHolder in each view's tag. Every bind writes the order number, sub number, price, quantity,
 * ware id and an open/close label from getOpenFlat. The order and cancel times are then passed
 * through UtilCommon.setListViewText when their keys are present. The adapter keeps its own
 * Activity-typed mContext so the inflater is reached without a cast.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterRevokeQuery extends BaseArrayListAdapter<Map<String, String>> {

    /**
     * Set in the constructor from the same Activity given to the superclass. Declaring it as
     * Activity hides the inherited field of the same name and lets getLayoutInflater be called
     * directly.
     */
    private Activity mContext;
    private static final String TAG = Log.makeTag(AdapterRevokeQuery.class, true);

    public AdapterRevokeQuery(Activity context,
                              ArrayList<Map<String, String>> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        View view = null;
        // Read before the view is prepared, so position must be a valid index into mList.
        Map<String, String> result = mList.get(position);

        // When there is no view to recycle, the item layout is inflated with no parent and the
        // eight text views are resolved once.
        if (null == convertView) {
            viewholder = new ViewHolder();
            view = mContext.getLayoutInflater().inflate(
                    R.layout.trade_query_revoke_item, null);
            viewholder.trade_query_revoke_subno = (TextView) view
                    .findViewById(R.id.trade_query_revoke_subno);//委托号
            viewholder.trade_query_revoke_order_no = (TextView) view
                    .findViewById(R.id.trade_query_revoke_order_no);//申请编号
            viewholder.trade_query_revoke_price = (TextView) view
                    .findViewById(R.id.trade_query_revoke_price);//委托价格
            viewholder.trade_query_revoke_num = (TextView) view
                    .findViewById(R.id.trade_query_revoke_num);//委托数量
            viewholder.trade_query_revoke_warename = (TextView) view
                    .findViewById(R.id.trade_query_revoke_warename);//商品名称
            viewholder.trade_query_revoke_flat = (TextView) view
                    .findViewById(R.id.trade_query_revoke_flat);//开平仓标志
            viewholder.trade_query_order_time = (TextView) view
                    .findViewById(R.id.trade_query_order_time);//委托时间
            viewholder.trade_query_revoke_time = (TextView) view
                    .findViewById(R.id.trade_query_revoke_time);//撤单时间
            view.setTag(viewholder);
        } else {
            // A recycled view's tag already holds the holder built when that view was inflated.
            viewholder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // These fields are set on every bind with no key check, so a recycled view never keeps
        // another row's values. A missing key passes null, which TextView shows as empty.
        viewholder.trade_query_revoke_order_no.setText(result.get("ORDERNO"));
        viewholder.trade_query_revoke_subno.setText(result.get("SUBNO"));
        viewholder.trade_query_revoke_price.setText(result.get("TRUSTPRICE"));
        viewholder.trade_query_revoke_num.setText(result.get("TRUSTNUM"));
        viewholder.trade_query_revoke_warename.setText(result.get("WAREID"));
        // Unlike the fields above, this call needs OPENFLAT in every row, because getOpenFlat
        // calls equals on the value and a missing key throws NullPointerException.
        viewholder.trade_query_revoke_flat.setText(getOpenFlat(result));
        // The time fields are set only when their keys exist. A row without them shows them
        // empty.
        if (UtilMap.mapContainName(result, "TIME")) {
            // Colour and time formatting are delegated to UtilCommon, using the ColorOther2 colour
            // constant and the TextTime mode constant. CANCLETIME below is handled the same way.
            UtilCommon.setListViewText(mContext,
                    viewholder.trade_query_order_time,
                    UtilCommon.ColorOther2, result.get("TIME"),
                    UtilCommon.TextTime);
        } else {
            viewholder.trade_query_order_time.setText("");
        }
        if (UtilMap.mapContainName(result, "CANCLETIME")) {
            UtilCommon.setListViewText(mContext,
                    viewholder.trade_query_revoke_time,
                    UtilCommon.ColorOther2, result.get("CANCLETIME"),
                    UtilCommon.TextTime);
        } else {
            viewholder.trade_query_revoke_time.setText("");
        }
        return view;
    }

    private void setTime(TextView t, Map<String, String> result, int colorPrice) {
        UtilCommon.setListViewText(mContext, t, colorPrice,
                result.get("TIME"), UtilCommon.TextTime);
    }

    private void setTextColor(Map<String, String> result, TextView t) {
        int go = mContext.getResources().getColor(R.color.green);
        int red = mContext.getResources().getColor(R.color.red);
        if (result.get("BUYORSAL").equals("B")) {
            t.setTextColor(red);
        } else {
            t.setTextColor(go);
        }
    }

    private CharSequence getTrustprice(Map<String, String> result) {
        String Trustprice = result.get("TRUSTPRICE");
        return "0".equals(UtilNumber.filterStrzero(Trustprice, 2)) ? "市价"
                : UtilNumber.filterStrzero(Trustprice, 2);
    }

    /**
     * Chained comparisons on the same value: "A", "B" and "E" each choose a label, and any other
     * present value, such as "S", falls through to the last label. The value must not be null,
     * since equals is called on it.
     */
    private CharSequence getOpenFlat(Map<String, String> result) {
        return result.get("OPENFLAT").equals("A") ? "订立" : result.get(
                "OPENFLAT").equals("B") ? "转让" : result.get("OPENFLAT").equals(
                "E") ? "转今优" : "买";
    }

    private class ViewHolder {
        TextView trade_query_revoke_subno, // 委托号
                trade_query_revoke_price,//委托价格
                trade_query_revoke_num,//委托数量
                trade_query_revoke_warename,//商品代码
                trade_query_revoke_order_no, //申请编号
                trade_query_order_time,//委托时间
                trade_query_revoke_time,//撤单时间
                trade_query_revoke_flat;//开平标志

    }

}
