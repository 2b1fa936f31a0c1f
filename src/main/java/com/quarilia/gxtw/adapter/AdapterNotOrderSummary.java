/*
 * Binds order maps to rows showing order number, time, ware id, sub number, price, remaining
 * quantity, buy or sell side and an open/flat label, plus a cancel button. Clicks on the button
 * reach this adapter's onClick, which hands the View to the Callback given at construction. The
 * button's tag holds the row position, so the callback can find the item. Each field is written
 * only when its key is present; otherwise the view keeps its current text.
 */
package com.quarilia.gxtw.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.gxtw.R;

import java.util.ArrayList;
import java.util.Map;

public class AdapterNotOrderSummary<T> extends BaseArrayListAdapter<T> implements View.OnClickListener {

  private static final String TAG = Log.makeTag(AdapterNotOrderSummary.class,true);

  private SparseArray<View> mMap = new SparseArray<View>();
  /**
   * Receives every cancel-button click; it is called without a null check.
   */
  private Callback mCallback;
  
  public AdapterNotOrderSummary(Context context, ArrayList<T> list,Callback cb) {
    super(context, list);
    mCallback = cb;
  }


  /**
   * Holds the nine views looked up after inflation; the last one is the cancel Button.
   */
  private class ViewHolder{
    private TextView tv_order_number;
    private TextView tv_order_time;
    private TextView tw_tv_buy_or_sal;
    private TextView tv_order_xy;
    private TextView tv_order_subno;
    private TextView tv_order_price;
    private TextView tv_order_num;
    private TextView tv_open_flat;
    private Button tv_order_cancal;
  }
  
  /**
   * The View passed in is the clicked button; its tag is the Integer position of its row.
   */
  public interface Callback {
      void click(View v);
  }
  
  @Override
  public void onClick(View v) {
      // Shared by the buttons of every row; the row is told apart only by the button's tag.
      mCallback.click(v);
  }

  @SuppressWarnings("unchecked")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if(mMap.get(position)==null){
      holder = new ViewHolder();
      // mContext must be an Activity, or this cast throws ClassCastException.
      convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.tw_not_order_sum_list_item, null);
      holder.tv_order_number = (TextView)convertView.findViewById(R.id.tv_order_number);
      holder.tv_order_time = (TextView)convertView.findViewById(R.id.tv_order_time);
      holder.tv_order_xy= (TextView)convertView.findViewById(R.id.tv_order_xy);
      holder.tv_order_subno = (TextView)convertView.findViewById(R.id.tv_order_subno);
      holder.tv_order_price = (TextView)convertView.findViewById(R.id.tv_order_price);
      holder.tv_order_num = (TextView)convertView.findViewById(R.id.tv_order_num);
      holder.tw_tv_buy_or_sal= (TextView) convertView.findViewById(R.id.tw_tv_buy_or_sal);
      holder.tv_open_flat = (TextView)convertView.findViewById(R.id.tv_open_flat);
      holder.tv_order_cancal = (Button)convertView.findViewById(R.id.tv_order_cancal);
    }else{
      convertView = mMap.get(position);
      holder = (ViewHolder)convertView.getTag();
    }
    Map<String,Object> map = (Map<String,Object>)getItem(position);
    if(map!=null) {
      if(UtilMap.mapContainName(map, "ORDERNO")){
        holder.tv_order_number.setText(((String)map.get("ORDERNO")).trim());
      }
      if(UtilMap.mapContainName(map, "TIME")) {
        UtilCommon.setListViewText(mContext,holder.tv_order_time,UtilCommon.ColorOther2,
            (String)map.get("TIME"),UtilCommon.TextTime);
      }
      if(UtilMap.mapContainName(map, "WAREID")) {
        holder.tv_order_xy.setText((CharSequence)map.get("WAREID"));
      }
      if(UtilMap.mapContainName(map, "SUBNO")) {
        holder.tv_order_subno.setText((CharSequence)map.get("SUBNO"));
      }
      if(UtilMap.mapContainName(map, "TRUSTPRICE")) {
        holder.tv_order_price.setText((CharSequence)map.get("TRUSTPRICE"));
      }
      if(UtilMap.mapContainName(map, "TRUSTNUM")) {
        // Shows the quantity still open: TRUSTNUM "10" with CONTNUM "3" gives "7". Both values
        // must parse as int.
        holder.tv_order_num.setText(
            ((Integer.parseInt((String)map.get("TRUSTNUM"))) - (Integer.parseInt((String) map.get("CONTNUM")))) + "");
      }
      if(UtilMap.mapContainName(map, "SUBNO")) {
        holder.tv_order_subno.setText((CharSequence)map.get("SUBNO"));
      }
      if(UtilMap.mapContainName(map, "BUYORSAL")) {
        // "S" shows "销售" in green and "B" shows "采购" in red. Any other value is shown as it is,
        // and the text color keeps its last setting.
        if ("S".equals(map.get("BUYORSAL"))) {
          holder.tw_tv_buy_or_sal.setText("销售");
          holder.tw_tv_buy_or_sal.setTextColor(Color.GREEN);
        } else if ("B".equals(map.get("BUYORSAL"))) {
          holder.tw_tv_buy_or_sal.setText("采购");
          holder.tw_tv_buy_or_sal.setTextColor(Color.RED);
        } else {
          holder.tw_tv_buy_or_sal.setText((CharSequence) map.get("BUYORSAL"));
        }
      }
      if(UtilMap.mapContainName(map, "OPENFLAT")) {
        // "A" shows "订立" and "B" shows "变更"; every other value, including a non-string one, shows
        // "变今优".
        if("A".equals(map.get("OPENFLAT"))){
          holder.tv_open_flat.setText("订立");
        }else if("B".equals(map.get("OPENFLAT"))){
          holder.tv_open_flat.setText("变更");
        }else{
          holder.tv_open_flat.setText("变今优");
        }
      }
      // The listener and tag are set again on each bind, so the tag always holds the position this
      // row was last bound for.
      holder.tv_order_cancal.setOnClickListener(this);
      holder.tv_order_cancal.setTag(position);
    }
    return convertView;
  }
}
