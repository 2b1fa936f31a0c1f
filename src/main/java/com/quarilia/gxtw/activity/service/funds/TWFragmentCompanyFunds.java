/*
 * Shows the platform's fund summary for the user's data date as a fixed, ordered list of labelled
 * amounts. onCreateView builds the list and adapter over one ArrayList, takes the date from
 * ATradeApp.USER_INFO and starts a load at once through lazyLoadData. getCompanyFunds keeps at
 * most one GetCompanyFundsAsyncTask running. The task calls
 * ServiceAdapter.getFrontCompanySummaryFunds off the UI thread with the login code, password index
 * and date. Back on the UI thread it turns the first DATAS row's known keys into formatted rows,
 * orders them by INDEX and refreshes the adapter, while the button just opens TWAtyCompanyFunds.
 */
package com.quarilia.gxtw.activity.service.funds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterFundsDetail;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 贸易公司货款汇总Fragment
 */
@SuppressLint("ValidFragment")
public class TWFragmentCompanyFunds extends FragmentBase implements ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWFragmentGoodFaith.class, true);
    // 通用异步调用
    private GetCompanyFundsAsyncTask mGetCompanyFundsAsyncTask;
    // Adapter
    private AdapterFundsDetail<Map<String, String>> mAdapterFundsDetail;
    // 信息列表
    private ArrayList<Map<String, String>> mListMapData;
    private PullToRefreshListView mPtlListView;
    private Button mBtnQuery;
    //请求的日期
    private String mStrEndDate;
    SimpleDateFormat df0 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the returned view is attached by the fragment manager;
        // the list, adapter and error handler below are rebuilt on every view creation.
        View view = inflater.inflate(R.layout.tw_fragment_good_faith, container, false); // inflater填充方式
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<>();
        // onPostExecute changes the rows only by clearing and refilling this same mListMapData and
        // then calling notifyDataSetChanged, never by assigning a new list to the field.
        mAdapterFundsDetail = new AdapterFundsDetail<>(getActivity(), mListMapData);
        //页面元素
        mBtnQuery = (Button) view.findViewById(R.id.btn_tw_funds_query);
        mBtnQuery.setText("贸易公司货款查询");
        //请求的数据日期
        mStrEndDate = ATradeApp.USER_INFO.getFdate();
        // 页面事件绑定
        bindEvents();
        // These flags are not declared here; lazyLoadData, as overridden below, queries without
        // checking them, so every view creation starts one request.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return view;
    }

    /**
     * 事件绑定
     */
    private void bindEvents() {
        // 货款列表
        mPtlListView.setAdapter(mAdapterFundsDetail);
        // 禁用刷新
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The Intent carries no extras, so the opened screen gets neither the date nor any fetched
        // rows from this fragment.
        mBtnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TWAtyCompanyFunds.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        // 贸易公司货款信息查询
        getCompanyFunds(mStrEndDate);
    }

    /**
     * Left empty because all setup happens in onCreateView.
     */
    @Override
    protected void childInit() {

    }

    /**
     * 获取贸易公司货款信息
     *
     */
    private void getCompanyFunds(String fdate) {
        // An AsyncTask instance can be executed only once, so the task is created lazily here and
        // replaced once it has FINISHED.
        if (mGetCompanyFundsAsyncTask == null) {
            mGetCompanyFundsAsyncTask = new GetCompanyFundsAsyncTask();
        }
        // Example: the first call finds PENDING and executes; a second call while the request is
        // in flight finds RUNNING, logs and drops its date; a call after completion builds a fresh
        // task and executes it.
        if (mGetCompanyFundsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetCompanyFundsAsyncTask.execute(fdate);
        } else if (mGetCompanyFundsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取贸易公司货款");
        } else if (mGetCompanyFundsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetCompanyFundsAsyncTask = new GetCompanyFundsAsyncTask();
            mGetCompanyFundsAsyncTask.execute(fdate);
        }

    }

    /**
     * 当前货款汇总信息
     */
    private class GetCompanyFundsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Starting from an empty map means that if the request throws, onPostExecute still
            // receives a non-null, empty map.
            Map<String, Object> mapResp = new HashMap<>();
            ServiceAdapter server = new ServiceAdapter();
            Map<String, String> map = new HashMap<>();
            // CODE and PWDINDEX are added only when a user name is present; FDATE, the single
            // execute argument, is sent in every case.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) { // 已登录情况
                map.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                map.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            map.put("FDATE", params[0]);
            try {
                // 请求贸易公司货款汇总信息
                mapResp = server.getFrontCompanySummaryFunds(map);
                // A null reply is swapped for an empty map, keeping the result non-null on every
                // path.
                if (mapResp == null) {
                    mapResp = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapResp;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> mapResp) {
            // Runs on the UI thread, which is why the shared list and adapter are changed here and
            // not in doInBackground.
            super.onPostExecute(mapResp);
            try {
                if (UtilCommon.isSuccessful(mapResp)) {
                    // Only the first row of DATAS is read; an absent or empty list skips
                    // everything below, leaving the shown rows and adapter untouched.
                    List<Map<String, String>> mListMap = (List<Map<String, String>>) mapResp.get("DATAS");
                    if (mListMap != null && mListMap.size() > 0) {
                        // Raw iterator over that row's entries, in HashMap order, which is
                        // arbitrary and is why the rows are re-sorted by INDEX below.
                        Iterator entries = mListMap.get(0).entrySet().iterator();
                        List<Map<String, String>> mListMapDataTemp = new ArrayList<>();
                        // Grouped, two decimals, half-even rounding: 1234567.5 shows as
                        // "1,234,567.50" and 0.125 as "0.12". A non-numeric value throws and is
                        // caught below, before the list is cleared.
                        DecimalFormat df = new DecimalFormat("#,##0.00");
                        while (entries.hasNext()) {
                            Map<String, String> map = new HashMap<>();
                            Map.Entry entry = (Map.Entry) entries.next();
                            // Each known key becomes one row with a Chinese label, an INDEX giving
                            // its display position and a formatted amount; a key matching no
                            // branch leaves the map empty.
                            if ("YSETTLEMONEY".equals(entry.getKey().toString())) {
                                map.put("NAME", "期初货款");
                                map.put("INDEX", "0");
                                map.put("VALUE", df.format(Double.valueOf(entry.getValue().toString())));
                            } else if ("SIN".equals(entry.getKey().toString())) {
                                map.put("NAME", "货款转入");
                                map.put("INDEX", "1");
                                map.put("VALUE", df.format(Double.valueOf(entry.getValue().toString())));
                            } else if ("SOUT".equals(entry.getKey().toString())) {
                                map.put("NAME", "货款转出");
                                map.put("INDEX", "2");
                                map.put("VALUE", df.format(Double.valueOf(entry.getValue().toString())));
                            } else if ("SETTLEMONEY".equals(entry.getKey().toString())) {
                                map.put("NAME", "期末货款");
                                map.put("INDEX", "3");
                                map.put("VALUE", df.format(Double.valueOf(entry.getValue().toString())));
                            } else if ("OUTSETMONEY".equals(entry.getKey().toString())) {
                                map.put("NAME", "冻结货款");
                                map.put("INDEX", "4");
                                map.put("VALUE", df.format(Double.valueOf(entry.getValue().toString())));
                            } else if ("SETCOMM".equals(entry.getKey().toString())) {
                                map.put("NAME", "平台服务费");
                                map.put("INDEX", "5");
                                map.put("VALUE", df.format(Double.valueOf(entry.getValue().toString())));
                            } else if ("ENABLESETMONEY".equals(entry.getKey().toString())) {
                                map.put("NAME", "可用货款");
                                map.put("INDEX", "6");
                                map.put("VALUE", df.format(Double.valueOf(entry.getValue().toString())));
                            } else if ("ROWNUM1".equals(entry.getKey().toString())) {
                                map.put("NAME", "编号");
                                map.put("INDEX", "7");
                                // The row number is kept as raw text without formatting, but the
                                // check below drops it.
                                map.put("VALUE", entry.getValue().toString());
                            }
                            // Keeps only rows that matched a key and are not the row number, so at
                            // most seven rows survive, one per amount key.
                            if (map.containsKey("NAME") && !"编号".equals(map.get("NAME"))) {
                                mListMapDataTemp.add(map);
                            }
                        }
                        mListMapData.clear(); // 先清空
                        // 按INDEX排序
                        for (int i = 0; i <= 6; i++) {
                            // Outer loop over positions 0 to 6, inner over candidates: with
                            // entries met as SOUT then YSETTLEMONEY, temp holds INDEX 2 then 0 and
                            // the shown list becomes 期初货款 then 货款转出; a missing key just leaves no
                            // row.
                            for (int j = 0; j < mListMapDataTemp.size(); j++) {
                                if (i == Integer.valueOf(mListMapDataTemp.get(j).get("INDEX"))) {
                                    mListMapData.add(mListMapDataTemp.get(j));
                                }
                            }
                        }
                        // 刷新
                        mAdapterFundsDetail.notifyDataSetChanged();
                    }
                } else {
                    // On failure the whole response goes to the error handler with no callback;
                    // the list keeps whatever it last showed.
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), mapResp, true);
                }
            } catch (Exception e) {
                // A null value in the row fails at toString before the clear, so like a bad number
                // it only prints a trace and the old rows stay.
                e.printStackTrace();
            }
        }
    }

}
