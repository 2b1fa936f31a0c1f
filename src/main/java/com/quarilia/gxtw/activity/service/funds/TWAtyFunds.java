/*
 * Runs the top-level funds query screen, with three radio tabs for deposits, platform payments and
 * trade-company payments over one fragment container. A tab click recolors the three labels, sets
 * mCurrentPos to 0, 1 or 2 and toggles two divider lines. setTabSelection then replaces the
 * container's content with a new fragment from getFragment; onResume does the same, so the last
 * chosen tab reappears on return. In onCreate, if the app-wide ATradeApp.mListSubType is still
 * null, getSubType starts a background request that fills that list once. Going back also opens
 * TWAtyServices, with the flag isFromInnerPage set to true.
 */
package com.quarilia.gxtw.activity.service.funds;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.commons.TWFragmentActivity;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资金查询
 */
public class TWAtyFunds extends TWFragmentActivity implements View.OnClickListener, ConstantsResult {

    private static final String TAG = Log.makeTag(TWAtyFunds.class, true);

    private LinearLayout layout_parent; // 父容器
    private ImageButton mIbtnBack; // 返回
    private TextView mTvTitle; // 标题

    private RadioButton tw_good_faith; // 诚意金查询
    private RadioButton tw_flat_funds; // 平台货款查询
    private RadioButton tw_company_funds; // 贸易公司货款查询

    /**
     * The two divider lines are toggled per tab: tab 0 shows only the right line, tab 1 shows
     * neither, and tab 2 shows only the left line.
     */
    private View viewLeft; // 左选中线
    private View viewRight; // 右选中线

    /**
     * Index that getFragment reads: 0 deposits, 1 platform payments, 2 trade-company payments. It
     * is kept across resumes.
     */
    private int mCurrentPos = 0; // 当前选项卡选中项

    private Fragment mFragment; // 当前Fragment
    /**
     * Created in onCreate and used only when the sub-type request comes back unsuccessful.
     */
    private UtilHandleErrorMsg mUtilHandleErrorMsg; // 异常处理

    /**
     * Reused by getSubType while it is pending or running, and replaced once it has finished,
     * because an AsyncTask instance can be executed only once.
     */
    private GetSubTypeAsyncTask mGetSubTypeAsyncTask; // 获取商品二级类别异步

    /**
     * Each resource lookup resets the resources to a default Configuration (font scale 1, among
     * others) before returning them.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_funds);

        layout_parent = (LinearLayout) this.findViewById(R.id.layout_parent);
        // Where a virtual navigation bar exists, the root layout's bottom margin is set to that
        // bar's height so the tabs and content stay above it.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            layout_parent.setLayoutParams(params);
        }

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("资金查询");

        viewLeft = (View) findViewById(R.id.divider_left);
        viewRight = (View) findViewById(R.id.divider_right);

        tw_good_faith = (RadioButton) findViewById(R.id.tw_good_faith);
        tw_good_faith.setOnClickListener(this);

        tw_flat_funds = (RadioButton) findViewById(R.id.tw_flat_funds);
        tw_flat_funds.setOnClickListener(this);

        tw_company_funds = (RadioButton) findViewById(R.id.tw_company_funds);
        tw_company_funds.setOnClickListener(this);

        // Hides the left divider to match tab 0, which is the initial value of mCurrentPos.
        viewLeft.setVisibility(View.GONE);

        // Loads sub-types only while the shared list is unset, so later visits to this screen skip
        // the request once a non-empty list has been stored.
        if (ATradeApp.mListSubType == null) {
            // 获取商品二级类别
            getSubType();
        }

    }

    @Override
    protected void onResume() {
        // 页面唤醒方法中刷新页面
        super.onResume();
        // The first fragment is placed here rather than in onCreate, and each resume replaces it
        // with a new instance for the stored tab.
        setTabSelection();
    }

    /**
     * Both the system back key and the title back button reach this method. The default handling
     * runs first, and then TWAtyServices is started with isFromInnerPage set to true.
     */
    @Override
    public void onBackPressed() {
        // 返回
        super.onBackPressed();
        Intent mIntent = new Intent();
        mIntent.putExtra("isFromInnerPage", true);
        mIntent.setClass(TWAtyFunds.this, TWAtyServices.class);
        startActivity(mIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.tw_good_faith:
                tw_good_faith.setTextColor(getResources().getColor(R.color.white));
                tw_flat_funds.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                tw_company_funds.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                mCurrentPos = 0;

                viewLeft.setVisibility(View.GONE);
                viewRight.setVisibility(View.VISIBLE);
                break;
            case R.id.tw_flat_funds:
                tw_good_faith.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                tw_flat_funds.setTextColor(getResources().getColor(R.color.white));
                tw_company_funds.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                mCurrentPos = 1;

                viewLeft.setVisibility(View.GONE);
                viewRight.setVisibility(View.GONE);
                break;
            case R.id.tw_company_funds:
                tw_good_faith.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                tw_flat_funds.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                tw_company_funds.setTextColor(getResources().getColor(R.color.white));
                mCurrentPos = 2;

                viewLeft.setVisibility(View.VISIBLE);
                viewRight.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        // Runs after every click, including back, so even reselecting the current tab swaps in a
        // new fragment. No back stack entry is added.
        setTabSelection();
    }

    /**
     * 设置当前Fragment
     */
    private void setTabSelection() {
        // 替换View
        FragmentManager fm = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 替换布局
        transaction.replace(R.id.tw_fragment_funds_content, getFragment());
        // 提交事务
        transaction.commit();
    }

    /**
     * 获取对应当前选中项的Fragment
     * @return Fragment
     */
    private Fragment getFragment() {
        // Each call creates a new fragment for mCurrentPos. If the index matches no case, the
        // previous one is returned, which is null before the first build.
        switch (mCurrentPos) {
            case 0: // 诚意金查询
                mFragment = new TWFragmentGoodFaith();
                break;
            case 1: // 平台货款查询
                mFragment = new TWFragmentFlatFunds();
                break;
            case 2: // 贸易公司货款查询
                mFragment = new TWFragmentCompanyFunds();
                break;

            default:
                break;
        }
        return mFragment;
    }

    /**
     * 获取商品二级类别
     */
    private void getSubType() {
        // The task is created on first use.
        if (mGetSubTypeAsyncTask == null) {
            mGetSubTypeAsyncTask = new GetSubTypeAsyncTask();

        }
        // The task's status picks the action: a pending task is started, a running one is only
        // logged, and a finished one is replaced by a new task that is executed.
        if (mGetSubTypeAsyncTask.getStatus() == GetSubTypeAsyncTask.Status.PENDING) {
            // 任务等待就开始该任务
            mGetSubTypeAsyncTask.execute();

        } else if (mGetSubTypeAsyncTask.getStatus() == GetSubTypeAsyncTask.Status.RUNNING) {
            // 正在运行
            Log.e(TAG, "正在获取历史成交");

        } else if (mGetSubTypeAsyncTask.getStatus() == GetSubTypeAsyncTask.Status.FINISHED) {
            // 任务结束重新执行
            mGetSubTypeAsyncTask = new GetSubTypeAsyncTask();
            mGetSubTypeAsyncTask.execute();
        }
    }

    /**
     * Fetches product sub-types through ServiceAdapter off the main thread and stores a non-empty
     * result in ATradeApp.mListSubType on the main thread.
     */
    private class GetSubTypeAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mGetDatas = new HashMap<>();
            ServiceAdapter mAdapter = new ServiceAdapter();
            Map<String, String> mParams = new HashMap<>();

            // CODE and PWDINDEX are sent only when user info with a non-null user name exists.
            // Otherwise the request goes out with an empty parameter map.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // A null reply becomes an empty map. If an exception is thrown, it is printed and the
            // empty map created above is returned, so onPostExecute never receives null from this
            // method.
            try {
                mGetDatas = mAdapter.getSubType(mParams);
                if (mGetDatas == null) {
                    mGetDatas = new HashMap<>();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mGetDatas;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            try {
                // Whether the reply counts as a success is decided by UtilCommon.isSuccessful;
                // otherwise the error handler is given the reply with a null callback.
                if (UtilCommon.isSuccessful(result)) {
                    // 成功
                    List<Object> list = (List<Object>) result.get("DATAS");
                    // The DATAS entry is cast to a list, so a value of another type throws and
                    // lands in the catch below. An empty or missing list leaves the shared field
                    // untouched.
                    if (list != null && list.size() > 0) {
                        // The field is checked again because a value stored after onCreate's check
                        // is kept rather than overwritten.
                        if (ATradeApp.mListSubType == null) {
                            ATradeApp.mListSubType = (ArrayList) list;
                        }
                    }

                } else {
                    // 不成功
                    mUtilHandleErrorMsg.setCallback(null, TWAtyFunds.this, result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
