/*
 * Shows the user's history of viewed items as a paged pull-to-refresh list, twenty rows per page,
 * and opens the detail screen for a tapped row. Page state lives in mIntPage: onCreate and
 * pull-down set it to 1, and pull-up advances it. getMyTrackDetails then starts a
 * GetMyTrackDetailsAsyncTask for that page. The task reads credentials from ATradeApp.USER_INFO.
 * Its onPostExecute replaces the rows on page 1, appends them on later pages, and steps mIntPage
 * back when a page is empty or fails.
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

public class TWAtyMyTrack extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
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
     * Backing list shared by reference with mAdapterFavorite; each change is followed by
     * notifyDataSetChanged so the list redraws.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterFavorite<Map<String, String>> mAdapterFavorite;

    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 查看我的足迹异步请求
     */
    private GetMyTrackDetailsAsyncTask mGetMyTrackDetailsAsyncTask;
    /**
     * One-based number of the last page requested. Callers pre-increment it, and getMyTrackDetails
     * or onPostExecute lower it again when a page is not loaded. Example: pull-up from 2 sends
     * page 3; if page 3 comes back empty, the counter returns to 2.
     */
    private int mIntPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_simple_list);
        // Set before the first request below, since onPostExecute sends failed replies to this
        // handler.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // 返回
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        // 标题
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("我的足迹");

        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
        mListMapData = new ArrayList<>();

        mAdapterFavorite = new AdapterFavorite(this, mListMapData);
        mPtrList.setAdapter(mAdapterFavorite);

        mPtrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                SerializableMap serializableMap = new SerializableMap();
                // The row at click position p is read from index p - 1, so position 1 opens the
                // first loaded entry.
                serializableMap.setMap((Map) mListMapData.get(position - 1));
                // The row map travels to TWAtyNewsDetail wrapped in a SerializableMap, because a
                // Bundle needs a Serializable value.
                bundle.putSerializable("newsDetailIntentBundle", serializableMap);
                Intent intent = new Intent();
                intent.setClass(TWAtyMyTrack.this, TWAtyNewsDetail.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //下拉刷新
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
        // These handlers do no running-task check; getMyTrackDetails decides whether a request
        // starts, restarts or is dropped.
        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting to 0 before the pre-increment requests page 1, which both restarts any
                // running fetch and makes onPostExecute clear the list.
                mIntPage = 0;
                getMyTrackDetails(++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Asks for the next page; if a fetch is still running, getMyTrackDetails puts the
                // counter back.
                getMyTrackDetails(++mIntPage);
            }
        });
        mIntPage = 0;
        // Initial page-1 load; no pull is active, so onPreExecute shows the progress dialog.
        getMyTrackDetails(++mIntPage);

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
     * A page-1 request made while another is RUNNING cancels and replaces it; any other such request
     * is dropped with a log entry and the page counter is stepped back. An AsyncTask runs only
     * once, so a FINISHED task is replaced before executing.
     */
    private void getMyTrackDetails(int page) {
        if (mGetMyTrackDetailsAsyncTask == null) {
            mGetMyTrackDetailsAsyncTask = new GetMyTrackDetailsAsyncTask();
        }
        // 判断是否处于挂起或当前异步请求已经完成，则触发新的异步请求
        if (mGetMyTrackDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetMyTrackDetailsAsyncTask.execute(page + "");
        } else if (mGetMyTrackDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (page == 1) {
                // cancel(true) may interrupt the background thread. A cancelled AsyncTask does not
                // get onPostExecute, so the old reply cannot overwrite the new page-1 load.
                mGetMyTrackDetailsAsyncTask.cancel(true);
                mGetMyTrackDetailsAsyncTask = new GetMyTrackDetailsAsyncTask();
                mGetMyTrackDetailsAsyncTask.execute(page + "");
            } else {
                Log.e(TAG, "正在获取");
                mIntPage = page - 1;
            }
        } else if (mGetMyTrackDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetMyTrackDetailsAsyncTask = new GetMyTrackDetailsAsyncTask();
            mGetMyTrackDetailsAsyncTask.execute(page + "");
        }
    }

    private class GetMyTrackDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Left as an empty map when the adapter returns null or throws, so onPostExecute never
            // receives null from this task.
            Map<String, Object> rstMap = new HashMap<String, Object>();
            // 创建适配器
            UserAdapter userAdapter = new UserAdapter();
            Map<String, String> reqMap = new HashMap<>();
            // Credentials come from the app-wide USER_INFO at run time, not from execute
            // arguments.
            reqMap.put("CODE", ATradeApp.USER_INFO.getUserName());
            reqMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            //当前页
            reqMap.put("PAGE", params[0]);
            // Fixed page size of 20; PAGE is the one-based number passed to execute as a string.
            reqMap.put("ROWS", "20");
            try {
                rstMap = userAdapter.getMyTrackDetails(reqMap);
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
            // Dismissed on every result, even when onPreExecute did not show it because a pull was
            // active.
            UtilDialog.dissProgressDialog();
            try {
                // 判断请求返回码
                if (UtilCommon.isSuccessful(result)) {
                    // DATAS should be a list of string maps; any other type throws
                    // ClassCastException, which the catch below logs.
                    List<Map<String, String>> resultList = (List<Map<String, String>>) result.get("DATAS");

                    if (resultList != null && resultList.size() > 0) {
                        // Page 1 replaces the existing rows, while any higher page appends to
                        // them.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(resultList);
                        mAdapterFavorite.notifyDataSetChanged();
                    } else {
                        // An empty first page empties the list and shows no-data; an empty later
                        // page keeps the rows and shows no-more-data.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterFavorite.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Undoes the caller's increment so the next pull-up retries this page
                        // number, for example page 5 empty leads to mIntPage 4 and the next
                        // request is 5.
                        mIntPage--;
                    }
                } else {
                    // A failed first page also clears the list, and the decrement leaves mIntPage
                    // at 0, so the next pull-up requests page 1.
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterFavorite.notifyDataSetChanged();
                    }
                    mIntPage--;
                    mUtilHandleErrorMsg.setCallback(null, TWAtyMyTrack.this, result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, failure and exceptions alike, so the pull indicator is always
                // released.
                mPtrList.onRefreshComplete();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // A pull shows the list's own indicator, so the modal dialog appears only when no pull
            // is in progress.
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyMyTrack.this);
            }
        }
    }


}
