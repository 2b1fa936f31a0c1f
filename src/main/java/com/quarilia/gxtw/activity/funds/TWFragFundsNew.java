/*
 * Shows a four-tab funds screen in which each tab swaps a child fragment into one content
 * container, and no tab opens until a funds password has been checked. onCreateView finds the tab
 * buttons, binds their clicks and marks the view ready, then calls lazyLoadData. That call goes on
 * only when the inherited visibility flag is also set. setTabSelection reads the funds password
 * from the app-wide user info: if it is null, a password dialog opens, and its confirm button
 * starts FundsLoginTask. When that login succeeds, the password and bank list are stored and
 * setTabSelection runs again, and this time it replaces the child fragment for mCurrentPos.
 */
package com.quarilia.gxtw.activity.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.commons.widget.dialog.WidgetCommonProgressDialog;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.trade.TWAtyTrade;
import com.quarilia.gxtw.activity.trade.TWTradeFragmentBase;
import com.quarilia.gxtw.adapter.FundsAdapter;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易类型：资金查询<br>
 */
public class TWFragFundsNew extends TWTradeFragmentBase implements View.OnClickListener {
    protected static final String TAG = Log.makeTag(TWFragFundsNew.class, true);

    private View divider_funds_details, divider_pay_funds, divider_out_funds;

    /**
     * Tab布局类型：基金、商品、资管、明细
     */
    private RadioButton tw_rbtn_base_funds, tw_rbtn_goods_funds, tw_rbtn_company_funds, tw_funds_transfer_detail;

    /**
     * Tab布局位置
     */
    private int mCurrentPos = 0;

    /**
     * Rebuilt on every showInputLoginPswdDialog call, so it always refers to the newest dialog
     * instance.
     */
    private WidgetCustomDialogStandard mOperateDialog;

    /**
     * Set by the dialog's confirm button and read on the background thread by FundsLoginTask;
     * copied into the user info only after a successful login.
     */
    private String mStrFundsPswd;

    /**
     * An AsyncTask instance can execute only once, so startLogin swaps in a new task after a
     * finished one.
     */
    private FundsLoginTask mLoginTask;

    private WidgetCommonProgressDialog mProgressDialog;

    /**
     * Holds the last child fragment built by getFragment; if mCurrentPos were outside 0..3,
     * getFragment would return whatever was stored here before.
     */
    private Fragment mFragment;

    private FundsAdapter mFundsAdapter;

    /**
     * The layout id is only stored under the "type" argument key; onCreateView inflates its own
     * fixed layout.
     */
    public static TWFragFundsNew newInstance(Context context, int contentViewLayoutId) {
        TWFragFundsNew fragment = new TWFragFundsNew();
        Bundle bundle = new Bundle();
        bundle.putInt("type", contentViewLayoutId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initProgressDialog and any dialog builder, which all take
        // mContext.
        mContext = getActivity();
        mFundsAdapter = new FundsAdapter();
        // Created up front so the first startLogin finds it in PENDING state and executes it
        // directly.
        mLoginTask = new FundsLoginTask();

        initProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tw_trade_frag_funds_new, container, false);

        // Used by FundsLoginTask.onPostExecute to report a failed login.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        tw_rbtn_base_funds = (RadioButton) root.findViewById(R.id.tw_rbtn_base_funds);
        tw_rbtn_goods_funds = (RadioButton) root.findViewById(R.id.tw_rbtn_goods_funds);
        tw_rbtn_company_funds = (RadioButton) root.findViewById(R.id.tw_rbtn_company_funds);
        tw_funds_transfer_detail = (RadioButton) root.findViewById(R.id.tw_funds_transfer_detail);
        divider_funds_details = root.findViewById(R.id.divider_funds_details);
        divider_pay_funds = root.findViewById(R.id.divider_pay_funds);
        divider_out_funds = root.findViewById(R.id.divider_out_funds);

        bindEvents();

        // Must be set before lazyLoadData, whose guard otherwise returns without loading anything.
        isViewPrepared = true;
        lazyLoadData();

        return root;
    }

    private void bindEvents() {
        tw_rbtn_base_funds.setOnClickListener(this);
        tw_rbtn_goods_funds.setOnClickListener(this);
        tw_rbtn_company_funds.setOnClickListener(this);
        tw_funds_transfer_detail.setOnClickListener(this);
    }

    @Override
    protected void childInit() {
    }

    @Override
    protected void lazyLoadData() {
        // Both flags are required: the view must exist to host the child fragment, and
        // isFragmentVisible comes from the base class.
        if (!isViewPrepared || !isFragmentVisible) {
            return;
        }

        Log.e(TAG, "lazyLoadData() is called . isFragmentVisible is " + isFragmentVisible + ",mCurrentPos:"
                + mCurrentPos);
        // 加载子Fragment：显示当前Tab
        setTabSelection();
    }

    @Override
    public void onClick(View v) {
        // An unmatched id leaves mCurrentPos unchanged, so the current tab is simply reloaded.
        switch (v.getId()) {
            case R.id.tw_rbtn_base_funds:
                // 显示Tab0:基金
                mCurrentPos = 0;
                break;
            case R.id.tw_rbtn_goods_funds:
                // 显示Tab1:商品
                mCurrentPos = 1;
                break;
            case R.id.tw_rbtn_company_funds:
                // 显示Tab2:资管
                mCurrentPos = 2;
                break;
            case R.id.tw_funds_transfer_detail:
                // 显示Tab3:明细
                mCurrentPos = 3;
                break;
        }
        // Every click, including one on the tab already selected, either builds a fresh child
        // fragment or prompts for the password again.
        setTabSelection();
    }

    /**
     * 根据当前位置设置选中的tab页，未输入资金密码时先弹出密码框
     */
    private void setTabSelection() {
        // A null password is the only "not yet verified" signal; it becomes non-null only in
        // onPostExecute after a successful login.
        if (ATradeApp.TRADE_USER_INFO.getFundsPwd() == null) {
            showInputLoginPswdDialog();
        } else {
            // replace discards the previous child fragment, so each tab switch starts its content
            // from a new instance.
            getChildFragmentManager().beginTransaction().replace(R.id.tw_fragment_funds_content, getFragment()).commit();
        }
    }

    private Fragment getFragment() {
        // Tabs 0, 1 and 2 share TWFragmentFundsPayOut and differ only in the position passed to it.
        // Tab 3 shows the transfer history.
        switch (mCurrentPos) {
            case 0:
                // 显示Tab0:基金
                mFragment = TWFragmentFundsPayOut.newInstance(mCurrentPos);
                break;
            case 1:
                // 显示Tab1:商品
                mFragment = TWFragmentFundsPayOut.newInstance(mCurrentPos);
                break;
            case 2:
                // 显示Tab2:资管
                mFragment = TWFragmentFundsPayOut.newInstance(mCurrentPos);
                break;
            case 3:
                // 显示Tab3:明细
                mFragment = new TWFragmentFundsHistory();
                break;
        }
        return mFragment;
    }

    private void showInputLoginPswdDialog() {
        // Because a new dialog and EditText are built here, mEditPassword always points at the
        // field that is currently shown.
        initInputLoginPswdDialog();
        mOperateDialog.show();
    }

    private void hideInputLoginPswdDialog() {
        if (mOperateDialog.isShowing()) {
            mOperateDialog.dismiss();
        }
    }

    private EditText mEditPassword;

    private void initInputLoginPswdDialog() {
        WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(mContext);

        View loginPswdDialog = LayoutInflater.from(mContext).inflate(R.layout.input_pswd_dialog, null);
        TextView tv_title = (TextView) loginPswdDialog.findViewById(R.id.tv_title);
        tv_title.setText("请输入资金密码");

        /* 设置登录密码编辑框 **********************************************************************************/
        mEditPassword = (EditText) loginPswdDialog.findViewById(R.id.edit_input);
        mEditPassword.setText("");

        builder.setContentView(loginPswdDialog);

        // Cancelling leaves the funds screen through the host activity, since no tab can be shown
        // without the password; the cast assumes the host is a TWAtyTrade.
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((TWAtyTrade) getActivity()).gotoLastPage();
                mEditPassword.setText("");
            }
        });
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding whitespace is trimmed, so input made only of spaces counts as blank
                // and is rejected below.
                mStrFundsPswd = mEditPassword.getText().toString().trim();
                if (UtilString.isBlank(mStrFundsPswd)) {
                    showToast("请输入密码");
                    return;
                }

                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) mEditPassword.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the progress dialog appears.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mEditPassword.getApplicationWindowToken(), 0);
                }

                // Runs before dismiss; the task reads mStrFundsPswd, which was already set above.
                startLogin();

                dialog.dismiss();
            }
        });

        mOperateDialog = builder.create();
    }

    private void startLogin() {
        if (isNetworkAvailable(mContext)) {
            // Dispatches on task state: PENDING runs the task, RUNNING only shows a toast so no
            // second request is sent, and FINISHED replaces the task with a new one, since
            // re-executing it would throw IllegalStateException.
            if (mLoginTask.getStatus() == AsyncTask.Status.PENDING) {
                mLoginTask.execute();
            } else if (mLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                showToast("请稍后，正在请求...");
            } else if (mLoginTask.getStatus() == AsyncTask.Status.FINISHED) {
                mLoginTask = new FundsLoginTask();
                mLoginTask.execute();
            }
        } else {
            showToast("网络暂时不可用");
        }
    }

    // / <summary>
    // / 对象：登录
    // / </summary>
    private class FundsLoginTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // If fundsLogin throws, this empty map is what onPostExecute receives.
            Map<String, Object> resuleMap = new HashMap<String, Object>();

            Map<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            httpParams.put("TRADPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
            httpParams.put("CUSTMONEYPWD", mStrFundsPswd.trim());
            httpParams.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            httpParams.put("SIGNATURE", ATradeApp.SIGNATURE);

            try {
                resuleMap = mFundsAdapter.fundsLogin(httpParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resuleMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resuleMap) {
            super.onPostExecute(resuleMap);
            // Success or failure is decided by UtilCommon.isSuccessful on the returned map.
            if (UtilCommon.isSuccessful(resuleMap)) {
                // 保存资金账号密码入内存
                ATradeApp.TRADE_USER_INFO.setFundsPwd(mStrFundsPswd);

                List<Map<String, Object>> lstDatas = (List<Map<String, Object>>) resuleMap.get("DATAS");
                if (lstDatas.size() > 0) {
                    Map mapBankList = new HashMap();
                    // Rows are keyed by their SYSMONEYSTY value, and rows without that key are
                    // skipped. With duplicate keys the later row wins: rows with values A, B, A
                    // yield two entries, and A maps to the third row.
                    for (int i = 0; i < lstDatas.size(); i++) {
                        if (lstDatas.get(i).containsKey("SYSMONEYSTY")) {
                            mapBankList.put(lstDatas.get(i).get("SYSMONEYSTY"), lstDatas.get(i));
                        }
                    }
                    // 将可用的银行信息保存到内存里
                    ATradeApp.TRADE_USER_INFO.setBankList(mapBankList);
                }

                hideProgressDialog();
                // The password is now non-null, so this call replaces the child fragment for the
                // tab in mCurrentPos.
                setTabSelection();
            } else {
                // Reports the failure through the error handler before the password prompt
                // reopens.
                mUtilHandleErrorMsg.setCallback(null, mContext, resuleMap, true);

                hideProgressDialog();
                // Builds and shows a new dialog, then clears its field, so the user retries with
                // an empty field.
                showInputLoginPswdDialog();
                mEditPassword.setText("");
            }
        }
    }

    /**
     * 初始化进度对话框
     * <p/>
     */
    private void initProgressDialog() {
        // Created once in onCreate and reused for every login attempt.
        mProgressDialog = WidgetCommonProgressDialog.createDialog(mContext);
        mProgressDialog.setTitle("操作已经提交");
        mProgressDialog.setMessage("请稍候……");
        // 设置是否可以按退回键取消
        mProgressDialog.setCancelable(false);
    }

    /**
     * 显示进度对话框
     * <p/>
     */
    private void showProgressDialog() {
        // The isShowing check keeps a second show call from stacking the dialog.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 隐藏进度对话框
     * <p/>
     */
    private void hideProgressDialog() {
        // The isShowing check makes this a no-op when no dialog is visible.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
