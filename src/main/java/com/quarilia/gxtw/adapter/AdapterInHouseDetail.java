/*
 * Binds in-warehouse detail rows from maps of strings. Location, product, quantity and fee fields
 * are shown as given, and per-ton price differences are derived. getView inflates and caches one
 * row per position in mMap. On each call it first derives deport, grade and quality values: each
 * money field and NUM go through UtilNumber.str2Double, and the pair is passed to UtilArith.div.
 * It then fills the plain fields, and finally shows the combined difference and the raw AREAMONEY.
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

public class AdapterInHouseDetail<T> extends BaseArrayListAdapter<T> {
    private static final String TAG = Log.makeTag(AdapterInHouseList.class, true);

    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private SparseArray<View> mMap = new SparseArray<View>();

    /**
     * 构造方法
     *
     * @param context
     * @param array
     */
    public AdapterInHouseDetail(Context context, ArrayList<T> array) {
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

            _view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.tw_in_house_detail_list_item, null);

            _viewHolder.tw_tv_less_name = (TextView) _view.findViewById(R.id.tw_tv_less_name);// 库区
            _viewHolder.tw_tv_place_name = (TextView) _view.findViewById(R.id.tw_tv_place_name);// 库名
            _viewHolder.tw_tv_brand_names = (TextView) _view.findViewById(R.id.tw_tv_brand_names);// 品名
            _viewHolder.tw_tv_grade_name = (TextView) _view.findViewById(R.id.tw_tv_grade_name);// 品级
            // This line looks up the same view id as the product-name line above, so
            // tw_tv_brand_names is one view that both BRANDNAME and BRANDNAMES write to.
            _viewHolder.tw_tv_brand_names = (TextView) _view.findViewById(R.id.tw_tv_brand_names);// 品牌
            _viewHolder.tw_tv_num = (TextView) _view.findViewById(R.id.tw_tv_num);// 数量（吨）
            _viewHolder.tw_tv_piece = (TextView) _view.findViewById(R.id.tw_tv_piece);// 单价(元/吨)
            _viewHolder.tw_tv_unload_fee = (TextView) _view.findViewById(R.id.tw_tv_unload_fee);// 卸货费(元)
            _viewHolder.tw_tv_depothire = (TextView) _view.findViewById(R.id.tw_tv_depothire);// 仓租(元)
            _viewHolder.tw_tv_area_diff = (TextView) _view.findViewById(R.id.tw_tv_area_diff);// 地区差价(元/吨)
            _viewHolder.tw_tv_deport_diff = (TextView) _view.findViewById(R.id.tw_tv_deport_diff);// 仓库差价(元/吨)
            _viewHolder.tw_tv_grade_diff = (TextView) _view.findViewById(R.id.tw_tv_grade_diff);// 品级差价(元/吨)
            _viewHolder.tw_tv_quality_diff = (TextView) _view.findViewById(R.id.tw_tv_quality_diff);// 品质差价(元/吨)
            _viewHolder.tw_tv_area_money = (TextView) _view.findViewById(R.id.tw_tv_area_money);// 地区差价(元)

            _view.setTag(_viewHolder);
            mMap.put(position, _view);
        } else {
            _view = mMap.get(position);
            _viewHolder = (ViewHolder) _view.getTag();
        }

        // The derived values are computed first so their locals are ready for the combined
        // difference set near the end of the method.
        Map<String, String> _mapItem = (Map<String, String>) getItem(position);
        if (_mapItem != null) {
            // Each derived value stays 0 when its money key is absent, so a missing grade or
            // quality field contributes 0 to the combined figure.
            double _dDeportDiff = 0;
            double _dGradeDiff = 0;
            double _dQuality = 0;

            if (UtilMap.mapContainName(_mapItem, "AREAMONEY")) {
                // The deport value is built from AREAMONEY and NUM. NUM is read here even when
                // absent from the map, so the result for a missing or zero NUM depends on
                // str2Double and div.
                _dDeportDiff = UtilArith.div(UtilNumber.str2Double(_mapItem.get("AREAMONEY")), UtilNumber.str2Double(_mapItem.get("NUM")));
                // Concatenation with an empty string shows the double's default Java text: 12.5
                // appears as 12.5 and 50 as 50.0, with no rounding or grouping.
                _viewHolder.tw_tv_deport_diff.setText("" + _dDeportDiff);
            }
            if (UtilMap.mapContainName(_mapItem, "GRADEDIFFMONEY")) {
                _dGradeDiff = UtilArith.div(UtilNumber.str2Double(_mapItem.get("GRADEDIFFMONEY")), UtilNumber.str2Double(_mapItem.get("NUM")));
                _viewHolder.tw_tv_grade_diff.setText("" + _dGradeDiff);
            }
            if (UtilMap.mapContainName(_mapItem, "QUALITYDIFFMONEY")) {
                _dQuality = UtilArith.div(UtilNumber.str2Double(_mapItem.get("QUALITYDIFFMONEY")), UtilNumber.str2Double(_mapItem.get("NUM")));
                _viewHolder.tw_tv_quality_diff.setText("" + _dQuality);
            }

            if (UtilMap.mapContainName(_mapItem, "LESSNAME")) {
                _viewHolder.tw_tv_less_name.setText(_mapItem.get("LESSNAME"));
            }
            if (UtilMap.mapContainName(_mapItem, "PLACENAME")) {
                _viewHolder.tw_tv_place_name.setText(_mapItem.get("PLACENAME"));
            }
            if (UtilMap.mapContainName(_mapItem, "BRANDNAME")) {
                _viewHolder.tw_tv_brand_names.setText(_mapItem.get("BRANDNAME"));
            }
            if (UtilMap.mapContainName(_mapItem, "GRADENAME")) {
                _viewHolder.tw_tv_grade_name.setText(_mapItem.get("GRADENAME"));
            }
            if (UtilMap.mapContainName(_mapItem, "BRANDNAMES")) {
                // Runs after the BRANDNAME step, so when both keys are present BRANDNAMES is the
                // text the shared view ends up showing.
                _viewHolder.tw_tv_brand_names.setText(_mapItem.get("BRANDNAMES"));
            }
            if (UtilMap.mapContainName(_mapItem, "NUM")) {
                _viewHolder.tw_tv_num.setText(_mapItem.get("NUM"));
            }
            if (UtilMap.mapContainName(_mapItem, "PIECE")) {
                _viewHolder.tw_tv_piece.setText(_mapItem.get("PIECE"));
            }
            if (UtilMap.mapContainName(_mapItem, "UNLOADFEE")) {
                _viewHolder.tw_tv_unload_fee.setText(_mapItem.get("UNLOADFEE"));
            }
            if (UtilMap.mapContainName(_mapItem, "DEPOTHIRE")) {
                _viewHolder.tw_tv_depothire.setText(_mapItem.get("DEPOTHIRE"));
            }
            // 地区差价（元/吨）+ 品级差价（元/吨）+ 品质差价（元/吨）
            if (UtilMap.mapContainName(_mapItem, "AREAMONEY")) {
                // Shown only when AREAMONEY is present, even if grade or quality values exist. The
                // nesting adds deport to the sum of grade and quality.
                _viewHolder.tw_tv_area_diff.setText("" + UtilArith.add(_dDeportDiff, UtilArith.add(_dGradeDiff, _dQuality)));
            }
            if (UtilMap.mapContainName(_mapItem, "AREAMONEY")) {
                // The raw AREAMONEY total is shown unformatted, beside the per-ton values derived
                // from it.
                _viewHolder.tw_tv_area_money.setText(_mapItem.get("AREAMONEY"));
            }
        }
        return _view;
    }

    // 结构体
    private static class ViewHolder {
        TextView tw_tv_less_name;
        TextView tw_tv_place_name;
        TextView tw_tv_grade_name;
        TextView tw_tv_brand_names;
        TextView tw_tv_num;
        TextView tw_tv_piece;
        TextView tw_tv_unload_fee;
        TextView tw_tv_depothire;
        TextView tw_tv_area_diff;
        TextView tw_tv_deport_diff;
        TextView tw_tv_grade_diff;
        TextView tw_tv_quality_diff;
        TextView tw_tv_area_money;
    }
}
