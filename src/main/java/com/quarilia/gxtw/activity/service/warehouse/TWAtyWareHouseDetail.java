/*
 * Shows a paged list of warehouse detail rows for one area, described by a SerializableMap the
 * caller puts in the intent under BUNDLE_INTENT. lazyLoadData reads that map on every load, sets
 * the title and chooses the request type and content from its keys. getWareHouseDetails then runs
 * at most one GetWareHouseDetailsAsyncTask at a time. The task sends type, content, page and a row
 * count of 20 to ServiceAdapter and, on the UI thread, replaces or extends the rows shown.
 * mIntPage is shared: it is pre-incremented per request, page 1 means a fresh load, and it is
 * stepped back when a page is empty or the call fails.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterWareHouseDetail;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仓库详细信息
 */
public class TWAtyWareHouseDetail extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {


    private static final String TAG = Log.makeTag(TWAtyWareHouseDetail.class, true);

    private ImageButton mIbtnBack;


    private static int mDataSize = 0;

    private ArrayList<Map<String,String>> mListMapData;

    private AdapterWareHouseDetail<Map<String,String>> mAdapterWareHouseDetail;
    private PullToRefreshListView mPtrList;

    private GetWareHouseDetailsAsyncTask mGetWareHouseDetailsAsyncTask;

    private TextView mTvTitle;

    /**
     * Extra key under which callers must place the SerializableMap read by lazyLoadData.
     */
    public static final String BUNDLE_INTENT = "bundleIntent";

    private Map<String,String> mMapData;

    /**
     * Page of the latest request, 1-based; 0 means the next lazyLoadData asks for page 1.
     */
    private int mIntPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_ware_house_details);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);

        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);


        mListMapData = new ArrayList<Map<String,String>>();
        mAdapterWareHouseDetail = new AdapterWareHouseDetail<Map<String,String>>(
                this, mListMapData);
        mPtrList.setAdapter(mAdapterWareHouseDetail);
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Ignore the gesture while a request runs so the page counter is not reset for a
                // request that would be dropped.
                if (isLoading()) {
                    return;
                }
                mIntPage = 0;
                lazyLoadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // Same guard for pull-up, so mIntPage only advances when the next page can
                // actually be requested.
                if (isLoading()) {
                    return;
                }
                lazyLoadData();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from page 1.
        mIntPage = 0;
        lazyLoadData();
    }

    /**
     * True only while the task is running; a pending or finished task counts as idle.
     */
    private boolean isLoading() {
        return mGetWareHouseDetailsAsyncTask != null
                && mGetWareHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Whenever extras exist, they must hold a SerializableMap under BUNDLE_INTENT; without extras
     * nothing is loaded.
     */
    private void lazyLoadData(){
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {

                SerializableMap tmpMap = (SerializableMap) getIntent().getExtras().get(TWAtyWareHouseDetail.BUNDLE_INTENT);

                mMapData = tmpMap.getMap();



                // AREANAME selects a type B request. For {AREANAME: x, AREAID: y} the title is x
                // and the content is y, so AREAID must be present too.
                if (mMapData.containsKey("AREANAME"))  {

                    mTvTitle.setText(mMapData.get("AREANAME").toString().trim());
                    getWareHouseDetails("B",mMapData.get("AREAID").toString().trim(), ++ mIntPage );

                } else if (mMapData.containsKey("AREA")){

                    mTvTitle.setText(mMapData.get("AREA").toString().trim());
                    getWareHouseDetails("A",mMapData.get("AREA").toString().trim(), ++ mIntPage );

                } else {
                    // With neither key, the title is 全部 and both the type and the content are
                    // empty.
                    mTvTitle.setText("全部");
                    getWareHouseDetails("","", ++ mIntPage );
                }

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

    /**
     * @Title: getWareHouseDetails
     * @Description: 获取仓库详细信息
     *
     * @param type
     *            区域类型 大区：A 子区：B
     * @param area
     *            区域
     * @param intPage
     *            页码
     */
    private void getWareHouseDetails(String type, String area,int intPage) {

        // Execute a pending task, log and drop the call while one runs, and replace a finished
        // task because an AsyncTask can execute only once.
        if (mGetWareHouseDetailsAsyncTask== null) {
            mGetWareHouseDetailsAsyncTask = new GetWareHouseDetailsAsyncTask();
        }
        if (mGetWareHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetWareHouseDetailsAsyncTask.execute(type,area,intPage+"");
        } else if (mGetWareHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // 任务正在执行
            Log.e(TAG, "正在获取");
        } else if (mGetWareHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetWareHouseDetailsAsyncTask = new GetWareHouseDetailsAsyncTask();
            mGetWareHouseDetailsAsyncTask.execute(type,area,intPage+"");
        }

    }

    private class GetWareHouseDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {


        @Override
        protected void onPreExecute() {

            // The progress dialog appears only for loads not started by a pull gesture.
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyWareHouseDetail.this);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            Map<String, Object> map = new HashMap<String, Object>();
            ServiceAdapter sa = new ServiceAdapter();
            Map<String, String> tempMap = new HashMap<String, String>();
            // Account code and password index are added only when user info with a user name
            // exists.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null){
                tempMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                tempMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());

            }
            // params arrive in execute order: type, area, page.
            tempMap.put("TYPE", params[0]);
            tempMap.put("CONTENT", params[1]);
            tempMap.put("PAGE", params[2]);
            tempMap.put("ROWS", "20");

            try {
                // A null reply becomes an empty map and an exception keeps the empty map made
                // above, so onPostExecute never receives null.
                map = sa.getWareHouseDetails(tempMap);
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

            UtilDialog.dissProgressDialog();
            try {
                if (UtilCommon.isSuccessful(result)) {

                    List<Map<String, String>> listMapData = (List<Map<String, String>>) result.get("DATAS");
                    if (listMapData != null && listMapData.size() > 0) {

                        // 如果是刷新的话，清空容器
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }

                        mListMapData.addAll(listMapData);
                        mAdapterWareHouseDetail.notifyDataSetChanged();

                    } else {

                        // An empty first page clears the list; an empty later page keeps what was
                        // loaded.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterWareHouseDetail.notifyDataSetChanged();
                        }

                        // Step back so the next pull-up retries the same page: an empty page 4
                        // leaves mIntPage at 3, and the next pull-up asks for 4.
                        mIntPage -=1;
                        // 返回为空
                    }
                }else {
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterWareHouseDetail.notifyDataSetChanged();
                    }

                    // A failed call rolls back the page too and passes the reply to the error
                    // handler.
                    mIntPage -=1;
                    mUtilHandleErrorMsg.setCallback(null, TWAtyWareHouseDetail.this, result, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ends the pull indicator in every case, including when handling throws.
                mPtrList.onRefreshComplete();
            }
            super.onPostExecute(result);
        }

    }
}
