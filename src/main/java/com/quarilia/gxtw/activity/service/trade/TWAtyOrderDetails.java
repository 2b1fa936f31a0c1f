/*
 * Shows the detail rows for one item id (the WARE_ID extra) on one selected day as a paged
 * pull-to-refresh list, reusing the history detail layout with its alternate column header.
 * onResume reads the date, item id and buy/sell type from the launching Intent and requests page
 * 1; pull-down restarts at page 1 and pull-up asks for the next page. Each request runs in a
 * GetOrderDetailsAsyncTask that calls ServiceAdapter.getOrderDetails in the background and appends
 * the returned rows on the main thread. The page counter mIntPage is shared by the gestures and
 * the task, which steps it back when a page fails or is empty.
 */
package com.quarilia.gxtw.activity.service.trade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterOrderDetails;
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
 * @Description: 汇总详细页面
 */
public class TWAtyOrderDetails extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    private static final String         TAG                             = Log.makeTag(TWAtyHisDealDetails.class, true);

    /**
     * Intent extra keys read in onResume; here the BUY_OR_SAL value only picks the type label and
     * is not put into the request map.
     */
    public static final String          SELECTED_DATE                   = "selecteDate";
    public static final String          BUY_OR_SAL                      = "buyOrSal";
    public static final String          WARE_ID                         = "wareid";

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
     * 商品ID
     */
    private String                      mStrWareId;

    /**
     * 列表数据
     */
    private PullToRefreshListView       mPtrList;

    private TextView                    mTvBuyOrSale;

    /**
     * The layout carries two column headers; onCreate hides the first and shows the second for
     * this screen's columns.
     */
    private LinearLayout                mListHeader0;

    private LinearLayout                mListHeader1;

    /**
     * 界面显示的selectedDate
     */
    private TextView                    mTvSelectDate;

    // 成交列表数据Model
    private ArrayList<Map<String, String>> mListMapData;

    private AdapterOrderDetails<Map<String, String>> mAdapterOrderDetailss;

    /**
     * Static, shared by every instance; each non-empty successful reply overwrites it with the
     * number in MSG.
     */
    private static int                  mDataSize                       = 0;

    private GetOrderDetailsAsyncTask mGetOrderDetailsAsyncTask;

    /**
     * Last page requested; pre-incremented before each request, so the first load after a reset
     * asks for page 1.
     */
    private int mIntPage = 0;

    /**
     * df parses the yyyyMMdd date from the Intent and df1 formats it as yyyy-MM-dd for
     * mTvSelectDate.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);// 设置日期格式
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ATradeApp.getInstance().addActivity(this);
        // Same layout as the history detail screen; only the title text and the visible header
        // differ.
        setContentView(R.layout.tw_activity_trade_his_deal_details);

        // 初始化消息处理类
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        // 初始化控件
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("汇总详细");

        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);

        mTvBuyOrSale = (TextView) findViewById(R.id.tw_tv_buy_or_sal);

        mListHeader0 = (LinearLayout) findViewById(R.id.tw_list_header);
        mListHeader0.setVisibility(View.GONE);
        mListHeader1 = (LinearLayout) findViewById(R.id.tw_detail_list_header);
        mListHeader1.setVisibility(View.VISIBLE);

        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);

        mListMapData = new ArrayList();
        mAdapterOrderDetailss = new AdapterOrderDetails(this, mListMapData);
        mPtrList.setAdapter(mAdapterOrderDetailss);
        // Mode BOTH turns on both gestures handled by the listener below.
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);

        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Reset plus pre-increment asks for page 1; the task then clears the old rows
                // because it was started for page 1.
                mIntPage = 0;
                getOrderDetails(mStrSelectDate, mStrWareId, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Example: with pages 1 to 3 loaded the counter is 3 and this asks for page 4; an
                // empty page 4 steps the counter back to 3.
                getOrderDetails(mStrSelectDate, mStrWareId, ++mIntPage);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads page 1 and replaces the
        // rows.
        mIntPage = 0;
        if (null != getIntent() && null != getIntent().getExtras()) {
            mStrSelectDate = getIntent().getExtras().getString(SELECTED_DATE);
            // An unparseable date only prints the stack trace; the request still goes out with the
            // raw string.
            try {
                mTvSelectDate.setText(
                        df1.format(
                                df.parse(mStrSelectDate)));
            }
            catch (ParseException e){
                e.printStackTrace();
            }
            // Read before the first request because getOrderDetails passes it on as the WAREID
            // field.
            mStrWareId = getIntent().getExtras().getString(WARE_ID);

            // Only "B" and "S" change the label; other values leave it unchanged.
            if ("B".equals(getIntent().getExtras().getString(BUY_OR_SAL))){
                mTvBuyOrSale.setText("类型:采购");
            }else if ("S".equals(getIntent().getExtras().getString(BUY_OR_SAL))){
                mTvBuyOrSale.setText("类型:销售");
            }

            getOrderDetails(mStrSelectDate, mStrWareId, ++mIntPage);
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
     * 分页获取汇总详细
     */
    private void getOrderDetails(String strDate, String strWareid, int intPage) {
        // An AsyncTask instance runs only once, so a finished task is replaced. While one is
        // running, the request is logged and dropped, and the counter goes back to that task's page.
        if (mGetOrderDetailsAsyncTask == null) {
            mGetOrderDetailsAsyncTask = new GetOrderDetailsAsyncTask();
        }
        if (mGetOrderDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetOrderDetailsAsyncTask.mIntRequestPage = intPage;
            mGetOrderDetailsAsyncTask.execute(strDate, strWareid, "" + intPage);
        } else if (mGetOrderDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Example: while page 2 is loading, a pull-up raises the counter to 3; this sets it
            // back to 2, so the next pull-up asks for 3 instead of 4.
            mIntPage = mGetOrderDetailsAsyncTask.mIntRequestPage;
            Log.e(TAG, "正在获取");
        } else if (mGetOrderDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetOrderDetailsAsyncTask = new GetOrderDetailsAsyncTask();
            mGetOrderDetailsAsyncTask.mIntRequestPage = intPage;
            mGetOrderDetailsAsyncTask.execute(strDate, strWareid, "" + intPage);
        }
    }

    /**
     * 汇总详细信息取得AsyncTask
     */
    private class GetOrderDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        /**
         * Page this task was started for, set before execute; onPostExecute checks it to decide
         * whether to clear the list.
         */
        private int mIntRequestPage;

        @Override
        protected void onPreExecute() {
            // The progress dialog appears only for loads started from onResume, since a pull
            // gesture already shows the list's refresh indicator.
            if (!mPtrList.isRefreshing()){
                UtilDialog.showProgressDialog(TWAtyOrderDetails.this);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... values) {
            Map<String, Object> mapResult = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> map = new HashMap<String, String>();
            // CODE and PWDINDEX are added only when user info with a user name exists.
            if (null != ATradeApp.USER_INFO && null != ATradeApp.USER_INFO.getUserName()) {
                map.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                map.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            //selectedTime
            map.put("FDATE", values[0]);
            //strWareid
            map.put("WAREID", values[1]);
            //page
            map.put("PAGE", values[2]);
            // At most 20 rows per page.
            map.put("ROWS", "20");

            try {
                // If the service returns null or throws, an empty map is returned instead, so
                // onPostExecute always gets a map.
                mapResult = serviceAdapter.getOrderDetails(map);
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
            // A bad cast of DATAS or an unparseable MSG is caught here, so onRefreshComplete below
            // still stops the pull indicator.
            try {
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> datas = ((List<Map<String, String>>) (result.get("DATAS")));
                    if (null != datas && datas.size() > 0) {
                        mDataSize = UtilNumber.IntegerValueOf(result.get("MSG").toString());
                        // Uses the page this task asked for rather than mIntPage, which gestures
                        // may change while the request is in flight.
                        if (mIntRequestPage == 1) {
                            // 清空原有的列表
                            mListMapData.clear();
                        }
                        // 将请求的数据放入列表数据Model
                        mListMapData.addAll(datas);
                        // 数据改变
                        mAdapterOrderDetailss.notifyDataSetChanged();
                    } else {
                        // 请求到末尾后自动回弹最大页数
                        mIntPage--;
                    }
                } else {
                    // 请求失败时回退页数
                    mIntPage--;

                    // Hands the failed result to the error handler built in onCreate; the counter
                    // has already been stepped back, so the same page is asked for next time.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyOrderDetails.this, result, true);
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
