/*
 * Shows the rows for one key id in a list with pull-to-refresh turned off. onCreateView reads the
 * id from the fragment arguments, builds an empty row list and its AdapterInHouseDetail, then
 * calls lazyLoadData at once, which starts a GetInHouseDetailsAsyncTask. The task sends CODE,
 * PWDINDEX and KEYID to ServiceAdapter.getInHouseDetails on a background thread. Its onPostExecute
 * runs on the UI thread and either refills the shared row list from the DATAS entry or empties it
 * and hands the reply to the error-message helper. A task that is still running blocks a new
 * start, and a finished task is replaced by a new one.
 */
package com.quarilia.gxtw.activity.service.warehouse;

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
import com.quarilia.gxtw.adapter.AdapterInHouseDetail;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仓单服务-入库仓单
 */
@SuppressLint("ValidFragment")
public class TWFragmentInHouseDetails extends FragmentBase {
    private static final String TAG = Log.makeTag(TWFragmentInHouseInfo.class, true);

    /**
     * Sent as KEYID; set in onCreateView from the arguments, so it is null until the view is
     * created.
     */
    private String mStrKeyId;

    private PullToRefreshListView mPtlListView;     // 列表控件
    /**
     * Rows shown by the adapter; onPostExecute clears and refills this same list object in place
     * and never reassigns the field.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterInHouseDetail<Map<String, String>> mAdapterInHouseDetail;

    /**
     * Last task started; getInHouseIDetails checks its status to decide whether to start it, skip,
     * or replace it.
     */
    private GetInHouseDetailsAsyncTask mGetInHouseDetailsAsyncTask;    // 获取仓单服务信息

    public TWFragmentInHouseDetails() {
    }

    /**
     * Keeps the id that every fetch sends as KEYID in the arguments, so a fragment the system
     * re-creates sends the same id.
     */
    public TWFragmentInHouseDetails(String keyId) {
        Bundle args = new Bundle();
        args.putString(TWAtyInHouseDetails.KEY_ID, keyId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);
        // Reads back the id that the one-argument constructor put in the arguments.
        mStrKeyId = getArguments().getString(TWAtyInHouseDetails.KEY_ID);

        // Inherited helper, created before any fetch starts because the failure branch of
        // onPostExecute calls it.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterInHouseDetail = new AdapterInHouseDetail<Map<String, String>>(getActivity(), mListMapData);

        bindEvents();

        // Sets the FragmentBase flags, then starts the load directly, so each new view triggers a
        // fetch.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();

        return view;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterInHouseDetail);
        // Pull gestures are off, so the list never refreshes itself; rows arrive only through
        // lazyLoadData.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void childInit() {
    }

    @Override
    protected void lazyLoadData() {
        getInHouseIDetails(mStrKeyId);
    }

    /**
     * TASK:获取仓单服务信息
     */
    private void getInHouseIDetails(String keyId) {
        // An AsyncTask instance can run only once, so the status decides what happens. A PENDING
        // task is started, and a RUNNING one is only logged. A FINISHED one is replaced by a fresh
        // task. Example: a view re-created after the first fetch ended sees FINISHED and starts a
        // new task, while one re-created during the fetch sees RUNNING and starts nothing.
        if (mGetInHouseDetailsAsyncTask == null) {
            mGetInHouseDetailsAsyncTask = new GetInHouseDetailsAsyncTask();
        }
        if (mGetInHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetInHouseDetailsAsyncTask.execute(keyId);
        } else if (mGetInHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetInHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetInHouseDetailsAsyncTask = new GetInHouseDetailsAsyncTask();
            mGetInHouseDetailsAsyncTask.execute(keyId);
        }
    }

    /**
     * 获取仓单服务信息
     */
    private class GetInHouseDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Starts empty; if the service call throws before assigning, this empty map is
            // returned, so onPostExecute never receives null.
            Map<String, Object> mapResult = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();

            // 接口参数
            Map<String, String> mapParams = new HashMap<String, String>();
            // Account fields are added only when user info and its user name exist; otherwise
            // KEYID is sent alone.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }

            mapParams.put("KEYID", params[0]);

            try {
                mapResult = serviceAdapter.getInHouseDetails(mapParams);
                if (mapResult != null) {
                    return mapResult;
                }

                // A null reply becomes an empty map for the same non-null result.
                return new HashMap<String, Object>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mapResult;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            try {
                // Success with a non-empty DATAS list replaces the rows; success with DATAS
                // missing or empty keeps the rows from an earlier fetch.
                if (UtilCommon.isSuccessful(map)) {
                    // A DATAS value that is not a List throws here and is swallowed by the catch
                    // below, leaving the rows as they were.
                    List<Map<String, String>> listMapRepData = (List<Map<String, String>>) map.get("DATAS");
                    if (listMapRepData != null && listMapRepData.size() > 0) {
                        mListMapData.clear();
                        mListMapData.addAll(listMapRepData);
                        mAdapterInHouseDetail.notifyDataSetChanged();
                    }

                } else {
                    // On failure the old rows are dropped before the reply goes to the error
                    // helper with the current activity.
                    mListMapData.clear();
                    mAdapterInHouseDetail.notifyDataSetChanged();

                    mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
                }
            } catch (Exception e) {
                // Any exception from reading the reply or from the error helper is printed and
                // ignored.
                e.printStackTrace();
            }

        }
    }
}
