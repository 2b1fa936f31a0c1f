/*
 * Shows a points summary as labelled rows and opens the details screen from a button. Each
 * onResume starts a getPointsSummaryInfoAsyncTask unless one is already running. The task sends
 * the trade id and password index through ServiceAdapter, then reads the first map of DATAS. Seven
 * known score keys become rows with a label, a two-decimal value and a fixed order index. Other
 * keys are dropped, and the rows are copied into mListMapData in index order before the adapter is
 * notified.
 */
package com.quarilia.gxtw.activity.service.points;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.activity.service.invoice.TWAtyInvoiceDetails;
import com.quarilia.gxtw.adapter.AdapterFundsDetail;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分汇总查询页面
 */
public class TWAtyPointSummary extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyInvoiceDetails.class, true);

    private Button btn_tw_point_details;
    private ImageButton mIbtnBack;
    private TextView mTvTitle;

    private PullToRefreshListView mPtrList;
    private AdapterFundsDetail<Map<String, String>> mAdapterFundsDetail;
    /**
     * Backing list passed to the adapter in onCreate. Results are written into this same instance
     * with clear and add, then notifyDataSetChanged.
     */
    private ArrayList<Map<String, String>> mListMapData;

    /**
     * 查询积分数据
     */
    private getPointsSummaryInfoAsyncTask mgetPointsSummaryInfoAsyncTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将当前页面添加到管理类中
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_point_summary);

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();


        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("积分汇总查询");

        btn_tw_point_details = (Button) findViewById(R.id.btn_tw_point_details);
        btn_tw_point_details.setOnClickListener(this);

        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);

        // 添加适配器
        mListMapData = new ArrayList<>();
        mAdapterFundsDetail = new AdapterFundsDetail<>(this, mListMapData);
        mPtrList.setAdapter(mAdapterFundsDetail);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, including coming back from the details screen.
        getPointsSummaryInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.btn_tw_point_details:
                forward(TWAtyPointDetails.class, false);
            default:
                break;
        }
    }


    /**
     * 查询积分信息
     */
    private void getPointsSummaryInfo() {
        if (mgetPointsSummaryInfoAsyncTask == null) {
            mgetPointsSummaryInfoAsyncTask = new getPointsSummaryInfoAsyncTask();
        }
        if (mgetPointsSummaryInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mgetPointsSummaryInfoAsyncTask.execute();
        } else if (mgetPointsSummaryInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取数据");
        } else if (mgetPointsSummaryInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mgetPointsSummaryInfoAsyncTask = new getPointsSummaryInfoAsyncTask();
            mgetPointsSummaryInfoAsyncTask.execute();
        }
    }


    /**
     * 获取积分汇总信息的异步任务
     */
    private class getPointsSummaryInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //防止刷新时进度条干扰
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyPointSummary.this);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<>();
            ServiceAdapter serviceAdpter = new ServiceAdapter();
            Map<String, String> requestMap = new HashMap<>();
            // Only the user fields are sent, with no date. When there is no user info, the request
            // map is empty.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                requestMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                requestMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // A null result and an exception both leave an empty map, so onPostExecute never
            // receives null.
            try {
                Map<String, Object> temMap;
                temMap = serviceAdpter.getPointsSummaryInfo(requestMap);
                if (temMap != null) {
                    map = temMap;
                } else {
                    map = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            UtilDialog.dissProgressDialog();
            try {
                if (UtilCommon.isSuccessful(result)) {
                    // 处理返回数据
                    List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
                    // Only the first entry of DATAS is read. A successful reply with no rows
                    // leaves the earlier rows on screen.
                    if (list != null && list.size() > 0) {
                        ArrayList<Map<String, String>> curListMapData = new ArrayList<>();
                        // 返回值的类型不一定是String，按Object读取
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) list.get(0)).entrySet()) {
                            Map<String, String> itemMap = new HashMap<>();
                            // Each known key gets a label and an order index from 0 to 6. Any
                            // other key reaches continue and produces no row.
                            if ("TRADE_SCORE".equals(entry.getKey().toString())) {
                                itemMap.put("NAME", "交易积分");
                                itemMap.put("INDEX", "0");
                            } else if ("SET_SCORE".equals(entry.getKey().toString())) {
                                itemMap.put("NAME", "交收积分");
                                itemMap.put("INDEX", "1");
                            } else if ("IMPAWN_SCORE".equals(entry.getKey().toString())) {
                                itemMap.put("NAME", "质押/仓单抵保积分");
                                itemMap.put("INDEX", "2");
                            } else if ("RANSOM_SCORE".equals(entry.getKey().toString())) {
                                itemMap.put("NAME", "赎回积分");
                                itemMap.put("INDEX", "3");
                            } else if ("MONEY_SCORE".equals(entry.getKey().toString())) {
                                itemMap.put("NAME", "资金积分");
                                itemMap.put("INDEX", "4");
                            } else if ("OTHER_SCORE".equals(entry.getKey().toString())) {
                                itemMap.put("NAME", "其他积分");
                                itemMap.put("INDEX", "5");
                            } else if ("CUR_NUM".equals(entry.getKey().toString())) {
                                itemMap.put("NAME", "总兑换积分");
                                itemMap.put("INDEX", "6");
                            } else {
                                continue;
                            }
                            // Values are parsed as double and shown with grouping and two
                            // decimals, so 1234.5 becomes 1,234.50. A non-numeric or null value
                            // throws and the outer catch logs it. Because mListMapData has not
                            // been cleared yet, the earlier rows stay.
                            DecimalFormat format = new DecimalFormat("#,##0.00");
                            itemMap.put("VALUE", format.format(Double.valueOf(entry.getValue().toString())));
                            curListMapData.add(itemMap);
                        }

                        //按照预定顺序排序后加入mListMapData
                        mListMapData.clear();
                        // Puts rows in index order whatever the map's iteration order is. If
                        // MONEY_SCORE (4) is read before TRADE_SCORE (0), TRADE_SCORE still ends
                        // up first.
                        for (int i = 0; i < 7; i++) {
                            for (int j = 0; j < curListMapData.size(); j++) {
                                if (i == Integer.valueOf(curListMapData.get(j).get("INDEX"))) {
                                    mListMapData.add(curListMapData.get(j));
                                }
                            }
                        }

                        mAdapterFundsDetail.notifyDataSetChanged();
                    }
                } else {
                    // On failure the current rows are kept, and the error handler receives the raw
                    // result.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyPointSummary.this, result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
