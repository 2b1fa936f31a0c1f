/*
 * Lists the trader's own sale orders in a pull-to-refresh list and lets the user narrow them by
 * sub number and ware id picked from popup lists. stratQuery fetches a page on a worker thread,
 * asking for sale orders with empty SUBNO and WAREID, and posts the response map to a Handler;
 * handleMsg then applies the chosen filters on the client side and either appends to the list
 * behind the adapter or, on page 1, replaces its contents. mIntCurrentPage is raised before each
 * request and lowered again when a page comes back empty or fails, so the next pull-up asks for
 * the same page. The views, adapter and handler set up in onCreateView must exist before
 * bindEvents and the first lazyLoadData query run.
 */
package com.quarilia.gxtw.activity.trade;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterTradeOwnBuy;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for the sub number field, the ware field and the submit button, and
 * dispatches in onClick by view id.
 */
public class TWFragOwnSale extends FragmentBase implements View.OnClickListener, ConstantsJqTrade {

    /** 日志 */
    private static final String TAG = Log.makeTag(TWFragOwnSale.class, true);

    /**
     * Rows shown in the list, handed to the adapter at construction; the code only clears and
     * appends to this list and then calls notifyDataSetChanged, and never assigns a new list after
     * onCreateView.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterTradeOwnBuy<Map<String, String>> mapAdapterTradeOwnBuy;
    /** 上拉下拉刷新的ListView */
    private PullToRefreshListView mPtlListView;

    /** 当前页码 */
    private int mIntCurrentPage;
    /** 查询卖单的异步任务 */
    private GetTradeOwnSaleAsyncTask mGetTradeOwnSaleAsynacTask;
    /**
     * Sub number field: shows the chosen value and anchors the sub number popup, and its width
     * sizes both popups.
     */
    private TextView mEditCustomerNo;
    private TextView mTradeSpWareList;
    private SimpleAdapter mAdapterWareList;
    /**
     * Built anew by showPopWindow on every filter click; onClick configures and shows it right
     * after, and the item listener dismisses it.
     */
    PopupWindow pop;


    /**
     * Rows for the sub number popup; filled from a successful response only while it is empty,
     * then replaced by the result of getSubno.
     */
    private List<Map<String, String>> mListMapSubno = new ArrayList<Map<String, String>>();
    /**
     * Rows for the ware popup: a copy of ATradeApp.mListMapWares with an extra "全部" row at index
     * 0, so the insert does not touch the global list.
     */
    private List<Map<String, String>> mListMapWare = new ArrayList<Map<String, String>>();
    private Button btn_tw_submit;

    /**
     * Current sub number filter; an empty string means no filter, and picking "全部" resets it to
     * empty.
     */
    private String mStrSubNo = "";
    /**
     * Current ware id filter, with the same empty-string meaning as mStrSubNo.
     */
    private String mStrWareId = "";
    /**
     * Created in onCreateView with the no-argument constructor, so it is bound to the thread
     * running onCreateView and handleMsg runs there rather than on the query thread.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tw_fragment_own_buy, container, false);
        // Set before any query starts because handleMsg passes failed responses to it.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };
        mPtlListView = (PullToRefreshListView)v.findViewById(R.id.tw_trade_own_buy_list);
        mEditCustomerNo = (TextView)v.findViewById(R.id.edit_customer_no);
        mTradeSpWareList =(TextView)v.findViewById(R.id.trade_sp_ware_list);
        mEditCustomerNo.setOnClickListener(this);
        mTradeSpWareList.setOnClickListener(this);
        btn_tw_submit = (Button) v.findViewById(R.id.btn_tw_submit);
        // 初始化下拉刷新listview
        mListMapData = new ArrayList<Map<String, String>>();
        mapAdapterTradeOwnBuy = new AdapterTradeOwnBuy<Map<String, String>>(getActivity(),
                                                                              mListMapData);
        // bindEvents uses mPtlListView, btn_tw_submit and the adapter created above, so it must
        // stay after them.
        bindEvents();
        // 已执行初始化
        isViewPrepared = true;
        // 当前fragment可见
        isFragmentVisible = true;
        // 调用延迟加载
        lazyLoadData();

        return v;
    }

    private void bindEvents() {

        // Cleared first so a repeated call does not stack duplicate wares or a second "全部" row.
        mListMapWare.clear();
        if(ATradeApp.mListMapWares!=null&&ATradeApp.mListMapWares.size()>0){

            mListMapWare.addAll(ATradeApp.mListMapWares);
        }

        // The "全部" row holds only WAREID, the key the ware popup displays; picking it clears the
        // ware filter.
        Map<String, String> mapAllWares = new HashMap<String, String>();
        mapAllWares.put("WAREID", "全部");
        mListMapWare.add(0, mapAllWares);
        btn_tw_submit.setOnClickListener(this);

        mPtlListView.setAdapter(mapAdapterTradeOwnBuy);
        // BOTH enables pull-down and pull-up refresh on the list.
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                // Reset to 0 so the pre-increment sends page "1", which makes handleMsg clear the
                // list before adding rows.
                mIntCurrentPage = 0;
                stratQuery(mStrSubNo, mStrWareId, (++mIntCurrentPage) + "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // With pages 1 and 2 loaded this sends "3"; if page 3 comes back empty, handleMsg
                // steps the counter back to 2.
                stratQuery(mStrSubNo, mStrWareId, (++mIntCurrentPage) + "");
            }
        });
    }

    /**
     * Always ends by sending a what=1 message, even after an exception. The subNo and wareId
     * arguments are not put into the request; SUBNO and WAREID go out empty and the filtering
     * happens in handleMsg.
     */
    private void stratQuery( final String subNo, final String wareId, final String page) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Obtained before the call, so the message targets handler however the request
                // ends.
                Message msg = handler.obtainMessage(1);
                Map<String, Object> mapData = new HashMap<String, Object>();

                TwTradeAdapter adapter = new TwTradeAdapter();
                Map<String, String> params = new HashMap<String, String>();
                params.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
                params.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
                params.put("QUERYNO", "");
                params.put("BUYORSAL","S");
                params.put("SUBNO", "");
                params.put("WAREID", "");
                params.put("PAGE", page);
                params.put("ROWS", "3000");
                params.put("FDATE", "");
                params.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
                params.put("SIGNATURE", ATradeApp.SIGNATURE);

                // 取回响应数据
                try {
                    // If getOwnSale throws, mapData keeps the empty map made above, and a null
                    // return is also turned into an empty map, so handleMsg never gets null.
                    mapData = adapter.getOwnSale(params);
                    if (mapData == null) {
                        mapData = new HashMap<String, Object>();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.obj = mapData;
                msg.sendToTarget();
            }
        }.start();
    }

    private void handleMsg(Message msg) {

        if(msg.what == 1){
            // Stops the pull spinner first, whatever the outcome.
            mPtlListView.onRefreshComplete();
            Map<String, Object> mapData = (Map<String, Object>) msg.obj;
            // Both status checks must pass; otherwise the failure branch below runs.
            if (UtilCommon.isStateOk(mapData) && UtilCommon.isSuccessful(mapData)) {
                List<Map<String, String>> listMap = (List<Map<String, String>>) mapData.get
                        ("DATAS");
                //Handle subNo
                if(mListMapSubno.size() == 0){
                    if (listMap != null && listMap.size() > 0) {
                        mListMapSubno.addAll(listMap);
                    }
                    // Because of the size check above, the sub number rows are taken from a
                    // successful page only while the list is empty, not on every query.
                    mListMapSubno = getSubno(mListMapSubno);
                }
                // 有数据
                if (listMap != null && listMap.size() > 0) {
                    //首次查询，清空集合
                    if (mIntCurrentPage == 1) {
                        mListMapData.clear();
                    }

                    // Four cases: no filter keeps every row, both filters require both keys to
                    // match, otherwise only the set one must match. Rows lacking the key never
                    // match, since equals(null) is false. Example: mStrSubNo "A" and mStrWareId ""
                    // keep only rows whose SUBNO is "A".
                    for(int i = 0; i<listMap.size();i++){
                        //按交易商和商品过滤
                        if( "".equals(mStrSubNo)&& "".equals(mStrWareId)){
                            mListMapData.add(listMap.get(i));
                        }else if( !"".equals(mStrSubNo)&& !"".equals(mStrWareId)){
                            if(mStrSubNo.equals(listMap.get(i).get("SUBNO")) &&mStrWareId.equals
                                    (listMap.get(i).get("WAREID"))){
                                mListMapData.add(listMap.get(i));
                            }
                        }else if( !"".equals(mStrSubNo)){
                            if( mStrSubNo .equals( listMap.get(i).get("SUBNO")) ){
                                mListMapData.add(listMap.get(i));
                            }
                        }else {
                            if(  mStrWareId.equals( listMap.get(i).get("WAREID"))){
                                mListMapData.add(listMap.get(i));
                            }
                        }
                    }
                    // The empty-page test above looks at the server rows, not the filtered ones,
                    // so a page whose rows all fail the filter leaves the list unchanged and keeps
                    // the counter raised.
                    mapAdapterTradeOwnBuy.notifyDataSetChanged();
                } else {
                    // 首次查询，清空集合
                    if (mIntCurrentPage == 1) {

                        // On page 1 an empty result clears old rows, so rows from an earlier
                        // filter are not left shown.
                        mListMapData.clear();
                        mapAdapterTradeOwnBuy.notifyDataSetChanged();
                    } else {
                        // Later pages show a toast instead and keep the rows already loaded.
                        showToast(R.string.no_more_data);
                    }
                    // Undoes the pre-increment so the next pull-up asks for this page again; on
                    // page 1 this sets the counter to 0.
                    mIntCurrentPage = mIntCurrentPage - 1;
                }

            } else {
                // 首次查询，清空集合
                if (mIntCurrentPage == 1) {

                    mListMapData.clear();
                    mapAdapterTradeOwnBuy.notifyDataSetChanged();
                }
                // Same step back on failure, e.g. a failed pull-up from page 2 to 3 returns the
                // counter to 2.
                mIntCurrentPage = mIntCurrentPage - 1;

                // Hands the failed response map to the error helper along with the current
                // activity.
                mUtilHandleErrorMsg.setCallback(null,getActivity(), mapData, true);
            }
        }
    }

    @Override
    protected void lazyLoadData() {

        // onCreateView sets both flags just before calling this, so the guard passes there and
        // page 1 loads as soon as the view is created.
        if (!isViewPrepared || !isFragmentVisible) {
            return;
        }
        // Same 0-then-increment pattern as pull-down, sending page "1".
        mIntCurrentPage = 0;
        // 查询第一页
        stratQuery(mStrSubNo,mStrWareId, (++mIntCurrentPage) + "");
    }


    @Override
    protected void childInit() {

    }

    @Override
    public void onClick(View v) {

        // Only the two filter fields have cases; any other id falls to default.
        switch (v.getId()) {

            case R.id.edit_customer_no:
                // showPopWindow must run first because it replaces pop; the settings below apply
                // to the new instance.
                showPopWindow(mListMapSubno, 1);
                // Outside-touchable, focusable and a background drawable together let a tap
                // outside the popup close it; showAsDropDown places it below the field.
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.showAsDropDown(mEditCustomerNo);
                // Applies the settings to the popup already on screen.
                pop.update();
                break;
            case R.id.trade_sp_ware_list:
                // Same sequence for the ware list, anchored below the ware field.
                showPopWindow(mListMapWare, 2);
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.showAsDropDown(mTradeSpWareList);
                pop.update();
                break;
            default:
                break;
        }
    }

    private void showPopWindow(final List<Map<String, String>> mListMap, final int type) {
        View window = LayoutInflater.from(getActivity()).inflate(R.layout.tw_trade_popwindow, null);
        // Both popups take their width from the sub number field; height wraps the content.
        pop = new PopupWindow(window, mEditCustomerNo.getWidth(), ViewGroup.LayoutParams
                .WRAP_CONTENT);

        // Type 1 binds each row's SUBNO to the item text; any other type binds WAREID.
        if (type == 1) {
            mAdapterWareList = new SimpleAdapter(getActivity(), (List) mListMap,
                                                       R.layout.drop_down_single_text_item,
                                                       new String[]{"SUBNO"}, //对应map的key
                                                       new int[]{R.id.tv_spinner_list_item_ware_id});
        } else {
            mAdapterWareList = new SimpleAdapter(getActivity(), (List) mListMap,
                                                       R.layout.drop_down_single_text_item,
                                                       new String[]{"WAREID"}, //对应map的key
                                                       new int[]{R.id.tv_spinner_list_item_ware_id});
        }
        ListView mLvPopSubNo = (ListView) window.findViewById(R.id.tw_subno_id);
        mLvPopSubNo.setAdapter(mAdapterWareList);

        //子条目的监听事件
        mLvPopSubNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field shows the picked text as is, even "全部", while the filter itself
                // becomes empty for "全部" so handleMsg treats it as no filter.
                if (type == 1) {
                    mStrSubNo = mListMap.get(position).get("SUBNO");
                    mEditCustomerNo.setText(mStrSubNo);
                    if (mStrSubNo.equals("全部"))
                        mStrSubNo = "";

                } else {
                    mStrWareId = mListMap.get(position).get("WAREID");
                    mTradeSpWareList.setText(mStrWareId);
                    if (mStrWareId.equals("全部"))
                        mStrWareId = "";
                }
                // Counter set to 1 and page "1" sent, so handleMsg clears the old rows before
                // applying the new filter; the other filter keeps its previous value.
                mIntCurrentPage = 1;
                stratQuery(mStrSubNo, mStrWareId, "1");
                pop.dismiss();
            }
        });
    }

    /**
     * Query task that sends the chosen sub number and ware id with the request. Its parameters are
     * expected in the order sub number, ware id, page. Like handleMsg, it steps mIntCurrentPage
     * back when a page is empty or fails.
     */
    private class GetTradeOwnSaleAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            Map<String, Object> mapData = new HashMap<String, Object>();

            TwTradeAdapter adapter = new TwTradeAdapter();
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            mapParams.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
            mapParams.put("QUERYNO", "");
            mapParams.put("BUYORSAL","S");
            // Unlike stratQuery, this puts the sub number and ware id into the request, and
            // onPostExecute adds the rows without filtering them.
            mapParams.put("SUBNO", params[0]);
            mapParams.put("WAREID", params[1]);
            mapParams.put("PAGE", params[2]);
            mapParams.put("FDATE", "");
            mapParams.put("ROWS", "3000");
            mapParams.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            mapParams.put("SIGNATURE", ATradeApp.SIGNATURE);

            // 取回响应数据
            try {
                // Same null and exception handling as stratQuery, so onPostExecute always receives
                // a non-null map.
                mapData = adapter.getOwnSale(mapParams);
                if (mapData == null) {
                    mapData = new HashMap<String, Object>();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapData;
        }

        @Override
        protected void onPostExecute(Map<String, Object> mapData) {

            super.onPostExecute(mapData);;
            try {
                // 查询成功
                if (UtilCommon.isSuccessful(mapData)) {
                    List<Map<String, String>> listMap = (List<Map<String, String>>) mapData.get
                            ("DATAS");

                    // 有数据
                    if (listMap != null && listMap.size() > 0) {
                        // 首次查询，清空集合
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                        }

                        // Rows are appended as received, with no client-side filter.
                        mListMapData.addAll(listMap);
                        mapAdapterTradeOwnBuy.notifyDataSetChanged();
                    } else {
                        // 首次查询，清空集合
                        if (mIntCurrentPage == 1) {

                            mListMapData.clear();
                            mapAdapterTradeOwnBuy.notifyDataSetChanged();
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        mIntCurrentPage = mIntCurrentPage - 1;
                    }

                } else {

                    // 首次查询，清空集合
                    if (mIntCurrentPage == 1) {

                        mListMapData.clear();
                        mapAdapterTradeOwnBuy.notifyDataSetChanged();
                    }
                    mIntCurrentPage = mIntCurrentPage - 1;

                    mUtilHandleErrorMsg.setCallback(null,getActivity(), mapData, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so the spinner stops even if handling the result throws.
                mPtlListView.onRefreshComplete();
            }
        }
    }

}
