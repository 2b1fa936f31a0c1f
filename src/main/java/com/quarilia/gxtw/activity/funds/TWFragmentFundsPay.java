/*
 * Lets the user transfer money from a linked bank account into one of up to three market accounts,
 * each shown as its own panel only when the trade user's bank list has an entry under key "0", "1"
 * or "2". A submit button records which panel was used (mIntMoneySty) and the typed amount, then
 * opens one shared funds-password dialog. Confirming that dialog stores the password and calls
 * startPay, which runs AddTokenTask to fetch a token. On success AddTokenTask starts PayTask,
 * which sends the deposit request and shows the outcome in a dialog. The click handler, the dialog
 * and both tasks pass data through fragment fields rather than parameters, so those fields must be
 * set before startPay runs.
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

import java.util.HashMap;
import java.util.Map;

public class TWFragmentFundsPay extends FragmentBase implements View.OnClickListener {
    private static final String TAG = Log.makeTag(TWFragmentFundsPay.class, true);

    /** 基础合约资金操作 **/
    private LinearLayout mLayoutBaseFunds;
    private TextView mTxtBankName; // 订货银行账号
    private TextView mTxtTradeId; // 交易账号
    private EditText mEditChangeMoney; // 入金金额
    private Button mBtnSubmit; // 提交
    private Button mBtnReset; // 重置
    /** 升贴水合约资金操作 **/
    private LinearLayout mLayoutGoodsFunds;
    private TextView mTxtGoodsBankName; // 升贴水订货银行账号
    private TextView mTxtGoodsTradeId; // 升贴水交易账号
    private EditText mEditGoodsChangeMoney; // 升贴水入金金额
    private Button mBtnGoodsSubmit; // 升贴水提交
    private Button mBtnGoodsReset; // 升贴水重置
    /** 交易合约资金操作 **/
    private LinearLayout mLayoutTradeFunds;
    private TextView mTxtTradeBankName; // 交易订货银行账号
    private TextView mTxtTradeTradeId; // 交易交易账号
    private EditText mEditTradeChangeMoney; // 交易入金金额
    private Button mBtnTradeSubmit; // 交易提交
    private Button mBtnTradeReset; // 交易重置

    private WidgetCustomDialogStandard mOperateDialog; // 资金密码输入框
    private FundsAdapter mFundsAdapter; // 资金适配器类
    /**
     * An AsyncTask instance can execute only once, so startPay replaces this with a fresh
     * AddTokenTask after the previous one has finished.
     */
    private AddTokenTask mTask; // 获取令牌任务类
    private WidgetCommonProgressDialog mProgressDialog;
    private WidgetCommonDialog.Builder mOperatebuilder;
    private WidgetCommonDialog.Builder mConfirmbuilder;
    /**
     * Set to 0, 1 or 2 by whichever submit button was tapped. PayTask sends it as MONEYSTY and
     * also uses its string form as the bank list key, so it must match a key that made a panel
     * visible.
     */
    private int mIntMoneySty;
    /**
     * Raw text captured at submit time; it is trimmed only when PayTask builds the request.
     */
    private String mStrChangeMoney;
    private EditText mEditPassword;
    /**
     * Filled by the password dialog's confirm button after trimming, and read later on PayTask's
     * background thread.
     */
    private String mStrFundsPswd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_funds_pay, container, false);

        // Set before any task can run, because AddTokenTask's failure path calls setCallback on
        // this handler.
        super.mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        /* 这行代码可以防止键盘弹出的时候，顶起布局的现象 */
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 基础合约资金操作
        mLayoutBaseFunds = (LinearLayout) view.findViewById(R.id.layout_base_funds);
        mTxtBankName = (TextView) view.findViewById(R.id.txt_bank_name);
        mTxtTradeId = (TextView) view.findViewById(R.id.txt_trade_id);
        mEditChangeMoney = (EditText) view.findViewById(R.id.edit_change_money);
        mBtnSubmit = (Button) view.findViewById(R.id.btn_submit);
        mBtnReset = (Button) view.findViewById(R.id.btn_reset);
        // 升贴水合约资金操作
        mLayoutGoodsFunds = (LinearLayout) view.findViewById(R.id.layout_goods_funds);
        mTxtGoodsBankName = (TextView) view.findViewById(R.id.txt_goods_bank_name);
        mTxtGoodsTradeId = (TextView) view.findViewById(R.id.txt_goods_trade_id);
        mEditGoodsChangeMoney = (EditText) view.findViewById(R.id.edit_goods_change_money);
        mBtnGoodsSubmit = (Button) view.findViewById(R.id.btn_goods_submit);
        mBtnGoodsReset = (Button) view.findViewById(R.id.btn_goods_reset);
        // 交易合约资金操作
        mLayoutTradeFunds = (LinearLayout) view.findViewById(R.id.layout_trade_funds);
        mTxtTradeBankName = (TextView) view.findViewById(R.id.txt_trade_bank_name);
        mTxtTradeTradeId = (TextView) view.findViewById(R.id.txt_trade_trade_id);
        mEditTradeChangeMoney = (EditText) view.findViewById(R.id.edit_trade_change_money);
        mBtnTradeSubmit = (Button) view.findViewById(R.id.btn_trade_submit);
        mBtnTradeReset = (Button) view.findViewById(R.id.btn_trade_reset);

        // Order matters: onClick uses mEditPassword and mOperateDialog, and AddTokenTask uses
        // mProgressDialog, so all of these must exist before the user can tap anything.
        bindEvents();
        initInputFundsPswdDialog();
        mTask = new AddTokenTask();
        mFundsAdapter = new FundsAdapter();
        initProgressDialog();

        // lazyLoadData returns at once unless this flag is true, so it is set before the call.
        isViewPrepared = true;
        lazyLoadData();

        return view;
    }

    @Override
    protected void childInit() {
    }

    private void bindEvents() {
        mBtnSubmit.setOnClickListener(this); // 提交
        mBtnReset.setOnClickListener(this); // 重置
        mBtnGoodsSubmit.setOnClickListener(this); // 升贴水提交
        mBtnGoodsReset.setOnClickListener(this); // 升贴水重置
        mBtnTradeSubmit.setOnClickListener(this); // 交易提交
        mBtnTradeReset.setOnClickListener(this); // 交易重置
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_submit:
            // 提交
            if (TextUtils.isEmpty(mEditChangeMoney.getText())) {
                showToast(R.string.tip_input_change_money);
                return;
            } else {
                // Value 0 makes PayTask read bank list entry "0", the entry that made the base
                // panel visible.
                mIntMoneySty = 0;
                mStrChangeMoney = mEditChangeMoney.getText().toString();
                // Clears any password left from an earlier submit so it cannot be confirmed again
                // by accident.
                mEditPassword.setText("");
                mOperateDialog.show();
            }
            break;
        case R.id.btn_reset:
            // 重置
            mEditChangeMoney.setText("");
            break;

        // 升贴水提交
        case R.id.btn_goods_submit:
            if (TextUtils.isEmpty(mEditGoodsChangeMoney.getText())) {
                showToast(R.string.tip_input_change_money);
                return;
            } else {
                // Value 1 selects bank list entry "1", matching the premium/discount panel.
                mIntMoneySty = 1;
                mStrChangeMoney = mEditGoodsChangeMoney.getText().toString();
                mEditPassword.setText("");
                mOperateDialog.show();
            }
            break;
        case R.id.btn_goods_reset:
            // 升贴水重置
            mEditGoodsChangeMoney.setText("");
            break;
        // 交易提交
        case R.id.btn_trade_submit:
            if (TextUtils.isEmpty(mEditTradeChangeMoney.getText())) {
                showToast(R.string.tip_input_change_money);
                return;
            } else {
                // Value 2 selects bank list entry "2", matching the trade panel.
                mIntMoneySty = 2;
                mStrChangeMoney = mEditTradeChangeMoney.getText().toString();
                mEditPassword.setText("");
                mOperateDialog.show();
            }
            break;
        case R.id.btn_trade_reset:
            // 交易重置
            mEditTradeChangeMoney.setText("");
            break;

        default:
            break;
        }

    }

    @Override
    protected void lazyLoadData() {
        if (!isViewPrepared) {
            // 如果没有准备好，就不加载数据。
            return;
        }

        // All three panels are hidden first, so a panel whose bank entry has disappeared does not
        // stay visible after a reload.
        mLayoutBaseFunds.setVisibility(View.GONE);
        mLayoutGoodsFunds.setVisibility(View.GONE);
        mLayoutTradeFunds.setVisibility(View.GONE);

        // With an empty bank list no panel is shown and no submit button can be reached.
        if (ATradeApp.TRADE_USER_INFO.getBankList().size() > 0) {

            // 基础合约
            if (ATradeApp.TRADE_USER_INFO.getBankList().containsKey("0")) {
                mLayoutBaseFunds.setVisibility(View.VISIBLE);
                // Each bank list value is treated as a Map whose "BANKNAME" entry is cast to
                // CharSequence. All three panels show the same trader id.
                mTxtBankName.setText((CharSequence) ((Map) ATradeApp.TRADE_USER_INFO.getBankList().get("0")).get("BANKNAME"));
                mTxtTradeId.setText(ATradeApp.TRADE_USER_INFO.getTraderId());
            }

            // 升贴水合约
            if (ATradeApp.TRADE_USER_INFO.getBankList().containsKey("1")) {
                mLayoutGoodsFunds.setVisibility(View.VISIBLE);
                mTxtGoodsBankName.setText((CharSequence) ((Map) ATradeApp.TRADE_USER_INFO.getBankList().get("1")).get("BANKNAME"));
                mTxtGoodsTradeId.setText(ATradeApp.TRADE_USER_INFO.getTraderId());
            }

            // 交易合约
            if (ATradeApp.TRADE_USER_INFO.getBankList().containsKey("2")) {
                mLayoutTradeFunds.setVisibility(View.VISIBLE);
                mTxtTradeBankName.setText((CharSequence) ((Map) ATradeApp.TRADE_USER_INFO.getBankList().get("2"))
                        .get("BANKNAME"));
                mTxtTradeTradeId.setText(ATradeApp.TRADE_USER_INFO.getTraderId());
            }
        }

        // A reload closes any open password dialog, so a dialog opened for an earlier panel state
        // cannot still be confirmed.
        if (mOperateDialog != null && mOperateDialog.isShowing()) {
            mOperateDialog.dismiss();
        }
    }

    private void initProgressDialog() {
        // Not cancelable, so the user cannot dismiss it while a task is running. It is closed only
        // by hideProgressDialog, either in PayTask.onPostExecute or on AddTokenTask's failure
        // path.
        mProgressDialog = WidgetCommonProgressDialog.createDialog(mContext);
        mProgressDialog.setTitle("操作已经提交");
        mProgressDialog.setMessage("请稍候……");
        mProgressDialog.setCancelable(false);
    }

    private void showOperateDialog(String money) {
        if (mOperatebuilder == null) {
            mOperatebuilder = new WidgetCommonDialog.Builder(getActivity());
        }

        mOperatebuilder.setMessage("从您的银行账户向市场账户转入" + money + "元");
        mOperatebuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mOperatebuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPay();
            }
        });

        mOperatebuilder.create(true).show();
    }

    private void startPay() {
        // With no network, no task starts and no progress dialog appears.
        if (isNetworkAvailable(mContext)) {
            // Example: the first confirm runs the PENDING task, a confirm during the request only
            // shows a toast, and a confirm after the request has FINISHED creates and runs a new
            // task.
            if (mTask.getStatus() == AsyncTask.Status.PENDING) {
                mTask.execute();
            } else if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                showToast("请稍后，正在请求...");
            } else if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
                mTask = new AddTokenTask();
                mTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    private void showProgressDialog() {
        // The isShowing checks make repeated show or hide calls harmless.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showConfirmDialog(String message, boolean isError) {
        // One builder is created on first use and reused; each call replaces its message, and the
        // only button just closes the dialog.
        if (mConfirmbuilder == null) {
            mConfirmbuilder = new WidgetCommonDialog.Builder(getActivity());
        }

        mConfirmbuilder.setMessage(message)
                   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });

        mConfirmbuilder.create(false).show();
    }

    /**
     * 初始化资金密码输入框
     */
    private void initInputFundsPswdDialog() {
        // Built once and kept in mOperateDialog; all three submit buttons share this dialog and
        // its password field.
        WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.input_pswd_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("请输入资金密码");
        mEditPassword = (EditText) view.findViewById(R.id.edit_input);
        mEditPassword.setText("");
        builder.setContentView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mEditPassword.setText("");
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The password is trimmed before the blank check, so input made only of spaces
                // counts as empty and returns before startPay.
                mStrFundsPswd = mEditPassword.getText().toString().trim();
                if (UtilString.isBlank(mStrFundsPswd)) {
                    showToast("请输入资金密码");
                    return;
                }

                // Hides the soft keyboard left open by the password field before the progress
                // dialog appears.
                InputMethodManager imm = (InputMethodManager) mEditPassword.getContext()
                                                                           .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mEditPassword.getApplicationWindowToken(), 0);
                }

                // By this point startPay can rely on mIntMoneySty, mStrChangeMoney and
                // mStrFundsPswd having been set by the submit click and this handler.
                startPay();
                dialog.dismiss();

            }
        });

        mOperateDialog = builder.create();
    }

    /**
     * 入金任务类
     */
    private class PayTask extends AsyncTask<Void, Void, Map<String, Object>> {

        /**
         * Token from AddTokenTask's result; it is sent with this one request only.
         */
        private String token;

        /**
         * 构造时传入获取到的token
         **/
        public PayTask(String token) {
            this.token = token;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> reqResult = new HashMap<String, Object>();

            Map reqMap = new HashMap();
            // The trader id fills both TRADERID and CUSTTRADEID, and the funds password fills both
            // MONEYPASS and CUSTMONEYPWD.
            reqMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
            reqMap.put("TRADPWD", ATradeApp.TRADE_USER_INFO.getPswd());
            reqMap.put("MONEYPASS", mStrFundsPswd);
            reqMap.put("CUSTMONEYPWD", mStrFundsPswd);
            reqMap.put("CUSTTRADEID", ATradeApp.TRADE_USER_INFO.getTraderId());
            reqMap.put("MONEYTYPE", "0");
            reqMap.put("BUSINTYPE", "0");
            reqMap.put("MONEYSTY", "" + mIntMoneySty);
            // The key is the string form of mIntMoneySty, e.g. 1 becomes "1". That entry exists
            // whenever its panel was shown, since lazyLoadData only shows panels whose key is
            // present.
            reqMap.put("BANKID", ((Map) ATradeApp.TRADE_USER_INFO.getBankList().get("" + mIntMoneySty)).get("BANKID"));
            reqMap.put("CUSTBANKACCTNO", ((Map) ATradeApp.TRADE_USER_INFO.getBankList().get("" + mIntMoneySty)).get("CUSTBANKACCTNO"));
            // Only here is the amount trimmed, e.g. " 100 " is sent as "100".
            reqMap.put("CHANGEMONEY", mStrChangeMoney.trim());
            reqMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            reqMap.put("TOKEN", token);
            reqMap.put("SIGNATURE", ATradeApp.SIGNATURE);

            // Runs on the background thread; the returned map is what onPostExecute checks with
            // isSuccessful.
            reqResult = mFundsAdapter.fundsIn(reqMap);

            return reqResult;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);

            // Closes the progress dialog that AddTokenTask.onPreExecute opened and that stayed
            // visible through the token step.
            hideProgressDialog();

            // On success the server's MSG text is shown when present, and otherwise a fixed
            // message saying the request is awaiting review.
            if (UtilCommon.isSuccessful(map)) {
                if (map.containsKey("MSG")) {
                    showConfirmDialog(map.get("MSG").toString(), false);
                } else {
                    showConfirmDialog("资金申请已成功发出，等待审核", false);
                }
            } else {
                // On failure the message comes from getResultMsg, which falls back to the given
                // text.
                showConfirmDialog(getResultMsg(map, "入金操作出错"), true);
            }

            // All three amount fields are cleared whatever the outcome, not just the one that was
            // submitted.
            mEditChangeMoney.setText("");
            mEditGoodsChangeMoney.setText("");
            mEditTradeChangeMoney.setText("");
        }
    }

    /**
     * First step of a deposit: gets a one-time token and, only if that works, starts PayTask with
     * it.
     */
    private class AddTokenTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the progress dialog is visible during
            // both the token and the deposit steps.
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // The token request carries only the app signature.
            Map<String, String> clientMap = new HashMap<String, String>();
            clientMap.put("SIGNATURE", ATradeApp.SIGNATURE);

            // A new CommonAdapter is made on each run, pointed at GlobalConfig.REQUEST_ADDRESS.
            CommonAdapter adapter = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);
            return adapter.getToken(clientMap);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            // Both a successful result and a TOKEN key are required; a success without a token
            // goes down the error path. The progress dialog is left open here because PayTask
            // closes it.
            if (UtilCommon.isSuccessful(result) && result.containsKey("TOKEN")) {
                PayTask task = new PayTask(result.get("TOKEN").toString());
                task.execute();
            } else {
                // On failure the shared error handler reports the result, and the progress dialog
                // is closed because no PayTask will run.
                mUtilHandleErrorMsg.setCallback(null, mContext, result, true);
                hideProgressDialog();
            }
        }
    }
}
