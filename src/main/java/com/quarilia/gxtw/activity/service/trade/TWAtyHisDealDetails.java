/*
 * Shows one selected day's trade detail rows as a paged pull-to-refresh list. onResume reads the
 * date and the buy/sell type from the launching Intent, shows them, and asks for page 1; pulling
 * down restarts at page 1 and pulling up asks for the next page. Each request runs in a
 * GetHistoryDealsDetailsAsyncTask that calls ServiceAdapter in the background and then, on the
 * main thread, appends the rows, or clears the list first when the counter is 1. The page counter
 * mIntPage is shared by the gestures and the task, which steps it back when a page fails or comes
 * back empty.
 */
package com.quarilia.gxtw.activity.service.trade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterHistoryDealDetails;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: 成交详细页面
 */
public class TWAtyHisDealDetails extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    private static final String         TAG                             = Log.makeTag(TWAtyHisDealDetails.class, true);

    /**
     * Intent extra keys; the value under BUY_OR_SAL is read both to pick the type label and as the
     * BUYORSAL field of each request.
     */
    public static final String          SELECTED_DATE                   = "selecteDate";
    public static final String          BUY_OR_SAL                      = "buyOrSal";

    /**
     * 返回按钮
     */
    private ImageButton                 mIbtnBack;

    /**
     * 标题
     */
    private TextView                    mTvTitle;

    /**
     * 选择的日期
     */
    private String                      mStrSelectDate;

    /**
     * 列表数据
     */
    private PullToRefreshListView       mPtrList;

    private TextView                    mTvBuyOrSale;

    /**
     * 界面显示的selectedDate
     */
    private TextView                    mTvSelectDate;

    // 成交列表数据Model
    private ArrayList<Map<String, String>> mListMapData;

    private AdapterHistoryDealDetails<Map<String, String>> mAdapterHistoryDealDetailss;

    /**
     * Static, so one value is shared by every instance of this screen; it is overwritten with the
     * MSG number of each non-empty successful reply.
     */
    private static int                  mDataSize                       = 0;

    /**
     * Only one task exists at a time; getHistoryDealsDetails reuses it while pending or running
     * and replaces it once finished, because an AsyncTask can be executed only once.
     */
    private GetHistoryDealsDetailsAsyncTask mGetHistoryDealsDetailsAsyncTask;

    /**
     * Last page asked for, counting from 1; it is pre-incremented before each request, so 0 means
     * nothing has been asked yet.
     */
    private int mIntPage = 0;

    /**
     * df reads the eight-digit yyyyMMdd date from the Intent and df1 writes it back as yyyy-MM-dd
     * for mTvSelectDate.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);// 设置日期格式
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_trade_his_deal_details);

        // 初始化消息处理类
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        // 初始化控件
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("成交详细");

        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);

        mTvBuyOrSale = (TextView) findViewById(R.id.tw_tv_buy_or_sal);

        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);

        mListMapData = new ArrayList();
        mAdapterHistoryDealDetailss = new AdapterHistoryDealDetails(this, mListMapData);
        mPtrList.setAdapter(mAdapterHistoryDealDetailss);
        // BOTH enables the pull-down and pull-up gestures handled by the listener below.
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);

        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting to 0 and pre-incrementing asks for page 1, which makes onPostExecute
                // clear the old rows before adding the new ones.
                mIntPage = 0;
                getHistoryDealsDetails(mStrSelectDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Example: after pages 1 and 2 are shown the counter is 2, so this asks for page
                // 3; if page 3 comes back empty, onPostExecute drops the counter back to 2, so the
                // next pull asks for page 3 again.
                getHistoryDealsDetails(mStrSelectDate, ++mIntPage);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so returning to this screen reloads page 1 and
        // replaces the list.
        mIntPage = 0;
        if (null != getIntent() && null != getIntent().getExtras()) {
            mStrSelectDate = getIntent().getExtras().getString(SELECTED_DATE);
            try {
                // A date that fails to parse only prints the stack trace and leaves the label as
                // it was; loading still goes ahead with the raw string.
                mTvSelectDate.setText(
                        df1.format(
                                df.parse(mStrSelectDate)));
            }
            catch (ParseException e){
                e.printStackTrace();
            }

            // Only "B" and "S" set a label; any other value leaves the label unchanged.
            if ("B".equals(getIntent().getExtras().getString(BUY_OR_SAL))){
                mTvBuyOrSale.setText("类型:采购");
            }else if ("S".equals(getIntent().getExtras().getString(BUY_OR_SAL))){
                mTvBuyOrSale.setText("类型:销售");
            }

            getHistoryDealsDetails(mStrSelectDate, ++mIntPage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 后退
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 分页获取历史成交详细
     */
    private void getHistoryDealsDetails(String strDate, int intPage) {
        if (mGetHistoryDealsDetailsAsyncTask == null) {
            mGetHistoryDealsDetailsAsyncTask = new GetHistoryDealsDetailsAsyncTask();
        }
        // PENDING occurs only for a task just created above; RUNNING means a request is in flight,
        // and this new request is dropped.
        if (mGetHistoryDealsDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetHistoryDealsDetailsAsyncTask.mIntTaskPage = intPage;
            mGetHistoryDealsDetailsAsyncTask.execute(strDate, "" + intPage);
        } else if (mGetHistoryDealsDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // 未发送的请求不改变页数，恢复为正在请求的页数
            mIntPage = mGetHistoryDealsDetailsAsyncTask.mIntTaskPage;
            // Example: if page 2 is loading and a pull-up raises the counter to 3, the counter is
            // set back to 2, so a later pull-up asks for 3 again rather than skipping to 4.
            Log.e(TAG, "正在获取历史成交");
        } else if (mGetHistoryDealsDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetHistoryDealsDetailsAsyncTask = new GetHistoryDealsDetailsAsyncTask();
            mGetHistoryDealsDetailsAsyncTask.mIntTaskPage = intPage;
            mGetHistoryDealsDetailsAsyncTask.execute(strDate, "" + intPage);
        }
    }

    /**
     * 历史成交详细信息取得AsyncTask
     */
    private class GetHistoryDealsDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        // 本次请求的页数
        private int mIntTaskPage;

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only for loads started from onResume; during a pull
            // gesture the list's own refresh indicator is already showing.
            if (!mPtrList.isRefreshing()){
                UtilDialog.showProgressDialog(TWAtyHisDealDetails.this);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... values) {
            Map<String, Object> mapResult = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> map = new HashMap<String, String>();
            // CODE and PWDINDEX are sent only when user info and a user name are present;
            // otherwise the request goes without them.
            if (null != ATradeApp.USER_INFO && null != ATradeApp.USER_INFO.getUserName()) {
                map.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                map.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            //selectedTime
            map.put("FDATE", values[0]);
            //page
            map.put("PAGE", values[1]);
            // 买卖类型
            map.put("BUYORSAL", getIntent().getExtras().getString(BUY_OR_SAL));
            // Page size: each page holds at most 20 rows.
            map.put("ROWS", "20");

            try {
                // A null reply or a thrown exception both leave an empty map, so onPostExecute
                // never receives null.
                mapResult = serviceAdapter.getHistoryDealsDetails(map);
                if (null == mapResult) {
                    mapResult = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapResult;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            UtilDialog.dissProgressDialog();
            // Exceptions from casting DATAS or parsing MSG are caught here so that
            // onRefreshComplete below still stops the pull indicator.
            try {
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> datas = ((List<Map<String, String>>) (result.get("DATAS")));
                    if (null != datas && datas.size() > 0) {
                        mDataSize = UtilNumber.IntegerValueOf(result.get("MSG").toString());
                        // Tests the shared counter as it stands when the reply arrives, not a page
                        // stored in this task.
                        if (mIntPage == 1) {
                            // 清空原有的列表
                            mListMapData.clear();
                        }
                        // 将请求的数据放入列表数据Model
                        mListMapData.addAll(datas);
                        // 数据改变
                        mAdapterHistoryDealDetailss.notifyDataSetChanged();
                    } else {
                        // 请求到末尾后自动回弹最大页数
                        mIntPage--;
                    }
                } else {
                    // 请求失败时回退页数
                    mIntPage--;

                    // The failed result goes to the handler created in onCreate; the page counter
                    // has already been stepped back.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyHisDealDetails.this, result, true);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            //结束刷新
            mPtrList.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
