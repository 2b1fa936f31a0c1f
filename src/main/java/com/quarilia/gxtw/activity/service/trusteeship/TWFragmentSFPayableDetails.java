/*
 * Shows a paged, pull-to-refresh list of payment details for the date range given to the
 * constructor. All loading goes through getSFPayableDetails, which starts
 * GetSFPayableDetailsAsyncTask for a page number. The task requests that page of 20 rows for the
 * stored dates from ServiceAdapter, and onPostExecute appends the rows to mListMapData behind the
 * adapter, clearing the list first for page 1. mIntPage is shared by the pull listeners, the
 * loader and the task: it is raised before a request and lowered when a page is empty or fails, so
 * the next pull-up asks for that page again.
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
 * 功能描述：收付明细查询
 */
@SuppressLint("ValidFragment")
public class TWFragmentSFPayableDetails extends FragmentBase implements ConstantsGxtw {

    // 日志
    private static final String TAG = Log.makeTag(TWFragmentSFPayableDetails.class, true);
    //总数
    private static int mDataSize = 0;
    //开始时间
    private String mStrBeginDate;
    //结束时间
    private String mStrEndDate;
    // 收付明细查询ListView
    private PullToRefreshListView mPtlListView;
    // 收付明细查询所加载的ListData
    private ArrayList<Map<String, String>> mListMapData;
    // 收付明细查询Adapter
    private AdapterSSPayableInfo<Map<String, String>> mAdapterSFPayableDetails;
    // 当前页数
    private int mIntPage = 0;
    //收付明细异步类
    private GetSFPayableDetailsAsyncTask mGetSFPayableDetailsAsyncTask;
    private int mIntRunningPage = 0;

    /**
     * The dates are kept only in fields. onSaveInstanceState stores them so that an instance
     * recreated through the no-argument constructor can read them back in onCreateView.
     */
    public TWFragmentSFPayableDetails(String strBeginDate, String strEndDate)
    {
        mStrBeginDate = strBeginDate;
        mStrEndDate = strEndDate;
        mIntPage = 0;
    }

    public TWFragmentSFPayableDetails() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("BEGINDATE", mStrBeginDate);
        outState.putString("ENDDATE", mStrEndDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Values from a saved bundle replace the constructor values. Without a bundle, the fields
        // keep what the constructor set.
        if (savedInstanceState != null) {
            mStrBeginDate = savedInstanceState.getString("BEGINDATE");
            mStrEndDate = savedInstanceState.getString("ENDDATE");
        }
        View rootView = inflater.inflate(R.layout.tw_fragment_in_house_info, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // 初始控件
        mPtlListView = (PullToRefreshListView) rootView.findViewById(R.id.tw_funds_list);
        // 初始列表数据和Adapter
        mListMapData = new ArrayList<>();
        // The adapter wraps mListMapData itself, so the screen changes when that list is cleared
        // or extended and notifyDataSetChanged is called.
        mAdapterSFPayableDetails = new AdapterSSPayableInfo<>(getActivity(), mListMapData, 1);
        bindEvents();
        // Both flags are set just before lazyLoadData, so page 1 is requested as soon as the view
        // is created.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return rootView;
    }

    /**
     * 方法描述：初始事件方法
     */
    private void bindEvents() {
        // 为ListView设置Adapter
        mPtlListView.setAdapter(mAdapterSFPayableDetails);
        // 支持下拉刷新和上拉加载
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置刷新监听
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
                // Resetting to 0 and then pre-incrementing requests page 1, so onPostExecute
                // clears the list before it adds the fresh rows.
                mIntPage = 0;
                getSFPayableDetails(++mIntPage);
            }
            // 上拉加载
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
                // Pre-increment requests the page after the last one loaded; for example, page 2
                // follows page 1.
                getSFPayableDetails(++mIntPage);
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        mIntPage = 0;
        getSFPayableDetails(++mIntPage);
    }

    /**
     * 方法描述：收付明细数据调用
     */
    private void getSFPayableDetails(int page) {
        // An AsyncTask can execute only once. A finished task is replaced, and a call while one is
        // running is logged and mIntPage goes back to the running page.
        if (mGetSFPayableDetailsAsyncTask == null) {
            mGetSFPayableDetailsAsyncTask = new GetSFPayableDetailsAsyncTask();
        }
        if (mGetSFPayableDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mIntRunningPage = page;
            // The page is sent as a string because it goes directly into the PAGE request
            // parameter.
            mGetSFPayableDetailsAsyncTask.execute("" + page);
        } else if (mGetSFPayableDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Example: page 2 is loading and a pull-up raises mIntPage to 3. It is set back to 2,
            // so the running task's results are judged against the page it actually requested.
            mIntPage = mIntRunningPage;
            Log.e(TAG, "正在获取");
        } else if (mGetSFPayableDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetSFPayableDetailsAsyncTask = new GetSFPayableDetailsAsyncTask();
            mIntRunningPage = page;
            mGetSFPayableDetailsAsyncTask.execute("" + page);
        }
    }

    @Override
    protected void childInit() {

    }

    /**
     * 功能描述：收付明细列表数据异步加载类
     */
    private class GetSFPayableDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> dict = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> param = new HashMap<>();
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                param.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                param.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // The same BEGINDATE and ENDDATE are sent with every page so all pages cover one
            // range, and ROWS fixes the page size at 20.
            param.put("BEGINDATE", mStrBeginDate);
            param.put("ENDDATE", mStrEndDate);
            param.put("PAGE", params[0]);
            param.put("ROWS", "20");
            // An exception leaves the empty map, and a null result becomes an empty map, so
            // onPostExecute always gets a non-null map.
            try {
                dict = serviceAdapter.getSFPayableDetails(param);
                if (dict == null) {
                    dict = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dict;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            try {
                if (UtilCommon.isSuccessful(map)) {
                    // 当前的查询信息
                    List<Map<String, String>> listMap = (List<Map<String, String>>) map.get("DATAS");
                    if (listMap != null && listMap.size() > 0) {
                        // Here mIntPage equals this task's page, because getSFPayableDetails
                        // rewinds it for any call made while the task runs. Page 1 replaces the
                        // list; later pages are appended to it.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(listMap);
                        mAdapterSFPayableDetails.notifyDataSetChanged();
                    } else {
                        // 没有数据
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterSFPayableDetails.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Stepping back makes the next pull-up retry the same page. For example,
                        // an empty page 3 leaves mIntPage at 2, and the next pull-up requests page
                        // 3 again.
                        mIntPage--;
                    }
                } else {
                    // 失败
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterSFPayableDetails.notifyDataSetChanged();
                    }
                    // A failure lowers the page just as an empty result does. When the failed
                    // request was page 1, the list has already been emptied above.
                    mIntPage--;
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when processing throws, so the pull indicator is dismissed after every
                // completed request.
                mPtlListView.onRefreshComplete();
            }
        }
    }

}
