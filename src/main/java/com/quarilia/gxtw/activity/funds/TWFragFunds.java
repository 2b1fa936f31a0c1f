/*
 * Funds screen fragment with four tabs: details, deposit, withdraw and history. Each tab is shown
 * as a child fragment in tw_fragment_funds_content. Tab clicks and lazyLoadData set mCurrentPos,
 * adjust three dividers and call setTabSelection. Tab 0 always loads; the other tabs load only
 * once a funds password is cached in ATradeApp.TRADE_USER_INFO, and otherwise a password dialog
 * appears. Confirming the dialog runs FundsLoginTask. On success the task caches the password and
 * a bank list and retries the tab. On failure it reports the error and reopens the dialog.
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
import com.quarilia.gxtw.activity.trade.TWTradeFragmentBase;
import com.quarilia.gxtw.adapter.FundsAdapter;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TWFragFunds extends TWTradeFragmentBase implements
		View.OnClickListener {
	protected static final String TAG = Log.makeTag(TWFragFunds.class, true);

	private RadioButton tw_funds_details;// 当前fragment tab1
	private RadioButton tw_pay_funds;// 当前fragment tab2
	private RadioButton tw_out_funds;// 当前fragment tab3
	private RadioButton tw_funds_transfer_detail;// 当前fragment tab4

	/**
	 * An AsyncTask instance can run only once, so startLogin replaces this one after it has
	 * finished.
	 */
	private FundsLoginTask mLoginTask; // 资金密码验证
	private FundsAdapter mFundsAdapter;
	private WidgetCustomDialogStandard mOperateDialog;
	private EditText mEditPassword;
	/**
	 * The trimmed text from the dialog; the background task sends it, and it is cached globally
	 * after a successful login.
	 */
	private String mStrFundsPswd;
	private WidgetCommonProgressDialog mProgressDialog;

	private Fragment mFragment;

	private View divider_funds_details;
	private View divider_pay_funds;
	private View divider_out_funds;

	/**
	 * Selected tab, from 0 to 3: 0 details, 1 deposit, 2 withdraw, 3 history. It persists across
	 * visibility changes, so lazyLoadData restores the same tab.
	 */
	private int mCurrentPos = 0;

	/**
	 * The type is stored in the arguments under "type".
	 */
	public static TWFragFunds newInstance(Context context, int type) {
		TWFragFunds fragment = new TWFragFunds();// 创建fragment实例
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mFundsAdapter = new FundsAdapter();
		mLoginTask = new FundsLoginTask();
		// The progress dialog is built once here and reused by every login run.
		initProgressDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局
		View view = inflater.inflate(R.layout.tw_trade_frag_funds, container,
				false);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		tw_funds_details = (RadioButton) view
				.findViewById(R.id.tw_funds_details);
		tw_pay_funds = (RadioButton) view.findViewById(R.id.tw_pay_funds);
		tw_out_funds = (RadioButton) view.findViewById(R.id.tw_out_funds);
		tw_funds_transfer_detail = (RadioButton) view
				.findViewById(R.id.tw_funds_transfer_detail);

		divider_funds_details = view.findViewById(R.id.divider_funds_details);
		divider_pay_funds = view.findViewById(R.id.divider_pay_funds);
		divider_out_funds = view.findViewById(R.id.divider_out_funds);
		bindEvents();
		// 此结构适应viewpager,list分页
		isViewPrepared = true;// 可以加载数据了
		// This returns early unless isFragmentVisible is also set, so loading depends on both the
		// view and the visibility flag.
		lazyLoadData();
		return view;
	}

	@Override
	protected void childInit() {

	}

	private void bindEvents() {
		tw_funds_details.setOnClickListener(this);
		tw_pay_funds.setOnClickListener(this);
		tw_out_funds.setOnClickListener(this);
		tw_funds_transfer_detail.setOnClickListener(this);
	}

	@Override
	protected void lazyLoadData() {
		// Both flags are needed: the views exist only after onCreateView, and loading waits until
		// the fragment is shown.
		if (!isViewPrepared || !isFragmentVisible)
			return;
		// 数据成功加载中...
		Log.e(TAG, "lazyLoadData() is called . isFragmentVisible is "
				+ isFragmentVisible+",mCurrentPos:"+mCurrentPos);
		// The dividers next to the selected tab are hidden. For example, position 1 hides
		// divider_funds_details and divider_pay_funds and leaves only divider_out_funds. onClick
		// uses the same table.
		if(mCurrentPos==0){
			divider_funds_details.setVisibility(View.GONE);
			divider_pay_funds.setVisibility(View.VISIBLE);
			divider_out_funds.setVisibility(View.VISIBLE);
		}else if(mCurrentPos==1){
			divider_funds_details.setVisibility(View.GONE);
			divider_pay_funds.setVisibility(View.GONE);
			divider_out_funds.setVisibility(View.VISIBLE);
		}else if(mCurrentPos==2){
			divider_funds_details.setVisibility(View.VISIBLE);
			divider_pay_funds.setVisibility(View.GONE);
			divider_out_funds.setVisibility(View.GONE);
		}else if(mCurrentPos==3){
			divider_funds_details.setVisibility(View.VISIBLE);
			divider_pay_funds.setVisibility(View.VISIBLE);
			divider_out_funds.setVisibility(View.GONE);
		}
		setTabSelection();
	}

	@Override
	public void onFragmentInvisible() {
		super.onFragmentInvisible();
		// 数据成功停止，变成不可见时调用，与Activity中Fragment的hide，show类似
		// 数据刷新已经停止，无需释放资源
		Log.e(TAG, "onFragmentInvisible() is called . isFragmentVisible is "
				+ isFragmentVisible);
	}

	/**
	 * 选项卡点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each case sets the same divider state that lazyLoadData uses for its index.
		switch (v.getId()) {
		case R.id.tw_funds_details:// 资金明细
			mCurrentPos = 0;
			divider_funds_details.setVisibility(View.GONE);
			divider_pay_funds.setVisibility(View.VISIBLE);
			divider_out_funds.setVisibility(View.VISIBLE);
			break;
		case R.id.tw_pay_funds://当日存入
			mCurrentPos = 1;
			divider_funds_details.setVisibility(View.GONE);
			divider_pay_funds.setVisibility(View.GONE);
			divider_out_funds.setVisibility(View.VISIBLE);
			break;
		case R.id.tw_out_funds://当日取出
			mCurrentPos = 2;
			divider_funds_details.setVisibility(View.VISIBLE);
			divider_pay_funds.setVisibility(View.GONE);
			divider_out_funds.setVisibility(View.GONE);
			break;
		case R.id.tw_funds_transfer_detail://历史流水
			mCurrentPos = 3;
			divider_funds_details.setVisibility(View.VISIBLE);
			divider_pay_funds.setVisibility(View.VISIBLE);
			divider_out_funds.setVisibility(View.GONE);
			break;
		}
		// This also runs when the tab is already selected, so the child fragment is rebuilt on
		// every click.
		setTabSelection();
	}

	private void setTabSelection() {
		// Tabs 1 to 3 need getFundsPwd to be non-null, and it is set only by a successful
		// FundsLoginTask. Tapping withdraw with no cached password opens the dialog. After login,
		// onPostExecute calls this again with mCurrentPos still 2 and loads TWFragmentFundsOut.
		if (mCurrentPos == 0 || ATradeApp.TRADE_USER_INFO.getFundsPwd() != null)
			getChildFragmentManager().beginTransaction()
					.replace(R.id.tw_fragment_funds_content, getFragment())
					.commit();
		else
			showInputLoginPswdDialog();
	}

	/**
	 * Each call makes a new child fragment, so replace drops the previous tab's state.
	 */
	private Fragment getFragment() {
		switch (mCurrentPos) {
		case 0:// 资金明细
			mFragment = new TWFragmentFundsDetails();
			break;
		case 1:// 存入
			mFragment = new TWFragmentFundsPay();
			break;
		case 2:// 取出
			mFragment = new TWFragmentFundsOut();
			break;

		case 3:// 历史流水
			mFragment = new TWFragmentFundsHistory();
			break;
		}
		return mFragment;
	}

	private void showInputLoginPswdDialog() {
		// The dialog is rebuilt on each show, so mEditPassword always points to the field in the
		// dialog now on screen.
		initInputLoginPswdDialog();
		mOperateDialog.show();
	}

	private void hideInputLoginPswdDialog() {
		if (mOperateDialog.isShowing()) {
			mOperateDialog.dismiss();
		}
	}

	private void initInputLoginPswdDialog() {
		WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.input_pswd_dialog, null);
		TextView viewTitle = (TextView) view.findViewById(R.id.tv_title);
		viewTitle.setText("请输入资金密码");
		mEditPassword = (EditText) view.findViewById(R.id.edit_input);
		mEditPassword.setText("");
		builder.setContentView(view);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int id) {
				// Cancel falls back to the details tab. performClick runs onClick, which sets
				// mCurrentPos to 0 and loads that tab, and the following setTabSelection replaces
				// it once more at position 0.
				paramDialogInterface.dismiss();
				mEditPassword.setText("");
				tw_funds_details.performClick();
				setTabSelection();
			}
		});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int id) {
						mStrFundsPswd = mEditPassword.getText().toString()
								.trim();
						if (UtilString.isBlank(mStrFundsPswd)) {
							showToast("请输入密码");
						} else {
							// 如果存在，就关闭
							InputMethodManager manager = ((InputMethodManager) mEditPassword
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE));
							// The soft keyboard is hidden before the dialog closes, so it does not
							// stay over the funds screen.
							if (manager.isActive()) {
								manager.hideSoftInputFromWindow(
										mEditPassword
												.getApplicationWindowToken(), 0);
							}
							startLogin();
							paramDialogInterface.dismiss();
						}
					}
				});

		mOperateDialog = builder.create();
	}

	private void startLogin() {
		boolean isAvaliable = isNetworkAvailable(mContext);
		if (isAvaliable) {
			// PENDING runs the task. RUNNING rejects a second request with a toast. FINISHED
			// creates a fresh task, because a finished AsyncTask cannot be executed again.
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

	private class FundsLoginTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... paramArrayOfVoid) {
			// If fundsLogin throws, the exception is printed and this empty map goes on to
			// onPostExecute.
			Map<String, Object> map = new HashMap<>();
			Map<String, String> httpParams = new HashMap<>();
			httpParams.put("TRADERID",
					ATradeApp.TRADE_USER_INFO.getTraderId());
			httpParams.put("TRADPWD",
					ATradeApp.TRADE_USER_INFO.getPwdIndex());
			httpParams.put("CUSTMONEYPWD", mStrFundsPswd.trim());
			httpParams.put("SESSIONID",
					ATradeApp.TRADE_USER_INFO.getSessionID());
			httpParams.put("SIGNATURE", ATradeApp.SIGNATURE);
			try {
				map = mFundsAdapter.fundsLogin(httpParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			if (UtilCommon.isSuccessful(map)) {
				// Caching the password lets setTabSelection through for tabs 1 to 3 from now on.
				ATradeApp.TRADE_USER_INFO.setFundsPwd(mStrFundsPswd);
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> listData = (List<Map<String, Object>>) map
						.get("DATAS");
				if (listData.size() > 0) {
					// 以SYSMONEYSTY为键整理银行列表
					Map mapBankList = new HashMap<>();
					for (int i=0;i<listData.size();i++){
						if(listData.get(i).containsKey("SYSMONEYSTY")){
							mapBankList.put(listData.get(i).get("SYSMONEYSTY"),listData.get(i));
						}
					}
					ATradeApp.TRADE_USER_INFO.setBankList(mapBankList);

				}
				// The progress dialog is hidden before the retry loads the chosen tab.
				hideProgressDialog();
				setTabSelection();
			} else {
				mUtilHandleErrorMsg.setCallback(null, mContext, map, true);
				hideProgressDialog();
				// A fresh dialog with an empty field is shown so the user can try again while
				// mCurrentPos still holds the requested tab.
				showInputLoginPswdDialog();
				mEditPassword.setText("");
			}
		}
	}

	private void initProgressDialog() {
		mProgressDialog = WidgetCommonProgressDialog.createDialog(mContext);
		mProgressDialog.setTitle("操作已经提交");
		mProgressDialog.setMessage("请稍候……");
		// The user cannot dismiss the dialog while the login runs; only onPostExecute hides it.
		mProgressDialog.setCancelable(false);
	}

	private void showProgressDialog() {
		// The isShowing checks let show and hide be called repeatedly without showing or
		// dismissing twice.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
