/*
 * Shows YS payable rows for the current account in a single unpaged list, loaded once from
 * ServiceAdapter.getYSPayableInfo on a background AsyncTask. onCreateView builds the list and an
 * adapter over mListMapData, turns pulling off, and starts the load through lazyLoadData. A
 * successful reply with rows replaces the list. A successful empty reply leaves earlier rows in
 * place and shows a toast, and a failed reply clears the list and passes the reply to the error
 * helper.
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
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class TWFragmentYSPayableInfo extends FragmentBase {
    private static final String TAG = Log.makeTag(TWFragmentYSPayableInfo.class, true);

    private PullToRefreshListView mPtlListView;

    private ArrayList<Map<String, String>> mListMapData;
    private AdapterYSPayableInfo<Map<String, String>> mAdapterYSPayableInfo;

    private GetYSPayableInfoAsyncTask mGetYSPayableInfoAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mPtlListView = (PullToRefreshListView) contentView.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<Map<String, String>>();
        // The adapter shares mListMapData, so onPostExecute updates the rows by editing this list
        // and then calling notifyDataSetChanged.
        mAdapterYSPayableInfo = new AdapterYSPayableInfo<Map<String, String>>(getActivity(), mListMapData, 0);
        bindEvents();
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return contentView;
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterYSPayableInfo);
        // Pulling is off, so a new load happens only when lazyLoadData is called again.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void childInit() {

    }

    @Override
    protected void lazyLoadData() {
        getYSPayableInfo();
    }

    private void getYSPayableInfo() {
        if (mGetYSPayableInfoAsyncTask == null) {
            mGetYSPayableInfoAsyncTask = new GetYSPayableInfoAsyncTask();
        }
        // A finished AsyncTask cannot be executed again, so only a pending task is started here
        // and a finished one is replaced below.
        if (mGetYSPayableInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            // No arguments are passed; doInBackground does not read params.
            mGetYSPayableInfoAsyncTask.execute();
        } else if (mGetYSPayableInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A call made while a load is running is dropped after this log line.
            Log.e(TAG, "正在获取");
        } else if (mGetYSPayableInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetYSPayableInfoAsyncTask = new GetYSPayableInfoAsyncTask();
            mGetYSPayableInfoAsyncTask.execute();
        }
    }

    private class GetYSPayableInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapRet = new HashMap<>();
            ServiceAdapter adapter = new ServiceAdapter();
            Map<String, String> mapParams = new HashMap<>();
            // Account fields are added only when user info and a user name exist; no paging or
            // date fields are sent.
            if (ATradeApp.USER_INFO != null
                    && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            try {
                mapRet = adapter.getYSPayableInfo(mapParams);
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
                    // Rows are cleared only once new ones arrive, so an empty but successful reply
                    // keeps the previous rows visible.
                    if (mListMapRet != null && mListMapRet.size() > 0) {
                        mListMapData.clear();
                        mListMapData.addAll(mListMapRet);
                        mAdapterYSPayableInfo.notifyDataSetChanged();
                    } else {
                        showToast(R.string.no_data);
                    }
                } else {
                    // On failure the list is emptied before the error helper handles the reply.
                    mListMapData.clear();
                    mAdapterYSPayableInfo.notifyDataSetChanged();
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), mapRet, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when handling throws, so the list's refresh state is always reset.
                mPtlListView.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
