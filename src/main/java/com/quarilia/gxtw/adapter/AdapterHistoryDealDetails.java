/*
 * Binds history-deal detail rows from maps of strings: time, open or close type, contract number,
 * commodity, price and quantity. getView inflates and caches one row per position in mMap, then
 * refills the fields on every call. FTIME is split into colon-separated pairs, OPENFLAT codes are
 * mapped to fixed Chinese labels, and CONTPRICE is grouped with two decimals. The other fields are
 * shown as given.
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

public class AdapterHistoryDealDetails<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = Log.makeTag(AdapterHistoryDealDetails.class, true);

    private SparseArray<View> mMap = new SparseArray<View>();

    /**
     * Thousands grouping with exactly two decimals: 1234.5 is shown as 1,234.50 and 0.5 as 0.50.
     */
    DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

    /**
     * 构造方法
     *
     * @param context
     * @param array
     */
    public AdapterHistoryDealDetails(Context context, ArrayList<T> array) {
        super(context, array);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = null;
        ViewHolder _viewHolder = null;
        if (mMap.get(position) == null) {
            _viewHolder = new ViewHolder();

            _view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_history_deal_detail_list_item, null);

            _viewHolder.tvFTime = (TextView) _view.findViewById(R.id.tw_tv_ftime);
            _viewHolder.tvOpenFlat = (TextView) _view.findViewById(R.id.tw_tv_open_flat);
            _viewHolder.tvSubNo = (TextView) _view.findViewById(R.id.tw_tv_sub_no);
            _viewHolder.tvWareId = (TextView) _view.findViewById(R.id.tw_tv_ware_id);
            _viewHolder.tvContPrice = (TextView) _view.findViewById(R.id.tw_tv_cont_price);
            _viewHolder.tvContNum = (TextView) _view.findViewById(R.id.tw_tv_cont_num);

            _view.setTag(_viewHolder);
            mMap.put(position, _view);
        } else {
            _view = mMap.get(position);
            _viewHolder = (ViewHolder) _view.getTag();
        }

        Map<String, String> _mapItem = (Map<String, String>) getItem(position);
        if (_mapItem != null) {
            if (UtilMap.mapContainName(_mapItem, "FTIME")) {
                // FTIME is cut into three two-character pieces, e.g. 093015 becomes 09:30:15. A
                // value shorter than six characters throws StringIndexOutOfBoundsException, and
                // characters past the sixth are dropped.
                _viewHolder.tvFTime.setText(_mapItem.get("FTIME").substring(0, 2) + ":" + _mapItem.get("FTIME").substring(2, 4) + ":" + _mapItem.get("FTIME").substring(4, 6));
            }
            if (UtilMap.mapContainName(_mapItem, "OPENFLAT")) {
                // The code is trimmed before each comparison, so a padded value such as "BA "
                // still matches. Any code other than BA, BB, SA or SB leaves the view's earlier
                // text in place.
                if ("BA".equals(_mapItem.get("OPENFLAT").trim())) {
                    _viewHolder.tvOpenFlat.setText("订采购");
                } else if ("BB".equals(_mapItem.get("OPENFLAT").trim())) {
                    _viewHolder.tvOpenFlat.setText("变更采购");
                } else if ("SA".equals(_mapItem.get("OPENFLAT").trim())) {
                    _viewHolder.tvOpenFlat.setText("订销售");
                } else if ("SB".equals(_mapItem.get("OPENFLAT").trim())) {
                    _viewHolder.tvOpenFlat.setText("变更销售");
                }
            }
            if (UtilMap.mapContainName(_mapItem, "SUBNO")) {
                _viewHolder.tvSubNo.setText(_mapItem.get("SUBNO"));
            }
            if (UtilMap.mapContainName(_mapItem, "WAREID")) {
                _viewHolder.tvWareId.setText(_mapItem.get("WAREID"));
            }
            if (UtilMap.mapContainName(_mapItem, "CONTPRICE")) {
                // CONTPRICE must parse as a double. Non-numeric text throws NumberFormatException
                // out of getView, so the remaining CONTNUM field is not filled.
                _viewHolder.tvContPrice.setText(dfPrice.format(Double.valueOf(_mapItem.get("CONTPRICE"))));
            }
            if (UtilMap.mapContainName(_mapItem, "CONTNUM")) {
                _viewHolder.tvContNum.setText(_mapItem.get("CONTNUM"));
            }
        }
        return _view;
    }

    // 结构体
    private static class ViewHolder {
        TextView tvFTime;// 时间
        TextView tvOpenFlat;// 开平
        TextView tvSubNo;// 合同编号
        TextView tvWareId;// 商品
        TextView tvContPrice;// 单价/每吨报价
        TextView tvContNum;// 数量/交易重量
    }
}
