/*
 * Runs a three-step password recovery screen: the user enters a user name, answers the security
 * question the server returns for it, then enters a new password twice. One submit button drives
 * all steps; mIntState (0, 1, 2) selects which input is checked and which request starts, and each
 * successful response advances the state and swaps the visible step layout. Every network call
 * runs in an AsyncTask inner class whose onPostExecute updates the activity's fields on the UI
 * thread. The final step chains two requests: a token is fetched first, and only its success
 * triggers the reset call, which then opens the login screen.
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

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the click listener for the back and submit buttons and owns the step state
 * shared by the inner tasks.
 */
public class TWAtyForgetPswd extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyForgetPswd.class, true);

    private ImageButton mIbtnBack;
    private TextView mTvTitle;

    private LinearLayout mLayoutStepFirst;
    private TextView tv_question_name;
    private EditText edit_user_name;

    private LinearLayout mLayoutStepSecond;
    private EditText edit_question_answer;

    private LinearLayout mLayoutStepThird;
    private EditText edit_password;
    private EditText edit_confirm_password;

    private Button btn_tw_submit;

	/**
	 * One reusable reference per request kind, so a second tap while a request runs is detected
	 * instead of starting a duplicate.
	 */
	private ResetPswdAsyncTask mResetPswdAsyncTask;
	private GetPswdQuestionAsyncTask mGetPswdQuestionAsyncTask;
	private ConfirmPswdQuestionAsyncTask mConfirmPswdQuestionAsyncTask;
	private AddTokenAsyncTask mAddTokenAsyncTask;

    /**
     * User name confirmed in step one; set when the question request succeeds and sent as CODE in
     * both the answer check and the reset.
     */
    private String mStrCode;
    /**
     * New password stored in step three before the token request, because the reset is started
     * later from the token task's callback.
     */
    private String mStrNewPswd;

    /**
     * Lazily built lookup from question id to display text, filled on the first successful
     * question response.
     */
    private Map<String, String> mapQuestion;
    /**
     * Current step: 0 user name, 1 answer, 2 new password; starts at 0 by field default and is
     * only raised in the success branches of the tasks.
     */
    private int mIntState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_activity_forget_pswd);
		// Created before any task can run, since the failure branches of the tasks pass their
		// result to this handler.
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("忘记密码");

        mLayoutStepFirst = (LinearLayout) findViewById(R.id.layout_step_first);
        tv_question_name = (TextView) findViewById(R.id.tv_question_name);
        edit_user_name = (EditText) findViewById(R.id.edit_user_name);

        mLayoutStepSecond = (LinearLayout) findViewById(R.id.layout_step_second);
        // Only step one is visible at start; the later layouts are shown as the state advances.
        mLayoutStepSecond.setVisibility(View.GONE);
        edit_question_answer = (EditText) findViewById(R.id.edit_question_answer);

        mLayoutStepThird = (LinearLayout) findViewById(R.id.layout_step_third);
        mLayoutStepThird.setVisibility(View.GONE);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);

        btn_tw_submit = (Button) findViewById(R.id.btn_tw_submit);
        btn_tw_submit.setOnClickListener(this);
	}

    @Override
	protected void onResume() {
		super.onResume();
        // Restores the first-step label only while still in step one, so coming back to the screen
        // mid-flow keeps the label a task set for the later step.
        if(mIntState == 0){
           btn_tw_submit.setText("下一步");
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_tw_submit:
                // Each branch validates its own inputs on trimmed text and shows a prompt instead
                // of sending when a field is blank.
                if(mIntState == 0){
                    if(!"".equals(edit_user_name.getText().toString().trim())){
                        getPswdQuestion(edit_user_name.getText().toString().trim());
                    }else {
                        showToast("请输入当前使用的用户名");
                    }
                }else if(1 == mIntState){
                    if(!"".equals(edit_question_answer.getText().toString().trim())){
                        confirmPswdQuestion(mStrCode, edit_question_answer.getText().toString().trim());
                    }else {
                        showToast("请输入您的密保问题答案");
                    }
                }else if(2 == mIntState){
                    // Both fields must be non-blank before they are compared; for example "abc "
                    // and "abc" count as equal because both are trimmed.
                    if("".equals(edit_password.getText().toString().trim()) || "".equals(edit_confirm_password.getText().toString().trim())){
                        showToast("密码输入不完整，请检查后重试");
                        return;
                    }
                    if(edit_password.getText().toString().trim().equals(edit_confirm_password.getText().toString().trim())){
                        // The trimmed confirmation value is what gets sent; at this point it
                        // equals the first field.
                        mStrNewPswd = edit_confirm_password.getText().toString().trim();
                        addTokenResetPswd();
                    }else {
                        showToast("两次密码输入不一致？请检查后重试");
                    }

                }
                break;
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
		}
	}

	private void getPswdQuestion(String strUserName) {
		if (mGetPswdQuestionAsyncTask == null) {
			mGetPswdQuestionAsyncTask = new GetPswdQuestionAsyncTask();
		}
		// An AsyncTask instance can be executed only once, so a PENDING task is started, a RUNNING
		// one is left alone with a log line, and a FINISHED one is replaced with a fresh instance
		// before executing.
		if (mGetPswdQuestionAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetPswdQuestionAsyncTask.execute(strUserName);
		} else if (mGetPswdQuestionAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在登录系统");
		} else if (mGetPswdQuestionAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetPswdQuestionAsyncTask = new GetPswdQuestionAsyncTask();
			mGetPswdQuestionAsyncTask.execute(strUserName);
		}
	}

    /**
     * Same single-run guard as getPswdQuestion, passing the user name and the answer as the two
     * task parameters.
     */
    private void confirmPswdQuestion(String strCode, String strAnswer) {
        if (mConfirmPswdQuestionAsyncTask == null) {
            mConfirmPswdQuestionAsyncTask = new ConfirmPswdQuestionAsyncTask();
        }
        if (mConfirmPswdQuestionAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mConfirmPswdQuestionAsyncTask.execute(strCode, strAnswer);
        } else if (mConfirmPswdQuestionAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在登录系统");
        } else if (mConfirmPswdQuestionAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mConfirmPswdQuestionAsyncTask = new ConfirmPswdQuestionAsyncTask();
            mConfirmPswdQuestionAsyncTask.execute(strCode, strAnswer);
        }
    }

	/**
	 * Starts the token request with no parameters; the reset itself is launched from this task's
	 * onPostExecute.
	 */
	private void addTokenResetPswd() {
		if (mAddTokenAsyncTask == null) {
			mAddTokenAsyncTask = new AddTokenAsyncTask();
		}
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
     * Parameters are passed in the order doInBackground reads them: account name, new password,
     * token.
     */
    private void resetPswd(String accountName, String newPswd, String strToken) {
        if (this.mResetPswdAsyncTask == null) {
            this.mResetPswdAsyncTask = new ResetPswdAsyncTask();
        }
        if (this.mResetPswdAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            this.mResetPswdAsyncTask.execute(accountName, newPswd, strToken);
        } else if (this.mResetPswdAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在登录系统");
        } else if (this.mResetPswdAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.mResetPswdAsyncTask = new ResetPswdAsyncTask();
            this.mResetPswdAsyncTask.execute(accountName, newPswd, strToken);
        }
    }

    /**
     * 重置登录密码
     */
    public class ResetPswdAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapReturn = new HashMap<String, Object>();

            UserAdapter userAdapter = new UserAdapter();

            Map<String, String> map = new HashMap<String, String>();
            // The reset request sends FLAG as "0" alongside the user name, new password and token.
            map.put("CODE", params[0]);
            map.put("NEWPASS", params[1]);
            map.put("TOKEN", params[2]);
            map.put("FLAG", "0");

            // A null reply becomes an empty map, and on an exception the initial empty map is
            // returned, so onPostExecute receives a non-null map from this method.
            try {
                mapReturn = userAdapter.changePswd(map);
                if (mapReturn != null) {
                    return mapReturn;
                } else {
                    return new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapReturn;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            // On success the flow ends by forwarding to the login activity; a reply that is not
            // successful goes to the shared error handler.
            if (result != null) {
                if (UtilCommon.isSuccessful(result)) {
                    forward(TWAtyLogin.class, true);
                } else {
                    mUtilHandleErrorMsg.setCallback(null, TWAtyForgetPswd.this,
                            result, true);
                }
            }
        }

    }

    /**
     * 获取密保问题
     */
    public class GetPswdQuestionAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is dismissed first thing in onPostExecute, before the
            // result is examined.
            UtilDialog.showProgressDialog(TWAtyForgetPswd.this);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapReturn = new HashMap<String, Object>();

            UserAdapter userAdapter = new UserAdapter();

            Map<String, String> map = new HashMap<String, String>();
            map.put("CODE", params[0]);

            try {
                mapReturn = userAdapter.getPswdQuestion(map);
                if (mapReturn != null) {
                    return mapReturn;
                } else {
                    return new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapReturn;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            UtilDialog.dissProgressDialog();

            if (result != null) {
                if (UtilCommon.isSuccessful(result)) {
                    // Moving to step 1 hides the user name layout and shows the answer layout; the
                    // user name is then captured for the later requests.
                    mIntState = 1;
                    mLayoutStepFirst.setVisibility(View.GONE);
                    mLayoutStepSecond.setVisibility(View.VISIBLE);
                    mStrCode = edit_user_name.getText().toString().trim();

                    // The table is built only when it is absent or empty, so later question
                    // responses reuse it.
                    if (mapQuestion == null || mapQuestion.size() == 0) {
                        if (mapQuestion == null) {
                            mapQuestion = new HashMap<String, String>();
                        } else {
                            mapQuestion.clear();
                        }
                        mapQuestion.put("1", "您母亲的姓名是？");
                        mapQuestion.put("2", "您父亲的姓名是？");
                        mapQuestion.put("3", "您配偶的姓名是？");
                        mapQuestion.put("4", "您的出生地是？");
                        mapQuestion.put("5", "您高中班主任的名字是？");
                        mapQuestion.put("6", "您初中班主任的名字是？");
                        mapQuestion.put("7", "您小学班主任的名字是？");
                        mapQuestion.put("8", "您的小学校名是？");
                        mapQuestion.put("9", "您的学号（或工号）是？");
                        mapQuestion.put("10", "您母亲的生日是？");
                        mapQuestion.put("11", "您父亲的生日是？");
                        mapQuestion.put("12", "您配偶的生日是？");
                    }
                    // PASS_QUS is treated as an id when it matches a key, e.g. "4" shows the
                    // birthplace question; any other value is shown as the question text itself.
                    if (mapQuestion.containsKey(result.get("PASS_QUS").toString())) {
                        tv_question_name.setText(mapQuestion.get(result.get("PASS_QUS").toString()));
                    } else {
                        tv_question_name.setText(result.get("PASS_QUS").toString());
                    }

                    // The button label changes to match the answer step.
                    btn_tw_submit.setText("找回密码");
                } else {
                    mUtilHandleErrorMsg.setCallback(null, TWAtyForgetPswd.this,
                            result, true);
                }
            }
        }

    }

    /**
     * 密保问题答案验证
     */
    public class ConfirmPswdQuestionAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapReturn = new HashMap<String, Object>();

            UserAdapter userAdapter = new UserAdapter();

            Map<String, String> map = new HashMap<String, String>();
            map.put("CODE", params[0]);
            map.put("ANSWER", params[1]);

            try {
                mapReturn = userAdapter.confirmPswdQuestion(map);
                if (mapReturn != null) {
                    return mapReturn;
                } else {
                    return new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapReturn;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // Dismisses the progress dialog through the shared helper once the answer check
            // returns.
            UtilDialog.dissProgressDialog();

            if (result != null) {
                if (UtilCommon.isSuccessful(result)) {
                    // A successful call alone is not enough: the answer counts as correct only
                    // when FLAG equals the String "0"; any other value keeps the user in step 1
                    // with a prompt.
                    if ("0".equals(result.get("FLAG"))) {
                        mIntState = 2;
                        mLayoutStepSecond.setVisibility(View.GONE);
                        mLayoutStepThird.setVisibility(View.VISIBLE);
                        btn_tw_submit.setText("提交");
                    } else {
                        showToast("答案不正确，请检查后重试！");
                    }
                } else {
                    mUtilHandleErrorMsg.setCallback(null, TWAtyForgetPswd.this,
                            result, true);
                }
            }
        }

    }

    /**
     * Token获取
     */
	public class AddTokenAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mapReturn = new HashMap<String, Object>();

			// The token request uses the common adapter at the configured request address and
			// sends the app's signature.
			CommonAdapter commonAdapter = new CommonAdapter(GlobalConfig.REQUEST_ADDRESS);

			Map<String, String> map = new HashMap<String, String>();
			map.put("SIGNATURE", ATradeApp.SIGNATURE);

			// Unlike the other tasks, a null reply is passed on unchanged, and onPostExecute then
			// does nothing.
			try {
                mapReturn = commonAdapter.getToken(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapReturn;
		}

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            if (result != null) {
                if (UtilCommon.isSuccessful(result)) {
                    // If the reply is successful but has no TOKEN, no reset is started and nothing
                    // is shown.
                    if(result.containsKey("TOKEN")){
                        resetPswd(mStrCode, mStrNewPswd, result.get("TOKEN").toString());
                    }
                }else {
                    // A failure shows the server's MSG when isMsgOk accepts the reply, and
                    // otherwise a fixed message that the server is temporarily unavailable.
                    if (UtilCommon.isMsgOk(result)) {
                        showToast(result.get("MSG").toString());
                    }else {
                        showToast("服务器暂时不可用，请检查后重试！");
                    }
                }
            }
        }
    }
}
