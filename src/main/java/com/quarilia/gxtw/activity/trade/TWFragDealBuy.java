/*
 * Shows the logged-in trader's buy-side deals in a pull-to-refresh list, with two drop-down
 * pickers that narrow the rows by SUBNO and WAREID. Each load runs on a plain background thread
 * that asks TwTradeAdapter.getDealBuy for one page with no server-side filters. The thread posts
 * the result through a main-thread Handler to handleMsg, which applies the chosen filters while
 * copying rows into the adapter's backing list. Pull-down restarts at page 1, pull-up asks for the
 * next page, and choosing a picker entry reloads page 1. The refresh listener, the pickers and
 * handleMsg share the current page, the filter strings and the backing list.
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
 * Lists buy-side deals, filtered locally by customer number and ware.
 */
public class TWFragDealBuy extends FragmentBase implements
        View.OnClickListener, ConstantsJqTrade {

    private static final String TAG = Log.makeTag(TWFragDealBuy.class, true);
    private TextView mEditCustomerNo;// 客户号
    private TextView mTradeSpWareList;// 品种名称
    /**
     * Replaced by a new instance each time a picker opens; onClick configures and shows whichever
     * instance showPopWindow last stored.
     */
    PopupWindow pop;
    private SimpleAdapter mAdapterWareList;
    private PullToRefreshListView mPtlListView;
    /**
     * Backing list handed to the deal adapter; it is changed in place and never reassigned, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<Map<String, String>> mListMapData;
    /**
     * Static field that, after every reply, points at the same list object as mListMapData rather
     * than at a copy.
     */
    private static ArrayList<Map<String, String>> mListMapDataAll;
    private AdapterTradeDealBuy<Map<String, String>> mapAdapterTradeDealBuy;
    private GetGoodDealBuyAsyncTask mGetGoodDealBuyAsyncTask;
    /**
     * Customer-number choices for the first picker, filled from the first successful reply while
     * the list is still empty.
     */
    private List<Map<String, String>> mListMapSubno = new ArrayList<Map<String, String>>();
    /**
     * Ware choices for the second picker: the app-wide ware list with a placeholder entry at index
     * 0.
     */
    private List<Map<String, String>> mListMapWare = new ArrayList<Map<String, String>>();
    /**
     * 1-based page most recently requested; it is stepped back when a request yields nothing, so
     * the next pull-up asks for the same page again.
     */
    private int mIntCurrentPage;
    /**
     * Active filters; an empty string means no filter on that column.
     */
    private String mStrSubNo = "";
    private String mStrWareId = "";
    private Button btn_tw_submit;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.tw_fragment_deal_sub, container, false);

        // Created on the main thread in onCreateView, so messages posted from startQuery's worker
        // thread are handled on the thread where views may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mEditCustomerNo = (TextView) view.findViewById(R.id.edit_customer_no);
        mEditCustomerNo.setOnClickListener(this);
        mTradeSpWareList = (TextView) view.findViewById(R.id.trade_sp_ware_list);
        mTradeSpWareList.setOnClickListener(this);
        btn_tw_submit = (Button) view.findViewById(R.id.btn_tw_submit);
        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_trade_deal_list);
        mListMapData = new ArrayList<>();
        mapAdapterTradeDealBuy = new AdapterTradeDealBuy<>(getActivity(),
                mListMapData);
        bindEvents();
        // Both flags are set before lazyLoadData so the first page is requested as soon as the
        // view exists.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return view;

    }

    /**
     * Handles only what 1, the reply posted by startQuery. The refresh indicator is completed
     * first so it stops even when the reply is an error.
     */
    private void handleMsg(Message msg) {

        switch (msg.what) {
            case 1:
                mPtlListView.onRefreshComplete();
                Map<String, Object> resultData = ( Map<String, Object>) msg.obj;
                if (UtilCommon.isStateOk(resultData)&&UtilCommon.isSuccessful(resultData)) {
                    List<Map<String, String>> listCurrentData = (List<Map<String, String>>) resultData
                            .get("DATAS");
                    // The picker's customer list is built only once, from the unfiltered rows of
                    // the first successful reply; later replies leave it alone.
                    if(mListMapSubno.size()==0) {
                        if (listCurrentData != null&&listCurrentData.size()>0) {
                            mListMapSubno.addAll(listCurrentData);
                        }
                        mListMapSubno= getSubno(mListMapSubno);
                    }


                    if (listCurrentData != null && listCurrentData.size() > 0) {

                        // Page 1 replaces the list; later pages append to it.
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                        }
                        // Filter cases: with no filters every row is kept; with both set, SUBNO
                        // and WAREID must both match; with only SUBNO set, that column must match;
                        // otherwise only WAREID is set and must match. Example: filter SUBNO A
                        // with no ware filter keeps rows whose SUBNO is A, whatever their WAREID.
                        // A page whose rows all fail the filter still counts as loaded, so the
                        // page number is not stepped back.
                        for(int i=0;i<listCurrentData.size();i++){
                             if("".equals(mStrSubNo)&&"".equals(mStrWareId)) {
                                 mListMapData.add(listCurrentData.get(i));
                             }else if(!"".equals(mStrSubNo)&&!"".equals(mStrWareId)){
                                 if(mStrSubNo.equals(listCurrentData.get(i).get("SUBNO"))&&mStrWareId.equals(listCurrentData.get(i).get("WAREID"))){
                                     mListMapData.add(listCurrentData.get(i));
                                 }

                             }else if(!"".equals(mStrSubNo)){
                                 if(mStrSubNo.equals(listCurrentData.get(i).get("SUBNO"))){
                                     mListMapData.add(listCurrentData.get(i));
                                 }
                             }else if(mStrWareId.equals(listCurrentData.get(i).get("WAREID"))){
                                 mListMapData.add(listCurrentData.get(i));
                             }
                        }
                        mapAdapterTradeDealBuy.notifyDataSetChanged();
                    } else {

                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                            mapAdapterTradeDealBuy.notifyDataSetChanged();

                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // An empty page is not kept: if a pull-up from page 2 asks for 3 and gets
                        // nothing, the counter returns to 2, so the next pull-up requests 3 again.
                        mIntCurrentPage--;
                    }
                } else {
                    if (mIntCurrentPage == 1) {
                        mListMapData.clear();
                        mapAdapterTradeDealBuy.notifyDataSetChanged();
                    }
                    // The same rollback happens on an error reply; the reply map is then handed to
                    // the shared error handler.
                    mIntCurrentPage--;
                    mUtilHandleErrorMsg.setCallback(null, getActivity(),
                            resultData, true);
                }
                mListMapDataAll = mListMapData;

                break;
            default:
                break;
        }
    }


    /**
     * Sets up the picker data, the submit button listener and the pull-to-refresh wiring. It
     * copies ATradeApp.mListMapWares at this moment, so wares loaded later do not appear in the
     * picker.
     */
    private void bindEvents() {
        mListMapWare.clear();
        if (ATradeApp.mListMapWares!=null&&ATradeApp.mListMapWares.size()>0) {
            mListMapWare.addAll(ATradeApp.mListMapWares);
        }
        Map<String,String> map = new HashMap<>();
        // Placeholder row shown first in the ware picker; choosing it clears the ware filter in
        // showPopWindow.
        map.put("WAREID","全部");
        mListMapWare.add(0,map);

        btn_tw_submit.setOnClickListener(this);

        mPtlListView.setAdapter(mapAdapterTradeDealBuy);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                        // Reset to 0, then pre-incremented, so page "1" is sent and
                        // mIntCurrentPage is 1 when handleMsg runs, which makes it clear the list.
                        mIntCurrentPage = 0;
                        startQuery(mStrSubNo,mStrWareId,
                                (++mIntCurrentPage) + "");

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                        // Advances the page before the request; handleMsg undoes the step if that
                        // page comes back empty or fails.
                        startQuery(mStrSubNo,mStrWareId,
                                (++mIntCurrentPage) + "");
                    }
                });

    }

    @Override
    protected void lazyLoadData() {
        // Runs only once the view is inflated and the fragment is visible; each call restarts at
        // page 1.
        if (isViewPrepared && isFragmentVisible) {
            mIntCurrentPage = 0;
            startQuery(mStrSubNo,mStrWareId,
                    (++mIntCurrentPage) + "");
        }
    }




    @Override
    protected void childInit() {

    }

    /**
     * showPopWindow must run first because it replaces pop; the calls after it configure that new
     * instance. A background drawable is set because PopupWindow needs one for outside touches to
     * dismiss it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_customer_no:
                showPopWindow(mListMapSubno,1);
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.showAsDropDown(mEditCustomerNo);
                pop.update();

                break;
            case R.id.trade_sp_ware_list:
            {
                showPopWindow(mListMapWare,2);
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.showAsDropDown(mTradeSpWareList);
                pop.update();
            }
            break;
        }
    }

    /**
     * Builds a drop-down as wide as the customer-number field. It lists the SUBNO column for type
     * 1 and the WAREID column otherwise, both into the same text view id. Selecting an entry
     * stores it as the filter, shows it in the matching field and reloads.
     */
    private void showPopWindow(final List<Map<String, String>> mListMap,final int type) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tw_trade_popwindow, null);
        pop = new PopupWindow(view, mEditCustomerNo.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type==1) {

            mAdapterWareList = new SimpleAdapter(getActivity(), mListMap,
                    R.layout.drop_down_single_text_item, new String[]{"SUBNO"},
                    new int[]{R.id.tv_spinner_list_item_ware_id});
        }else{
            mAdapterWareList = new SimpleAdapter(getActivity(), mListMap,
                    R.layout.drop_down_single_text_item, new String[]{"WAREID"},
                    new int[]{R.id.tv_spinner_list_item_ware_id});
        }
        ListView in_ware_Lv = (ListView) view.findViewById(R.id.tw_subno_id);
        in_ware_Lv.setAdapter(mAdapterWareList);
        in_ware_Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type==1) {
                    mStrSubNo = mListMap.get(position).get("SUBNO");
                    mEditCustomerNo.setText(mStrSubNo);
                    // If the chosen entry is the placeholder label, the field still shows that
                    // label but the filter is cleared to empty.
                    if (mStrSubNo.equals("全部")) {
                        mStrSubNo = "";
                    }
                }else{
                    mStrWareId = mListMap.get(position).get("WAREID");
                    mTradeSpWareList.setText(mStrWareId);
                    if (mStrWareId.equals("全部")) {
                        mStrWareId = "";
                    }
                }
                // a new filter reloads from the first page
                mIntCurrentPage = 1;
                startQuery(mStrSubNo,mStrWareId, "1");
                pop.dismiss();
            }
        });

    }


    /**
     * Runs the buy-deal query on a new thread and posts exactly one what-1 message to handler with
     * the result. Of the three arguments, only strPage reaches the request.
     */
    private void startQuery(final String strSubNo,final String strWareId,
                            final String strPage) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Obtained before the try, so a message is still sent if building the request or
                // the call throws.
                Message msg = handler.obtainMessage(1);
                Map<String, Object> resultData = new HashMap<String, Object>();
                TwTradeAdapter mTradeAdapter = new TwTradeAdapter();
                try {
                    // filtering by sub number and ware is done locally in handleMsg
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
                    paramsMap.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
                    paramsMap.put("QUERYNO", "");
                    paramsMap.put("BUYORSAL", "B");
                    paramsMap.put("SUBNO", "");
                    paramsMap.put("WAREID", "");
                    paramsMap.put("PAGE", strPage);
                    // Asks for up to 3000 rows per page.
                    paramsMap.put("ROWS", "3000");
                    paramsMap.put("FDATE", "");
                    paramsMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
                    paramsMap.put("SIGNATURE", ATradeApp.SIGNATURE);
                    resultData = mTradeAdapter
                            .getDealBuy(paramsMap);
                    // A null reply becomes an empty map, so handleMsg receives a map; on an
                    // exception the initial empty map is sent instead.
                    if (null == resultData) {
                        resultData = new HashMap<String, Object>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.obj = resultData;
                msg.sendToTarget();
            }
        }.start();

    }

    /**
     * Loader that, unlike startQuery, sends SUBNO, WAREID and page to the server from its three
     * arguments in that order. It appends rows without local filtering and does not step back the
     * page counter on empty or failed replies.
     */
    private class GetGoodDealBuyAsyncTask extends
            AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... arg0) {
            Map<String, Object> resultData = new HashMap<String, Object>();
            TwTradeAdapter mTradeAdapter = new TwTradeAdapter();
            try {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
                paramsMap.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
                paramsMap.put("QUERYNO", "");
                paramsMap.put("BUYORSAL", "B");
                paramsMap.put("SUBNO", arg0[0]);
                paramsMap.put("WAREID", arg0[1]);
                paramsMap.put("PAGE", arg0[2]);
                paramsMap.put("ROWS", "3000");
                paramsMap.put("FDATE", "");
                paramsMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
                paramsMap.put("SIGNATURE", ATradeApp.SIGNATURE);
                resultData = mTradeAdapter
                        .getDealBuy(paramsMap);
                if (null == resultData) {
                    resultData = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        /**
         * Runs on the main thread; the finally block completes the pull-to-refresh, so the
         * indicator stops even if handling the reply throws.
         */
        @Override
        protected void onPostExecute(Map<String, Object> resultData) {
            super.onPostExecute(resultData);
            try {
                if (UtilCommon.isSuccessful(resultData)) {
                    List<Map<String, String>> listCurrentData = (List<Map<String, String>>) resultData
                            .get("DATAS");
                    if (listCurrentData != null && listCurrentData.size() > 0) {

                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(listCurrentData);
                        mapAdapterTradeDealBuy.notifyDataSetChanged();
                    } else {
                        if (mIntCurrentPage == 1) {
                            mListMapData.clear();
                            mapAdapterTradeDealBuy.notifyDataSetChanged();
                        } else {
                            showToast(R.string.no_more_data);
                        }


                    }
                } else {
                    if (mIntCurrentPage == 1) {
                        mListMapData.clear();
                        mapAdapterTradeDealBuy.notifyDataSetChanged();
                    }
                    mUtilHandleErrorMsg.setCallback(null, getActivity(),
                            resultData, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mPtlListView.onRefreshComplete();
            }
        }
    }
}
