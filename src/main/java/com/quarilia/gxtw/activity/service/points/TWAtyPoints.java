/*
 * Loads and shows the current trade id's point figures (level, total points, credit points,
 * upgrade info) and opens the point-summary and point-change screens. initView binds the views and
 * click listeners and fills the trade id from ATradeApp.USER_INFO. initTask starts one background
 * request, and onPostExecute writes the returned values into the text views on the UI thread. The
 * single task field is reused only until its request finishes, and onDestroy cancels and clears
 * it. Failed responses are passed to mUtilHandleErrorMsg.
 */
package com.quarilia.gxtw.activity.service.points;

import android.content.Intent;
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
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.util.HashMap;
import java.util.Map;

public class TWAtyPoints extends AtyBaseMenu {

    private static final String TAG = "TWAtyPoints";
    // 标题栏返回按钮
    private ImageButton mIbtnBack;
    // 标题栏标题
    private TextView mTvTitle;
    // 交易编码
    private TextView tw_tv_memeber_id;

    private TextView tw_tv_memeber_level;
    // 总积分
    private TextView tw_tv_total_points;
    // 信用积分
    private TextView tw_tv_trust_points;
    private TextView tw_tv_memeber_info;

    // 积分汇总查询
    private Button btn_tw_point_summary_query;
    // 积分变更查询
    private Button btn_tw_point_change_query;

    /** Task */
    private GetTradeIdPointInfoAsyncTask mGetTradeIdPointInfoAsyncTask;

    @Override
    public int getButtonType() {
        return 1;
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_points;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.btn_tw_point_change_query:
                forward(TWAtyPointChange.class,false);
                break;
            case R.id.btn_tw_point_summary_query:
                forward(TWAtyPointSummary.class,false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the services screen is started again with
        // isFromInnerPage set to true.
        Intent intent = new Intent();
        intent.putExtra("isFromInnerPage", true);
        intent.setClass(this, TWAtyServices.class);
        startActivity(intent);
    }

    @Override
    protected void onCreatOverride(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts a running doInBackground, and AsyncTask then skips
        // onPostExecute, so no text views are written after the activity is gone; clearing the
        // field drops the reference.
        if (mGetTradeIdPointInfoAsyncTask != null) {
            mGetTradeIdPointInfoAsyncTask.cancel(true);
            mGetTradeIdPointInfoAsyncTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Created here because the failure branch of onPostExecute calls it.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        /** 标题栏 返回键 */
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);

        mTvTitle.setText("信用积分");

        //交易编号
        tw_tv_memeber_id = (TextView)findViewById(R.id.tw_tv_memeber_id);
        // The trade id comes from the local user info, not from the server response, so it shows
        // before the request returns.
        tw_tv_memeber_id.setText(ATradeApp.USER_INFO.getCurrentTradeId());
        //当前等级
        tw_tv_memeber_level = (TextView)findViewById(R.id.tw_tv_memeber_level);
        //总积分
        tw_tv_total_points = (TextView)findViewById(R.id.tw_tv_total_points);
        //信用积分
        tw_tv_trust_points = (TextView)findViewById(R.id.tw_tv_trust_points);
        // 会员信息
        tw_tv_memeber_info = (TextView)findViewById(R.id.tw_tv_memeber_info);

        //积分汇总查询
        btn_tw_point_summary_query = (Button)findViewById(R.id.btn_tw_point_summary_query);
        btn_tw_point_summary_query.setOnClickListener(this);
        //积分变更查询
        btn_tw_point_change_query = (Button)findViewById(R.id.btn_tw_point_change_query);
        btn_tw_point_change_query.setOnClickListener(this);
    }

    @Override
    protected void initTask() {
        getTradeIdPointInfo();
    }

    /**
     * An AsyncTask instance can execute only once, so the status picks the action: a new PENDING
     * task runs, a RUNNING task is left alone with a log line so no second request is sent, and a
     * FINISHED task is replaced by a fresh instance that then runs.
     */
    private void getTradeIdPointInfo(){
        if(mGetTradeIdPointInfoAsyncTask == null){
            mGetTradeIdPointInfoAsyncTask = new GetTradeIdPointInfoAsyncTask();
        }
        if (mGetTradeIdPointInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetTradeIdPointInfoAsyncTask.execute();
        } else if (mGetTradeIdPointInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取数据");
        } else if (mGetTradeIdPointInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetTradeIdPointInfoAsyncTask = new GetTradeIdPointInfoAsyncTask();
            mGetTradeIdPointInfoAsyncTask.execute();
        }
    }

    private class GetTradeIdPointInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> resultMap = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> mapParam = new HashMap<String, String>();
            // CODE and PWDINDEX are added only when user info with a user name exists; otherwise
            // the request is sent with an empty parameter map.
            if(ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null){
                mapParam.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParam.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            try {
                // A null result is replaced by an empty map, and an exception keeps the initial
                // empty map, so onPostExecute never receives null.
                resultMap = serviceAdapter.getTradeIdPointInfo(mapParam);
                if(resultMap == null){
                    resultMap = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {
            super.onPostExecute(resultMap);
            // 隐藏进度条
            UtilDialog.dissProgressDialog();
            try {
                // Each field is written only if its key is present, so a missing key leaves that
                // view's earlier text in place.
                if (UtilCommon.isSuccessful(resultMap)) {
                    /** 当前等级 */
                    if(resultMap.containsKey("CODE_LEVEL")){
                        tw_tv_memeber_level.setText(resultMap.get("CODE_LEVEL").toString());
                    }
                    /** 总积分 */
                    if(resultMap.containsKey("SCORE_NUM")){
                        tw_tv_total_points.setText(resultMap.get("SCORE_NUM").toString());
                    }
                    /** 信用积分 */
                    if(resultMap.containsKey("CREDIT_NUM")){
                        tw_tv_trust_points.setText(resultMap.get("CREDIT_NUM").toString());
                    }
                    /** 会员信息 */
                    if(resultMap.containsKey("UPGRADE_INFO")){
                        tw_tv_memeber_info.setText(resultMap.get("UPGRADE_INFO").toString());
                    }
                } else {
                    // A response that is not successful, including the empty map from a failed
                    // call, goes to the shared error handler with this activity.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyPoints.this, resultMap, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示进度条
            UtilDialog.showProgressDialog(TWAtyPoints.this);
        }
    }

}
