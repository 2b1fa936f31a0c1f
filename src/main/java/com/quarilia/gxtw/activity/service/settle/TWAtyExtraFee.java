/*
 * Shows the miscellaneous fee lines of one settlement, chosen by a settlement date and number
 * passed as intent extras. onCreate builds the list and binds an adapter to the mListMapData list.
 * Each onResume reads the extras, shows the date as yyyy-MM-dd and starts a background fetch. A
 * successful, non-empty result replaces the list contents and refreshes the adapter, and failures
 * go to mUtilHandleErrorMsg. One task field is reused the same way as in the other service
 * screens: it is restarted only after it has finished.
 */
package com.quarilia.gxtw.activity.service.settle;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterExtraFee;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 结算单 杂费
 */
public class TWAtyExtraFee extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyExtraFee.class, true);

    private ImageButton mIbtnBack;

    /** 标题栏标题 */
    private TextView mTvTitle;
    /** 选择时间 */
    private TextView mTvSelectDate;
    private PullToRefreshListView mPtrList;

    private AdapterExtraFee<Map<String, String>> mAdapterExtraFees;

    private ArrayList<Map<String, String>> mListMapData;
    private GetExtraFeeDetailsAsyncTask mGetExtraFeeDetailsAsyncTask;

    /**
     * Intent extra keys callers must set: SET_DATE holds the settlement date as an eight-digit
     * yyyyMMdd string and SETNO the settlement number.
     */
    public static final String SET_DATE = "setDate";
    public static final String SETNO = "setNo";

    private String mStrSetDate;
    private String mStrSetNo;
    //格式化
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);//设置日期格式
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);//设置日期格式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_extra_fee);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        /** 标题栏 标题 */
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("杂费");
        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
        // The adapter keeps this same list object, so later updates clear and refill it in place
        // and then notify the adapter; assigning a new list to the field would leave the adapter
        // on the old one.
        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterExtraFees = new AdapterExtraFee<Map<String, String>>(TWAtyExtraFee.this, mListMapData);
        mPtrList.setAdapter(mAdapterExtraFees);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen queries again. If the date does not
        // parse, the ParseException is caught, the date text stays unchanged, and the fetch still
        // runs.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mStrSetDate = getIntent().getExtras().getString(TWAtyExtraFee.SET_DATE);
            //改变日期格式
            try {
                mTvSelectDate.setText(df1.format(df.parse(mStrSetDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mStrSetNo = getIntent().getExtras().getString(TWAtyExtraFee.SETNO);
            getExtraFeeDetails(mStrSetDate, mStrSetNo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * The status picks the action: a PENDING task runs, a FINISHED one is replaced and run, and a
     * RUNNING one only logs, so the date and number passed in that call are dropped.
     */
    private void getExtraFeeDetails(String strSetDate, String strSetNo) {
        if (mGetExtraFeeDetailsAsyncTask == null) {
            mGetExtraFeeDetailsAsyncTask = new GetExtraFeeDetailsAsyncTask();
        }
        if (mGetExtraFeeDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetExtraFeeDetailsAsyncTask.execute(strSetDate, strSetNo);
        } else if (mGetExtraFeeDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetExtraFeeDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetExtraFeeDetailsAsyncTask = new GetExtraFeeDetailsAsyncTask();
            mGetExtraFeeDetailsAsyncTask.execute(strSetDate, strSetNo);
        }
    }

    private class GetExtraFeeDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            // The dialog is skipped while the list is already in its pull-to-refresh state.
            if(!mPtrList.isRefreshing()){
                /** 显示进度条 */
                UtilDialog.showProgressDialog(TWAtyExtraFee.this);
            }

        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> mapParam = new HashMap<String, String>();
            if(ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null){
                mapParam.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParam.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // 结算日期
            mapParam.put("SETDATE", params[0]);
            // 结算编号
            mapParam.put("SETNO", params[1]);
            try {
                // A null result or an exception leaves an empty map, which onPostExecute treats as
                // a failure.
                resultMap = serviceAdapter.getExtraFeeDetails(mapParam);
                if (resultMap == null) {
                    resultMap = new HashMap<String, Object>();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {
            /** 隐藏进度条 */
            UtilDialog.dissProgressDialog();
            try {
                if (UtilCommon.isSuccessful(resultMap)) {
                    List<Map<String, String>> listMap = (List<Map<String, String>>) resultMap.get("DATAS");
                    // A missing or empty DATAS list leaves the rows already shown, because the
                    // list is cleared only when new rows arrive.
                    if (listMap != null && listMap.size() > 0) {
                        // 清空数据
                        mListMapData.clear();
                        mListMapData.addAll(listMap);
                        mAdapterExtraFees.notifyDataSetChanged();
                    }
                } else  {
                    mUtilHandleErrorMsg.setCallback(null, TWAtyExtraFee.this, resultMap, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success, failure or an exception, so the pull-to-refresh indicator is
                // always reset.
                mPtrList.onRefreshComplete();
            }
            super.onPostExecute(resultMap);
        }
    }
}
