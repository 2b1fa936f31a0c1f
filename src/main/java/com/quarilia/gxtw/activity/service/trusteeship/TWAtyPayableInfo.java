/*
 * Shows the member's total receivable and payable amounts above a two-tab area whose content is a
 * fragment that changes with the tab. Each onResume calls getYSYFInfo, which starts
 * GetYSYFInfoAsyncTask; its background call to ServiceAdapter returns a map, and onPostExecute
 * either writes the first DATAS row's YS and YF values into the two summary views or passes a
 * failed map to the error handler. A radio-button click stores the tab index in mCurrentPos.
 * setTabSelection then asks getFragment for a new fragment for that index and places it in the
 * content container.
 */
package com.quarilia.gxtw.activity.service.trusteeship;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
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
import com.quarilia.gxtw.commons.TWFragmentActivity;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应收应付查询Activity
 */
public class TWAtyPayableInfo extends TWFragmentActivity implements View.OnClickListener, ConstantsResult {

    public static final String KEY_ID = "keyId";
    // 日志
    private static final String TAG = Log.makeTag(TWAtyPayableInfo.class, true);
    // 布局的父布局
    private LinearLayout layout_parent;
    // 返回按钮
    private ImageButton mIbtnBack;
    // 标题
    private TextView mTvTitle;
    //应付
    private TextView tw_tv_yf;
    //应收
    private TextView tw_tv_ys;
    //左tab
    private RadioButton tw_radio_left;
    //右tab
    private RadioButton tw_radio_right;
    // 当前页的索引
    private int mCurrentPos = 0;
    // Fragment
    private Fragment mFragment;
    //应收应付查询异步类
    private GetYSYFInfoAsyncTask mGetYSYFInfoAsyncTask;
    // 消息处理类
    private UtilHandleErrorMsg mUtilHandleErrorMsg;

    @Override
    public Resources getResources() {
        // Every call loads default configuration values into the resources before returning them.
        // Text is therefore measured with the default font scale whatever the system font-size
        // setting is, including in the getResources calls made by onClick.
        Resources res = super.getResources();
        // 系统字体大小调整对app的影响
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // Runs before super.onCreate and setContentView, so the translucent window flags are set
	    // before the layout is attached.
	    initState();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_payable_info);
        // 布局的父布局
        layout_parent = (LinearLayout) this.findViewById(R.id.layout_parent);
        // 1.获取当前手机是否有屏幕虚拟按钮
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            // 2.如果有设置下移
            // 底部菜单的高度为当前的像素的点
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // 传递当前屏幕的底部虚拟按钮的高度值
            layoutParams.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            // 填充FrameLayout布局数据
            layout_parent.setLayoutParams(layoutParams);
        }
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("应收应付查询");
        tw_tv_yf = (TextView) findViewById(R.id.tw_tv_yf);
        tw_tv_ys = (TextView) findViewById(R.id.tw_tv_ys);
        tw_radio_left = (RadioButton) findViewById(R.id.tw_radio_left);
        tw_radio_left.setText("应收信息");
        tw_radio_left.setOnClickListener(this);
        tw_radio_right = (RadioButton) findViewById(R.id.tw_radio_right);
        tw_radio_right.setText("应付信息");
        tw_radio_right.setOnClickListener(this);
    }
    
    /**
    * 方法描述：沉浸式状态栏 状态栏和导航栏透明（API 19及以上）
    */
private void initState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so the totals are fetched again each time
        // the screen returns to the foreground.
        getYSYFInfo();
        // 设置当前Tab页签的索引
        setTabSelection();
    }

    @Override
    public void onClick(View view) {
        // After the switch, setTabSelection runs for every id handled here, so the fragment for
        // mCurrentPos is rebuilt even when the index did not change.
        switch (view.getId())
        {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.tw_radio_left:
                // The selected tab's label turns white and the other tab's label takes tw_sub_bg,
                // so after each tab click the label colours match mCurrentPos.
                tw_radio_left.setTextColor(getResources().getColor(R.color.white));
                tw_radio_right.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                mCurrentPos = 0;
                break;
            case R.id.tw_radio_right:
                tw_radio_left.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                tw_radio_right.setTextColor(getResources().getColor(R.color.white));
                mCurrentPos = 1;
                break;
        }
        //设置对应数据
        setTabSelection();
    }

    /**
     * 方法描述：设置当前Tab位置的索引
     */
    private void setTabSelection() {
        // 开启用户事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 替换已有的Fragment布局文件
        transaction.replace(R.id.tw_fragment_funds_content, getFragment());
        transaction.commit();
    }

    /**
     * 方法描述：根据当前的Tab的索引值获取指定的Fragment
     */
    private Fragment getFragment() {
        // Each call builds a new fragment instance, so changing tabs drops the previous tab's
        // state. For an index other than 0 or 1, mFragment keeps its last value.
        switch (mCurrentPos) {
            case 0:
                mFragment = new TWFragmentYSPayableInfo();
                break;
            case 1:
                mFragment = new TWFragmentYFPayableInfo();
                break;
        }
        return mFragment;
    }

    /**
     * 方法描述：查询总的应收应付情况
     */
    private void getYSYFInfo() {
        // An AsyncTask can be executed only once. A PENDING task is started, a RUNNING one is only
        // logged, and a FINISHED one is replaced by a new task, so overlapping resumes never run
        // two queries at the same time.
        if (mGetYSYFInfoAsyncTask == null) {
            mGetYSYFInfoAsyncTask = new GetYSYFInfoAsyncTask();
        }
        if (mGetYSYFInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetYSYFInfoAsyncTask.execute();
        } else if (mGetYSYFInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            Log.e(TAG, "正在获取");
        } else if (mGetYSYFInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED){
            mGetYSYFInfoAsyncTask = new GetYSYFInfoAsyncTask();
            mGetYSYFInfoAsyncTask.execute();
        }
    }

    /**
     * 功能描述：应收应付查询异步类
     */
    private class GetYSYFInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> dict = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> param = new HashMap<>();
            // CODE and PWDINDEX are added only when the user info and its user name are present;
            // otherwise the query goes out with an empty parameter map.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                param.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                param.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // An exception leaves dict as the empty map created above, and a null result is
            // replaced as well, so onPostExecute always receives a non-null map.
            try {
                dict = serviceAdapter.getYSYFInfo(param);
                if (dict == null) {
                    dict = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dict;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            // A failed cast of DATAS, or any other exception in this block, is only printed, and
            // the views keep their old text.
            try {
                if (UtilCommon.isSuccessful(map)) {
                    List<Map<String, String>> listMap = (List<Map<String, String>>) map.get("DATAS");
                    // Only the first row is read. An empty or missing list leaves the previous
                    // totals on screen.
                    if (listMap != null && listMap.size() > 0) {
                        tw_tv_ys.setText(listMap.get(0).get("YS"));
                        tw_tv_yf.setText(listMap.get(0).get("YF"));
                    }
                } else {
                    // An unsuccessful map goes to the error handler, with this activity as the
                    // context.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyPayableInfo.this, map, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
