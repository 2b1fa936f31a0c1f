/*
 * Shows a sell-side trade list for a spot-trading page, with pull-to-refresh paging and two
 * drop-down filters, one for customer number and one for ware. Each query runs on a background
 * thread that posts its result to a main-thread Handler. handleMsg then fills the shared row list
 * and refreshes the adapter. Rows are filtered locally using mStrSubNo and mStrWareId, which the
 * popup lists set. mIntCurrentPage is raised before each request and lowered again when a page
 * comes back empty or fails, so the next pull-up asks for the same page again.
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
import com.quarilia.gxtw.adapter.AdapterTradeDealBuy;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易页面— 现货交易— 卖出页面
 */
public class TWFragDealSale extends FragmentBase implements View.OnClickListener,ConstantsJqTrade {

    private static final String TAG = Log.makeTag(TWFragDealSale.class, true);
    private PullToRefreshListView mPtlListView;                 // 刷新列表
    /**
     * Backs the list adapter. handleMsg clears it only when page 1 is answered and appends to it
     * for later pages, so it holds every row that passed the filters across the loaded pages.
     */
    private ArrayList<Map<String, String>> mListMapData;        // 数据前台一级显示结果集
    private AdapterTradeDealBuy<Map<String, String>> mapAdapterTradeDealBuy;
    /**
     * Number of the last page requested. It is raised before each request and lowered by handleMsg
     * on an empty or failed reply, so it can drop to 0 after a failed first page.
     */
    private int mIntCurrentPage;                                // 当前页面
    private GetGoodDealSaleAsyncTask mGetGoodDealSaleAsyncTask; // 请求数据异步任务
    // 客户号
    private TextView mEditCustomerNo;
    /**
     * Choices for the customer-number popup. handleMsg fills it from the first successful reply
     * while it is empty and then replaces it with the result of getSubno.
     */
    private List<Map<String, String>> mListMapSubno = new ArrayList<Map<String,String>>();
    // 品种
    private TextView mTradeSpWareList;
    /**
     * Choices for the ware popup. bindEvents copies it from ATradeApp.mListMapWares and puts an
     * "全部" entry first.
     */
    private List<Map<String, String>> mListMapWare = new ArrayList<>();
    /**
     * An empty string means "no customer filter". A popup choice of "全部" is turned back into an
     * empty string.
     */
    private String mStrSubNo = "";
    private String mStrWareId = "";
    private SimpleAdapter mAdapterWareList;
    private Button btn_tw_submit;

    PopupWindow pop;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tw_fragment_deal_sub, container, false);
        // The Handler is created here on the main thread, so messages from the query thread are
        // handled on the UI thread, where touching views is allowed.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mEditCustomerNo = (TextView) rootView.findViewById(R.id.edit_customer_no);
        mTradeSpWareList = (TextView) rootView.findViewById(R.id.trade_sp_ware_list);
        mEditCustomerNo.setOnClickListener(this);
        mTradeSpWareList.setOnClickListener(this);
        btn_tw_submit = (Button) rootView.findViewById(R.id.btn_tw_submit);
        mPtlListView = (PullToRefreshListView) rootView.findViewById(R.id.tw_trade_deal_list);
        mListMapData = new ArrayList<>();
        mapAdapterTradeDealBuy = new AdapterTradeDealBuy<>(getActivity(), mListMapData);
        bindEvents();
        // Both flags must be true before lazyLoadData, or its guard returns and the first page is
        // never requested.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return rootView;
    }

    @Override
    protected void childInit() {

    }
    /**
     * Handles only what == 1, which is the code startQuery's thread obtains. The unchecked casts
     * rely on the reply map holding a list of string maps under "DATAS".
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case 1:
                mPtlListView.onRefreshComplete();
                Map<String, Object> resultData = (Map<String, Object>) msg.obj;
                if ( UtilCommon.isStateOk(resultData) && UtilCommon.isSuccessful(resultData)) {
                    List<Map<String, String>> datasList = (List<Map<String, String>>) resultData.get("DATAS");
                    // Customer choices are built only once, from the first successful reply. Later
                    // pages never add new customer numbers to the popup.
                    if(mListMapSubno.size() == 0){
                        if (datasList != null && datasList.size() > 0) {
                            mListMapSubno.addAll(datasList);
                        }
                        mListMapSubno = getSubno(mListMapSubno);
                    }
                    if (datasList != null && datasList.size() > 0) {
                        // Page 1 means a fresh load, such as pull-down, first load or a new filter
                        // choice, so old rows are dropped. Later pages append instead.
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                        }
                        // 按客户号和品种在本地筛选
                        for (int i = 0;i < datasList.size();i++){
                            // Four cases: no filter keeps every row; both filters set require both
                            // SUBNO and WAREID to match; only a customer set matches SUBNO;
                            // otherwise only WAREID is matched. For example, with mStrSubNo empty
                            // and mStrWareId set to X, only rows whose WAREID equals X are kept.
                            if (("").equals(mStrSubNo) && ("").equals(mStrWareId)){
                                mListMapData.add(datasList.get(i));
                            }else if(!("").equals(mStrSubNo) && !("").equals(mStrWareId)){
                                if (mStrSubNo.equals(datasList.get(i).get("SUBNO")) && mStrWareId.equals(datasList.get(i).get("WAREID"))){
                                    mListMapData.add( datasList.get(i));
                                }
                            }else if (!("").equals(mStrSubNo)){
                                if (mStrSubNo.equals(datasList.get(i).get("SUBNO"))){
                                    mListMapData.add( datasList.get(i));
                                }
                            }else {
                                if (mStrWareId.equals(datasList.get(i).get("WAREID"))){
                                    mListMapData.add( datasList.get(i));
                                }
                            }
                        }

                        mapAdapterTradeDealBuy.notifyDataSetChanged();
                    } else {
                        // An empty first page clears the list. An empty later page keeps the rows
                        // already shown and just tells the user there is no more data.
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                            mapAdapterTradeDealBuy.notifyDataSetChanged();
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Rolls back the pre-increment. For example, if page 3 comes back empty,
                        // the counter returns to 2, so the next pull-up requests 3 again.
                        mIntCurrentPage--;
                    }
                } else {
                    if (mIntCurrentPage == 1) {
                        mListMapData.clear();
                        mapAdapterTradeDealBuy.notifyDataSetChanged();
                    }
                    // Also runs on page 1, leaving the counter at 0. The next pull-up then
                    // requests page 1.
                    mIntCurrentPage--;
                    // The error helper gets the raw reply map. It receives a null callback and
                    // true as its last argument.
                    mUtilHandleErrorMsg.setCallback(null, getActivity(),resultData, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void lazyLoadData() {
        if (!isViewPrepared || !isFragmentVisible) {
            return;
        }
        // Reset to 0 and then pre-incremented, so the first request is always for page "1".
        mIntCurrentPage = 0;
        startQuery(mStrSubNo,mStrWareId,"" + (++mIntCurrentPage));
    }
    /**
     * 绑定事件
     */
    private void bindEvents() {
        // Cleared first because bindEvents can run again on each onCreateView, and the "全部" entry
        // would otherwise be repeated.
        mListMapWare.clear();
        if (ATradeApp.mListMapWares != null&&ATradeApp.mListMapWares.size() > 0){
            mListMapWare.addAll(ATradeApp.mListMapWares);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("WAREID", "全部");
        // Inserted at index 0 so the clear-filter choice shows at the top of the ware popup.
        mListMapWare.add(0,map);

        btn_tw_submit.setOnClickListener(this);
        mPtlListView.setAdapter(mapAdapterTradeDealBuy);
        // BOTH turns on both gestures: pull-down reloads from page 1, and pull-up asks for the
        // next page.
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                mIntCurrentPage = 0;
                startQuery(mStrSubNo,mStrWareId,"" + (++mIntCurrentPage));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pre-increments. For example, after page 1 is loaded, this asks for "2".
                startQuery(mStrSubNo,mStrWareId,"" + (++mIntCurrentPage));
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_customer_no:
                // showPopWindow assigns a new PopupWindow to pop, so the setup below must follow
                // that call and applies only to the window just built.
                showPopWindow(mListMapSubno, 1);
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                // On many platform versions a PopupWindow closes on an outside tap only when it
                // has a background, so this works together with setOutsideTouchable.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.showAsDropDown(mEditCustomerNo);
                pop.update();

                break;
            case R.id.trade_sp_ware_list:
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
    /**
     * type 1 binds the SUBNO key of each map and any other value binds WAREID. Both lists share
     * the same row layout and text view.
     */
    private void showPopWindow(final List<Map<String, String>> mListMap, final int type) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.tw_trade_popwindow, null);
        // The popup takes the width of the customer-number field in both cases.
        pop = new PopupWindow(view, mEditCustomerNo.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (type == 1){
            mAdapterWareList = new SimpleAdapter(getActivity(),
                    mListMap, R.layout.drop_down_single_text_item, new String[] { "SUBNO" },
                    new int[] { R.id.tv_spinner_list_item_ware_id });
        }else {
            mAdapterWareList = new SimpleAdapter(getActivity(),
                    mListMap, R.layout.drop_down_single_text_item, new String[] { "WAREID" },
                    new int[] { R.id.tv_spinner_list_item_ware_id });
        }

        ListView listView = (ListView) view.findViewById(R.id.tw_subno_id);
        listView.setAdapter(mAdapterWareList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (type == 1){
                    mStrSubNo = mListMap.get(position).get("SUBNO");
                    // The label shows the chosen text, "全部" included. Only the filter value is
                    // cleared afterwards.
                    mEditCustomerNo.setText(mStrSubNo);
                    if (mStrSubNo.equals("全部")){
                        mStrSubNo = "";
                    }
                }else {
                    mStrWareId = mListMap.get(position).get("WAREID");
                    mTradeSpWareList.setText(mStrWareId);
                    if (mStrWareId.equals("全部")){
                        mStrWareId = "";
                    }
                }
                // A new filter choice restarts at page 1, so handleMsg replaces the rows instead
                // of appending to them.
                mIntCurrentPage = 1;
                startQuery(mStrSubNo,mStrWareId,"1");
                // Dismissed after the query starts. The result arrives later through the Handler.
                pop.dismiss();
            }
        });
    }
    /**
     * 请求动态数据接口
     */
    private void startQuery(final String mStrSubNo,final String mStrWareId,final String pageNow) {
        Thread thread = new Thread(){
            public void run() {
                super.run();
                Message message = handler.obtainMessage(1);
                Map<String, Object> resultData  = new HashMap<String, Object>();
                TwTradeAdapter twTradeAdapter = new TwTradeAdapter();
                Map<String, String> requestMap = new HashMap<String, String>();
                requestMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId()); // 客户号
                requestMap.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex()); // 交易密码
                requestMap.put("QUERYNO", "");
                requestMap.put("BUYORSAL", "S");                                     // 买卖标志
                // SUBNO and WAREID are sent empty. Filtering by customer and ware happens on the
                // returned rows in handleMsg.
                requestMap.put("SUBNO", "");                                         // 客户号回显
                requestMap.put("WAREID", "");                                        // 品种
                requestMap.put("PAGE", pageNow);
                // Each page asks the server for up to 3000 rows.
                requestMap.put("ROWS", "3000");
                requestMap.put("FDATE", "");                                           // 日期
                requestMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
                requestMap.put("SIGNATURE", ATradeApp.SIGNATURE);
                try {
                    resultData = twTradeAdapter.getDealBuy(requestMap);
                    // A null reply becomes an empty map, so handleMsg always gets a non-null map
                    // to check.
                    if (resultData == null) {
                        resultData = new HashMap<String, Object>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.obj = resultData;
                message.sendToTarget();
            }
        };
        thread.start();
    }

    /**
     * 获取现货卖出交易列表异步任务
     */
    private class GetGoodDealSaleAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> resultData = new HashMap<String, Object>();
            TwTradeAdapter twTradeAdapter = new TwTradeAdapter();
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId()); // 客户号
            requestMap.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex()); // 交易密码
            requestMap.put("QUERYNO", "");
            requestMap.put("BUYORSAL", "S");                                     // 买卖标志
            requestMap.put("SUBNO", params[0]);                                  // 客户号回显
            requestMap.put("WAREID", params[1]);                                 // 品种
            // params[2] is the page number as text, for example "1".
            requestMap.put("PAGE", params[2]);
            requestMap.put("ROWS", "3000");
            requestMap.put("FDATE", "");                                         // 日期
            requestMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            requestMap.put("SIGNATURE", ATradeApp.SIGNATURE);
            try {
                resultData = twTradeAdapter.getDealBuy(requestMap);
                if (resultData == null) {
                    resultData = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                // Checks only isSuccessful, not isStateOk. Any failure goes to the error branch.
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> datasList = (List<Map<String, String>>) result.get("DATAS");
                    if (datasList != null && datasList.size() > 0) {
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                        }
                        // Appends every returned row. Unlike handleMsg, the customer and ware
                        // filters are not applied here.
                        mListMapData.addAll(datasList);
                        mapAdapterTradeDealBuy.notifyDataSetChanged();
                    } else {
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                            mapAdapterTradeDealBuy.notifyDataSetChanged();
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Same rollback as in handleMsg, so a repeated pull-up asks for the empty
                        // page again.
                        mIntCurrentPage--;
                    }
                } else {
                    if (mIntCurrentPage == 1) {
                        mListMapData.clear();
                        mapAdapterTradeDealBuy.notifyDataSetChanged();
                    }
                    mIntCurrentPage--;
                    mUtilHandleErrorMsg.setCallback(null, getActivity(),result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally, so the refresh indicator stops even if the casts or adapter updates
                // throw.
                mPtlListView.onRefreshComplete();
            }
        }

    }

}
