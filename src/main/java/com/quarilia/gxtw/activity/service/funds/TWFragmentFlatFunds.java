/*
 * Shows the platform's payment summary for the user's data date as a fixed, ordered list of
 * labelled amounts. onCreateView wires the list and adapter to a single ArrayList, reads the date
 * from ATradeApp.USER_INFO and triggers one load straight away via lazyLoadData. getFlatFunds
 * guarantees a single GetFlatFundsAsyncTask in flight. In the background the task sends code,
 * password index and date to ServiceAdapter.getFrontFlatPaymentSummary; on the UI thread it maps
 * the first DATAS row to formatted rows, orders them by INDEX and notifies the adapter, and the
 * button opens TWAtyFlatFunds.
 */
package com.quarilia.gxtw.activity.service.funds;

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
 * 平台货款汇总Fragment
 */
public class TWFragmentFlatFunds extends FragmentBase implements ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWFragmentGoodFaith.class, true);
    // 通用异步调用
    private GetFlatFundsAsyncTask mGetFlatFundsAsyncTask;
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
        // The view is not attached here because the fragment manager does that with the returned
        // view; adapter, list and error handler are recreated each time.
        View view = inflater.inflate(R.layout.tw_fragment_good_faith, container, false); // inflater填充方式
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<>();
        // Rows are later replaced by clearing and refilling this very list before
        // notifyDataSetChanged; the field is never reassigned after this point.
        mAdapterFundsDetail = new AdapterFundsDetail<>(getActivity(), mListMapData);
        //页面元素
        mBtnQuery = (Button) view.findViewById(R.id.btn_tw_funds_query);
        mBtnQuery.setText("平台货款查询");
        //请求的数据日期
        mStrEndDate = ATradeApp.USER_INFO.getFdate();
        // 页面事件绑定
        bindEvents();
        // The flags belong to the base class; the lazyLoadData override below ignores them, so a
        // request is issued each time the view is created.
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
        // No extras are put on the Intent, so the query screen receives nothing from this
        // fragment.
        mBtnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TWAtyFlatFunds.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        // 平台货款信息查询
        getFlatFunds(mStrEndDate);
    }

    /**
     * Empty, as onCreateView does the whole setup.
     */
    @Override
    protected void childInit() {

    }

    /**
     * 获取平台货款信息
     *
     */
    private void getFlatFunds(String fdate) {
        // Each AsyncTask runs at most once, so one is made on demand and a new one replaces it
        // after it reaches FINISHED.
        if (mGetFlatFundsAsyncTask == null) {
            mGetFlatFundsAsyncTask = new GetFlatFundsAsyncTask();
        }
        // Example: PENDING on the first call executes; a call during the request sees RUNNING,
        // logs and discards its date; a later call after completion starts a new task.
        if (mGetFlatFundsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetFlatFundsAsyncTask.execute(fdate);
        } else if (mGetFlatFundsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取平台货款信息");
        } else if (mGetFlatFundsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetFlatFundsAsyncTask = new GetFlatFundsAsyncTask();
            mGetFlatFundsAsyncTask.execute(fdate);
        }
    }

    /**
     * 当前平台货款汇总信息
     */
    private class GetFlatFundsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Initialised empty so a thrown request error still hands onPostExecute a non-null
            // map.
            Map<String, Object> mapResp = new HashMap<>();
            ServiceAdapter server = new ServiceAdapter();
            Map<String, String> map = new HashMap<>();
            // Login fields go in only when a user name exists; FDATE from the single execute
            // argument is always sent.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) { // 已登录情况
                map.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                map.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            map.put("FDATE", params[0]);
            try {
                // 请求平台货款汇总信息
                mapResp = server.getFrontFlatPaymentSummary(map);
                // Replacing a null reply keeps the returned map non-null whatever the service
                // returns.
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
            // Executes on the UI thread, so the shared list and adapter may be touched here,
            // unlike in doInBackground.
            super.onPostExecute(mapResp);
            try {
                if (UtilCommon.isSuccessful(mapResp)) {
                    // Only row 0 of DATAS is used; a missing or empty list does nothing further
                    // and the current rows remain.
                    List<Map<String, String>> mListMap = (List<Map<String, String>>) mapResp.get("DATAS");
                    if (mListMap != null && mListMap.size() > 0) {
                        // Untyped iteration over the row in arbitrary HashMap order, hence the
                        // INDEX ordering afterwards.
                        Iterator entries = mListMap.get(0).entrySet().iterator();
                        List<Map<String, String>> mListMapDataTemp = new ArrayList<>();
                        // Comma grouping with two fixed decimals and half-even rounding: 98765.432
                        // shows as "98,765.43" and 2.345 as "2.34". Bad numbers throw into the
                        // catch below, before the clear.
                        DecimalFormat df = new DecimalFormat("#,##0.00");
                        while (entries.hasNext()) {
                            Map<String, String> map = new HashMap<>();
                            Map.Entry entry = (Map.Entry) entries.next();
                            // Every recognised key maps to a label, a display position in INDEX
                            // and a two-decimal amount; unrecognised keys produce an empty map.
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
                                // Stored unformatted as text, though the filter below discards
                                // this row.
                                map.put("VALUE", entry.getValue().toString());
                            }
                            // Rows without NAME or labelled as the row number are left out,
                            // capping the result at seven rows.
                            if (map.containsKey("NAME") && !"编号".equals(map.get("NAME"))) {
                                mListMapDataTemp.add(map);
                            }
                        }
                        mListMapData.clear(); // 先清空
                        // 按INDEX排序
                        for (int i = 0; i <= 7; i++) {
                            // For each position the candidates are scanned; entries met as SIN
                            // then SETTLEMONEY give INDEX 1 then 3, shown as 货款转入 then 期末货款. The
                            // outer bound reaches 7, but INDEX 7 rows were already removed, so no
                            // row gets that position.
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
                    // A failed response is passed whole to the error handler without a callback;
                    // the displayed rows stay unchanged.
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), mapResp, true);
                }
            } catch (Exception e) {
                // A null value throws during parsing, before the clear, so only a trace is printed
                // and the earlier rows remain.
                e.printStackTrace();
            }
        }
    }

}
