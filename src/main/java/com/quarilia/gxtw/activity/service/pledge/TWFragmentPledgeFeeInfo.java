/*
 * Loads and lists the presale fees of one record, keyed by an id carried in the fragment
 * arguments. When the view is created, the key is read and a fee adapter is attached to a
 * pull-to-refresh list whose pulling is disabled. lazyLoadData is then called at once and starts
 * GetPledgeFeeInfoAsyncTask. That task fetches the fees through ServiceAdapter off the UI thread,
 * then either refills the adapter's backing list from DATAS or empties it and reports the response
 * through the error handler.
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
import com.quarilia.gxtw.adapter.AdapterPledgeFeeInfo;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预售费用
 */
@SuppressLint("ValidFragment")
public class TWFragmentPledgeFeeInfo extends FragmentBase {

    /**
     * 调试与日志
     */
    private static final String TAG = Log.makeTag(TWFragmentPledgeFeeInfo.class, true);

    private PullToRefreshListView mPtlListView;
    private AdapterPledgeFeeInfo<Map<String, String>> mAdapterPledgeFeeInfo;
    /**
     * The adapter holds this same list, so it is only ever cleared and refilled in place.
     */
    private ArrayList<Map<String, String>> mListMapData;
    /**
     * Taken from the arguments when the view is made and sent as KEYID on each load.
     */
    private String mStrKeyId;
    /**
     * Replaced by a fresh task once a load has finished, since an AsyncTask executes only once.
     */
    private GetPledgeFeeInfoAsyncTask mGetPledgeFeeInfoAsyncTask;

    public TWFragmentPledgeFeeInfo() {
    }

    /**
     * The key id goes into the arguments, so a fragment the system re-creates keeps it.
     */
    @SuppressLint("ValidFragment")
    public TWFragmentPledgeFeeInfo(String strKeyId) {
        Bundle args = new Bundle();
        args.putString(TWAtyPledgeHouse.KEY_ID, strKeyId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);
        // The key comes from the arguments written by the one-argument constructor.
        mStrKeyId = getArguments().getString(TWAtyPledgeHouse.KEY_ID);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<>();
        mAdapterPledgeFeeInfo = new AdapterPledgeFeeInfo<>(getActivity(), mListMapData);

        bindEvents();

        // Setting the flags and then calling lazyLoadData directly means each view creation
        // fetches the fees again.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();

        return view;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(this.mAdapterPledgeFeeInfo);
        // 禁用下拉刷新和上拉加载
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void lazyLoadData() {
        getPledgeFeeInfo(mStrKeyId);
    }

    private void getPledgeFeeInfo(String strKeyId) {

        if (mGetPledgeFeeInfoAsyncTask == null) {
            mGetPledgeFeeInfoAsyncTask = new GetPledgeFeeInfoAsyncTask();
        }
        // A PENDING task is started, a RUNNING one makes the new request a logged no-op, and a
        // FINISHED one is discarded for a new task that runs with this key.
        if (mGetPledgeFeeInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetPledgeFeeInfoAsyncTask.execute(strKeyId);
        } else if (mGetPledgeFeeInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetPledgeFeeInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetPledgeFeeInfoAsyncTask = new GetPledgeFeeInfoAsyncTask();
            mGetPledgeFeeInfoAsyncTask.execute(strKeyId);
        }

    }

    @Override
    protected void childInit() {

    }

    /**
     * 后台与服务器交互查询数据
     */
    private class GetPledgeFeeInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> map = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();

            Map<String, String> params = new HashMap<>();
            // The account CODE and PWDINDEX are sent only when user info with a user name is
            // available. KEYID is sent in every case, null included.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                params.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());// 交易账号
                params.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            params.put("KEYID", strings[0]);
            // A thrown exception or a null reply both end with an empty map being returned, so the
            // result handed on is never null.
            try {
                map = serviceAdapter.getPledgeFeeInfo(params);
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
                // If the call succeeded but DATAS is missing or empty, nothing changes and the
                // previous fee rows stay visible.
                if (UtilCommon.isSuccessful(stringObjectMap)) {
                    // An unexpected DATAS type fails this unchecked cast, and the surrounding
                    // catch drops the error.
                    List<Map<String, String>> list = (List<Map<String, String>>) stringObjectMap.get("DATAS");
                    if (list != null && list.size() > 0) {
                        mListMapData.clear();
                        mListMapData.addAll(list);
                        mAdapterPledgeFeeInfo.notifyDataSetChanged();
                    }
                } else {
                    // A failed response empties the list before the error handler sees it, so no
                    // old fees remain displayed.
                    mListMapData.clear();
                    mAdapterPledgeFeeInfo.notifyDataSetChanged();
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
