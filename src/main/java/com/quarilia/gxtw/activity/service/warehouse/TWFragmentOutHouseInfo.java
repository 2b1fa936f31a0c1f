/*
 * Fetches and lists the rows for one bill id each time its view is created. The constructor keeps
 * the bill id in a field. onCreateView connects an empty row list to an AdapterOutHouseInfo and
 * calls lazyLoadData straight away, which runs a GetOutHouseInfoAsyncTask. In the background the
 * task sends CODE, PWDINDEX and BILLID to ServiceAdapter.getOutHouseInfo. On the UI thread it
 * fills the shared list from DATAS, or empties it and passes the reply to the error-message
 * helper.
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
import com.quarilia.gxtw.adapter.AdapterOutHouseInfo;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仓单服务-出库仓单
 */
@SuppressLint("ValidFragment")
public class TWFragmentOutHouseInfo extends FragmentBase {
    private static final String TAG = Log.makeTag(TWFragmentInHouseInfo.class, true);

    /**
     * Bill id from the constructor, sent as BILLID by each fetch.
     */
    private String mStrBillId;

    private PullToRefreshListView mPtlListView;     // 列表控件
    /**
     * Rows behind the adapter; only cleared and refilled in place.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterOutHouseInfo<Map<String, String>> mAdapterOutHouseInfo;

    /**
     * Task from the latest fetch; its status controls whether getOutHouseInfo starts a new one.
     */
    private GetOutHouseInfoAsyncTask mGetOutHouseInfoAsyncTask;    // 获取仓单服务信息

    public TWFragmentOutHouseInfo(String billId) {
        mStrBillId = billId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);

        // Built before loading because the failure path of onPostExecute uses this inherited
        // helper.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterOutHouseInfo = new AdapterOutHouseInfo<Map<String, String>>(getActivity(), mListMapData);

        bindEvents();

        // Sets the FragmentBase flags, then fetches immediately, once per view creation.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();

        return view;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterOutHouseInfo);
        // No pull gestures, so the rows update only when a fetch completes.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void childInit() {
    }

    @Override
    protected void lazyLoadData() {
        getOutHouseInfo(mStrBillId);
    }

    /**
     * TASK:获取仓单服务信息
     */
    private void getOutHouseInfo(String billId) {
        // Because an AsyncTask may execute only once, a PENDING task runs and a RUNNING one is
        // only logged. A FINISHED one is swapped for a new task before executing. Example:
        // re-creating the view while a fetch runs starts nothing new, and re-creating it
        // afterwards starts a second fetch.
        if (mGetOutHouseInfoAsyncTask == null) {
            mGetOutHouseInfoAsyncTask = new GetOutHouseInfoAsyncTask();
        }
        if (mGetOutHouseInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetOutHouseInfoAsyncTask.execute(billId);
        } else if (mGetOutHouseInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetOutHouseInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetOutHouseInfoAsyncTask = new GetOutHouseInfoAsyncTask();
            mGetOutHouseInfoAsyncTask.execute(billId);
        }
    }

    /**
     * 获取仓单服务信息
     */
    private class GetOutHouseInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Left as an empty map when the service call throws, so onPostExecute always gets a
            // map.
            Map<String, Object> mapResult = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();

            // 接口参数
            Map<String, String> mapParams = new HashMap<String, String>();
            // Account fields go in only when user info and its user name are present.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }

            mapParams.put("BILLID", params[0]);

            try {
                mapResult = serviceAdapter.getOutHouseInfo(mapParams);
                if (mapResult != null) {
                    return mapResult;
                }

                // A null service reply becomes an empty map.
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
                // A successful reply with one or more DATAS rows replaces the list; an empty or
                // missing DATAS leaves earlier rows showing.
                if (UtilCommon.isSuccessful(map)) {
                    // A DATAS value that is not a List throws here, and the catch below leaves the
                    // rows unchanged.
                    List<Map<String, String>> listMapRepData = (List<Map<String, String>>) map.get("DATAS");
                    if (listMapRepData != null && listMapRepData.size() > 0) {
                        mListMapData.clear();
                        mListMapData.addAll(listMapRepData);
                        mAdapterOutHouseInfo.notifyDataSetChanged();
                    }

                } else {
                    // Failure empties the rows and then hands the reply and activity to the error
                    // helper.
                    mListMapData.clear();
                    mAdapterOutHouseInfo.notifyDataSetChanged();

                    mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
                }
            } catch (Exception e) {
                // Any exception during the update is printed and not rethrown.
                e.printStackTrace();
            }

        }
    }
}
