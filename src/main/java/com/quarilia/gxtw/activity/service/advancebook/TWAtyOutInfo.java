/*
 * Shows the line items of one delivery order, identified by an order number and a yyyyMMdd date
 * passed as intent extras under OUTDATE and OUTID. onResume and the pull-to-refresh callbacks feed
 * a shared page counter into getOutInfoDetails, which runs at most one GetOutInfoDetailsAsyncTask
 * at a time. The task queries ServiceAdapter in the background for 20 rows per page. onPostExecute
 * replaces the list when the counter is 1 or appends otherwise, then notifies the adapter. The
 * counter must be incremented before each request because the result handler reads it to choose
 * between replacing and appending.
 */
package com.quarilia.gxtw.activity.service.advancebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterOutInfoList;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TWAtyOutInfo extends TWAtyBase implements View.OnClickListener,
        ConstantsGxtw {
    private static final String TAG =
            Log.makeTag(TWAtyOutInfo.class, true);
    public static final String OUTDATE = "outDate";
    public static final String OUTID = "outId";
    private String mStrOutDate;
    private String mStrOutNo;
    private TextView mTvOutDate;
    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mPtrList;
    private AdapterOutInfoList<Map<String, String>> mAdapterOutInfoLists;
    private ArrayList<Map<String, String>> mListMapData;
    /**
     * Parses the date extra as delivered; df1 reformats it with dashes for display.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private GetOutInfoDetailsAsyncTask mGetOutInfoDetailsAsyncTask;
    /**
     * One-based page of the latest request; it is 0 only between a reset and the pre-increment
     * that follows it.
     */
    private int mIntPage = 0;
    private TextView tw_tv_out_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_out_info);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("提货单信息");

        tw_tv_out_id = (TextView) findViewById(R.id.tw_tv_out_id);
        mTvOutDate = (TextView) findViewById(R.id.tw_tv_out_date);

        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
        mListMapData = new ArrayList<>();
        mAdapterOutInfoLists = new AdapterOutInfoList(this, mListMapData);
        mPtrList.setAdapter(mAdapterOutInfoLists);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which requests the next
        // page.
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting to 0 and pre-incrementing requests page 1, which makes onPostExecute
                // clear the old rows.
                mIntPage = 0;
                getOutInfoDetails(mStrOutDate, mStrOutNo, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getOutInfoDetails(mStrOutDate, mStrOutNo, ++mIntPage);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from page 1, so returning to the screen discards pages loaded
        // earlier.
        mIntPage = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            mStrOutDate = getIntent().getExtras().getString(OUTDATE);

            mStrOutNo = getIntent().getExtras().getString(OUTID);
            tw_tv_out_id.setText("单号：" + mStrOutNo);
            // The raw extra is shown first so a date stays visible if the parse below throws.
            mTvOutDate.setText("日期：" + mStrOutDate);
            try {
                mTvOutDate.setText("日期：" + df1.format(df.parse(mStrOutDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            getOutInfoDetails(mStrOutDate, mStrOutNo, ++mIntPage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    private void getOutInfoDetails(String strFdate, String strKeyId, int intPage) {
        if (mGetOutInfoDetailsAsyncTask == null) {
            mGetOutInfoDetailsAsyncTask = new GetOutInfoDetailsAsyncTask();
        }

        // An AsyncTask instance can be executed only once, so a finished task is replaced by a new
        // one, while a request made during a running one is only logged and dropped.
        if (mGetOutInfoDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetOutInfoDetailsAsyncTask.execute(new String[]{strFdate, strKeyId, "" + intPage});
        } else if (mGetOutInfoDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetOutInfoDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetOutInfoDetailsAsyncTask = new GetOutInfoDetailsAsyncTask();
            mGetOutInfoDetailsAsyncTask.execute(new String[]{strFdate, strKeyId, "" + intPage});
        }
    }

    private class GetOutInfoDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            // During a pull gesture the list shows its own refresh indicator, so the modal
            // progress dialog appears only for loads started from onResume.
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyOutInfo.this);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mMap = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> mapParams = new HashMap<>();
            // CODE and PWDINDEX are sent only when user info and a user name exist; otherwise the
            // request goes out without them.
            if (null != ATradeApp.USER_INFO && null != ATradeApp.USER_INFO.getUserName()) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            mapParams.put("FDATE", params[0]);
            mapParams.put("KEYID", params[1]);
            mapParams.put("PAGE", params[2]);
            mapParams.put("ROWS", "20");
            try {
                mMap = serviceAdapter.getOutInfoDetails(mapParams);
                // Both a null result and an exception leave an empty map, so onPostExecute never
                // receives null.
                if (mMap == null) {
                    mMap = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mMap;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            UtilDialog.dissProgressDialog();
            try {
                if (UtilCommon.isSuccessful(map)) {
                    List<Map<String, String>> dataList = (List<Map<String, String>>) map.get("DATAS");
                    // An empty or missing DATAS list leaves the current rows untouched, so pulling
                    // past the last page changes nothing on screen.
                    if (null != dataList && dataList.size() > 0) {
                        // mIntPage is read when the task completes: page 1 replaces the rows, and
                        // any later page appends after them.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(dataList);
                        mAdapterOutInfoLists.notifyDataSetChanged();
                    }
                } else {
                    // Failed responses go to the shared error handler with no callback.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyOutInfo.this, map, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so the pull indicator stops even when the cast or list update
                // throws.
                mPtrList.onRefreshComplete();
            }
            super.onPostExecute(map);
        }
    }
}
