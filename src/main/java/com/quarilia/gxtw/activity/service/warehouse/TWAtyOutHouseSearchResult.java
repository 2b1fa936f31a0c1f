/*
 * Shows a paged list of rows fetched with search criteria taken from the launching intent.
 * onResume reads the criteria and requests page 1. Pull-down restarts at page 1 and pull-up asks
 * for the next page, all through getOutHouseListData, which lets only one
 * GetOutHouseListDataAsyncTask run at once. The task sends the criteria, the page and a row count
 * of 20 to ServiceAdapter on a worker thread. Back on the UI thread it replaces (page 1) or
 * extends the shared row list, updates the two total fields and toggles the no-result text.
 * mIntPage is shared by all these steps and is stepped back whenever a page returns no rows or the
 * call fails.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterOutHouseList;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 出库单查询结果
 */
public class TWAtyOutHouseSearchResult extends TWAtyBase implements View.OnClickListener, ConstantsGxtw{

    private static final String TAG = Log.makeTag(TWAtyInHouseList.class, true);

    private PullToRefreshListView mPtlListView;


    private static int mDataSize = 0;

    /**
     * Rows shown by the list. They are handed to the adapter once in onCreate and afterwards only
     * cleared or appended to in place, each change followed by notifyDataSetChanged.
     */
    private ArrayList<Map<String,String>> mListMapData;

    private AdapterOutHouseList<Map<String,String>> mAdapterOutHouseSearchResult;


    /**
     * Latest request, kept so a running request can be detected; it is replaced once finished
     * because an AsyncTask instance can be executed only once.
     */
    private GetOutHouseListDataAsyncTask mGetOutHouseListDataAsyncTask;


    private ImageButton mIbtnBack,
            btn_right;
    private TextView mTvTitle,
            tw_tv_total_num,
            tw_tv_total_area_diff,
            tw_tv_search_no_result;

    private LinearLayout layout_date_select,
            tw_list_header;
    

    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    /**
     * Search criteria copied from the intent extras in onResume and read by doInBackground when
     * building the request; a missing extra leaves the field null.
     */
    private String mStrBeginDate;
    private String mStrEndDate;
    private String mStrBillId;

    private String mStrWareID;
    private String mStrDepotName;
    private String mStrBrandName;

    /**
     * Page of the latest request, starting at 1, and 0 before any request. Every request
     * pre-increments it, onPostExecute treats 1 as a fresh load, and it is decremented when
     * nothing is added.
     */
    private int mIntPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_in_house_list);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);


        btn_right = (ImageButton) findViewById(R.id.btn_right);
        // The layout's right button, date selector and list header are not used by this screen and
        // are hidden.
        btn_right.setVisibility(View.GONE);

        layout_date_select = (LinearLayout) findViewById(R.id.layout_date_select);
        layout_date_select.setVisibility(View.GONE);


        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);

        tw_tv_total_num = (TextView) findViewById(R.id.tw_tv_total_num);
        tw_tv_total_area_diff = (TextView) findViewById(R.id.tw_tv_total_area_diff);

        tw_list_header = (LinearLayout) findViewById(R.id.tw_list_header);
        tw_list_header.setVisibility(View.GONE);

        mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);


        mListMapData = new ArrayList<Map<String,String>>();
        mAdapterOutHouseSearchResult = new AdapterOutHouseList<Map<String,String>>(
                this, mListMapData);


        tw_tv_search_no_result = (TextView) findViewById(R.id.tw_tv_search_no_result);
        bindEvents();

    }

    private void bindEvents() {
        
        mPtlListView.setAdapter(mAdapterOutHouseSearchResult);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                // Reset, then pre-increment so page 1 is requested, which makes onPostExecute
                // clear the old rows instead of appending.
                mIntPage = 0;
                getOutHouseListData(++ mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // Return while a request runs so mIntPage is not advanced for a page that
                // getOutHouseListData would drop.
                if (mGetOutHouseListDataAsyncTask != null
                        && mGetOutHouseListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    Log.e(TAG, "正在获取数据");
                    return;
                }
                // After page 2 has loaded mIntPage is 2, so this requests page 3.
                getOutHouseListData(++ mIntPage);

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        mTvTitle.setText("结果");
        // Runs on every resume, so coming back to this screen reloads the results from page 1 with
        // the current extras.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {

                Bundle bundle = getIntent().getExtras();

                mStrBeginDate = bundle.getString("beginDate") ;
                mStrEndDate = bundle.getString("endDate") ;

                mStrBillId = bundle.getString("bill_id");
                mStrDepotName = bundle.getString("depot_name");

                mStrWareID = bundle.getString("ware_id");
                mStrBrandName = bundle.getString("brand_name");

                mIntPage = 0;
                getOutHouseListData(++ mIntPage);

            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void getOutHouseListData(int intPage){

        // Only one request runs at a time. A pending task is executed, a running one makes the
        // call a logged no-op, and a finished one is replaced because an AsyncTask can execute
        // only once.
        if (mGetOutHouseListDataAsyncTask== null) {
            mGetOutHouseListDataAsyncTask = new GetOutHouseListDataAsyncTask();
        }
        if (mGetOutHouseListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetOutHouseListDataAsyncTask.execute(intPage +"");
        } else if (mGetOutHouseListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // 任务正在执行
            Log.e(TAG, "正在获取数据");
        } else if (mGetOutHouseListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetOutHouseListDataAsyncTask = new GetOutHouseListDataAsyncTask();
            mGetOutHouseListDataAsyncTask.execute(intPage +"");
        }
    }


    private class GetOutHouseListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            Map<String, Object> map = new HashMap<String, Object>();
            ServiceAdapter sa = new ServiceAdapter();
            Map<String, String> tempMap = new HashMap<String, String>();
            // Account code and password index are sent only when user info with a user name is
            // present; otherwise the request goes without them.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null){
                tempMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                tempMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());

            }

            tempMap.put("BEGINDATE", mStrBeginDate);
            tempMap.put("ENDDATE", mStrEndDate);

            tempMap.put("BILLID", mStrBillId);
            tempMap.put("DEPOTNAME", mStrDepotName);

            tempMap.put("WAREID", mStrWareID);
            tempMap.put("BRANDNAMES", mStrBrandName);


            tempMap.put("PAGE", params[0]);
            // Fixed page size of 20 rows; PAGE is the 1-based page number passed to execute.
            tempMap.put("ROWS", "20");

            // A null reply becomes an empty map and an exception leaves the empty map created
            // above, so onPostExecute never gets null.
            try {
                map = sa.getOutHouseListData(tempMap);
                if (map == null) {
                    map = new HashMap<String, Object>();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // Closes the dialog that onPreExecute shows for loads not started by a gesture.
            UtilDialog.dissProgressDialog();
            try {
                if (UtilCommon.isSuccessful(result)) {

                    List<Map<String, String>> listMapData = (List<Map<String, String>>) result.get("DATAS");

                    // Totals are updated only when the reply carries them; otherwise the last
                    // shown values remain.
                    if (result.containsKey("TOTAL_NUM")) {

                        tw_tv_total_num.setText(result.get("TOTAL_NUM").toString());
                    }
                    if (result.containsKey("TOTAL_AREADIFF")) {

                        tw_tv_total_area_diff.setText(result.get("TOTAL_AREADIFF").toString());
                    }

                    // Page 1 replaces the rows and later pages append; the list is shown again in
                    // place of the no-result text.
                    if (listMapData != null && listMapData.size() > 0) {

                        // 如果是刷新的话，清空容器
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(listMapData);
                        mAdapterOutHouseSearchResult.notifyDataSetChanged();

                        mPtlListView.setVisibility(View.VISIBLE);
                        tw_tv_search_no_result.setVisibility(View.GONE);

                    } else {
                        // An empty first page clears the list and shows the no-result text; an
                        // empty later page keeps the rows already loaded.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterOutHouseSearchResult.notifyDataSetChanged();

                            mPtlListView.setVisibility(View.GONE);
                            tw_tv_search_no_result.setVisibility(View.VISIBLE);
                        }

                        // Step back so the next pull-up asks for the same page again: if page 3
                        // comes back empty, mIntPage becomes 2 and the next pull-up requests 3.
                        mIntPage -=1;
                        // 返回为空
                    }
                }else {
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterOutHouseSearchResult.notifyDataSetChanged();

                        mPtlListView.setVisibility(View.GONE);
                        tw_tv_search_no_result.setVisibility(View.VISIBLE);

                    }

                    // A failed call rolls back the page the same way and hands the reply to the
                    // error handler.
                    mIntPage -=1;
                    mUtilHandleErrorMsg.setCallback(null, TWAtyOutHouseSearchResult.this, result, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if handling throws, so the pull indicator stops after a request that a
                // gesture started.
                if (mPtlListView.isRefreshing()){
                    // 停止
                    mPtlListView.onRefreshComplete();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only for loads not started by a pull gesture, since
            // those already show the list's own refresh indicator.
            if (!mPtlListView.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyOutHouseSearchResult.this);
            }
        }

    }


}
