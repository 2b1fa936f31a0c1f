/*
 * Shows the combined history of fund transfers and cash-detail records in one list that cannot be
 * pulled to refresh. lazyLoadData starts two AsyncTasks, FundsTodayDetailTask and
 * FundsTodayCrashDetailTask, which each build the same request map from ATradeApp.TRADE_USER_INFO
 * and call a different FundsAdapter query off the main thread. On the main thread, each successful
 * result is appended to the shared mListMapData and the whole list is re-sorted by the numeric
 * COMPWATERID value. The shared counter count makes sure only the first successful result of a
 * load clears the old rows, so the second result is merged in rather than replacing them.
 */
package com.quarilia.gxtw.activity.funds;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.widget.dialog.WidgetCommonProgressDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterFundsTodayDetail;
import com.quarilia.gxtw.adapter.FundsAdapter;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名:TWFragmentFundsHistory
 */
public class TWFragmentFundsHistory extends FragmentBase {

//----------------------------
//    1、私有静态常量定义
//----------------------------
    /** TAG */
    private static final String TAG = Log.makeTag(TWFragmentFundsHistory.class, true);


//----------------------------
//    3、私有成员变量定义
//----------------------------
    /** 下拉刷新列表控件 */
    private PullToRefreshListView mPtlListView;
    /**
     * Backing rows for the list, shared by both tasks and by the adapter; it is cleared and
     * appended in place so the adapter keeps the same list instance.
     */
    private ArrayList<Map<String, String>> mListMapData;
    /**
     * Built over mListMapData, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private AdapterFundsTodayDetail mAdapterFundsDetail;

    private FundsAdapter mFundsAdapter;

    /**
     * Task instances are held so startQuery and startCrashQuery can check their status; an
     * AsyncTask can run only once, so a finished one is replaced before the next run.
     */
    private FundsTodayDetailTask mTodayDetailTask;
    private FundsTodayCrashDetailTask mTodayCrashDetailTask;

    /** 加载Dialog */
    private WidgetCommonProgressDialog mProgressDialog;

    /** 请求记录次数 */
    private int count;

//----------------------------
//    4、抽象方法重写
//----------------------------
    @Override
    protected void childInit() {

    }

//----------------------------
//    5、Activity生命周期及系统方法重写
//----------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tw_fragment_funds_history, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterFundsDetail = new AdapterFundsTodayDetail(getActivity(), mListMapData);

        bindEvents();
        // Must be set before lazyLoadData below, which does nothing while this flag is false.
        isViewPrepared = true;

        mFundsAdapter = new FundsAdapter();
        // Both tasks are created before lazyLoadData because the start methods read their status
        // and would fail on a null field.
        mTodayDetailTask = new FundsTodayDetailTask();
        mTodayCrashDetailTask = new FundsTodayCrashDetailTask();
        initProgressDialog();

        lazyLoadData();
        return view;
    }


//----------------------------
//    7、私有方法
//----------------------------
    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterFundsDetail);
        // Pull-to-refresh is turned off, so a reload happens only through lazyLoadData.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void lazyLoadData() {
        if (isViewPrepared) {
            // Resetting the counter to 0 marks a new load, so the first task to succeed clears the
            // rows left from the previous load.
            count = 0;
            startQuery();
            startCrashQuery();
        }
    }

    private void startQuery() {
        if (isNetworkAvailable(mContext)) {
            // PENDING runs the first instance, RUNNING only shows a wait toast and skips the call,
            // and FINISHED builds a new task, because calling execute twice on one AsyncTask
            // throws an exception.
            if (mTodayDetailTask.getStatus() == AsyncTask.Status.PENDING) {
                mTodayDetailTask.execute();
            } else if (mTodayDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
                showToast("请稍后，正在请求...");
            } else if (mTodayDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
                mTodayDetailTask = new FundsTodayDetailTask();
                mTodayDetailTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    private void startCrashQuery() {
        if (isNetworkAvailable(mContext)) {
            if (mTodayCrashDetailTask.getStatus() == AsyncTask.Status.PENDING) {
                mTodayCrashDetailTask.execute();
            } else if (mTodayCrashDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
                showToast("请稍后，正在请求...");
            } else if (mTodayCrashDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
                mTodayCrashDetailTask = new FundsTodayCrashDetailTask();
                mTodayCrashDetailTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    private void initProgressDialog() {
        mProgressDialog = WidgetCommonProgressDialog.createDialog(mContext);
        mProgressDialog.setTitle("下在提交操作");
        mProgressDialog.setMessage("请稍候……");
        mProgressDialog.setCancelable(false);
    }

    private void showProgressDialog() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private class FundsTodayDetailTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both tasks open this shared dialog and each one closes it in onPostExecute.
            UtilDialog.showProgressDialog(getActivity());
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, String> paramMap = new HashMap<>();
            // Both tasks send the same map of login, funds, session and signature fields; they
            // differ only in which FundsAdapter query they call.
            paramMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            paramMap.put("TRADPWD", ATradeApp.TRADE_USER_INFO.getPswd());

            paramMap.put("CUSTTRADEID", ATradeApp.TRADE_USER_INFO.getTraderId());
            paramMap.put("CUSTMONEYPWD", ATradeApp.TRADE_USER_INFO.getFundsPwd());
            paramMap.put("MONEYPASS", ATradeApp.TRADE_USER_INFO.getFundsPwd());
            paramMap.put("BANKID", "");
            paramMap.put("CUSTBANKACCTNO", "");
            paramMap.put("MONEYTYPE", "0");
            paramMap.put("MONEYSTY", "0");

            paramMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            paramMap.put("SIGNATURE", ATradeApp.SIGNATURE);

            return mFundsAdapter.fundsInOutDetails(paramMap);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            UtilDialog.dissProgressDialog();

            if (UtilCommon.isSuccessful(result)) {
                // onPostExecute runs on the main thread, so the two tasks never touch count at the
                // same time. The first successful result clears the list and sets count to 1, and
                // the second result appends to it. If the first task fails, the second one still
                // clears the list when it succeeds.
                if (count == 0) {
                    mListMapData.clear();
                    mAdapterFundsDetail.notifyDataSetChanged();
                    count++;
                }
                // Assumes a successful result holds an ArrayList under DATAS; a missing key would
                // cause a NullPointerException when size() is called next.
                List<Map<String, String>> list = (ArrayList<Map<String, String>>) result.get("DATAS");
                if (list.size() > 0) {
                    // Only the first row's field count is checked. A first row with 7 or more
                    // fields lets the whole list through, while a smaller first row drops the
                    // whole batch.
                    if (list.get(0).size() > 6) {
                        mListMapData.addAll(list);
                        // Sorting the merged list after each append keeps rows from both queries
                        // in one order.
                        Collections.sort(mListMapData, new Comparator<Map<String, String>>() {
                            @Override
                            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                                // Compares the key as a Long, not as text. For example, "98" sorts
                                // before "105" numerically, but would sort after it as a string. A
                                // missing or non-numeric key throws an exception while sorting.
                                return Long.valueOf(lhs.get("COMPWATERID"))
                                        .compareTo(Long.valueOf(rhs.get("COMPWATERID")));
                            }
                        });
                        mAdapterFundsDetail.notifyDataSetChanged();
                    }
                }
            } else {
                // A failed result is passed to the error handler, and the list is left unchanged.
                mUtilHandleErrorMsg.setCallback(null, mContext, result, true);
            }
        }
    }

    private class FundsTodayCrashDetailTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilDialog.showProgressDialog(getActivity());
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            paramMap.put("TRADPWD", ATradeApp.TRADE_USER_INFO.getPswd());

            paramMap.put("CUSTTRADEID", ATradeApp.TRADE_USER_INFO.getTraderId());
            paramMap.put("CUSTMONEYPWD", ATradeApp.TRADE_USER_INFO.getFundsPwd());
            paramMap.put("MONEYPASS", ATradeApp.TRADE_USER_INFO.getFundsPwd());
            paramMap.put("BANKID", "");
            paramMap.put("CUSTBANKACCTNO", "");
            paramMap.put("MONEYTYPE", "0");
            paramMap.put("MONEYSTY", "0");

            paramMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            paramMap.put("SIGNATURE", ATradeApp.SIGNATURE);

            // Same request map as FundsTodayDetailTask, but it calls getCrashDetails.
            return mFundsAdapter.getCrashDetails(paramMap);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            UtilDialog.dissProgressDialog();
            if (UtilCommon.isSuccessful(result)) {
                if (count == 0) {
                    mListMapData.clear();
                    mAdapterFundsDetail.notifyDataSetChanged();
                    count++;
                }
                List<Map<String, String>> list = (ArrayList<Map<String, String>>) result.get("DATAS");
                if (list.size() > 0) {
                    if (list.get(0).size() > 6) {
                        // 以COMPWATER作为排序键
                        for (int i = 0; i < list.size(); i++) {
                            // These rows carry their number under COMPWATER. Copying it into
                            // COMPWATERID lets both kinds of row be sorted by the same comparator,
                            // for example a cash row with COMPWATER "57" sorting just after a
                            // transfer row with COMPWATERID "56". The maps in the returned list
                            // are changed in place.
                            list.get(i).put("COMPWATERID", list.get(i).get("COMPWATER"));
                        }
                        mListMapData.addAll(list);
                        // Re-sorts every row, including transfer rows added earlier, so the order
                        // holds no matter which task finishes first.
                        Collections.sort(mListMapData, new Comparator<Map<String, String>>() {
                            @Override
                            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                                return Long.valueOf(lhs.get("COMPWATERID"))
                                        .compareTo(Long.valueOf(rhs.get("COMPWATERID")));
                            }
                        });
                        mAdapterFundsDetail.notifyDataSetChanged();
                    }
                }
            } else {
                mUtilHandleErrorMsg.setCallback(null, mContext, result, true);
            }
        }
    }

}
