/*
 * Displays the rows for one key id in a list with refresh gestures disabled. The key id given to
 * the constructor is kept in a field. onCreateView sets up an empty row list with an
 * AdapterOutHouseDetail and calls lazyLoadData at once, which starts a
 * GetOutHouseDetailsAsyncTask. The task posts the account fields and KEYID to
 * ServiceAdapter.getOutHouseDetails off the UI thread. It then either copies the DATAS rows into
 * the shared list or clears the list and reports the reply through the error-message helper.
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
import com.quarilia.gxtw.adapter.AdapterOutHouseDetail;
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
public class TWFragmentOutHouseDetails extends FragmentBase {
    private static final String TAG = Log.makeTag(TWFragmentInHouseInfo.class, true);

    /**
     * Set only by the constructor and passed to every fetch as KEYID.
     */
    private String mStrKeyId;

    private PullToRefreshListView mPtlListView;     // 列表控件
    /**
     * List the adapter displays; onPostExecute clears and refills it in place.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterOutHouseDetail<Map<String, String>> mAdapterOutHouseDetail;

    /**
     * Last task launched; getOutHouseIDetails reads its status before starting another.
     */
    private GetOutHouseDetailsAsyncTask mGetOutHouseDetailsAsyncTask;    // 获取仓单服务信息

    public TWFragmentOutHouseDetails(String keyId) {
        mStrKeyId = keyId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);

        // Must exist before a fetch completes, because the failure branch of onPostExecute calls
        // this inherited helper.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterOutHouseDetail = new AdapterOutHouseDetail<Map<String, String>>(getActivity(), mListMapData);

        bindEvents();

        // Sets the FragmentBase flags, then starts the fetch directly, so each view creation sends
        // one request.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();

        return view;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterOutHouseDetail);
        // Disables pulling, so the list content changes only when a fetch finishes.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void childInit() {
    }

    @Override
    protected void lazyLoadData() {
        getOutHouseIDetails(mStrKeyId);
    }

    /**
     * TASK:获取仓单服务信息
     */
    private void getOutHouseIDetails(String keyId) {
        // Each AsyncTask executes once, so status selects the action. A PENDING task is executed,
        // and a RUNNING task is only logged. A FINISHED task is replaced by a new instance that is
        // executed. Example: after one completed fetch, the next call sees FINISHED and starts a
        // second task.
        if (mGetOutHouseDetailsAsyncTask == null) {
            mGetOutHouseDetailsAsyncTask = new GetOutHouseDetailsAsyncTask();
        }
        if (mGetOutHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetOutHouseDetailsAsyncTask.execute(keyId);
        } else if (mGetOutHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetOutHouseDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetOutHouseDetailsAsyncTask = new GetOutHouseDetailsAsyncTask();
            mGetOutHouseDetailsAsyncTask.execute(keyId);
        }
    }

    /**
     * 获取仓单服务信息
     */
    private class GetOutHouseDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Remains the empty map if the service call throws, so the result is never null.
            Map<String, Object> mapResult = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();

            // 接口参数
            Map<String, String> mapParams = new HashMap<String, String>();
            // CODE and PWDINDEX are included only when user info and a user name exist; KEYID is
            // always sent.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }

            mapParams.put("KEYID", params[0]);

            try {
                mapResult = serviceAdapter.getOutHouseDetails(mapParams);
                if (mapResult != null) {
                    return mapResult;
                }

                // A null service reply is replaced by an empty map.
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
                // Rows are replaced only for a successful reply whose DATAS holds at least one
                // row; otherwise, on success, earlier rows remain.
                if (UtilCommon.isSuccessful(map)) {
                    // A non-List DATAS value throws on this cast; the catch below swallows it and
                    // the list is untouched.
                    List<Map<String, String>> listMapRepData = (List<Map<String, String>>) map.get("DATAS");
                    if (listMapRepData != null && listMapRepData.size() > 0) {
                        mListMapData.clear();
                        mListMapData.addAll(listMapRepData);
                        mAdapterOutHouseDetail.notifyDataSetChanged();
                    }

                } else {
                    // On failure the rows are cleared, then the error helper gets the reply and
                    // the current activity.
                    mListMapData.clear();
                    mAdapterOutHouseDetail.notifyDataSetChanged();

                    mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
                }
            } catch (Exception e) {
                // Exceptions while reading the reply or showing the error are printed and ignored.
                e.printStackTrace();
            }

        }
    }
}
