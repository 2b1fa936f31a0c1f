/*
 * Changes the account password after checking three entries locally. A valid submit stores the old
 * and new passwords in fields and starts AddTokenAsyncTask. Its success callback passes those
 * fields and the returned TOKEN to resetPswd, which runs ResetPswdAsyncTask. A successful change
 * sends the user to TWAtyLogin, and any other reply goes to the shared error-message helper. Each
 * task type is held in one field and replaced after it finishes, since an AsyncTask instance runs
 * only once.
 */
package com.quarilia.gxtw.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.HashMap;
import java.util.Map;

/***
 * 修改密码界面
 * 
 * 
 */
public class TWAtyChangePswd extends TWAtyBase implements View.OnClickListener,ConstantsGxtw{
	
	private static final String TAG = Log.makeTag(TWAtyChangePswd.class, true);
	
	private EditText edit_old_password,edit_password,edit_confirm_password;
	
	private Button btn_tw_submit;
	
	/**
	 * Set on each valid submit and read later by the token callback, so they hold the values from
	 * the most recent accepted click.
	 */
	private String mStrOldPswd,mStrNewPswd;

	private AddTokenAsyncTask mAddTokenAsyncTask;

	private ResetPswdAsyncTask mResetPswdAsyncTask;
	
	private ImageButton mIbtnBack;

	private TextView mTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_activity_change_pswd);

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("修改密码");

		edit_old_password = (EditText)findViewById(R.id.edit_old_password);
		edit_password = (EditText)findViewById(R.id.edit_password);
		edit_confirm_password = (EditText)findViewById(R.id.edit_confirm_password);
		
		btn_tw_submit = (Button)findViewById(R.id.btn_tw_submit);
		btn_tw_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tw_submit:
			// All three fields must be non-empty after trimming; a field holding only spaces
			// counts as empty.
			if (!"".equals(edit_old_password.getText().toString().trim()) && !"".equals(edit_password.getText().toString().trim()) && !"".equals(edit_confirm_password.getText().toString().trim())) {
				// The comparison is on trimmed text, so "abc " and "abc" match.
				if (edit_password.getText().toString().trim().equals(edit_confirm_password.getText().toString().trim())) {
					mStrOldPswd = edit_old_password.getText().toString().trim();
					// Read from the confirm field, which at this point equals the trimmed
					// new-password field.
					mStrNewPswd = edit_confirm_password.getText().toString().trim();
					addTokenResetPswd();
				} else {
					showToast("两次密码输入不一致？请检查后重试");
				}
			}else{
				showToast("密码输入不完整，请检查后重试");
			}
			break;
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates a new task when none exists or the last one has finished. While one is running, the
	 * click is only logged and ignored.
	 */
	private void addTokenResetPswd(){
		if (mAddTokenAsyncTask == null)
			mAddTokenAsyncTask = new AddTokenAsyncTask();
		if (mAddTokenAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mAddTokenAsyncTask.execute();
		} else if (mAddTokenAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在登录系统");
		} else if (mAddTokenAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mAddTokenAsyncTask = new AddTokenAsyncTask();
			mAddTokenAsyncTask.execute();
		}
	}
	
	/**
	 * Mirrors addTokenResetPswd. Arguments go to the task in the order old password, new password,
	 * token, matching str[0], str[1] and str[2] in doInBackground.
	 */
	private void resetPswd(final String oldPassword, final String newPassword,final String strToken){
		if (mResetPswdAsyncTask == null)
			mResetPswdAsyncTask = new ResetPswdAsyncTask();
		if (mResetPswdAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mResetPswdAsyncTask.execute(oldPassword,newPassword,strToken);
		}
		else if (mResetPswdAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在登录系统");
		} else if (mResetPswdAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mResetPswdAsyncTask = new ResetPswdAsyncTask();
			mResetPswdAsyncTask.execute(oldPassword,newPassword,strToken);
		}
	}
	
	public class ResetPswdAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... str) {
			// Starts non-null, and a null reply is swapped for an empty map. So onPostExecute
			// always receives a map from this task, even after an exception.
			Map<String, Object> mapRst = new HashMap<String, Object>();
			UserAdapter userAdapter = new UserAdapter();
			Map<String,String> mapParam = new HashMap<String,String>();
			mapParam.put("CODE", ATradeApp.USER_INFO.getUserName());
			mapParam.put("OLDPASS", str[0]);
			mapParam.put("NEWPASS", str[1]);
			mapParam.put("TOKEN", str[2]);
			mapParam.put("FLAG", "1");
			try {
				mapRst = userAdapter.changePswd(mapParam);
				if (null == mapRst) {
					mapRst = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapRst;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			if (null != map) {
				if (UtilCommon.isSuccessful(map)) {
					// Success opens TWAtyLogin; no local user data is changed here.
					forward(TWAtyLogin.class, true);
				} else {
					mUtilHandleErrorMsg.setCallback(null, TWAtyChangePswd.this, map, true);
				}
				
			}
		}
	}
	
	/**
	 * 获取动态口令异步任务
	 * 
	 * 
	 */
	public class AddTokenAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... str) {
			// A null from getToken passes through unchanged, in which case onPostExecute does
			// nothing.
			Map<String, Object> mapRst = new HashMap<String, Object>();
			CommonAdapter commonAdapter = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);
			Map<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("SIGNATURE", ATradeApp.SIGNATURE);
			try {
				mapRst = commonAdapter.getToken(mapParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapRst;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			if (null != map) {
				if (UtilCommon.isSuccessful(map)) {
					// A successful reply without a TOKEN key ends the flow with no request sent
					// and no message shown.
					if (map.containsKey("TOKEN")) {
						resetPswd(mStrOldPswd, mStrNewPswd, map.get("TOKEN").toString());
					}
				} else {
					if (UtilCommon.isMsgOk(map)) {
						showToast(map.get("MSG").toString());
					} else {
						showToast("服务器暂时不可用，请检查后重试！");
					}
				}

			}
		}
	}

}
