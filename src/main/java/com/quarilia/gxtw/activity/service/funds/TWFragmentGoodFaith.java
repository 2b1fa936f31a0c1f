/*
 * Shows a good-faith funds summary for the current trading account and links to a separate query
 * screen. onCreateView builds the list, sets up the button and loads data straight away through
 * lazyLoadData. getGoodFaith runs one background request at a time. The request sends the account
 * code, password index and end date. onPostExecute turns the first returned row into labelled,
 * formatted rows in a fixed display order. mListMapData is shared between the adapter and the
 * task, so it is changed only on the UI thread, followed by notifyDataSetChanged.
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
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：诚信金展示页面
 */

public class TWFragmentGoodFaith extends FragmentBase {

    private static final String TAG = Log.makeTag(TWFragmentGoodFaith.class, true);

    /**
     * End date sent as FDATE. It is read once from the user info when the view is created.
     */
    private String mStrEndDate;
    /**
     * Backing list owned by the adapter. Rows hold NAME, INDEX and VALUE strings, and are replaced
     * only after a successful, non-empty response.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private PullToRefreshListView mPtlListView;
    private AdapterFundsDetail<Map<String, String>> mAdapterFundsDetail;
    /**
     * Most recent task. It is kept so a second load can be detected while one is still running.
     */
    private GetGoodFaithAsyncTask mGetGoodFaithAsyncTask;
    private Button mBtnQuery;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tw_fragment_good_faith, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mPtlListView = view.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<>();
        // The adapter holds this same list instance, so later code must clear and refill the list
        // rather than assign a new one.
        mAdapterFundsDetail = new AdapterFundsDetail<>(getActivity(), mListMapData);
        mBtnQuery = view.findViewById(R.id.btn_tw_funds_query);

        mBtnQuery.setText("诚信金查询");
        mStrEndDate = ATradeApp.USER_INFO.getFdate();
        bindEvents();
        // Sets both flags before calling lazyLoadData so the first load happens as soon as the
        // view exists.
        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return view;
    }

    private void bindEvents() {

        mPtlListView.setAdapter(mAdapterFundsDetail);
        // Pull-to-refresh gestures are turned off, so this screen does not reload on a pull.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mBtnQuery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens TWAtyGoodFaith for the detailed query. This fragment does not receive a
                // result back from it.
                Intent intent = new Intent();
                intent.setClass(getActivity(), TWAtyGoodFaith.class);
                getActivity().startActivity(intent);
            }
        });
    }
    @Override
    protected void lazyLoadData() {

        getGoodFaith(mStrEndDate);
    }

    @Override
    protected void childInit() {

    }

    /**
     * An AsyncTask can be executed only once. A PENDING task is run, a RUNNING one is left alone
     * with a log entry, and a FINISHED one is replaced with a new instance. Overlapping calls
     * never start a second request.
     */
    private void getGoodFaith(String strEndDate) {

        if(mGetGoodFaithAsyncTask == null) {

            mGetGoodFaithAsyncTask = new GetGoodFaithAsyncTask();
        }
        if(mGetGoodFaithAsyncTask.getStatus() == AsyncTask.Status.PENDING) {

            mGetGoodFaithAsyncTask.execute(strEndDate);
        } else if(mGetGoodFaithAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

            Log.e(TAG, "正在获取诚信金");
        } else if(mGetGoodFaithAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {

            mGetGoodFaithAsyncTask = new GetGoodFaithAsyncTask();
            mGetGoodFaithAsyncTask.execute(strEndDate);
        }
    }

    private class GetGoodFaithAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            Map<String, Object> mapResultData = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> mapData = new HashMap<>();
            // Account fields are added only when user info and a user name exist; FDATE is always
            // sent. If the call throws, the empty map made above is returned, so onPostExecute
            // never receives null from this method.
            if(ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {

                mapData.put("CODE",ATradeApp.USER_INFO.getCurrentTradeId());
                mapData.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            mapData.put("FDATE", params[0]);
            try {
                mapResultData = serviceAdapter.getGoodFaith(mapData);
                // A null service result is replaced with an empty map so later code can read it
                // without a null check.
                if(mapResultData == null) {

                    mapResultData = new HashMap<>();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return mapResultData;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            try {
                // Non-empty data is shown only when the result counts as successful. A successful
                // result with empty or missing DATAS leaves the previous rows on screen and does
                // not notify the adapter.
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, Object>> listData = (List<Map<String, Object>>)result.get("DATAS");
                    if (listData != null && listData.size() > 0) {
                        // The list is cleared before the conversion. If a value fails to parse
                        // below, the catch block ends with an empty list.
                        mListMapData.clear();
                        Map<String, String> mapTemp;
                        //转换数据为列表，并做相应处理,将返回的数据数组封装为易于展示的数组
                        List<Map<String, String>> listDataTo = new ArrayList<>();
                        // Only the first row of DATAS is used. Each of the 17 known keys gets a
                        // label and a fixed INDEX from 0 to 16, and any other key is skipped by
                        // continue.
                        for (Map.Entry<String, Object> entry : listData.get(0).entrySet()) {

                            mapTemp = new HashMap<>();
                            if("YESMONEY".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","上日诚意金余额");
                                mapTemp.put("INDEX","0");
                            } else if("INMONEY".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","转入诚意金");
                                mapTemp.put("INDEX","1");
                            } else if("OUTMONEY".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","转出诚意金");
                                mapTemp.put("INDEX","2");
                            } else if("PAYMENT".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","预计当日补偿金总额");
                                mapTemp.put("INDEX","3");
                            } else if("CH_FLATLOSS".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","预计当日补偿金（正常）");
                                mapTemp.put("INDEX","4");
                            } else if("CH_OTHERMONEY".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","预计当日补偿金（违约）");
                                mapTemp.put("INDEX","5");
                            } else if("YSTRADECOMM".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","应收交易服务费");
                                mapTemp.put("INDEX","6");
                            } else if("TYHFLATCOMM".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","减免交易服务费");
                                mapTemp.put("INDEX","7");
                            } else if("TRADECOMM".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","实收交易服务费");
                                mapTemp.put("INDEX","8");
                            } else if("BAILEMONEY".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","基本担保履约资金");
                                mapTemp.put("INDEX","9");
                            } else if("SETBAILE".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","基本担保履约资金（现货）");
                                mapTemp.put("INDEX","10");
                            } else if("CH_BSLOSS".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","补充担保履约资金");
                                mapTemp.put("INDEX","11");
                            } else if("FITLOSE".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","补充担保履约资金（到期交收）");
                                mapTemp.put("INDEX","12");
                            } else if("ENABLEMONEY".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","可用诚意金");
                                mapTemp.put("INDEX","13");
                            } else if("CH_SAFEMONEY".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","冻结诚意金");
                                mapTemp.put("INDEX","14");
                            } else if("M_OUT".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","可支取诚意金");
                                mapTemp.put("INDEX","15");
                            } else if("BSETLOSS".equals(entry.getKey().toString())) {

                                mapTemp.put("NAME","补充担保履约资金（提前交收）");
                                mapTemp.put("INDEX","16");
                            } else {

                                continue;
                            }

                            // The value is parsed as a double and formatted with grouping and two
                            // decimals. For example, "12345.6" becomes "12,345.60". A null or
                            // non-numeric value throws and falls into the catch block below.
                            mapTemp.put("VALUE", new DecimalFormat("#,##0.00")
                                    .format(Double.valueOf(entry.getValue().toString())));
                            listDataTo.add(mapTemp);
                        }

                        //按 INDEX 顺序加入展示列表
                        for(int m = 0; m <= 16; m++) {
                            for(int n = 0; n<listDataTo.size(); n++) {

                                if(m == Integer.valueOf(listDataTo.get(n).get("INDEX"))) {

                                    mListMapData.add(listDataTo.get(n));
                                }
                            }
                        }
                        mAdapterFundsDetail.notifyDataSetChanged();
                    }
                } else {
                    // On failure, the raw result and the activity are passed to the error-message
                    // helper, with no callback and the flag set to true.
                    mUtilHandleErrorMsg.setCallback(null,
                            getActivity(),
                            result,
                            true);
                }
            } catch(Exception e) {

                e.printStackTrace();
                // Refreshes the adapter after a failed conversion so it matches the list, which
                // may already have been cleared.
                mAdapterFundsDetail.notifyDataSetChanged();
            }
        }
    }
}
