/*
 * Lets a user withdraw money from up to three bank-linked account types, keyed "0", "1" and "2" in
 * the logged-in user's bank list, each with its own balance line, amount box, submit button and
 * reset button. When the view is created, the panel for each key that is present is shown, and one
 * balance query per key runs in parallel and fills the matching text view. A submit stores the
 * type and amount in shared fields and opens a password dialog. Confirming that dialog stores the
 * password and fetches a token, and the token task then starts the withdrawal task, which reads
 * those shared fields. One progress dialog is shared by all tasks, and after a successful
 * withdrawal the balance for that type is queried again.
 */
package com.quarilia.gxtw.activity.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.commons.widget.dialog.WidgetCommonDialog;
import com.quarilia.commons.widget.dialog.WidgetCommonProgressDialog;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.FundsAdapter;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摘要：出金 简要说明
 */
public class TWFragmentFundsOut extends FragmentBase implements View.OnClickListener {

    /**
     * 类名
     */
    private static final String TAG = Log.makeTag(TWFragmentFundsOut.class, true);

    // 账户资金
    private LinearLayout mLayoutBaseFunds;
    // 商保账户资金
    private LinearLayout mLayoutGoodsFunds;
    // 期货资金
    private LinearLayout mLayoutTradeFunds;

    // 显示可用余额
    private TextView mTxtBankEnableMoney;
    // 显示商保可用余额
    private TextView mTxtGoodsBankEnableMoney;
    // 显示期货可用余额
    private TextView mTxtTradeBankEnableMoney;

    // 出金金额
    private EditText mEditChangeMoney;
    // 商保出金金额
    private EditText mEditGoodsChangeMoney;
    // 期货出金金额
    private EditText mEditTradeChangeMoney;

    // 提交
    private Button mBtnSubmit;
    // 商保提交
    private Button mBtnGoodsSubmit;
    // 期货提交
    private Button mBtnTradeSubmit;

    // 重置
    private Button mBtnReset;
    // 商保重置
    private Button mBtnGoodsReset;
    // 期货重置
    private Button mBtnTradeReset;

    /**
     * Does the network calls for both the balance query (fundsUsable) and the withdrawal
     * (fundsOut); it is created in onCreateView before lazyLoadData starts any query.
     */
    private FundsAdapter mFundsAdapter;

    // 加载框
    private WidgetCommonProgressDialog mProgressDialog;
    /**
     * Created on first use and then reused, so each later confirm message only replaces the
     * message and the button listener.
     */
    private WidgetCommonDialog.Builder mConfirmbuilder;

    // 出金密码
    private EditText mEditPassword;
    // 加载出金密码弹框
    private WidgetCustomDialogStandard mOperateDialog;

    // 获取 token
    private AddTokenTask mGetTokenTask;

    // 定义不同出金方式
    private int mIntMoneySty;
    // 出入金金额
    private String mStrChangeMoney;
    // 出金密码
    private String mStrFundsPswd;

    // 格式化金额小数
    DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

    /***
     * 描述：创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutView = inflater.inflate(R.layout.tw_fragment_funds_out, container, false);

        // Used by the token and balance tasks to pass failed results to the shared error handling.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // 设置软键盘模式，防止遮挡屏幕
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The three groups below each hold one panel, balance text, amount box and two buttons,
        // for keys "0", "1" and "2" in that order.
        mLayoutBaseFunds = (LinearLayout) layoutView.findViewById(R.id.layout_base_funds);
        mTxtBankEnableMoney = (TextView) layoutView.findViewById(R.id.txt_bank_enable_money);
        mEditChangeMoney = (EditText) layoutView.findViewById(R.id.edit_change_money);
        mBtnSubmit = (Button) layoutView.findViewById(R.id.btn_submit);
        mBtnReset = (Button) layoutView.findViewById(R.id.btn_reset);

        mLayoutGoodsFunds = (LinearLayout) layoutView.findViewById(R.id.layout_goods_funds);
        mTxtGoodsBankEnableMoney = (TextView) layoutView.findViewById(R.id.txt_goods_bank_enable_money);
        mEditGoodsChangeMoney = (EditText) layoutView.findViewById(R.id.edit_goods_change_money);
        mBtnGoodsSubmit = (Button) layoutView.findViewById(R.id.btn_goods_submit);
        mBtnGoodsReset = (Button) layoutView.findViewById(R.id.btn_goods_reset);

        mLayoutTradeFunds = (LinearLayout) layoutView.findViewById(R.id.layout_trade_funds);
        mTxtTradeBankEnableMoney = (TextView) layoutView.findViewById(R.id.edit_trade_bank_enable_no);
        mEditTradeChangeMoney = (EditText) layoutView.findViewById(R.id.edit_trade_change_money);
        mBtnTradeSubmit = (Button) layoutView.findViewById(R.id.btn_trade_submit);
        mBtnTradeReset = (Button) layoutView.findViewById(R.id.btn_trade_reset);

        // 初始化输入资金密码弹出框
        initInputFundsPswdDialog();

        // 绑定事件
        bindEvents();
        // 修改标识
        isViewPrepared = true;

        // 实例化网络请求功能类
        mFundsAdapter = new FundsAdapter();
        // 实例化获取 token 异步任务
        mGetTokenTask = new AddTokenTask();
        // 初始化等待框信息
        initProgressDialog();
        // 执行懒加载
        lazyLoadData();

        // The layout is returned only after every dependency of lazyLoadData has been set up
        // above: the flag, the adapter, the token task, the progress dialog and the password
        // dialog.
        return layoutView;
    }

    /***
     * 描述：绑定事件
     */
    private void bindEvents() {
        mBtnSubmit.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnGoodsSubmit.setOnClickListener(this);
        mBtnGoodsReset.setOnClickListener(this);
        mBtnTradeSubmit.setOnClickListener(this);
        mBtnTradeReset.setOnClickListener(this);
    }

    /***
     * 描述：触发点击事件
     **/
    @Override
    public void onClick(View view) {
        // Each submit case sets mIntMoneySty to the key of its panel (0, 1 or 2). GainTask later
        // turns that into the string key, so the bank entry it posts belongs to the panel that was
        // pressed.
        switch (view.getId()) {
            // 提交
            case R.id.btn_submit :
                // 判断是否已输入金额
                if(TextUtils.isEmpty(mEditChangeMoney.getText())) {
                    // Only emptiness is checked here; the text is later posted unchanged as
                    // CHANGEMONEY.
                    showToast(R.string.tip_input_change_money);
                } else {
                    // The type and amount are stored before the password dialog opens, because the
                    // withdrawal task reads these fields only after the password is confirmed.
                    mIntMoneySty = 0;
                    mStrChangeMoney = mEditChangeMoney.getText().toString();
                    // 弹出出金密码弹框 并清空输入框内容
                    mEditPassword.setText("");
                    // Nothing is sent yet. The request chain starts only from the dialog's
                    // positive button.
                    mOperateDialog.show();
                }
                break;

            // 重置
            case R.id.btn_reset :
                // Reset clears only the amount box of this panel; the shown balance is not
                // touched.
                mEditChangeMoney.setText("");
                break;

            // 商保提交
            case R.id.btn_goods_submit :
                // 判断是否已输入金额
                if(TextUtils.isEmpty(mEditGoodsChangeMoney.getText())) {
                    showToast(R.string.tip_input_change_money);
                } else {
                    // Same flow as the first panel, with type 1, so bank-list key "1" is used at
                    // submit time.
                    mIntMoneySty = 1;
                    mStrChangeMoney = mEditGoodsChangeMoney.getText().toString();
                    // 弹出出金密码弹框 并清空输入框内容
                    mEditPassword.setText("");
                    mOperateDialog.show();
                }
                break;

            // 商保重置
            case R.id.btn_goods_reset :
                mEditGoodsChangeMoney.setText("");
                break;

            // 期货提交
            case R.id.btn_trade_submit :
                // 判断是否已输入金额
                if(TextUtils.isEmpty(mEditTradeChangeMoney.getText())) {
                    showToast(R.string.tip_input_change_money);
                } else {
                    // Type 2 uses bank-list key "2" and is sent as MONEYSTY "2" on withdrawal,
                    // even though its balance query sends MONEYSTY "1".
                    mIntMoneySty = 2;
                    mStrChangeMoney = mEditTradeChangeMoney.getText().toString();
                    // 弹出出金密码弹框 并清空输入框内容
                    mEditPassword.setText("");
                    mOperateDialog.show();
                }
                break;

            // 期货重置
            case R.id.btn_trade_reset :
                mEditTradeChangeMoney.setText("");
                break;
        }
    }

    /**
     * 描述：懒加载，重新加载数据
     */
    @Override
    protected void lazyLoadData() {
        // The method does nothing until onCreateView has set isViewPrepared, because the views it
        // touches would still be null.
        if(isViewPrepared) {
            // 隐藏账户资金
            mLayoutBaseFunds.setVisibility(View.GONE);
            // 隐藏商保账户资金
            mLayoutGoodsFunds.setVisibility(View.GONE);
            // 隐藏期货资金
            mLayoutTradeFunds.setVisibility(View.GONE);

            // 判断该账户下是否有银行账号
            if(ATradeApp.TRADE_USER_INFO.getBankList().size() > 0) {
                // 账户资金
                if(ATradeApp.TRADE_USER_INFO.getBankList().containsKey("0")) {
                    // A panel is shown, and its balance queried, only when its key is present. For
                    // example, a bank list with keys "0" and "2" shows the first and third panels
                    // and starts two queries.
                    mLayoutBaseFunds.setVisibility(View.VISIBLE);
                    startQueryEnableMoney("0");
                }
                // 商保账户资金
                if(ATradeApp.TRADE_USER_INFO.getBankList().containsKey("1")) {
                    mLayoutGoodsFunds.setVisibility(View.VISIBLE);
                    startQueryEnableMoney("1");
                }
                // 期货资金
                if(ATradeApp.TRADE_USER_INFO.getBankList().containsKey("2")) {
                    mLayoutTradeFunds.setVisibility(View.VISIBLE);
                    startQueryEnableMoney("2");
                }
            }

            // The text is cleared right after the queries start. Their onPostExecute runs later on
            // this same main thread, so the old balances disappear and the new values are not
            // overwritten.
            mTxtBankEnableMoney.setText("");
            mTxtGoodsBankEnableMoney.setText("");
            mTxtTradeBankEnableMoney.setText("");

            // 关闭资金密码弹框
            if(mOperateDialog != null && mOperateDialog.isShowing()) {
                // Closes a password dialog left open from before, so a reload does not leave a
                // pending submit on screen.
                mOperateDialog.dismiss();
            }
        }
    }

    /**
     * 描述：启动提交操作异步任务
     * */
    private void startGain() {
        // Only one token-then-withdraw chain runs at a time. An AsyncTask instance can execute
        // just once, so a finished task is replaced with a new one, and a running one blocks a
        // second submit with a toast.
        if(isNetworkAvailable(mContext)) {
            if (mGetTokenTask.getStatus() == AsyncTask.Status.PENDING) {
                mGetTokenTask.execute();
            } else if (mGetTokenTask.getStatus() == AsyncTask.Status.RUNNING) {
                showToast("请稍后，正在请求...");
            } else if (mGetTokenTask.getStatus() == AsyncTask.Status.FINISHED) {
                mGetTokenTask = new AddTokenTask();
                mGetTokenTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    /**
     * 描述：启动可用金额查询操作异步任务
     * */
    private void startQueryEnableMoney(String moneySty) {
        if(isNetworkAvailable(mContext)) {
            // The thread-pool executor lets the up to three balance queries run at the same time
            // instead of one after another on the default serial executor.
            new QueryEnableMoneyTask(moneySty).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showToast(R.string.network_except);
        }
    }

    /**
     * 描述：初始化等待框信息
     */
    private void initProgressDialog() {
        // This must be ready before lazyLoadData, because QueryEnableMoneyTask.onPreExecute runs
        // at once inside executeOnExecutor and calls showProgressDialog.
        mProgressDialog = WidgetCommonProgressDialog.createDialog(mContext);
        mProgressDialog.setTitle("下在提交操作");
        mProgressDialog.setMessage("请稍候……");
        mProgressDialog.setCancelable(false);
    }

    /**
     * 描述：显示等待框
     */
    private void showProgressDialog() {
        // The isShowing check keeps several tasks that start together from showing the shared
        // dialog more than once.
        if(!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 描述：隐藏等待框
     */
    private void hideProgressDialog() {
        if(mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 描述：显示确认框
     * @param message       显示信息
     * @param isError       是否为错误提示
     */
    private void showConfirmDialog(String message, boolean isError) {
        if(mConfirmbuilder == null) {
            mConfirmbuilder = new com.quarilia.commons.widget.dialog.WidgetCommonDialog.Builder(getActivity());
        }
        mConfirmbuilder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is built from getActivity(), so it is shown only while the fragment is
        // attached. A task that finishes after the fragment is removed skips it.
        if(isAdded()) {
            mConfirmbuilder.create(false).show();
        }
    }

    /**
     * 描述：初始化 资金密码弹框信息
     */
    private void initInputFundsPswdDialog() {
        // Builds the password dialog once, in onCreateView, and keeps its EditText in
        // mEditPassword. Each submit clears that box before showing the same dialog.
        final WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(mContext);
        View pswdView = LayoutInflater.from(mContext).inflate(R.layout.input_pswd_dialog, null);
        // 设置标题
        ((TextView) pswdView.findViewById(R.id.tv_title)).setText("请输入资金密码");
        // 实例化编辑框
        mEditPassword = (EditText) pswdView.findViewById(R.id.edit_input);
        // 重置编辑内容
        mEditPassword.setText("");

        builder.setContentView(pswdView);
        // 设置按钮
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also clears the box, so a typed password does not stay in the
                        // view.
                        dialog.dismiss();
                        mEditPassword.setText("");
                    }
                });
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    // The trimmed password goes into mStrFundsPswd, which GainTask posts as both
                    // MONEYPASS and CUSTMONEYPWD.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 获取密码
                        mStrFundsPswd = mEditPassword.getText().toString().trim();
                        // 判断密码是否有效
                        if(UtilString.isBlank(mStrFundsPswd)) {
                            // A blank password only shows a toast and skips the dismiss and the
                            // request below.
                            showToast("请输入资金密码");
                        } else {
                            // 隐藏输入法键盘
                            InputMethodManager imm = (InputMethodManager) mEditPassword.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                // The keyboard is hidden before the dialog is dismissed, while the
                                // edit box is still attached to its window.
                                imm.hideSoftInputFromWindow(mEditPassword.getApplicationWindowToken(), 0);
                            }
                            // 请求异步任务
                            startGain();
                            // startGain is called first, so the token task's onPreExecute shows
                            // the progress dialog before this dialog closes.
                            dialog.dismiss();
                        }
                    }
                });

        //生成Dialog对象
        mOperateDialog = builder.create();
    }

    @Override
    protected void childInit() {
    }

    /**
     * 描述：获取 token 异步任务
     */
    private class AddTokenTask extends AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * The progress dialog shown here stays up through GainTask, which has no onPreExecute of
         * its own. It is hidden only by GainTask.onPostExecute or by this task's failure branch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示等待框
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, String> postDataMap = new HashMap<String, String>();
            postDataMap.put("SIGNATURE", ATradeApp.SIGNATURE);
            // 获取 token
            return new CommonAdapter(GlobalConfig.REQUEST_ADDRESS).getToken(postDataMap);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            // 判断返回是否成功且含有 TOKEN
            if(UtilCommon.isSuccessful(result) && result.containsKey("TOKEN")) {
                // The token is passed to the withdrawal task, which posts it together with the
                // request. GainTask starts only when the result is successful and holds a TOKEN
                // key.
                String token = result.get("TOKEN").toString();
                // 执行出金异步任务
                new GainTask(token).execute();
            } else {
                // 使用系统提供公共操作统一出错处理
                mUtilHandleErrorMsg.setCallback(null, mContext, result, true);
                // 隐藏等待框
                hideProgressDialog();
            }
        }
    }

    /**
     * 描述：查询可用资金异步任务
     */
    private class QueryEnableMoneyTask extends AsyncTask<String, Void, Map<String, Object>> {
        // 出金方式
        private String mStrMoneySty;

        /**
         * The type key chosen by the caller is kept here, so several queries can run at once
         * without sharing state.
         */
        public QueryEnableMoneyTask(String mStrMoneySty) {
            this.mStrMoneySty = mStrMoneySty;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 显示等待框
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // 请求操作
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            postMap.put("TRADPWD", ATradeApp.TRADE_USER_INFO.getPswd());
            postMap.put("CUSTTRADEID", ATradeApp.TRADE_USER_INFO.getTraderId());
            postMap.put("CUSTMONEYPWD", ATradeApp.TRADE_USER_INFO.getFundsPwd());
            postMap.put("MONEYPASS", ATradeApp.TRADE_USER_INFO.getFundsPwd());
            // Uses the bank entry of this task's key. The caller checks with containsKey that the
            // entry exists before starting the query.
            postMap.put("BANKID", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("BANKID"));
            postMap.put("CUSTBANKACCTNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("CUSTBANKACCTNO"));
            // MONEYTYPE and BUSINTYPE are fixed at "0" in both this query and the withdrawal.
            postMap.put("MONEYTYPE", "0");
            postMap.put("BUSINTYPE", "0");
            // 期货账户按 1 查询
            if("2".equals(mStrMoneySty)) {
                // Key "2" is queried with MONEYSTY "1", while keys "0" and "1" are sent as they
                // are.
                postMap.put("MONEYSTY", "1");
            } else {
                postMap.put("MONEYSTY", "" + mStrMoneySty);
            }

            postMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            postMap.put("SIGNATURE", ATradeApp.SIGNATURE);

            return mFundsAdapter.fundsUsable(postMap);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // 隐藏等待框
            hideProgressDialog();

            // 判断返回是否成功
            if(UtilCommon.isSuccessful(result)) {
                // Only the first row of DATAS is read, and only its BANKEOUTMONEY value.
                List<Map<String, String>> datas = (ArrayList<Map<String, String>>) result.get("DATAS");
                if(datas.size() > 0) {
                    Map<String, String> data = datas.get(0);
                    if(data.containsKey("BANKEOUTMONEY") && data.get("BANKEOUTMONEY") != null) {
                        // 账户资金
                        if ("0".equals(mStrMoneySty)) {
                            // The value is parsed as a double and formatted with dfPrice, which
                            // groups by thousands and keeps two decimals. For example, "1500"
                            // shows as "1,500.00" and "0.5" as "0.50".
                            mTxtBankEnableMoney.setText(dfPrice.format(Double.valueOf(data.get("BANKEOUTMONEY").toString())));
                            // 商保账户资金
                        } else if ("1".equals(mStrMoneySty)) {
                            mTxtGoodsBankEnableMoney.setText(dfPrice.format(Double.valueOf(data.get("BANKEOUTMONEY").toString())));
                            // 期货账户资金
                        } else if ("2".equals(mStrMoneySty)) {
                            mTxtTradeBankEnableMoney.setText(dfPrice.format(Double.valueOf(data.get("BANKEOUTMONEY").toString())));
                        }
                    }
                }
            } else {
                // 显示确认框
                showConfirmDialog(getResultMsg(result, "可用资金查询出错"), true);
                // 使用系统提供公共操作统一出错处理
                mUtilHandleErrorMsg.setCallback(null, mContext, result, false);
            }
        }
    }

    /**
     * 描述：执行提交按钮异步任务
     */
    private class GainTask extends AsyncTask<Void, Void, Map<String, Object>> {
        // token
        private String token;
        // 构造方法，初始化参数

        public GainTask(String token) {
            this.token = token;
        }

        /**
         * Runs off the main thread but reads mIntMoneySty, mStrChangeMoney and mStrFundsPswd.
         * These were set on the main thread by onClick and the password dialog before this task
         * started.
         */
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, String> postDataMap = new HashMap<String, String>();
            // 请求数据封装
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            postMap.put("TRADPWD", ATradeApp.TRADE_USER_INFO.getPswd());
            postMap.put("MONEYPASS", mStrFundsPswd);
            postMap.put("CUSTMONEYPWD", mStrFundsPswd);
            // The int type becomes the bank-list key by string concatenation. For example, 1
            // becomes "1", which is the same key lazyLoadData checked before showing that panel.
            postMap.put("BANKID", ATradeApp.TRADE_USER_INFO.getBankList().get("" + mIntMoneySty).get("BANKID"));
            postMap.put("CUSTBANKACCTNO", ATradeApp.TRADE_USER_INFO.getBankList().get("" + mIntMoneySty).get("CUSTBANKACCTNO"));
            postMap.put("CUSTTRADEID", ATradeApp.TRADE_USER_INFO.getTraderId());
            postMap.put("MONEYTYPE", "0");
            postMap.put("BUSINTYPE", "0");
            // The withdrawal sends the panel's own type, so the third panel sends "2" here.
            postMap.put("MONEYSTY", "" + mIntMoneySty);
            postMap.put("CHANGEMONEY", mStrChangeMoney);
            postMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            postMap.put("TOKEN", token);
            postMap.put("SIGNATURE", ATradeApp.SIGNATURE);
            // 提交出金请求
            return mFundsAdapter.fundsOut(postMap);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // 隐藏等待框
            hideProgressDialog();
            // 判断返回是否成功
            if(UtilCommon.isSuccessful(result)) {
                // 显示确认框
                if(result.containsKey("MSG")) {
                    // A server MSG is shown when present; otherwise a fixed text says the request
                    // was sent and is waiting.
                    showConfirmDialog(result.get("MSG").toString(), false);
                } else {
                    showConfirmDialog("资金申请已成功发出，等待审核", false);
                }
                // After success, only the balance of the submitted type is queried again, which
                // shows and later hides the progress dialog again.
                startQueryEnableMoney("" + mIntMoneySty);
            } else {
                // 显示确认框
                showConfirmDialog(getResultMsg(result, "出金操作出错"), true);
            }
            // 设置输入框为空
            mEditChangeMoney.setText("");
            mEditGoodsChangeMoney.setText("");
            mEditTradeChangeMoney.setText("");
        }
    }

}
