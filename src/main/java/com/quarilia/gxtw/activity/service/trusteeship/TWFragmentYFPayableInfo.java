/*
 * Shows a paged list of YF payable rows for the current account, loaded from
 * ServiceAdapter.getYFPayableInfo on a background AsyncTask at 20 rows per page. onCreateView
 * builds the list and an adapter over mListMapData, wires pull-down (restart at page 1) and
 * pull-up (next page), then loads page 1 at once through lazyLoadData. Only one task runs at a
 * time: getYFPayableInfo logs and ignores a call while one is running. mIntPage is raised before
 * each request and lowered in onPostExecute when a page is empty or fails. Page 1 replaces the
 * list and later pages append.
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
import com.quarilia.gxtw.adapter.AdapterYSPayableInfo;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class TWFragmentYFPayableInfo extends FragmentBase implements
        ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWFragmentYFPayableInfo.class, true);
    private static int mDataSize = 0;

    private PullToRefreshListView mPtlListView;

    /**
     * Last requested page, counted from 1; 0 means nothing has been requested yet, so the
     * pre-increment gives 1.
     */
    private int mIntPage = 0;
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterYSPayableInfo<Map<String, String>> mAdapterYFPayableInfo;

    private GetYFPayableInfoAsyncTask mGetYFPayableInfoAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mPtlListView = (PullToRefreshListView) contentView.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<Map<String, String>>();
        // The adapter shares mListMapData, so row changes made in onPostExecute show after
        // notifyDataSetChanged.
        mAdapterYFPayableInfo = new AdapterYSPayableInfo<Map<String, String>>(getActivity(), mListMapData, 1);
        bindEvents();
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return contentView;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterYFPayableInfo);
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase refreshView) {
                        // Resetting to 0 makes the request page 1, which onPostExecute treats as a
                        // full replace of the list.
                        mIntPage = 0;
                        getYFPayableInfo(++mIntPage);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase refreshView) {
                        // The check runs before the increment below, so a dropped pull-up leaves
                        // mIntPage unchanged: with page 2 running it stays 2 rather than moving to
                        // 3.
                        if (mGetYFPayableInfoAsyncTask != null
                                && mGetYFPayableInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                            Log.e(TAG, "正在获取");
                            return;
                        }
                        // If this page comes back empty or fails, onPostExecute lowers mIntPage
                        // again.
                        getYFPayableInfo(++mIntPage);
                    }
                });
    }

    @Override
    protected void childInit() {

    }

    @Override
    protected void lazyLoadData() {
        mIntPage = 0;
        getYFPayableInfo(++mIntPage);
    }

    private void getYFPayableInfo(int intPage) {
        if (mGetYFPayableInfoAsyncTask == null) {
            mGetYFPayableInfoAsyncTask = new GetYFPayableInfoAsyncTask();
        }
        // A finished AsyncTask cannot be executed again, so only a pending task is started here
        // and a finished one is replaced below.
        if (mGetYFPayableInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetYFPayableInfoAsyncTask.execute(intPage + "");
        } else if (mGetYFPayableInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // While a task runs, this call does nothing, including any page reset a pull-down made
            // before calling.
            Log.e(TAG, "正在获取");
        } else if (mGetYFPayableInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetYFPayableInfoAsyncTask = new GetYFPayableInfoAsyncTask();
            mGetYFPayableInfoAsyncTask.execute(intPage + "");
        }
    }

    private class GetYFPayableInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapRet = new HashMap<>();
            ServiceAdapter adapter = new ServiceAdapter();
            Map<String, String> mapParams = new HashMap<>();
            if (ATradeApp.USER_INFO != null
                    && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // The page number arrives as a string from execute; no date range is sent.
            mapParams.put("PAGE", params[0]);
            mapParams.put("ROWS", "20");
            try {
                mapRet = adapter.getYFPayableInfo(mapParams);
                // A null reply becomes an empty map. If the call throws, the empty map made at the
                // start is returned.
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
                        // A first page replaces the rows, and later pages are appended after the
                        // ones shown.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(mListMapRet);
                        mAdapterYFPayableInfo.notifyDataSetChanged();
                    } else {
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterYFPayableInfo.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Rolls back the page so the next pull-up retries it: an empty page 4 sets
                        // mIntPage to 3, and the next pull-up asks for 4 again.
                        --mIntPage;
                    }
                } else {
                    // A failed first page empties the list, while a failed later page keeps what
                    // is shown.
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterYFPayableInfo.notifyDataSetChanged();
                    }
                    --mIntPage;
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
