/*
 * Shows the user's available, exchanged and total points and refreshes them from the server each
 * time the screen resumes. onResume passes the shared user name and password index to
 * getMyPointInfo, which starts a GetMyPointInfoAsyncTask unless one is already running. The task
 * calls UserAdapter.getMyPointInfo in the background, then either writes the three values into
 * text views or hands the result to the error handler. The rules button opens a help screen, while
 * the three exchange-related buttons only show a toast.
 */
package com.quarilia.gxtw.activity.mine;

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
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.HashMap;
import java.util.Map;

public class TWAtyMyPoint extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWAtyLogin.class, true);

    /**
     * 标题
     */
    private TextView mTvTitle;
    /**
     * 返回按钮
     */
    private ImageButton mIbtnBack;
    /**
     * Filled from AVAIL_POINTS, EXC_POINTS and TOTAL_POINTS in onPostExecute; until the first
     * successful reply they keep their layout text.
     */
    private TextView tw_tv_avail_points;
    private TextView tw_tv_exc_points;
    private TextView tw_tv_total_points;

    private Button btn_exchange_point;
    private Button btn_exchange_point_history;
    private Button btn_point_build_history;
    private Button tw_btn_point_rule;


    /**
     * 获取积分信息异步请求
     */
    private GetMyPointInfoAsyncTask mGetMyPointInfoAsyncTask;

    public static final int LOGIN_SYSTEM = 100001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_my_point);
        // Created before onResume triggers the first fetch, because a failed reply is passed to
        // this handler.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // 返回
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        // 标题
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("资讯积分");
        tw_tv_avail_points = (TextView) this.findViewById(R.id.tw_tv_avail_points);
        tw_tv_exc_points = (TextView) this.findViewById(R.id.tw_tv_exc_points);
        tw_tv_total_points = (TextView) this.findViewById(R.id.tw_tv_total_points);

        tw_btn_point_rule = (Button) this.findViewById(R.id.tw_btn_point_rule);
        tw_btn_point_rule.setOnClickListener(this);


        btn_exchange_point = (Button) this.findViewById(R.id.btn_exchange_point);
        btn_exchange_point.setOnClickListener(this);

        btn_exchange_point_history = (Button) this.findViewById(R.id.btn_exchange_point_history);
        btn_exchange_point_history.setOnClickListener(this);

        btn_point_build_history = (Button) this.findViewById(R.id.btn_point_build_history);
        btn_point_build_history.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the totals every time the user returns to
        // the screen, for example after closing the rules page.
        getMyPointInfo(ATradeApp.USER_INFO.getUserName(), ATradeApp.USER_INFO.getPwdIndex());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_btn_point_rule:
                Intent intent = new Intent();
                // TWAtyHelpDetails receives a fixed notice key and a title as extras.
                intent.putExtra("key", "GXW_NOTICE_1002");
                intent.putExtra("title", "积分规则");
                intent.setClass(this, TWAtyHelpDetails.class);
                startActivity(intent);
                break;
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.btn_exchange_point:
                // The exchange button and both history buttons only show a not-yet-available
                // toast.
                showToast("功能尚未开通");
                break;
            case R.id.btn_exchange_point_history:
                showToast("功能尚未开通");

                break;
            case R.id.btn_point_build_history:
                showToast("功能尚未开通");

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CANCELED to any caller that started this screen for a result.
        setResult(RESULT_CANCELED);
        this.finish();
    }


    /**
     * 触发获取积分信息异步请求
     *
     * @param userName 用户名
     * @param pwdIndex 密码索引
     */
    private void getMyPointInfo(String userName, String pwdIndex) {
        // Creates the task on first use. Because an AsyncTask executes once, a FINISHED task is
        // replaced, and a call while one is RUNNING, such as a quick second resume, is logged and
        // dropped.
        if (mGetMyPointInfoAsyncTask == null) {
            mGetMyPointInfoAsyncTask = new GetMyPointInfoAsyncTask();
        }
        // 判断是否处于挂起或当前异步请求已经完成，则触发新的异步请求
        if (mGetMyPointInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            // User name and password index reach the task as params[0] and params[1], in that
            // order.
            mGetMyPointInfoAsyncTask.execute(userName, pwdIndex);
        } else if (mGetMyPointInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在登录系统");
        } else if (mGetMyPointInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetMyPointInfoAsyncTask = new GetMyPointInfoAsyncTask();
            mGetMyPointInfoAsyncTask.execute(userName, pwdIndex);
        }
    }

    /**
     * 获取积分信息异步请求任务
     *
     */
    public class GetMyPointInfoAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Replaced by the adapter's reply; a null reply or an exception leaves this empty map,
            // so onPostExecute always receives a non-null value.
            Map<String, Object> rstMap = new HashMap<String, Object>();
            // 创建适配器
            UserAdapter userAdapter = new UserAdapter();
            // 创建请求Map集合对象
            Map<String, String> reqMap = new HashMap<String, String>();
            reqMap.put("CODE", params[0]);
            reqMap.put("PWDINDEX", params[1]);
            try {
                rstMap = userAdapter.getMyPointInfo(reqMap);
                if (rstMap == null) {
                    rstMap = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rstMap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on every fetch, resumes included; onPostExecute dismisses it.
            UtilDialog.showProgressDialog(TWAtyMyPoint.this);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // 关闭进度条
            UtilDialog.dissProgressDialog();
            // 如果返回结果不为空
            if (result != null) {
                // On success all three point keys must be present, because toString() is called
                // directly on each value.
                if (UtilCommon.isSuccessful(result)) { // 判断请求返回码
                    tw_tv_avail_points.setText(result.get("AVAIL_POINTS").toString());
                    tw_tv_exc_points.setText(result.get("EXC_POINTS").toString());
                    tw_tv_total_points.setText(result.get("TOTAL_POINTS").toString());
                } else { // 请求失败，处理错误码
                    // Failed replies, including the empty map from a thrown call, go to the shared
                    // error handler with this activity as context.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyMyPoint.this, result, true);
                }
            }
        }
    }

}
