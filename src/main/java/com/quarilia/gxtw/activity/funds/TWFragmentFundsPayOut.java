/*
 * Drives one funds-transfer screen for a single fund type. The type is chosen by the "type"
 * argument and used as the key into the logged-in user's bank list in ATradeApp.TRADE_USER_INFO.
 * Loading fills in the account labels, reveals the optional balance rows and the cash-out button
 * from the account's TRADEFUNCLIST codes, and queries the available market balance. Each transfer
 * button records an operator code and the amount, then opens a password dialog whose positive
 * button reads that code to pick a path. Transfer paths fetch a token first, then post the request
 * with it; the in and out transfers then refresh the market balance. Typed passwords reach the
 * background tasks through shared fields.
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
 * 出金
 */
public class TWFragmentFundsPayOut extends FragmentBase implements View.OnClickListener {
    private final static String TAG = Log.makeTag(TWFragmentFundsPayOut.class, true);

    /**
     * Stores index under the "type" argument. onCreateView reads it back into mIntFundsType, and
     * its decimal string (for example 1 becomes "1") is the key for the bank-list lookups
     * throughout this class. The field comment lists 0, 1 and 2 as the handled fund types.
     */
    public static TWFragmentFundsPayOut newInstance(int index) {
        TWFragmentFundsPayOut fragmentFundsOut = new TWFragmentFundsPayOut();
        Bundle bundle = new Bundle();
        bundle.putInt("type", index);
        fragmentFundsOut.setArguments(bundle);
        return fragmentFundsOut;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must not be null here. That holds when the fragment is created through
        // newInstance.
        mIntFundsType = this.getArguments().getInt("type");
        View view = inflater.inflate(R.layout.tw_fragment_funds_pay_out, container, false);
        layout_funds_details = (LinearLayout) view.findViewById(R.id.layout_funds_details);
        tv_funds_type_tip = (TextView) view.findViewById(R.id.tv_funds_type_tip);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // ADJUST_PAN is set on the host activity's window, not just this fragment, so the window
        // pans to keep the focused amount or password field visible instead of resizing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tv_funds_type_name = (TextView) view
                .findViewById(R.id.tv_funds_type_name);
        txt_bank_name = (TextView) view
                .findViewById(R.id.txt_bank_name);
        txt_trade_id = (TextView) view
                .findViewById(R.id.txt_trade_id);
        txt_sub_trade_id = (TextView) view
                .findViewById(R.id.txt_sub_trade_id);
        txt_market_left = (TextView) view
                .findViewById(R.id.txt_market_left);
        divider_bank_left = view.findViewById(R.id.divider_bank_left);
        layout_bank_left = (LinearLayout) view.findViewById(R.id.layout_bank_left);
        txt_bank_left = (TextView) view
                .findViewById(R.id.txt_bank_left);
        divider_bank_catch_left = view.findViewById(R.id.divider_bank_catch_left);
        layout_bank_catch_left = (LinearLayout) view.findViewById(R.id.layout_bank_catch_left);
        txt_bank_catch_left = (TextView) view
                .findViewById(R.id.txt_bank_catch_left);
        edit_change_money = (EditText) view
                .findViewById(R.id.edit_change_money);// 出入金金额

        btn_get_cash = (Button) view
                .findViewById(R.id.btn_get_cash);
        btn_bank_to_market = (Button) view
                .findViewById(R.id.btn_bank_to_market);
        btn_market_to_bank = (Button) view
                .findViewById(R.id.btn_market_to_bank);
        // The two password dialogs and the progress dialog are built before lazyLoadData runs. Its
        // market-balance query shows the progress dialog in onPreExecute, so that dialog must
        // already exist. isViewPrepared is set just before the call so that lazyLoadData's guard
        // lets it proceed.
        bindEvents();
        initInputFundsPswdDialog();
        initInputBankPswdDialog();
        initProgressDialog();
        this.isViewPrepared = true;
        // mFundsAdapter must exist before lazyLoadData, because the balance query it starts calls
        // the adapter from its background step.
        mFundsAdapter = new FundsAdapter();
        lazyLoadData();

        return view;
    }

    /**
     * The cash-out button starts hidden here. lazyLoadData makes it visible only when the
     * account's TRADEFUNCLIST holds one of the matching codes.
     */
    private void bindEvents() {
        txt_bank_left.setOnClickListener(this);
        txt_bank_catch_left.setOnClickListener(this);
        btn_get_cash.setOnClickListener(this);
        btn_get_cash.setVisibility(View.GONE);
        btn_bank_to_market.setOnClickListener(this);
        btn_market_to_bank.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_market_to_bank:
                mIntOperator = 1;
                if (TextUtils.isEmpty(edit_change_money.getText())) {
                    showToast(R.string.tip_input_change_money);
                    return;
                }
                mStrChangeMoney = edit_change_money.getText().toString();
                mEditPassword.setText("");
                mEditPasswordNew.setText("");
                // Whether the account's TRADEFUNCPWD string contains either code decides the
                // dialog mode. If it does, the title asks for the bank password and layout_second
                // is shown so the funds password is typed as well. Otherwise only the first field,
                // for the funds password, is shown. GainTask repeats this same 90005/50006 test to
                // decide which field holds which password, so the two places must stay in step.
                if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90005")
                        || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50006")) {
                    mTvTitle.setText("请输入银行密码");
                    layout_second.setVisibility(View.VISIBLE);
                } else {
                    layout_second.setVisibility(View.GONE);
                    mTvTitle.setText("请输入资金密码");
                }
                mOperateDialog.show();
                break;
            case R.id.btn_bank_to_market:
                mIntOperator = 0;
                if (TextUtils.isEmpty(edit_change_money.getText())) {
                    showToast(R.string.tip_input_change_money);
                    return;
                }
                mStrChangeMoney = edit_change_money.getText().toString();
                mEditPassword.setText("");
                mEditPasswordNew.setText("");
                // Bank-to-market uses the 90004/50005 pair instead. PayTask repeats the test to
                // map the first field to CUSTBANKPASS and the second to CUSTMONEYPWD.
                if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90004")
                        || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50005")) {
                    mTvTitle.setText("请输入银行密码");
                    layout_second.setVisibility(View.VISIBLE);
                } else {
                    layout_second.setVisibility(View.GONE);
                    mTvTitle.setText("请输入资金密码");
                }
                mOperateDialog.show();
                break;
            case R.id.btn_get_cash:
                mIntOperator = 3;
                if (TextUtils.isEmpty(edit_change_money.getText())) {
                    showToast(R.string.tip_input_change_money);
                    return;
                }
                mStrChangeMoney = edit_change_money.getText().toString();
                mEditPassword.setText("");
                mEditPasswordNew.setText("");

                // The 90018/50046 pair tested here also appears in the positive button of
                // initInputFundsPswdDialog and in GetCrashTask. All three branch on the same test
                // and must agree.
                if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90018")
                        || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50046")) {
                    mTvTitle.setText("请输入银行密码");
                    layout_second.setVisibility(View.VISIBLE);
                } else {
                    layout_second.setVisibility(View.GONE);
                    mTvTitle.setText("请输入资金密码");

                }
                mOperateDialog.show();
                break;
            case R.id.txt_bank_left:
                mIntOperator = 4;
                // Balance queries use the separate single-field dialog, and only its title changes
                // with the code test. Its positive button repeats the 90006/50017 test to decide
                // whether the typed text is sent as a bank password or first checked against the
                // stored funds password.
                mEditPasswordQuery.setText("");
                if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90006")
                        || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50017")) {
                    mTvTitleQuery.setText("请输入银行密码");

                } else {
                    mTvTitleQuery.setText("请输入资金密码");

                }

                mOperateDialogBankPwd.show();
                break;
            case R.id.txt_bank_catch_left:
                mIntOperator = 5;
                // The card-balance query uses the 90016/50015 pair. The query dialog's positive
                // button (when mIntOperator is 5) and QueryBankCatchLeftTask both test the same
                // pair.
                mEditPasswordQuery.setText("");
                if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90016")
                        || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50015")) {
                    mTvTitleQuery.setText("请输入银行密码");
                } else {
                    mTvTitleQuery.setText("请输入资金密码");

                }
                mOperateDialogBankPwd.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void lazyLoadData() {
        if (this.isViewPrepared) {

            divider_bank_left.setVisibility(View.GONE);
            layout_bank_left.setVisibility(View.GONE);
            divider_bank_catch_left.setVisibility(View.GONE);
            layout_bank_catch_left.setVisibility(View.GONE);

            // When the user has no bank entry for this fund type, the tip text replaces the
            // details block and no balance query is sent. The transfer buttons inside that block
            // are then hidden along with it.
            if (ATradeApp.TRADE_USER_INFO.getBankList().containsKey(mIntFundsType + "")) {
                layout_funds_details.setVisibility(View.VISIBLE);
                tv_funds_type_tip.setVisibility(View.GONE);
                // The three branches differ only in the label and in where the sub-account number
                // comes from. Type 0 reads FIRMBANKNO; types 1 and 2 read FIRMBANKNOG, the same
                // split GetCrashTask uses for its FIRMBANKNO field. Balance texts and the amount
                // are cleared so values from a previous load are not shown while the new query
                // runs.
                if (mIntFundsType == 0) {
                    tv_funds_type_name.setText("诚意金");
                    txt_bank_name.setText(ATradeApp.TRADE_USER_INFO.getBankList()
                            .get("0").get("BANKNAME"));
                    txt_trade_id.setText(ATradeApp.TRADE_USER_INFO.getTraderId());
                    txt_sub_trade_id.setText(ATradeApp.TRADE_USER_INFO.getBankList().get("0").get("FIRMBANKNO"));
                    txt_market_left.setText("");
                    txt_bank_left.setText("");
                    edit_change_money.setText("");

                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("0").get("TRADEFUNCLIST").contains("50046")   // 提现功能
                            || ATradeApp.TRADE_USER_INFO.getBankList().get("0").get("TRADEFUNCLIST").contains("90018")) {
                        btn_get_cash.setVisibility(View.VISIBLE);
                    }
                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("0").get("TRADEFUNCLIST").contains("50017"))   // 50017	查询银行余额
                    {
                        divider_bank_left.setVisibility(View.VISIBLE);
                        layout_bank_left.setVisibility(View.VISIBLE);
                    }

                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("0").get("TRADEFUNCLIST").contains("50015"))   // 50015	查询银行卡余额
                    {
                        divider_bank_catch_left.setVisibility(View.VISIBLE);
                        layout_bank_catch_left.setVisibility(View.VISIBLE);
                    }
                } else if (mIntFundsType == 1) {
                    tv_funds_type_name.setText("货款户");
                    txt_bank_name.setText(ATradeApp.TRADE_USER_INFO.getBankList()
                            .get("1").get("BANKNAME"));
                    txt_trade_id.setText(ATradeApp.TRADE_USER_INFO.getTraderId());
                    txt_sub_trade_id.setText(ATradeApp.TRADE_USER_INFO.getBankList().get("1").get("FIRMBANKNOG"));
                    txt_market_left.setText("");
                    txt_bank_left.setText("");
                    edit_change_money.setText("");

                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("1").get("TRADEFUNCLIST").contains("50046")   // 提现功能
                            || ATradeApp.TRADE_USER_INFO.getBankList().get("1").get("TRADEFUNCLIST").contains("90018")) {
                        btn_get_cash.setVisibility(View.VISIBLE);
                    }
                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("1").get("TRADEFUNCLIST").contains("50017"))   // 50017	查询银行余额
                    {
                        divider_bank_left.setVisibility(View.VISIBLE);
                        layout_bank_left.setVisibility(View.VISIBLE);
                    }

                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("1").get("TRADEFUNCLIST").contains("50015"))   // 50015	查询银行卡余额
                    {
                        divider_bank_catch_left.setVisibility(View.VISIBLE);
                        layout_bank_catch_left.setVisibility(View.VISIBLE);
                    }
                } else if (mIntFundsType == 2) {
                    tv_funds_type_name.setText("贸易公司");
                    txt_bank_name.setText(ATradeApp.TRADE_USER_INFO.getBankList()
                            .get("2").get("BANKNAME"));
                    txt_trade_id.setText(ATradeApp.TRADE_USER_INFO.getTraderId());
                    txt_sub_trade_id.setText(ATradeApp.TRADE_USER_INFO.getBankList().get("2").get("FIRMBANKNOG"));
                    txt_market_left.setText("");
                    txt_bank_left.setText("");
                    edit_change_money.setText("");

                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("2").get("TRADEFUNCLIST").contains("50046")   // 提现功能
                            || ATradeApp.TRADE_USER_INFO.getBankList().get("2").get("TRADEFUNCLIST").contains("90018")) {
                        btn_get_cash.setVisibility(View.VISIBLE);
                    }
                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("2").get("TRADEFUNCLIST").contains("50017"))   // 50017	查询银行余额
                    {
                        divider_bank_left.setVisibility(View.VISIBLE);
                        layout_bank_left.setVisibility(View.VISIBLE);
                    }

                    if (ATradeApp.TRADE_USER_INFO.getBankList().get("2").get("TRADEFUNCLIST").contains("50015"))   // 50015	查询银行卡余额
                    {
                        divider_bank_catch_left.setVisibility(View.VISIBLE);
                        layout_bank_catch_left.setVisibility(View.VISIBLE);
                    }
                }
                // The market-balance query starts for any fund type that has a bank entry. For a
                // type outside the three branches above, the labels are left as they were. The
                // operator is reset to 0 here; any button sets it again before its dialog opens.
                mIntOperator = 0;
                startQueryEnableMoney(mIntFundsType + "");
            } else {
                layout_funds_details.setVisibility(View.GONE);
                tv_funds_type_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化输入资金密码Dialog
     */
    private void initInputFundsPswdDialog() {
        // Builds the transfer dialog once per view. onClick only retitles it, toggles
        // layout_second and clears both fields before each show, so this one instance serves
        // operators 0, 1 and 3.
        WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(mContext);
        final View view = LayoutInflater.from(mContext)
                .inflate(R.layout.input_pswd_dialog, null);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText("请输入资金密码");

        mEditPassword = (EditText) view.findViewById(R.id.edit_input);
        mEditPassword.setText("");
        layout_second = (LinearLayout) view.findViewById(R.id.layout_second);
        mEditPasswordNew = (EditText) view.findViewById(R.id.edit_input2);
        mEditPasswordNew.setText("");
        builder.setContentView(view);

        //取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first field is cleared on cancel. onClick clears both fields again
                // before the next show.
                mEditPassword.setText("");
                dialog.dismiss();
            }
        });

        //确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                //获取密码
                mStrFundsPswd = mEditPassword.getText().toString().trim();
                // The second field may be empty when layout_second is hidden. In that mode the
                // tasks send only the first value, so an empty second value is not checked.
                mStrFundsPswdNew = mEditPasswordNew.getText().toString().trim();
                //根据密码判定
                if (UtilString.isBlank(mStrFundsPswd)) {
                    showToast("请输入资金密码");

                } else {
                    InputMethodManager imm = (InputMethodManager) mEditPassword.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard that was opened for the password field before the
                    // progress dialog appears.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mEditPassword.getApplicationWindowToken(), 0);
                    }

                    // Operators 0 and 1 go straight to their token chains, with no comparison
                    // against the stored funds password here. For operator 3 in bank-password
                    // mode, the typed value is passed on as is. Otherwise the typed value must
                    // equal TRADE_USER_INFO's funds password, and a mismatch only shows a toast
                    // and starts nothing.
                    if (mIntOperator == 0) {
                        startPay();
                    } else if (mIntOperator == 1) {
                        startGain();
                    } else if (mIntOperator == 3) {
                        if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90018")
                                || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50046")) {
                            startGetCrash();
                        } else {
                            if (mStrFundsPswd.equals(ATradeApp.TRADE_USER_INFO.getFundsPwd())) {
                                startGetCrash();
                            } else {
                                showToast("资金密码错误！");
                            }
                        }
                    }
                    // Clearing the field does not change the pending request, because the text was
                    // already copied into mStrFundsPswd above.
                    mEditPassword.setText("");
                    dialog.dismiss();
                }
            }
        });

        mOperateDialog = builder.create();
    }

    /**
     * 初始化输入资金密码Dialog
     */
    private void initInputBankPswdDialog() {
        // Inflates the same layout as the transfer dialog but binds only its title and first
        // field. One instance serves both operator 4 and operator 5.
        WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(mContext);
        final View view = LayoutInflater.from(mContext)
                .inflate(R.layout.input_pswd_dialog, null);
        mTvTitleQuery = (TextView) view.findViewById(R.id.tv_title);
        mTvTitleQuery.setText("请输入资金密码");

        mEditPasswordQuery = (EditText) view.findViewById(R.id.edit_input);
        mEditPasswordQuery.setText("");
        builder.setContentView(view);

        //取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mEditPasswordQuery.setText("");
            }
        });

        //确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                //获取密码
                mStrFundsPswd = mEditPasswordQuery.getText().toString().trim();
                //根据密码判定
                if (UtilString.isBlank(mStrFundsPswd)) {
                    // The wording of the empty-input toast comes from the 90006/50017 test.
                    if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90006")
                            || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50017")) {
                        showToast("请输入银行密码");
                    } else {
                        showToast("请输入资金密码");
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) mEditPasswordQuery
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mEditPasswordQuery.getApplicationWindowToken(), 0);
                    }

                    // The code pair tested depends on the operator: 90006/50017 for the bank
                    // balance (4) and 90016/50015 for the card balance (5). A match means a bank
                    // password was asked for, and it is passed on without a local check. Otherwise
                    // the input is treated as the funds password and must equal the stored one.
                    // Example: with operator 5 and a TRADEFUNCPWD containing 50015, the typed text
                    // goes straight to QueryBankCatchLeftTask.
                    if ((mIntOperator != 5 && (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90006")
                            || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50017")))
                            || (mIntOperator == 5 && (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90016")
                            || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50015")))) {
                        //查询银行余额
                        if (mIntOperator == 4) {
                            startQueryBankLeft(mIntFundsType + "", mStrFundsPswd);
                        }
                        //查询银行卡余额
                        else if (mIntOperator == 5) {
                            startQueryBankCatchLeft(mIntFundsType + "", mStrFundsPswd);
                        }
                    } else {
                        if (mStrFundsPswd.equals(ATradeApp.TRADE_USER_INFO.getFundsPwd())) {
                            //查询银行余额
                            if (mIntOperator == 4) {
                                startQueryBankLeft(mIntFundsType + "", mStrFundsPswd);
                            }
                            //查询银行卡余额
                            else if (mIntOperator == 5) {
                                startQueryBankCatchLeft(mIntFundsType + "", mStrFundsPswd);
                            }
                        } else {
                            showToast("资金密码错误！");
                        }
                    }

                    // Reached after a wrong-password toast as well, so the dialog closes whether
                    // or not a query started.
                    dialog.dismiss();
                }
            }
        });

		mOperateDialogBankPwd = builder.create();
    }

    /**
     * Reuses one builder, replacing its message and button on each call, and creates a fresh
     * dialog each time. Nothing is shown once the fragment is no longer added to an activity,
     * because task results can arrive after the user has left the screen.
     */
    private void showConfirmDialog(String mStrPrompt, boolean isError) {
        if (mConfirmbuilder == null) {
            mConfirmbuilder = new WidgetCommonDialog.Builder(getActivity());
        }
        mConfirmbuilder.setMessage(mStrPrompt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        if (isAdded()) {
            mConfirmbuilder.create(false).show();
        }
    }

    /**
     * 初始化状态框
     */
    private void initProgressDialog() {
        // The progress dialog cannot be cancelled, so it stays up until a task's onPostExecute
        // calls hideProgressDialog.
        mProgressDialog = WidgetCommonProgressDialog.createDialog(mContext);
        mProgressDialog.setTitle("下在提交操作");
        mProgressDialog.setMessage("请稍候……");
        mProgressDialog.setCancelable(false);
    }

    /**
     * 显示对话框
     */
    private void showProgressDialog() {
        // Skipping show when the dialog is already visible lets a token task and its follow-up, or
        // overlapping queries, share one dialog.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 隐藏对话框
     */
    private void hideProgressDialog() {
        // Guarded in the same way, so a second hide after another task already closed the dialog
        // does nothing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the available market balance for the fund-type key passed in (for example "1"). It
     * writes the first DATAS row's BANKEOUTMONEY into txt_market_left.
     */
    private class QueryEnableMoneyTask extends AsyncTask<String, Void, Map<String, Object>> {

        private String mStrMoneySty;

        public QueryEnableMoneyTask(String mStrMoneySty) {
            this.mStrMoneySty = mStrMoneySty;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(String... parems) {
            // No password is typed for this query, so the stored funds password from
            // TRADE_USER_INFO fills both CUSTMONEYPWD and MONEYPASS.
            Map<String, String> request = new HashMap<>();
            request.put("TRADERID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("TRADPWD", ATradeApp.TRADE_USER_INFO.getPswd());

            request.put("CUSTTRADEID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("CUSTMONEYPWD", ATradeApp.TRADE_USER_INFO.getFundsPwd());

            request.put("MONEYPASS",
                    ATradeApp.TRADE_USER_INFO.getFundsPwd());
            request.put("BANKID", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("BANKID"));
            request.put("CUSTBANKACCTNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("CUSTBANKACCTNO"));
            request.put("MONEYTYPE", "0");
            request.put("BUSINTYPE", "0");

            // Fund type "2" is sent as MONEYSTY "1", the same as type 1, while "0" and "1" pass
            // through unchanged. Every request in this class that carries MONEYSTY applies this
            // mapping.
            if ("2".equals(mStrMoneySty)) {
                request.put("MONEYSTY", "1");
            } else {
                request.put("MONEYSTY", mStrMoneySty + "");
            }
            request.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            request.put("SIGNATURE", ATradeApp.SIGNATURE);

            return mFundsAdapter.fundsUsable(request);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Formatting example: a BANKEOUTMONEY of "1234567.5" becomes "1,234,567.50" through
            // dfPrice. A successful result with an empty DATAS list leaves the text as it was. On
            // failure, the error is shown in a dialog and also handed to mUtilHandleErrorMsg.
            if (UtilCommon.isSuccessful(result)) {
                List<Map<String, String>> list = (ArrayList<Map<String, String>>) result.get("DATAS");
                if (list.size() > 0) {
                    Map<String, String> map = list.get(0);
                    if (map.containsKey("BANKEOUTMONEY") && map.get("BANKEOUTMONEY") != null) {
                        txt_market_left.setText(dfPrice.format(Double.valueOf(map.get("BANKEOUTMONEY").toString())));
                    }
                }

            } else {
                showConfirmDialog(getResultMsg(result, "可用资金查询出错"), true);
                mUtilHandleErrorMsg.setCallback(null, mContext, result, false);
            }
        }
    }

    /**
     * Queries the bank balance with the password typed in the query dialog, and writes the first
     * DATAS row's BANKEOUTMONEY into txt_bank_left, the same view that was tapped.
     */
    private class QueryBankLeftTask extends AsyncTask<String, Void, Map<String, Object>> {

        private String mStrMoneySty;
        private String mStrBankPwd;

        public QueryBankLeftTask(String mStrMoneySty, String mStrBankPwd) {
            this.mStrMoneySty = mStrMoneySty;
            this.mStrBankPwd = mStrBankPwd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(String... parems) {
            Map<String, String> request = new HashMap<>();
            request.put("TRADERID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("TRADEPASS", ATradeApp.TRADE_USER_INFO.getPswd());

            request.put("CUSTBANKACCTNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("CUSTBANKACCTNO"));
            request.put("CUSTTRADEID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());

            // The password mode is tested with mIntFundsType, while the account fields use
            // mStrMoneySty; the two agree because callers pass mIntFundsType + "". In
            // bank-password mode, the typed value goes in CUSTBANKPASS and the stored funds
            // password fills CUSTMONEYPWD. Otherwise the typed value is sent as the funds
            // password.
            if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90006")
                    || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50017")) {
                request.put("CUSTBANKPASS", mStrBankPwd);
                request.put("CUSTMONEYPWD", ATradeApp.TRADE_USER_INFO.getFundsPwd());
            } else {
                request.put("CUSTMONEYPWD", mStrBankPwd);
            }
            request.put("BANKID", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("BANKID"));
            request.put("MONEYTYPE", "0");

            request.put("BUSINTYPE", "0");

            if ("2".equals(mStrMoneySty)) {
                request.put("MONEYSTY", "1");
            } else {
                request.put("MONEYSTY", mStrMoneySty + "");
            }
            request.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            request.put("SIGNATURE", ATradeApp.SIGNATURE);
            return mFundsAdapter.fundsBankLeft(request);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            if (UtilCommon.isSuccessful(result)) {
                List<Map<String, String>> list = (ArrayList<Map<String, String>>) result.get("DATAS");
                if (list.size() > 0) {
                    Map<String, String> map = list.get(0);
                    if (map.containsKey("BANKEOUTMONEY") && map.get("BANKEOUTMONEY") != null) {
                        txt_bank_left.setText(dfPrice.format(Double.valueOf(map.get("BANKEOUTMONEY").toString())));
                    }
                }

            } else {
                showConfirmDialog(getResultMsg(result, "银行卡余额查询出错"), true);
                mUtilHandleErrorMsg.setCallback(null, mContext, result, false);
            }
        }
    }

    /**
     * Card-balance counterpart of QueryBankLeftTask. It tests 90016/50015, also sends COMPID, and
     * its result fills txt_bank_catch_left.
     */
    private class QueryBankCatchLeftTask extends AsyncTask<String, Void, Map<String, Object>> {

        private String mStrMoneySty;
        private String mStrBankPwd;

        public QueryBankCatchLeftTask(String mStrMoneySty, String mStrBankPwd) {
            this.mStrMoneySty = mStrMoneySty;
            this.mStrBankPwd = mStrBankPwd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(String... parems) {
            Map<String, String> request = new HashMap<>();
            request.put("TRADERID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("TRADEPASS", ATradeApp.TRADE_USER_INFO.getPswd());

            request.put("CUSTBANKACCTNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("CUSTBANKACCTNO"));
            request.put("CUSTTRADEID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());

            if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90016")
                    || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50015")) {
                request.put("CUSTBANKPASS", mStrBankPwd);
                request.put("CUSTMONEYPWD", ATradeApp.TRADE_USER_INFO.getFundsPwd());
            } else {
                request.put("CUSTMONEYPWD", mStrBankPwd);
            }

            request.put("BANKID", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("BANKID"));
            request.put("COMPID", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("COMPID"));
            // SUBCOMPID and FIRMBANKNO are added only when the bank entry has those keys, so a
            // missing key leaves the field out of the request entirely.
            if (ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).containsKey("SUBCOMPID")) {
                request.put("SUBCOMPID", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("SUBCOMPID"));
            }

            if (ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).containsKey("FIRMBANKNO")) {
                request.put("FIRMBANKNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mStrMoneySty).get("FIRMBANKNO"));
            }
            request.put("MONEYTYPE", "0");

            request.put("BUSINTYPE", "0");

            if ("2".equals(mStrMoneySty)) {
                request.put("MONEYSTY", "1");
            } else {
                request.put("MONEYSTY", mStrMoneySty + "");
            }
            request.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            request.put("SIGNATURE", ATradeApp.SIGNATURE);

            return mFundsAdapter.fundsBankCatchLeft(request);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            if (UtilCommon.isSuccessful(result)) {
                List<Map<String, String>> list = (ArrayList<Map<String, String>>) result.get("DATAS");
                if (list.size() > 0) {
                    Map<String, String> map = list.get(0);
                    if (map.containsKey("BANKEOUTMONEY") && map.get("BANKEOUTMONEY") != null) {
                        txt_bank_catch_left.setText(dfPrice.format(Double.valueOf(map.get("BANKEOUTMONEY").toString())));
                    }
                }

            } else {
                showConfirmDialog(getResultMsg(result, "银行卡余额查询出错"), true);
                mUtilHandleErrorMsg.setCallback(null, mContext, result, false);
            }
        }
    }

    /**
     * Query tasks run on THREAD_POOL_EXECUTOR, so they are not queued behind the transfer chains,
     * which use execute() and AsyncTask's serial executor. A new task is created on every call, so
     * repeated taps can run overlapping queries.
     */
    private void startQueryEnableMoney(String mStrMoneySty) {
        if (isNetworkAvailable(mContext)) {
            new QueryEnableMoneyTask(mStrMoneySty).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showToast(R.string.network_except);
        }
    }


    private void startQueryBankLeft(String mStrMoneySty, String mStrBankPwd) {
        if (isNetworkAvailable(mContext)) {
            new QueryBankLeftTask(mStrMoneySty, mStrBankPwd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showToast(R.string.network_except);
        }
    }

    private void startQueryBankCatchLeft(String mStrMoneySty, String mStrBankPwd) {
        if (isNetworkAvailable(mContext)) {
            new QueryBankCatchLeftTask(mStrMoneySty, mStrBankPwd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showToast(R.string.network_except);
        }
    }

    /**
     * 市场转银行：先取token再出金
     */
    private void startGain() {
        if (isNetworkAvailable(mContext)) {
            if (mGetTokenTask == null) {
                mGetTokenTask = new AddTokenOutMoneyTask();
            }
            if (mGetTokenTask.getStatus() == AsyncTask.Status.PENDING) {
                mGetTokenTask.execute();
            } else if (mGetTokenTask.getStatus() == AsyncTask.Status.RUNNING) {
                showToast("请稍后，正在请求...");
            } else if (mGetTokenTask.getStatus() == AsyncTask.Status.FINISHED) {
                mGetTokenTask = new AddTokenOutMoneyTask();
                mGetTokenTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    /**
     * 银行转市场：先取token再入金
     */
    private void startPay() {
        // Same reuse rule as startGain, applied to the bank-to-market chain. A successful token
        // fetch goes on to PayTask.
        if (isNetworkAvailable(mContext)) {
            if (mTask == null) {
                mTask = new AddTokenInMoneyTask();
            }
            if (mTask.getStatus() == AsyncTask.Status.PENDING) {
                mTask.execute();
            } else if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                showToast("请稍后，正在请求...");
            } else if (mTask.getStatus() == AsyncTask.Status.FINISHED) {
                mTask = new AddTokenInMoneyTask();
                mTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }

    /**
     * 提现：先取token再提交
     */
    private void startGetCrash() {
        // Same reuse rule as startGain, applied to the cash-out chain. A successful token fetch
        // goes on to GetCrashTask.
        if (isNetworkAvailable(mContext)) {
            if (mGetCrashTask == null) {
                mGetCrashTask = new AddTokenGetCrashTask();
            }
            if (mGetCrashTask.getStatus() == AsyncTask.Status.PENDING) {
                mGetCrashTask.execute();
            } else if (mGetCrashTask.getStatus() == AsyncTask.Status.RUNNING) {
                showToast("请稍后，正在请求...");
            } else if (mGetCrashTask.getStatus() == AsyncTask.Status.FINISHED) {
                mGetCrashTask = new AddTokenGetCrashTask();
                mGetCrashTask.execute();
            }
        } else {
            showToast(R.string.network_except);
        }
    }


    /**
     * Posts the bank-to-market transfer with the token fetched by AddTokenInMoneyTask. It reads
     * mStrFundsPswd, mStrFundsPswdNew and mStrChangeMoney from the fragment at run time, so the
     * transfer dialog must have set them before the chain started.
     */
    private class PayTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String token = "";

        public PayTask(String token) {
            this.token = token;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... arg0) {
            Map<String, String> request = new HashMap<String, String>();
            request.put("TRADERID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("TRADEPASS",
                    ATradeApp.TRADE_USER_INFO.getPswd());
            // Bank-password mode sends the first field as the bank password and the second as the
            // funds password. Otherwise only the first field is sent, as the funds password.
            if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90004")
                    || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50005")) {
                request.put("CUSTBANKPASS", mStrFundsPswd); // 银行密码
                request.put("CUSTMONEYPWD", mStrFundsPswdNew);// 资金密码
            } else {
                request.put("CUSTMONEYPWD", mStrFundsPswd);// 资金密码
            }

            request.put("CUSTTRADEID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("MONEYTYPE", "0");
            request.put("BUSINTYPE", "0");
            if (mIntFundsType == 2) {
                request.put("MONEYSTY", "1");
            } else {
                request.put("MONEYSTY", mIntFundsType + "");
            }
            request.put("BANKID", ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("BANKID"));
            request.put("CUSTBANKACCTNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("CUSTBANKACCTNO"));

            request.put("CHANGEMONEY", mStrChangeMoney.trim());
            request.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            request.put("TOKEN", token);
            request.put("SIGNATURE", ATradeApp.SIGNATURE);
            return mFundsAdapter.fundsIn(request);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // On success, the server's MSG is shown when present; otherwise a default message says
            // the request was sent and awaits review. The market balance is then queried again.
            // The amount field is cleared on both outcomes.
            if (UtilCommon.isSuccessful(result)) {
                if (result.containsKey("MSG")) {
                    showConfirmDialog(result.get("MSG").toString(), false);
                } else {
                    showConfirmDialog("资金申请已成功发出，等待审核", false);
                }
                startQueryEnableMoney(mIntFundsType + "");
            } else {
                showConfirmDialog(getResultMsg(result, "入金操作出错"), true);
            }
            edit_change_money.setText("");
        }
    }

    /**
     * Opens the progress dialog and fetches a one-time token using only the signature. On success
     * it leaves the dialog open and starts PayTask, which hides the dialog when the transfer
     * returns. On failure it passes the result to mUtilHandleErrorMsg and hides the dialog itself.
     */
    private class AddTokenInMoneyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {

            Map<String, Object> result = null;
            Map<String, String> request = new HashMap<String, String>();
            request.put("SIGNATURE", ATradeApp.SIGNATURE);
            result = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS).getToken(request);
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (UtilCommon.isSuccessful(result) && result.containsKey("TOKEN")) {
                new PayTask(result.get("TOKEN").toString()).execute();
            } else {
                mUtilHandleErrorMsg.setCallback(null, mContext, result, true);
                hideProgressDialog();
            }
        }
    }

    /**
     * Market-to-bank counterpart of PayTask. It tests the 90005/50006 pair to split the two
     * password fields and submits through fundsOut.
     */
    private class GainTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String token = "";

        public GainTask(String token) {
            this.token = token;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... arg0) {

            Map<String, String> request = new HashMap<String, String>();
            request.put("TRADERID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("TRADPWD", ATradeApp.TRADE_USER_INFO.getPswd());
            if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90005")
                    || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50006")) {
                request.put("CUSTBANKPASS", mStrFundsPswd); // 银行密码
                request.put("CUSTMONEYPWD", mStrFundsPswdNew);// 资金密码
            } else {
                request.put("CUSTMONEYPWD", mStrFundsPswd);// 资金密码
            }
            request.put("BANKID", ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("BANKID"));
            request.put("CUSTBANKACCTNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("CUSTBANKACCTNO"));

            request.put("CUSTTRADEID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("MONEYTYPE", "0");
            request.put("BUSINTYPE", "0");
            if (mIntFundsType == 2) {
                request.put("MONEYSTY", "1");
            } else {
                request.put("MONEYSTY", mIntFundsType + "");
            }
            request.put("CHANGEMONEY", mStrChangeMoney);
            request.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            request.put("TOKEN", token);
            request.put("SIGNATURE", ATradeApp.SIGNATURE);
            return mFundsAdapter.fundsOut(request);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Same outcome handling as PayTask: a message dialog, a fresh market-balance query on
            // success, and the amount cleared either way.
            if (UtilCommon.isSuccessful(result)) {
                if (result.containsKey("MSG")) {
                    showConfirmDialog(result.get("MSG").toString(), false);
                } else {
                    showConfirmDialog("资金申请已成功发出，等待审核", false);
                }
                startQueryEnableMoney(mIntFundsType + "");
            } else {
                showConfirmDialog(getResultMsg(result, "出金操作出错"), true);
            }
            edit_change_money.setText("");
        }
    }

    /**
     * Token step for the market-to-bank chain. It has the same progress-dialog hand-off as
     * AddTokenInMoneyTask but starts GainTask.
     */
    private class AddTokenOutMoneyTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {

            Map<String, Object> result = null;
            Map<String, String> request = new HashMap<String, String>();
            request.put("SIGNATURE", ATradeApp.SIGNATURE);
            result = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS).getToken(request);
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (UtilCommon.isSuccessful(result) && result.containsKey("TOKEN")) {
                new GainTask(result.get("TOKEN").toString()).execute();
            } else {
                mUtilHandleErrorMsg.setCallback(null, mContext, result, true);
                hideProgressDialog();
            }
        }
    }


    /**
     * Submits the cash-out request with TRADETYPE "1" and a fixed MEMO meaning cash out. Unlike
     * the two transfers, a successful result does not re-query the market balance.
     */
    private class GetCrashTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private String token = "";

        public GetCrashTask(String token) {
            this.token = token;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... arg0) {

            Map<String, Object> result = new HashMap<String, Object>();
            Map<String, String> request = new HashMap<String, String>();
            request.put("TRADERID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());
            request.put("TRADEPASS",
                    ATradeApp.TRADE_USER_INFO.getPswd());
            if (ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("90018")
                    || ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("TRADEFUNCPWD").contains("50046")) {
                request.put("CUSTBANKPASS", mStrFundsPswd); // 银行密码
                request.put("CUSTMONEYPWD", mStrFundsPswdNew);// 资金密码
            } else {
                request.put("CUSTMONEYPWD", mStrFundsPswd);// 资金密码
            }

            request.put("CUSTTRADEID",
                    ATradeApp.TRADE_USER_INFO.getTraderId());

            // The FIRMBANKNO request field comes from FIRMBANKNO for type 0 and from FIRMBANKNOG
            // otherwise, matching the sub-account number lazyLoadData shows.
            if (mIntFundsType == 0) {  //诚意金
                request.put("FIRMBANKNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("FIRMBANKNO"));
            } else {
                request.put("FIRMBANKNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("FIRMBANKNOG"));
            }
            request.put("MONEYTYPE", "0");
            request.put("TRADETYPE", "1");

            request.put("BUSINTYPE", "0");

            if (mIntFundsType == 2) {
                request.put("MONEYSTY", "1");
            } else {
                request.put("MONEYSTY", mIntFundsType + "");
            }
            request.put("BANKID", ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("BANKID"));
            request.put("CUSTBANKACCTNO", ATradeApp.TRADE_USER_INFO.getBankList().get(mIntFundsType + "").get("CUSTBANKACCTNO"));

            request.put("CHANGEMONEY", mStrChangeMoney.trim());
            request.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
            request.put("TOKEN", token);
            request.put("MEMO", "提现");
            request.put("SIGNATURE", ATradeApp.SIGNATURE);
            result = mFundsAdapter.getCrash(request);

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            hideProgressDialog();
            if (UtilCommon.isSuccessful(result)) {
                if (result.containsKey("MSG")) {
                    showConfirmDialog(result.get("MSG").toString(), false);
                } else {
                    showConfirmDialog("资金申请已成功发出，等待审核", false);
                }
            } else {
                showConfirmDialog(getResultMsg(result, "入金操作出错"), true);
            }
            edit_change_money.setText("");
        }
    }

    /**
     * Token step for the cash-out chain. It has the same progress-dialog hand-off as the other
     * token tasks but starts GetCrashTask.
     */
    private class AddTokenGetCrashTask extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {

            Map<String, Object> result = null;
            Map<String, String> request = new HashMap<String, String>();
            request.put("SIGNATURE", ATradeApp.SIGNATURE);
            result = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS).getToken(request);
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (UtilCommon.isSuccessful(result) && result.containsKey("TOKEN")) {
                new GetCrashTask(result.get("TOKEN").toString()).execute();
            } else {
                mUtilHandleErrorMsg.setCallback(null, mContext, result, true);
                hideProgressDialog();
            }
        }
    }

    /**
     * These hold the token step of each chain so the start methods can check its status. The
     * follow-up tasks are created fresh and not stored.
     */
    private AddTokenInMoneyTask mTask;
    private AddTokenOutMoneyTask mGetTokenTask;
    private AddTokenGetCrashTask mGetCrashTask;
    /**
     * Raw text from the amount field, copied when a transfer button is tapped. PayTask and
     * GetCrashTask trim it before sending.
     */
    private String mStrChangeMoney; // 出入金金额
    private String mStrFundsPswd; // 第一个输入框的密码（资金密码或银行密码）
    private String mStrFundsPswdNew; // 第二个输入框的资金密码

    private int mIntFundsType;// 资金类型 0:诚意金；1：货款户；2：贸易公司
    private int mIntOperator;// 0 银行转市场；1 市场转银行；3 提现；4 查询银行余额；5 查询银行卡余额

    /**
     * Grouping with two fixed decimals; for example 0.5 formats as "0.50" and 12345 as
     * "12,345.00".
     */
    DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

    private FundsAdapter mFundsAdapter;
    private WidgetCommonProgressDialog mProgressDialog;// 状态框
    private WidgetCustomDialogStandard mOperateDialog; // 出入金操作提示框
    private WidgetCustomDialogStandard mOperateDialogBankPwd; // 查询余额密码框

    /**
     * Created on first use by showConfirmDialog and reused for every later message.
     */
    private WidgetCommonDialog.Builder mConfirmbuilder;

    /**
     * These fields belong to each instance of this fragment. Each onCreateView binds them to that
     * instance's own dialogs, and the click handlers write through them to those dialogs.
     */
    private EditText mEditPassword, mEditPasswordNew;
    private TextView mTvTitle;
    private EditText mEditPasswordQuery;
    private TextView mTvTitleQuery;
    private LinearLayout layout_second;
    private LinearLayout layout_funds_details;
    private TextView tv_funds_type_tip;
    private TextView tv_funds_type_name;                // 资金类型
    private TextView txt_bank_name;                        // 银行名称
    private TextView txt_trade_id;                                // 交易账号
    private TextView txt_sub_trade_id;                            // 交易子账
    private TextView txt_market_left;                            // 市场余额
    private TextView txt_bank_left;                                // 银行余额
    private TextView txt_bank_catch_left;                        // 银行卡余额
    private EditText edit_change_money;                    // 出入金金额
    private Button btn_get_cash;                    // 提现
    private Button btn_bank_to_market;                    // 银行转市场
    private Button btn_market_to_bank;                    // 市场转银行
    // 查询银行余额
    private View divider_bank_left;
    private LinearLayout layout_bank_left;
    // 查询银行卡余额
    private View divider_bank_catch_left;
    private LinearLayout layout_bank_catch_left;

    @Override
    protected void childInit() {
    }
}
