/*
 * Shows the trade deal summary list, filtered by two dropdowns: customer code and ware. A query
 * runs on a plain background thread and sends the server reply map to a main-thread Handler as
 * message 1. handleMsg then fills the adapter list, keeping only rows that match mStrSubNo and
 * mStrWareId, where an empty string means no filter. The customer-code choices come from the first
 * successful reply, and the ware choices come from ATradeApp.mListMapWares with a leading "全部"
 * entry. Picking a dropdown entry stores the value and reruns the page-1 query.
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
import com.quarilia.gxtw.adapter.AdapterTradeDealSummary;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类名 TWFragDealSummary
 * @功能描述 成交汇总Fragment
 */
public class TWFragDealSummary extends FragmentBase implements View.OnClickListener, ConstantsJqTrade {

    private static final String TAG = Log.makeTag(TWFragDealSummary.class, true);

    /**
     * Customer-code choices for the first dropdown. It is filled once, from the first successful
     * reply while it is still empty, and is then replaced by the result of getSubno.
     */
    private List<Map<String, String>> mListMapSubno = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> mListMapWare = new ArrayList<Map<String, String>>();
    /**
     * Backing list shared with mapAdapterTradeDealSummary. It is changed in place and followed by
     * notifyDataSetChanged, so the reference must stay the same after the adapter is built.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterTradeDealSummary<Map<String, String>> mapAdapterTradeDealSummary;

    /**
     * Page counter that decides whether a reply replaces the list (page 1) or adds to it.
     * lazyLoadData sets it back to 1 before each load.
     */
    private int mIntCurrentPage;

    private GetDealSummaryAsyncTask mGetDealSummaryAsyncTask;
    private Handler handler;

    private PullToRefreshListView mPtlListView;

    /* 客户代码 */
    private TextView mEditCustomerNo;
    /* 选择品种 */
    private TextView mTradeSpWareList;
    private Button btn_tw_submit;
    PopupWindow pop;

    /**
     * Active filters. An empty string means no filter, and choosing "全部" in a dropdown sets the
     * filter back to empty.
     */
    private String mStrSubNo = "";
    private String mStrWareId = "";

    private SimpleAdapter mAdapterWareList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tw_fragment_deal_sub, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // The Handler is created on the main thread, so handleMsg runs there and can touch views
        // and the adapter even though the query thread sends the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };

        mEditCustomerNo = (TextView) view.findViewById(R.id.edit_customer_no);
        mTradeSpWareList = (TextView) view.findViewById(R.id.trade_sp_ware_list);
        mEditCustomerNo.setOnClickListener(this);
        mTradeSpWareList.setOnClickListener(this);

        btn_tw_submit = (Button) view.findViewById(R.id.btn_tw_submit);

        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_trade_deal_list);
        mListMapData = new ArrayList<Map<String, String>>();
        mapAdapterTradeDealSummary = new AdapterTradeDealSummary<Map<String, String>>(getActivity(), mListMapData);

        bindEvents();

        // Both flags are set before lazyLoadData so that the first query starts as soon as the
        // view exists.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();

        return view;
    }

    /**
     * Handles only message 1, which startQuerySummary sends. The refresh indicator is stopped
     * first, whatever the outcome. On success the rows in DATAS are filtered into mListMapData. On
     * failure page 1 is emptied and the reply goes to mUtilHandleErrorMsg.
     */
    private void handleMsg(Message msg) {
        if (msg.what == 1) {
            mPtlListView.onRefreshComplete();
            // Never null here, because the query thread falls back to an empty map.
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            if (UtilCommon.isStateOk(map) && UtilCommon.isSuccessful(map)) {
                List<Map<String, String>> list = (List<Map<String, String>>) map.get("DATAS");
                // The customer-code list is seeded only while it is empty; once it has entries,
                // later replies leave it unchanged.
                if (mListMapSubno.size() == 0) {
                    if (list != null && list.size() > 0) {
                        mListMapSubno.addAll(list);
                    }
                    mListMapSubno = getSubno(mListMapSubno);
                }

                if (list != null && list.size() > 0) {
                    if (mIntCurrentPage == 1) {
                        mListMapData.clear();
                    }
                    // Four filter cases. With both filters empty, every row is kept. With both
                    // set, SUBNO and WAREID must both match. With only the customer code set,
                    // SUBNO must match. Otherwise only the ware is set and WAREID must match.
                    // Example: with mStrSubNo "" and mStrWareId "A", a row with WAREID "A" is kept
                    // whatever its SUBNO.
                    for (int i = 0; i < list.size(); i++) {
                        if ("".equals(mStrSubNo) && "".equals(mStrWareId)) {
                            mListMapData.add(list.get(i));
                        } else if (!"".equals(mStrSubNo) && !"".equals(mStrWareId)) {
                            if (mStrSubNo.equals(list.get(i).get("SUBNO")) && mStrWareId.equals(list.get(i).get("WAREID"))) {
                                mListMapData.add(list.get(i));
                            }
                        } else if (!"".equals(mStrSubNo)) {
                            if (mStrSubNo.equals(list.get(i).get("SUBNO"))) {
                                mListMapData.add(list.get(i));
                            }
                        } else if (mStrWareId.equals(list.get(i).get("WAREID"))) {
                            mListMapData.add(list.get(i));
                        }
                    }
                    mapAdapterTradeDealSummary.notifyDataSetChanged();
                } else {
                    // An empty reply on page 1 clears stale rows; on a later page it only shows
                    // the no-more-data toast.
                    if (mIntCurrentPage == 1) {
                        mListMapData.clear();
                        mapAdapterTradeDealSummary.notifyDataSetChanged();
                    } else {
                        showToast(R.string.no_more_data);
                    }
                }
            } else {
                if (mIntCurrentPage == 1) {
                    mListMapData.clear();
                    mapAdapterTradeDealSummary.notifyDataSetChanged();
                }
                /* 统一处理应答错误信息 */
                mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
            }
        }
    }

    /**
     * Must run after the list view and adapter are created in onCreateView. The ware choices are
     * rebuilt from the app-wide list each time, so the "全部" entry appears once per view.
     */
    private void bindEvents() {
        mListMapWare.clear();
        if (ATradeApp.mListMapWares != null && ATradeApp.mListMapWares.size() > 0) {
            mListMapWare.addAll(ATradeApp.mListMapWares);
        }
        // Placed at index 0, so the first dropdown row clears the ware filter.
        Map mapData = new HashMap<String, String>();
        mapData.put("WAREID", "全部");
        mListMapWare.add(0, mapData);

        btn_tw_submit.setOnClickListener(this);

        /* 设置资源 */
        mPtlListView.setAdapter(mapAdapterTradeDealSummary);
        /* 设置滑动刷新模式 */
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void lazyLoadData() {
        // The counter is set to 0 and then pre-incremented, so every lazy load asks for page "1"
        // and replaces the list.
        if (isViewPrepared && isFragmentVisible) {
            mIntCurrentPage = 0;
            startQuerySummary(mStrSubNo, mStrWareId, "" + (++mIntCurrentPage));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_customer_no:
                // showPopWindow must run first because it creates the new pop that the following
                // lines configure; each click builds a fresh PopupWindow.
                showPopWindow(mListMapSubno, 1);
                /* 设置PopupWindow属性 */
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.showAsDropDown(mEditCustomerNo);
                pop.update();
                break;
            case R.id.trade_sp_ware_list:
                showPopWindow(mListMapWare, 2);
                /* 设置PopupWindow属性 */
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
     * Builds the dropdown over mListMap, showing the SUBNO column for type 1 and WAREID for any
     * other type. Both popups take the width of the customer-code field, and the caller shows
     * them.
     */
    private void showPopWindow(final List<Map<String, String>> mListMap, final int type) {
        // 设置PopupWindow的View
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tw_trade_popwindow, null);
        pop = new PopupWindow(view, mEditCustomerNo.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type == 1) {
            mAdapterWareList = new SimpleAdapter(getActivity(), mListMap, R.layout.drop_down_single_text_item,
                    new String[]{"SUBNO"},
                    new int[]{R.id.tv_spinner_list_item_ware_id});
        } else {
            mAdapterWareList = new SimpleAdapter(getActivity(), mListMap, R.layout.drop_down_single_text_item,
                    new String[]{"WAREID"},
                    new int[]{R.id.tv_spinner_list_item_ware_id});
        }

        ListView listView = (ListView) view.findViewById(R.id.tw_subno_id);
        listView.setAdapter(mAdapterWareList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View parentView, int itemNumber, long id) {
                // The chosen text is shown in the field before "全部" is turned into an empty
                // filter, so the label reads "全部" while the filter is cleared. The query then
                // reruns with page "1" and the popup closes. mIntCurrentPage is not touched here,
                // so whether handleMsg clears the list still depends on its current value.
                if (type == 1) {
                    mStrSubNo = mListMap.get(itemNumber).get("SUBNO");
                    mEditCustomerNo.setText(mStrSubNo);
                    if (mStrSubNo.equals("全部")) {
                        mStrSubNo = "";
                    }
                } else {
                    mStrWareId = mListMap.get(itemNumber).get("WAREID");
                    mTradeSpWareList.setText(mStrWareId);
                    if (mStrWareId.equals("全部")) {
                        mStrWareId = "";
                    }
                }

                // 根据选择的品种作品种过滤
                startQuerySummary(mStrSubNo, mStrWareId, "1");
                pop.dismiss();
            }
        });
    }


    /**
     * @param @param mSubNo   客户代码
     * @param @param mWareID  品种
     * @param @param mPage    页码
     * @return void 返回类型
     * @功能描述 网络请求
     */
    private void startQuerySummary(final String mSubNo, final String mWareID, final String mPage) {
        // Each call starts its own thread, and each reply is delivered separately as message 1, in
        // the order the threads finish.
        Thread query_sum_thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The message is obtained from the Handler up front, so this thread can attach the
                // result and send it.
                Message msg = handler.obtainMessage(1);
                Map<String, Object> result = new HashMap<String, Object>();
                Map<String, String> mapParams = new HashMap<String, String>();
                TwTradeAdapter tradeAdapter = new TwTradeAdapter();
                mapParams.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
                mapParams.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
                mapParams.put("QUERYNO", "");
                // SUBNO and WAREID go out empty, so the server returns every row of the page and
                // the filtering happens in handleMsg.
                mapParams.put("SUBNO", "");
                mapParams.put("WAREID", "");
                mapParams.put("PAGE", mPage);
                mapParams.put("ROWS", "3000");
                mapParams.put("FDATE", ATradeApp.ATRADE_FDATE);
                mapParams.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
                mapParams.put("SIGNATURE", ATradeApp.SIGNATURE);
                // If getDealSum throws, result keeps the empty map created above, so a message is
                // sent in every case.
                try {
                    result = tradeAdapter.getDealSum(mapParams);
                    if (result == null) {
                        result = new HashMap<String, Object>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.obj = result;
                msg.sendToTarget();
            }
        };
        query_sum_thread.start();
    }

    @Override
    protected void childInit() {
    }

    /**
     * @类名 GetDealSummaryAsyncTask
     * @功能描述 获取成交汇总汇总异步请求任务
     */
    private class GetDealSummaryAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Same request as startQuerySummary, except that SUBNO, WAREID and PAGE come from
            // params in that order, so execute needs three strings.
            Map<String, Object> result = new HashMap<String, Object>();
            /* 为请求服务器添加参数名字和参数值 */
            Map<String, String> mapParams = new HashMap<String, String>();
            TwTradeAdapter tradeAdapter = new TwTradeAdapter();
            mapParams.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            mapParams.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
            mapParams.put("QUERYNO", "");
            mapParams.put("SUBNO", params[0]);
            mapParams.put("WAREID", params[1]);
            mapParams.put("PAGE", params[2]);
            mapParams.put("ROWS", "3000");
            mapParams.put("FDATE", ATradeApp.ATRADE_FDATE);
            mapParams.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            mapParams.put("SIGNATURE", ATradeApp.SIGNATURE);
            try {
                result = tradeAdapter.getDealSum(mapParams);
                if (result == null) {
                    result = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
                    if (list != null && list.size() > 0) {
                        // A page-1 reply replaces the list; later pages add every returned row
                        // without filtering.
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(list);
                        mapAdapterTradeDealSummary.notifyDataSetChanged();
                    } else {
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                            mapAdapterTradeDealSummary.notifyDataSetChanged();
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // The counter steps back after an empty or failed page, so the next
                        // request asks for the same page number again.
                        mIntCurrentPage--;
                    }
                } else {
                    if (mIntCurrentPage == 1) {
                        mListMapData.clear();
                        mapAdapterTradeDealSummary.notifyDataSetChanged();
                    }
                    mIntCurrentPage--;
                    /* 统一处理应答错误信息 */
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                /* 取消刷新状态 */
                mPtlListView.onRefreshComplete();
            }
        }
    }
}
