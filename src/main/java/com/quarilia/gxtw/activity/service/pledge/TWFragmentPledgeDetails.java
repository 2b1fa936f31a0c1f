/*
 * Loads and lists the presale warehouse receipts of one record, identified by a key id passed in
 * through the fragment arguments. onCreateView reads the key and attaches an adapter to a
 * pull-to-refresh list with pulling disabled. It then sets the inherited ready flags and calls
 * lazyLoadData, which starts GetPledgeListDetailsAsyncTask. That task asks ServiceAdapter for the
 * rows in the background. Back on the UI thread it copies the DATAS rows into the list the adapter
 * was built on, or clears that list and passes the response to the error handler.
 */
package com.quarilia.gxtw.activity.service.pledge;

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
import com.quarilia.gxtw.activity.service.warehouse.TWFragmentInHouseInfo;
import com.quarilia.gxtw.adapter.AdapterPledgeListDetails;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预售仓单
 */
@SuppressLint("ValidFragment")
public class TWFragmentPledgeDetails extends FragmentBase {

    /**
     * 调试与日志
     */
    private static final String TAG = Log.makeTag(TWFragmentInHouseInfo.class, true);

    private PullToRefreshListView mPtlListView;
    private AdapterPledgeListDetails<Map<String, String>> mAdapterPledgeListDetails;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing the current rows.
     */
    private ArrayList<Map<String, String>> mListMapData;
    /**
     * Read from the arguments when the view is made and sent as KEYID on every load.
     */
    private String mStrKeyId;
    /**
     * An AsyncTask can execute only once, so this reference is swapped for a new task after each
     * finished load.
     */
    private GetPledgeListDetailsAsyncTask mGetPledgeListDetailsAsyncTask;

    public TWFragmentPledgeDetails() {
    }

    /**
     * The key id goes into the arguments, so a fragment the system re-creates keeps it.
     */
    @SuppressLint("ValidFragment")
    public TWFragmentPledgeDetails(String strKeyId) {
        Bundle args = new Bundle();
        args.putString(TWAtyPledgeHouse.KEY_ID, strKeyId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);
        // Reads the key id that the one-argument constructor stored.
        mStrKeyId = getArguments().getString(TWAtyPledgeHouse.KEY_ID);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<>();
        mAdapterPledgeListDetails = new AdapterPledgeListDetails<>(getActivity(), mListMapData);

        bindEvents();

        // lazyLoadData is called directly right after these flags, so each newly created view
        // starts a load.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();

        return view;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(this.mAdapterPledgeListDetails);
        // 禁用下拉刷新和上拉加载
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void lazyLoadData() {
        getPledgeListDetails(mStrKeyId);
    }

    private void getPledgeListDetails(String strKeyId) {

        if (mGetPledgeListDetailsAsyncTask == null) {
            mGetPledgeListDetailsAsyncTask = new GetPledgeListDetailsAsyncTask();
        }
        // Example: on the first call the task is new and PENDING, so it executes. A second call
        // while it is RUNNING only logs and is dropped. A call after it has FINISHED creates a new
        // task, because a finished AsyncTask cannot run again.
        if (mGetPledgeListDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetPledgeListDetailsAsyncTask.execute(strKeyId);
        } else if (mGetPledgeListDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetPledgeListDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetPledgeListDetailsAsyncTask = new GetPledgeListDetailsAsyncTask();
            mGetPledgeListDetailsAsyncTask.execute(strKeyId);
        }

    }

    @Override
    protected void childInit() {

    }

    /**
     * 后台与服务器交互查询数据
     */
    private class GetPledgeListDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> map = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();

            Map<String, String> params = new HashMap<>();
            // CODE and PWDINDEX are added only when user info with a user name exists. KEYID is
            // always sent, even when it is null.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                params.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());// 交易账号
                params.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            params.put("KEYID", strings[0]);
            // Any exception leaves map as the empty map created above, and a null result is
            // replaced the same way. Either way onPostExecute always receives a non-null map.
            try {
                map = serviceAdapter.getPledgeListDetails(params);
                if (map == null) {
                    map = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            super.onPostExecute(stringObjectMap);
            try {
                // On success with rows, the list is replaced. A success whose DATAS is null or
                // empty leaves the earlier rows on screen.
                if (UtilCommon.isSuccessful(stringObjectMap)) {
                    // Unchecked cast: a DATAS value of another type throws, and the catch below
                    // swallows it.
                    List<Map<String, String>> list = (List<Map<String, String>>) stringObjectMap.get("DATAS");
                    if (list != null && list.size() > 0) {
                        mListMapData.clear();
                        mListMapData.addAll(list);
                        mAdapterPledgeListDetails.notifyDataSetChanged();
                    }
                } else {
                    // On failure the old rows are cleared first, so the list is empty while the
                    // error handler reports the response.
                    mListMapData.clear();
                    mAdapterPledgeListDetails.notifyDataSetChanged();
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), stringObjectMap, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
