/*
 * Lists the rows for one key id, fetched once each time the view is created. onCreateView takes
 * the id from the fragment arguments and wires an empty row list into an AdapterInHouseInfo. It
 * then calls lazyLoadData right away, which runs a GetInHouseInfoAsyncTask. In the background the
 * task calls ServiceAdapter.getInHouseInfo with the account fields and KEYID. On the UI thread it
 * copies the DATAS rows into the shared list, or clears that list and reports the reply through
 * the error-message helper.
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
import com.quarilia.gxtw.adapter.AdapterInHouseInfo;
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
public class TWFragmentInHouseInfo extends FragmentBase {
    private static final String TAG = Log.makeTag(TWFragmentInHouseInfo.class, true);

    /**
     * Id sent as KEYID by every fetch; filled from the arguments in onCreateView.
     */
    private String mStrKeyId;

    private PullToRefreshListView mPtlListView;     // 列表控件
    /**
     * Backing rows for the adapter, mutated in place by onPostExecute and never replaced.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterInHouseInfo<Map<String, String>> mAdapterInHouseInfo;

    /**
     * Most recent task; its status decides in getInHouseInfo whether a new fetch starts.
     */
    private GetInHouseInfoAsyncTask mGetInHouseInfoAsyncTask;    // 获取仓单服务信息

    public TWFragmentInHouseInfo() {
    }

    /**
     * Stores the id that every fetch sends as KEYID in the arguments, so a fragment the system
     * re-creates sends the same id.
     */
    public TWFragmentInHouseInfo(String keyId) {
        Bundle args = new Bundle();
        args.putString(TWAtyInHouseDetails.KEY_ID, keyId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);
        // Reads the id stored in the arguments by the one-argument constructor.
        mStrKeyId = getArguments().getString(TWAtyInHouseDetails.KEY_ID);

        // Created here because the failure path of onPostExecute relies on this inherited field.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterInHouseInfo = new AdapterInHouseInfo<Map<String, String>>(getActivity(), mListMapData);

        bindEvents();

        // Sets the FragmentBase flags and then loads straight away, so every view creation sends a
        // request.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();

        return view;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterInHouseInfo);
        // Refresh gestures are off; rows change only through the fetch.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void childInit() {
    }

    @Override
    protected void lazyLoadData() {
        getInHouseInfo(mStrKeyId);
    }

    /**
     * TASK:获取仓单服务信息
     */
    private void getInHouseInfo(String keyId) {
        // An AsyncTask runs once at most, so its status picks the action. A PENDING task is
        // executed, and a RUNNING one is only logged. A FINISHED one is replaced and the new
        // instance is executed. Example: two quick view creations start one fetch, and a later one
        // starts a second.
        if (mGetInHouseInfoAsyncTask == null) {
            mGetInHouseInfoAsyncTask = new GetInHouseInfoAsyncTask();
        }
        if (mGetInHouseInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetInHouseInfoAsyncTask.execute(keyId);
        } else if (mGetInHouseInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetInHouseInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetInHouseInfoAsyncTask = new GetInHouseInfoAsyncTask();
            mGetInHouseInfoAsyncTask.execute(keyId);
        }
    }

    /**
     * 获取仓单服务信息
     */
    private class GetInHouseInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Stays empty if the service call throws, so a failed call still hands onPostExecute a
            // non-null map.
            Map<String, Object> mapResult = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();

            // 接口参数
            Map<String, String> mapParams = new HashMap<String, String>();
            // Without user info or a user name, CODE and PWDINDEX are omitted and only KEYID is
            // sent.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }

            mapParams.put("KEYID", params[0]);

            try {
                mapResult = serviceAdapter.getInHouseInfo(mapParams);
                if (mapResult != null) {
                    return mapResult;
                }

                // A null reply is turned into an empty map.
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
                // Only a successful reply with at least one DATAS row replaces the list; an empty
                // DATAS keeps the earlier rows.
                if (UtilCommon.isSuccessful(map)) {
                    // If DATAS is not a List the cast throws, the catch below swallows it, and the
                    // rows stay unchanged.
                    List<Map<String, String>> listMapRepData = (List<Map<String, String>>) map.get("DATAS");
                    if (listMapRepData != null && listMapRepData.size() > 0) {
                        mListMapData.clear();
                        mListMapData.addAll(listMapRepData);
                        mAdapterInHouseInfo.notifyDataSetChanged();
                    }

                } else {
                    // Failure clears the rows first, then passes the reply and current activity to
                    // the error helper.
                    mListMapData.clear();
                    mAdapterInHouseInfo.notifyDataSetChanged();

                    mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
                }
            } catch (Exception e) {
                // Exceptions from reading the reply or showing the error are printed and dropped.
                e.printStackTrace();
            }

        }
    }
}
