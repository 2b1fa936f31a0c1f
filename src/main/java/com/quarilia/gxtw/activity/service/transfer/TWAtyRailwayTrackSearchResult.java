/*
 * Shows railway transport records for a search whose dates and stations arrive as intent extras,
 * in a pull-to-refresh list that loads 20 rows per page. onResume reads the extras and asks for
 * page 1. Pulling down asks for page 1 again, and pulling up asks for the next page, with mIntPage
 * holding the page last requested. getRailwayTrackListData holds a single background task
 * reference, and that task sends the query through ServiceAdapter. onPostExecute then replaces the
 * list on page 1 or appends to it, shows the no-result text when page 1 is empty or fails, and
 * steps mIntPage back when a page brings nothing.
 */
package com.quarilia.gxtw.activity.service.transfer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyInHouseList;
import com.quarilia.gxtw.adapter.AdapterRailwayTrack;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TWAtyRailwayTrackSearchResult extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWAtyInHouseList.class, true);

    private ImageButton mIbtnBack;//返回按钮
    private ImageButton btn_right;
    private TextView mTvTitle;//标题

    private static int mDataSize = 0;
    private PullToRefreshListView mPtlListView;
    private LinearLayout tw_list_header;
    private LinearLayout layout_date_select;//日期选择框部分
    /**
     * The adapter reads this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private ArrayList<Map<String, String>> mListMapData; // 适配器所用的List数据
    private AdapterRailwayTrack<Map<String, String>> mAdapterRailwayTrack; // 适配器

    private TextView tw_tv_search_no_result; //查询无结果提示

    private GetRailwayTrackListDataAsyncTask mGetRailwayTrackListDataAsyncTask;//获取铁路运输信息

    //开始日期
    private String mStrBeginDate;
    //结束日期
    private String mStrEndDate;
    //始发站
    private String mStrStartStation;
    //到达站
    private String mStrEndStation;
    /**
     * Page last requested, counting from 1. It is raised with a pre-increment before each request
     * and lowered again when a page returns no rows, fails, or cannot be sent while another
     * request runs.
     */
    private int mIntPage = 0; //页码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_railway_track_search_result);
        // Used in onPostExecute to report a failed result back to this activity.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        btn_right = (ImageButton) findViewById(R.id.btn_right);
        // The right button, date picker and list header are hidden here, so the screen shows only
        // the title, the result rows or the no-result text.
        btn_right.setVisibility(View.GONE);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("查询结果");
        layout_date_select = (LinearLayout) findViewById(R.id.layout_date_select);
        layout_date_select.setVisibility(View.GONE);
        tw_list_header = (LinearLayout) findViewById(R.id.tw_list_header);
        tw_list_header.setVisibility(View.GONE);
        mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterRailwayTrack = new AdapterRailwayTrack<Map<String, String>>(
                this, mListMapData);

        tw_tv_search_no_result = (TextView) findViewById(R.id.tw_tv_search_no_result);
        bindEvents();
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterRailwayTrack);
        // BOTH lets pull-down reload from page 1 and pull-up load the next page.
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH); // 设置可加载也可下拉
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Reset to 0 so the pre-increment below sends page 1.
                mIntPage = 0;
                getRailwayTrackListData(mStrStartStation, mStrEndStation, mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Example: with mIntPage at 2 this sends page 3. If that page comes back empty or
                // fails, or the request is refused while another runs, mIntPage returns to 2, so
                // the next pull-up asks for page 3 again.
                getRailwayTrackListData(mStrStartStation, mStrEndStation, mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads from page 1. Nothing is loaded
        // when the beginDate extra is missing.
        if (getIntent() != null && getIntent().getStringExtra("beginDate") != null) {
            mStrBeginDate = getIntent().getStringExtra("beginDate");
            mStrEndDate = getIntent().getStringExtra("endDate");
            mStrStartStation = getIntent().getStringExtra("start_station");
            mStrEndStation = getIntent().getStringExtra("end_station");
            lazyLoadData();
        }
    }

    protected void lazyLoadData() {
        mIntPage = 0;
        getRailwayTrackListData(mStrStartStation, mStrEndStation, mStrBeginDate, mStrEndDate, ++mIntPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                return;
            case R.id.btn_right:
                Intent intent = new Intent();
                intent.setClass(this, TWAtyRailwayTrackSearch.class);
                startActivity(intent);
                return;
        }
    }

    /**
     * 获取铁路运输信息
     */
    private void getRailwayTrackListData(String sendStat, String arriveStat, String begindate, String endDate, int page) {
        // The task is created on first use; the status checks below decide whether this instance
        // can run or must be replaced.
        if (mGetRailwayTrackListDataAsyncTask == null) {
            mGetRailwayTrackListDataAsyncTask = new GetRailwayTrackListDataAsyncTask();
        }
        // An AsyncTask instance can be executed only once, so a finished task is replaced by a new
        // one. A running task is cancelled and replaced by one for a new page 1; a later page is
        // not sent and the page counter steps back.
        if (mGetRailwayTrackListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetRailwayTrackListDataAsyncTask.execute(sendStat, arriveStat, begindate, endDate, page + "");
        } else if (mGetRailwayTrackListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取数据");
            // Undo the caller's increment so the counter still matches the page that is already
            // loading.
            if (page > 1) {
                mIntPage--;
            } else {
                mGetRailwayTrackListDataAsyncTask.cancel(true);
                mGetRailwayTrackListDataAsyncTask = new GetRailwayTrackListDataAsyncTask();
                mGetRailwayTrackListDataAsyncTask.execute(sendStat, arriveStat, begindate, endDate, page + "");
            }
        } else if (mGetRailwayTrackListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetRailwayTrackListDataAsyncTask = new GetRailwayTrackListDataAsyncTask();
            mGetRailwayTrackListDataAsyncTask.execute(sendStat, arriveStat, begindate, endDate, page + "");
        }
    }

    //获取铁路运输信息
    private class GetRailwayTrackListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Starts as an empty map so a null reply or a thrown exception still hands
            // onPostExecute a non-null map.
            Map<String, Object> map = new HashMap<String, Object>();
            ServiceAdapter mServiceAdapter = new ServiceAdapter();
            Map<String, String> m = new HashMap<String, String>();
            // Account fields are added only when user info with a user name exists; otherwise the
            // query is sent without them.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                m.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                m.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // Parameters arrive in the order passed to execute: send station, arrive station,
            // begin date, end date, page number as text.
            m.put("SENDSTAT", params[0]);
            m.put("ARRIVESTAT", params[1]);
            m.put("BEGINDATE", params[2]);
            m.put("ENDDATE", params[3]);
            m.put("PAGE", params[4]);
            // Fixed page size used for every request.
            m.put("ROWS", "20");
            try {
                map = mServiceAdapter.getRailwayTrackListData(m);
                if (map != null) return map;
                map = new HashMap<String, Object>();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                // The branches below read mIntPage as it stands when the task ends, which is the
                // page most recently requested.
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> listTemp = (List<Map<String, String>>) result.get("DATAS");
                    // An empty page 1 clears the old rows and shows the no-result text in place of
                    // the list. An empty later page keeps the rows already shown.
                    if (listTemp == null || listTemp.size() <= 0) {
                        //第一页
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterRailwayTrack.notifyDataSetChanged();
                            tw_tv_search_no_result.setVisibility(View.VISIBLE);
                            mPtlListView.setVisibility(View.GONE);
                        }
                        // Step back so the next pull-up asks for the same page again.
                        --mIntPage;
                    } else {
                        // Page 1 replaces earlier rows; later pages are appended after them.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(listTemp);
                        mAdapterRailwayTrack.notifyDataSetChanged();
                        tw_tv_search_no_result.setVisibility(View.GONE);
                        mPtlListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterRailwayTrack.notifyDataSetChanged();
                        tw_tv_search_no_result.setVisibility(View.VISIBLE);
                        mPtlListView.setVisibility(View.INVISIBLE);
                    }
                    --mIntPage;

                    // Passes the failed result to the shared error handler with this activity as
                    // context.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyRailwayTrackSearchResult.this, result,
                            true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits after the try block, so it also runs when an exception was caught there and the
            // refresh indicator stops either way.
            mPtlListView.onRefreshComplete();
        }
    }

}
