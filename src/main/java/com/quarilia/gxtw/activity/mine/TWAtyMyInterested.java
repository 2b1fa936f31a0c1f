/*
 * Shows a paged list of recommended items from the server, twenty rows per page, and opens the
 * detail screen for a tapped row. onCreate connects the pull-to-refresh list to an adapter over
 * mListMapData and loads page 1. Pulling down resets mIntPage to 1 and pulling up advances it;
 * both go through getMyInterestedDetails, which does not start a second GetMyInterestedAsyncTask
 * while one is running. The task builds its request from the shared ATradeApp.USER_INFO in the
 * background. onPostExecute then uses mIntPage to decide whether to replace or append rows, and
 * steps the counter back when a page comes back empty or fails.
 */
package com.quarilia.gxtw.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.news.TWAtyNewsDetail;
import com.quarilia.gxtw.adapter.AdapterFavorite;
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

public class TWAtyMyInterested extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    public static final String KEYID = "keyId";
    public static final String MAIL_DATE = "setDate";
    private static final String TAG = Log.makeTag(TWAtyMyTrack.class, true);
    private static int mDataSize = 0;
    /**
     * 返回按钮
     */
    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mPtrList;
    /**
     * Backing list shared by reference with mAdapterFavorite; the task changes it on the UI thread
     * and then calls notifyDataSetChanged so the list view redraws.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterFavorite<Map<String, String>> mAdapterFavorite;

    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 获取猜你喜欢异步请求
     */
    private GetMyInterestedAsyncTask mGetMyInterestedAsyncTask;
    /**
     * One-based number of the last page requested. It is pre-incremented before each request and
     * decremented in onPostExecute when a page is empty or fails. Example: page 3 comes back
     * empty, mIntPage drops from 3 to 2, and the next pull-up asks for page 3 again.
     */
    private int mIntPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_simple_list);
        // Must be set before the first request below, because onPostExecute passes failed results
        // to this handler.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // 返回
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        // 标题
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("猜你喜欢");

        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
        mListMapData = new ArrayList<>();

        mAdapterFavorite = new AdapterFavorite(this, mListMapData);
        mPtrList.setAdapter(mAdapterFavorite);

        mPtrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                SerializableMap serializableMap = new SerializableMap();
                // The row at click position p is read from index p - 1, so position 1 maps to the
                // first loaded entry.
                serializableMap.setMap((Map) mListMapData.get(position - 1));
                // The whole row map is wrapped in a SerializableMap, because a Bundle can only
                // carry it as a Serializable value.
                bundle.putSerializable("newsDetailIntentBundle", serializableMap);
                Intent intent = new Intent();
                intent.setClass(TWAtyMyInterested.this, TWAtyNewsDetail.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //下拉刷新
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
        // Each handler returns early while a request is RUNNING, which drops the gesture and
        // leaves mIntPage unchanged.
        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (mGetMyInterestedAsyncTask != null
                        && mGetMyInterestedAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }
                // Resetting to 0 and then pre-incrementing requests page 1, which tells
                // onPostExecute to clear the list before adding rows.
                mIntPage = 0;
                getMyInterestedDetails(++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (mGetMyInterestedAsyncTask != null
                        && mGetMyInterestedAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }
                // Requests the page after the last one loaded; if that page is empty,
                // onPostExecute undoes this increment.
                getMyInterestedDetails(++mIntPage);
            }
        });
        mIntPage = 0;
        // Initial load of page 1. No pull is in progress here, so onPreExecute shows the progress
        // dialog.
        getMyInterestedDetails(++mIntPage);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Starts a fetch for a one-based page, sent as a decimal string. An AsyncTask executes only
     * once, so a FINISHED task is replaced with a new one, while a RUNNING task only produces a
     * log entry.
     */
    private void getMyInterestedDetails(int page) {
        if (mGetMyInterestedAsyncTask == null) {
            mGetMyInterestedAsyncTask = new GetMyInterestedAsyncTask();
        }
        // 判断是否处于挂起或当前异步请求已经完成，则触发新的异步请求
        if (mGetMyInterestedAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetMyInterestedAsyncTask.execute(page + "");
        } else if (mGetMyInterestedAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetMyInterestedAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetMyInterestedAsyncTask = new GetMyInterestedAsyncTask();
            mGetMyInterestedAsyncTask.execute(page + "");
        }
    }

    private class GetMyInterestedAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Stays an empty map when the adapter returns null or throws, so onPostExecute
            // receives a non-null result from this task.
            Map<String, Object> rstMap = new HashMap<String, Object>();
            // 创建适配器
            UserAdapter userAdapter = new UserAdapter();
            Map<String, String> reqMap = new HashMap<>();
            // Credentials are read from the app-wide USER_INFO when the task runs, not passed in
            // by the caller.
            reqMap.put("CODE", ATradeApp.USER_INFO.getUserName());
            reqMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            //当前页
            reqMap.put("PAGE", params[0]);
            // Page size is fixed at 20 rows; PAGE is the one-based number given to execute.
            reqMap.put("ROWS", "20");
            try {
                rstMap = userAdapter.getMyInterestedDetails(reqMap);
                if (rstMap == null) {
                    rstMap = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rstMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // Dismissed on every result, including fetches where onPreExecute skipped showing it
            // because a pull was in progress.
            UtilDialog.dissProgressDialog();
            try {
                // 判断请求返回码
                if (UtilCommon.isSuccessful(result)) {
                    // DATAS is expected to hold a list of string maps; a value of another type
                    // throws ClassCastException, which the catch below logs.
                    List<Map<String, String>> resultList = (List<Map<String, String>>) result.get("DATAS");

                    if (resultList != null && resultList.size() > 0) {
                        // mIntPage is read when the result arrives, so page 1 means a fresh load
                        // whose rows replace the old list instead of being appended.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(resultList);
                        mAdapterFavorite.notifyDataSetChanged();
                    } else {
                        // An empty first page clears the list and shows the no-data message; an
                        // empty later page keeps the loaded rows and shows no-more-data.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterFavorite.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Steps back so the next pull-up asks for the same page number. Example:
                        // page 4 is empty, mIntPage becomes 3, and the next pull-up requests 4.
                        mIntPage--;
                    }
                } else {
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterFavorite.notifyDataSetChanged();
                    }
                    // A failed first page also clears the list. After the decrement mIntPage is 0,
                    // so the next pull-up requests page 1 again.
                    mIntPage--;
                    mUtilHandleErrorMsg.setCallback(null, TWAtyMyInterested.this, result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, exceptions included, so the pull-to-refresh indicator is
                // always released.
                mPtrList.onRefreshComplete();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // While a pull is in progress the list shows its own indicator, so the modal dialog
            // appears only when no pull is running, as on the initial load.
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyMyInterested.this);
            }
        }
    }


}
