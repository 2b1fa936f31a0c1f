/*
 * Signs the user in. It checks that the typed user name and password are not blank, sends them to
 * the server in a background task, and on success records the account details both in
 * ATradeApp.USER_INFO and in preferences. onClick validates the fields and calls loginSystem,
 * which keeps a single LoginSystemAsyncTask running at a time. That task's onPostExecute then
 * decides whether to open TWAtyMine or finish with RESULT_OK. The register and lost-password
 * entries open their own screens.
 */
package com.quarilia.gxtw.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class TWAtyLogin extends TWAtyBase implements
		View.OnClickListener,ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyLogin.class, true);
	public static final int LOGIN_SYSTEM = 100001; 
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private EditText mEditUserName;
	private EditText mEditPswd;
	private Button mBtnLogin;
	private Button mBtnRegister;
	private LinearLayout ll_lost_pswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_login);

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("登录");

		mEditUserName = (EditText) findViewById(R.id.edit_user_name);
		mEditPswd = (EditText) findViewById(R.id.edit_pswd);
		mBtnLogin = (Button) findViewById(R.id.btn_tw_login);
		mBtnLogin.setOnClickListener(this);
		mBtnRegister = (Button) findViewById(R.id.btn_tw_register);
		mBtnRegister.setOnClickListener(this);
		ll_lost_pswd = (LinearLayout) findViewById(R.id.ll_lost_pswd);
		ll_lost_pswd.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A caller can pass a username extra to prefill the field. The same extra also makes a
		// successful login open TWAtyMine rather than finish with a result.
		if (getIntent()!=null && getIntent().getStringExtra("username") != null) {
			mEditUserName.setText(getIntent().getStringExtra("username"));
		}
		// Every time this screen resumes, it clears the app-wide hasRealNameXg flag.
		ATradeApp.hasRealNameXg = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;

		case R.id.btn_tw_login:
			// Both fields are trimmed before the emptiness check and again before sending, so
			// input made only of spaces counts as empty.
			if ("".equals(mEditUserName.getText().toString().trim()) || "".equals(mEditPswd.getText().toString().trim())) {
				showToast("用户名或者密码输入不完整，请检查后重试！");
			}else {
				loginSystem(mEditUserName.getText().toString().trim(), mEditPswd.getText().toString().trim());
			}
			break;

		case R.id.btn_tw_register:
			forward(TWAtyRegister.class, false);
			break;
		case R.id.ll_lost_pswd:
			forward(TWAtyForgetPswd.class, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
	/** 
	 * 启动异步任务登陆系统。
	 */
	private LoginSystemAsyncTask mLoginSystemAsyncTask;
	/**
	 * A new task replaces a finished one, because an AsyncTask runs only once. A tap while a login
	 * is running only logs, so a double tap sends one request.
	 */
	private void loginSystem(String name,String pwd) {
		if (mLoginSystemAsyncTask == null) {
			mLoginSystemAsyncTask = new LoginSystemAsyncTask();
		}
		if (mLoginSystemAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mLoginSystemAsyncTask.execute(name,pwd);
		} else if (mLoginSystemAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在登录系统");
		} else if (mLoginSystemAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mLoginSystemAsyncTask = new LoginSystemAsyncTask();
			mLoginSystemAsyncTask.execute(name,pwd);
		}
	}
	public class LoginSystemAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mapResultToUI = new HashMap<String, Object>();
			UserAdapter userAdapter = new UserAdapter();
			Map<String, String> mapToServer = new HashMap<String, String>();
			// params[0] and params[1] are the trimmed user name and password, in that order.
			mapToServer.put("CODE", params[0]);
			mapToServer.put("PASS", params[1]);
			// The two failure paths differ. A null reply becomes an empty map and goes through the
			// isSuccessful check. An exception returns null, which produces the network error
			// toast.
			try {
				mapResultToUI = userAdapter.loginSystem(mapToServer);
				if (mapResultToUI != null) {
					return mapResultToUI;
				}
				mapResultToUI = new HashMap<String, Object>();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return mapResultToUI;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UtilDialog.showProgressDialog(TWAtyLogin.this);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			UtilDialog.dissProgressDialog();
			if (result != null) {
				if (UtilCommon.isSuccessful(result)) {
					// The user name must be stored first, because the password digest below reads
					// it back from USER_INFO as its second argument.
					ATradeApp.USER_INFO.setUserName(mEditUserName.getText().toString().trim());
					UtilPreferences.putString(TWAtyLogin.this,"username",mEditUserName.getText().toString().trim());
					// Success needs NAME, NUM, TRADERID, PWDINDEX and TX_URL in the reply, since
					// each is read with toString and a missing key throws. Each value goes both to
					// USER_INFO and to preferences under its own key.
					ATradeApp.USER_INFO.setNickName(result.get("NAME").toString());
					UtilPreferences.putString(TWAtyLogin.this,"nickname",result.get("NAME").toString());
					ATradeApp.USER_INFO.setUserNum(result.get("NUM").toString());
					UtilPreferences.putString(TWAtyLogin.this,"usernum",result.get("NUM").toString());
					ATradeApp.USER_INFO.setTradeId(result.get("TRADERID").toString());
					UtilPreferences.putString(TWAtyLogin.this,"tradeId",result.get("TRADERID").toString());
					// Only the password's digest is kept; the screens that ask for it again compare digests.
					ATradeApp.USER_INFO.setPwdOriginal(UtilString.passwordHash(mEditPswd.getText().toString().trim(), ATradeApp.USER_INFO.getUserName()));
					UtilPreferences.putString(TWAtyLogin.this,"pwdoriginal",ATradeApp.USER_INFO.getPwdOriginal());
					ATradeApp.USER_INFO.setPwdIndex(result.get("PWDINDEX").toString());
					UtilPreferences.putString(TWAtyLogin.this,"pwdindex",result.get("PWDINDEX").toString());
					ATradeApp.USER_INFO.setTxUrl(result.get("TX_URL").toString());
					UtilPreferences.putString(TWAtyLogin.this,"txurl",result.get("TX_URL").toString());
					// After success, a username extra opens TWAtyMine. Otherwise, any other extras
					// make the screen finish with RESULT_OK. With no extras at all, it opens
					// TWAtyMine.
					if (getIntent()!=null && getIntent().getStringExtra("username") != null) {
						forward(TWAtyMine.class,true);
					}else if (getIntent().getExtras()!=null) {
						setResult(RESULT_OK);
						finish();
					}else{
						forward(TWAtyMine.class,true);
					}
					// A non-blank server MSG replaces the default success toast. The toast is
					// shown after the navigation step above.
					if (result.containsKey("MSG")&&!"".equals(result.get("MSG").toString().trim())) {
						showToast(result.get("MSG").toString());
					}else {
						showToast("登录成功");
					}
					
				} else {
					UtilDialog.dissProgressDialog();
					showToast("用户名或密码不正确，请检查后重试！");
				}
			} else {
				showToast("登录失败，请检查网络后重试！");
			}
		}
	}


}
