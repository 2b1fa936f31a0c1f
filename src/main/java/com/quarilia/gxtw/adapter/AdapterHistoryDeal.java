/*
 * Binds history-deal summary rows from maps of strings and lets each row open TWAtyHisDealDetails
 * for that row's day. getView creates a row per position once and caches it in mMap with its
 * ViewHolder. On every call it refills the date, set number, transaction number and contract sum,
 * and reattaches the details button listener. The listener sends the raw DATE value and the
 * buy-or-sell flag from setmStrBuyOrSal. The flag is read at click time, so it may be set after
 * the rows are bound.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.trade.TWAtyHisDealDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class AdapterHistoryDeal<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = Log.makeTag(AdapterHistoryDeal.class, true);

    /**
     * DATE arrives in the yyyyMMdd pattern and is parsed with df, then printed with df1 in the
     * hyphenated yyyy-MM-dd pattern; both use Locale.CHINA.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private SparseArray<View> mMap = new SparseArray<View>();

    /**
     * Buy-or-sell marker forwarded to the details screen under the key buyOrSal; it stays null
     * until setmStrBuyOrSal is called.
     */
    private String mStrBuyOrSal;

    public String getmStrBuyOrSal() {
        return mStrBuyOrSal;
    }

    public void setmStrBuyOrSal(String mStrBuyOrSal) {
        this.mStrBuyOrSal = mStrBuyOrSal;
    }

    /**
     * 构造方法
     *
     * @param context
     * @param array
     */
    public AdapterHistoryDeal(Context context, ArrayList<T> array) {
        super(context, array);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View _view = null;
        ViewHolder _viewHolder = null;
        // Views are cached by position rather than recycled through convertView, so each position
        // inflates its layout once and then gets the same view back.
        if (mMap.get(position) == null) {
            _viewHolder = new ViewHolder();

            _view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_history_deal_list_item, null);

            _viewHolder.tvDate = (TextView) _view.findViewById(R.id.tw_tv_date);
            _viewHolder.tvSetNum = (TextView) _view.findViewById(R.id.tw_tv_set_num);
            _viewHolder.tvTransNum = (TextView) _view.findViewById(R.id.tw_tv_trans_num);
            _viewHolder.tvContSum = (TextView) _view.findViewById(R.id.tw_tv_cont_num);
            _viewHolder.btnDetails = (Button) _view.findViewById(R.id.tw_btn_details);

            _view.setTag(_viewHolder);
            mMap.put(position, _view);
        } else {
            _view = mMap.get(position);
            _viewHolder = (ViewHolder) _view.getTag();
        }

        final Map<String, String> _mapItem = (Map<String, String>) getItem(position);
        if (_mapItem != null) {
            if (UtilMap.mapContainName(_mapItem, "DATE")) {
                try {
                    // If DATE does not match yyyyMMdd, the ParseException is only printed and the
                    // date view keeps its previous text.
                    _viewHolder.tvDate.setText(df1.format(df.parse(_mapItem.get("DATE"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (UtilMap.mapContainName(_mapItem, "SET_NUM")) {
                // SET_NUM is trimmed before display, unlike the other fields, so surrounding
                // spaces in that value do not reach the view.
                _viewHolder.tvSetNum.setText(_mapItem.get("SET_NUM").trim());
            }
            if (UtilMap.mapContainName(_mapItem, "TRANS_NUM")) {
                _viewHolder.tvTransNum.setText(_mapItem.get("TRANS_NUM"));
            }
            if (UtilMap.mapContainName(_mapItem, "CONTSUM")) {
                _viewHolder.tvContSum.setText(_mapItem.get("CONTSUM"));
            }
            // 交易明细
            _viewHolder.btnDetails.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle _bl = new Bundle();
                    // The unformatted yyyyMMdd string is sent here, not the hyphenated text shown
                    // in the row.
                    _bl.putString("selecteDate", _mapItem.get("DATE"));
                    _bl.putString("buyOrSal", mStrBuyOrSal);
                    Intent _in = new Intent();
                    _in.setClass(mContext, TWAtyHisDealDetails.class);
                    _in.putExtras(_bl);
                    mContext.startActivity(_in);
                }
            });
        }
        return _view;
    }

    // 结构体
    private static class ViewHolder {
        TextView tvDate;
        TextView tvSetNum;
        Button btnDetails;
        TextView tvTransNum;
        TextView tvContSum;
    }
}
