/*
 * Shows a paged list of payable detail rows for one begin/end date range, loaded from
 * ServiceAdapter.getSSPayableDetails on a background AsyncTask at 20 rows per page. onCreateView
 * restores the dates, builds the list and an adapter over mListMapData, wires pull-down (restart
 * at page 1) and pull-up (next page), then loads page 1 at once through lazyLoadData. Every
 * request goes through getSSPayableDetails, which lets only one task run at a time. mIntPage is
 * shared by the UI callbacks and onPostExecute: it is raised before each request and lowered again
 * when a page comes back empty or failed, so the next pull-up asks for that page again. Page 1
 * replaces the list and later pages append to it.
 */
package com.quarilia.gxtw.activity.service.trusteeship;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterSSPayableInfo;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The date range comes through the two-argument constructor and is kept in fields and the saved
 * instance state, not in an arguments Bundle; the annotation silences the lint check on such a constructor.
 */
@SuppressLint("ValidFragment")
public class TWFragmentSSPayableDetails extends FragmentBase implements
        ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWFragmentSSPayableDetails.class, true);
    private static int mDataSize = 0;

    private PullToRefreshListView mPtlListView;

    /**
     * Last requested page, counted from 1; it starts at 0 so that the pre-increment used by every
     * caller asks for page 1.
     */
    private int mIntPage = 0;
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterSSPayableInfo<Map<String, String>> mAdapterSSPayableDetails;

    private GetSSPayableDetailsAsyncTask mGetSSPayableDetailsAsyncTask;
    /**
     * Page of the task in flight, used to restore mIntPage when a call is dropped: with page 2
     * running, a pull-up raises mIntPage to 3, the call is dropped, and mIntPage goes back to 2.
     */
    private int mIntRunningPage = 0;

    private String mStrBeginDate;
    private String mStrEndDate;

    /**
     * The dates are later sent as BEGINDATE and ENDDATE on every page request.
     */
    public TWFragmentSSPayableDetails(String strBeginDate, String strEndDate) {
        this.mStrBeginDate = strBeginDate;
        this.mStrEndDate = strEndDate;
        mIntPage = 0;
    }

    public TWFragmentSSPayableDetails() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putString("BEGINDATE", mStrBeginDate);
        outState.putString("ENDDATE", mStrEndDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A recreated fragment comes back through the no-argument constructor, so without this
        // branch both dates would be null in later requests.
        if (savedInstanceState != null) {
            mStrBeginDate = savedInstanceState.getString("BEGINDATE");
            mStrEndDate = savedInstanceState.getString("ENDDATE");
        }
        View contentView = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mPtlListView = (PullToRefreshListView) contentView.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<Map<String, String>>();
        // The adapter shares mListMapData, so onPostExecute changes the rows by editing this list
        // and then calling notifyDataSetChanged.
        mAdapterSSPayableDetails = new AdapterSSPayableInfo<Map<String, String>>(getActivity(), mListMapData, 0);
        bindEvents();
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return contentView;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterSSPayableDetails);
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase refreshView) {
                        // Resetting to 0 makes the request page 1, which onPostExecute treats as a
                        // full replace of the list.
                        mIntPage = 0;
                        getSSPayableDetails(++mIntPage);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase refreshView) {
                        // If this page comes back empty or fails, onPostExecute lowers mIntPage
                        // again.
                        getSSPayableDetails(++mIntPage);
                    }
                });
    }

    @Override
    protected void childInit() {

    }

    @Override
    protected void lazyLoadData() {
        mIntPage = 0;
        getSSPayableDetails(++mIntPage);
    }

    /**
     * An AsyncTask can run only once, so a finished task is replaced with a new one. A call made
     * while a task is running is dropped with a log line, and mIntPage goes back to the running page.
     */
    private void getSSPayableDetails(int intPage) {
        if (mGetSSPayableDetailsAsyncTask == null) {
            mGetSSPayableDetailsAsyncTask = new GetSSPayableDetailsAsyncTask();
        }
        if (mGetSSPayableDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mIntRunningPage = intPage;
            // The page number travels as a string and arrives as params[0] in doInBackground.
            mGetSSPayableDetailsAsyncTask.execute(intPage + "");
        } else if (mGetSSPayableDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mIntPage = mIntRunningPage;
            Log.e(TAG, "正在获取");
        } else if (mGetSSPayableDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetSSPayableDetailsAsyncTask = new GetSSPayableDetailsAsyncTask();
            mIntRunningPage = intPage;
            mGetSSPayableDetailsAsyncTask.execute(intPage + "");
        }
    }

    private class GetSSPayableDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapRet = new HashMap<>();
            ServiceAdapter adapter = new ServiceAdapter();
            Map<String, String> mapParams = new HashMap<>();
            // Account fields are added only when user info and a user name exist; otherwise the
            // request carries just dates and paging.
            if (ATradeApp.USER_INFO != null
                    && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            mapParams.put("BEGINDATE", mStrBeginDate);
            mapParams.put("ENDDATE", mStrEndDate);
            mapParams.put("PAGE", params[0]);
            // Fixed page size of 20 rows.
            mapParams.put("ROWS", "20");
            try {
                mapRet = adapter.getSSPayableDetails(mapParams);
                // A null reply becomes an empty map. If the call throws, the empty map made at the
                // start is returned, so onPostExecute never gets null from here.
                if (mapRet == null) {
                    mapRet = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapRet;
        }

        @Override
        protected void onPostExecute(Map<String, Object> mapRet) {
            super.onPostExecute(mapRet);
            try {
                if (UtilCommon.isSuccessful(mapRet)) {
                    List<Map<String, String>> mListMapRet = (List<Map<String, String>>) mapRet.get("DATAS");
                    if (mListMapRet != null && mListMapRet.size() > 0) {
                        // This compares mIntPage, not the task's own page. It still matches the
                        // finished request because a dropped call restores mIntPage to the running
                        // page.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(mListMapRet);
                        mAdapterSSPayableDetails.notifyDataSetChanged();
                    } else {
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterSSPayableDetails.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Rolls back the page so the next pull-up retries it: if page 3 is empty,
                        // mIntPage becomes 2 and the next pull-up asks for 3 again.
                        --mIntPage;
                    }
                } else {
                    // A failed first page empties the list, while a failed later page keeps the
                    // rows already shown.
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterSSPayableDetails.notifyDataSetChanged();
                    }
                    --mIntPage;
                    // Passes the failed reply to the error helper made in onCreateView.
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), mapRet, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when handling throws, so the pull indicator always stops.
                mPtlListView.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
