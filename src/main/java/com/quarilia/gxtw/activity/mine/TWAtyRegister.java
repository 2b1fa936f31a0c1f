/*
 * Runs the quick registration screen. onClick checks the form in a fixed order and shows a toast
 * for the first failed rule. If every check passes, it sends the trimmed fields to registerSystem,
 * which starts a RegisterSystemAsyncTask. The security question is picked in popupProblemSelect,
 * which stores the chosen id in mStrProblemKey. A successful result opens a confirmation popup
 * that hands the user name to TWAtyLogin; any other result goes to mUtilHandleErrorMsg.
 * loginSystem runs a login task that copies returned account data into ATradeApp.USER_INFO and
 * preferences.
 */
package com.quarilia.gxtw.activity.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TWAtyRegister extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
	/**************控件定义***************/
    private ImageButton mIbtnBack;//返回
    private TextView mTvTitle;//标题
    
    private EditText edit_user_name;//用户名
    private EditText edit_nick_name;//用户昵称
    private EditText edit_password;//密码
    private EditText edit_confirm_password;//确认密码
    private EditText edit_question_answer;//密码答案
    private EditText edit_email;//邮箱
    private TextView tv_password_question;//密码问题
    private CheckBox chk_agree;//服务协议勾上时才可注册
    private TextView tw_tv_register_statement;//服务协议		
    private Button btn_tw_submit_register;//注册按钮
    
    /**************其他变量定义*****************/
    private static final String TAG = Log.makeTag(TWAtyRegister.class, true);
    
    /**
     * Kept between taps so registerSystem can tell whether a request is still running before it
     * starts another.
     */
    private RegisterSystemAsyncTask mRegisterSystemAsyncTask;//注册系统异步加载
    private LoginSystemAsyncTask mLoginSystemAsyncTask;//登录系统异步加载
    /**
     * Rebuilt by getData each time the popup opens. The row listener indexes it by list position,
     * so it must hold the same rows the adapter shows.
     */
    private List<Map<String, Object>> mListProblems;//密码问题信息
    /**
     * Null until a question is picked in the popup, which blocks submission. It then holds that
     * row's id string, e.g. "3" for the third row, and is sent as PASS_KEY.
     */
    private String mStrProblemKey;//密保key
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_register);
        
        // Created here because both tasks' onPostExecute hand failed results to this handler.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("快速注册");
        
        edit_user_name = (EditText) findViewById(R.id.edit_user_name);
        edit_nick_name = (EditText) findViewById(R.id.edit_nick_name);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);
        edit_question_answer = (EditText) findViewById(R.id.edit_question_answer);
        edit_email = (EditText) findViewById(R.id.edit_email);
        tv_password_question = (TextView) findViewById(R.id.tv_password_question);
        tv_password_question.setOnClickListener(this);
        chk_agree = (CheckBox) findViewById(R.id.chk_agree);
        tw_tv_register_statement = (TextView) findViewById(R.id.tw_tv_register_statement);
        tw_tv_register_statement.setOnClickListener(this);
        btn_tw_submit_register = (Button) findViewById(R.id.btn_tw_submit_register);
        btn_tw_submit_register.setOnClickListener(this);

    }
	
	 @Override
	    public void onClick(View view) {
	        switch (view.getId()) {
	        	case R.id.tw_ibtn_back:
	                onBackPressed();
	                break;
	            case R.id.btn_tw_submit_register:
	            	// Checks stop at the first failure, in this order: all six fields non-blank
	            	// after trimming, a question chosen, user name length, matching passwords,
	            	// email format, then the agreement box.
	            	if(!"".equals(edit_user_name.getText().toString().trim())
	            			&& !"".equals(edit_nick_name.getText().toString().trim())
	            			&& !"".equals(edit_password.getText().toString().trim())
	            			&& !"".equals(edit_confirm_password.getText().toString().trim())
	            			&& !"".equals(edit_question_answer.getText().toString().trim())
	            			&& !"".equals(edit_email.getText().toString().trim())) {
	            		if(mStrProblemKey != null) {
	            			// Only the trimmed length is checked. A 3- or 21-character name is
	            			// rejected, focused and fully selected for retyping, while 4 or 20
	            			// characters pass.
	            			if(edit_user_name.getText().toString().trim().length() < 4 || edit_user_name.getText().toString().trim().length() > 20) {
	            				edit_user_name.requestFocus();
	            				edit_user_name.setSelectAllOnFocus(true);
	            				edit_user_name.selectAll();
	            				showToast("登录账号限制在4-20字母、数字组合!");
	            			} else {
	            				// Both passwords are compared after trimming, so entries that
	            				// differ only in outer spaces count as equal. The trimmed value is
	            				// what is sent.
	            				if(edit_password.getText().toString().trim().equals(edit_confirm_password.getText().toString().trim())) {
	            					String strEmail = edit_email.getText().toString().trim();
	            					// The address needs a local part of letters, digits, _ or -
	            					// joined by single dots, one @, then domain labels of letters
	            					// and digits ending in a dot and at least two letters. A
	            					// domain with no dot, or a one-letter ending, fails.
	            					Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	            					Matcher matcher = pattern.matcher(strEmail);
	            					if(!matcher.matches()) {
	            						showToast("邮箱格式不正确!");
	            					} else {
	            						// The agreement box is checked last, so its toast appears
	            						// only once every other rule has passed.
	            						if(chk_agree.isChecked()) {
	            							registerSystem(edit_user_name.getText().toString().trim(), edit_nick_name.getText().toString().trim(), 
	            									edit_password.getText().toString().trim(), mStrProblemKey, edit_question_answer.getText().toString().trim(), 
	            									edit_email.getText().toString().trim());
	            						} else {
	            							showToast("只有同意许可才可以注册!");
	            						}
	            					}
	            				} else {
	            					showToast("两次密码输入不一致!");
	            				}
	            			}
	            		} else {
	            			showToast("请设置密码提问!");
	            		}
	            	} else {
	            		showToast("信息填写不完整，请检查后重试!");
	            	}
	                break;
	            case R.id.tv_password_question:
	            	popupProblemSelect();
	            	break;
	            case R.id.tw_tv_register_statement:
	            	// Opens TWAtyRegistPermit to show the service terms.
	            	forward(TWAtyRegistPermit.class, false);
	            	break;
	          
	        }
	    }
	    
	 	/**
	     * 描　　述：弹出密码提问选择框
	     */
	    private void popupProblemSelect() {
            // The inflated root's background alpha is set to 100 out of 255, about 39% opaque, so
            // the screen behind shows through the full-screen popup.
            View view = LayoutInflater.from(this).inflate(R.layout.tw_popup_problem_select, null);
    		//把透明度加到窗口上
            view.getBackground().setAlpha(100);
            final PopupWindow pop  = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
            
            // The list is stored in the field before the adapter is built because the row listener
            // below reads that same field.
            mListProblems = getData();
			// The keys id and title fill the two TextViews of each row, in the order the arrays
			// give.
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, mListProblems, 		// listItem数据
                        R.layout.tw_problem_list_item,                                 	// listItem的XML布局实现
                        new String[] { "id", "title"},                                  // 动态数组与ListItem对应的子项
                        new int[] { R.id.tw_problem_id, R.id.tw_problem_title} );      	// ListItem的XML布局的ID
            
            ListView mLViewProblem = (ListView) view.findViewById(R.id.lview_problem_list);
            mLViewProblem.setAdapter(listItemAdapter);
            
            mLViewProblem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
            	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            		// Picking a row records its id and shows its title. It also clears any earlier
            		// answer, since that answer belonged to the previous question.
            		mStrProblemKey = mListProblems.get(position).get("id").toString();
            		tv_password_question.setText(mListProblems.get(position).get("title").toString());
            		edit_question_answer.setText("");
            		pop.dismiss();
            	}
            });
             
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pop.dismiss();
                }
            });
            // controlling popup window.  
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOutsideTouchable(false);
            // The popup is made focusable so its list and cancel button take input. Closing it
            // requires a row tap or cancel.
            pop.setFocusable(true);
            // It is anchored to the question field with BOTTOM gravity, though its match-parent
            // size covers the window.
            pop.showAtLocation((View) findViewById(R.id.tv_password_question), Gravity.BOTTOM, 0, 0);
            pop.update();
		}
	    
	    /**
		 * 密码提问列表数据
		 */
		private List<Map<String, Object>> getData() {
			// Returns twelve fixed questions with ids "1" to "12" as strings. A new list is built
			// on every call, so each popup starts from the same set in the same order.
			List<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();//返回数据值
			//建立listView中的数据内容
			Map<String, Object> mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "1");
			mItemMap.put("title", "您母亲的姓名是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "2");
			mItemMap.put("title", "您父亲的姓名是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "3");
			mItemMap.put("title", "您配偶的姓名是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "4");
			mItemMap.put("title", "您的出生地是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "5");
			mItemMap.put("title", "您高中班主任的名字是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "6");
			mItemMap.put("title", "您初中班主任的名字是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "7");
			mItemMap.put("title", "您小学班主任的名字是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "8");
			mItemMap.put("title", "您的小学校名是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "9");
			mItemMap.put("title", "您的学号（或工号）是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "10");
			mItemMap.put("title", "您母亲的生日是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "11");
			mItemMap.put("title", "您父亲的生日是？");
			mListData.add(mItemMap);
			
			mItemMap = new HashMap<String, Object>();
			mItemMap.put("id", "12");
			mItemMap.put("title", "您配偶的生日是？");
			mListData.add(mItemMap);
			
			return mListData;
		}
	    
		/**
	     * 描　　述：注册系统异步加载
	     * @param userName	用户名
	     * @param nickName	昵称
	     * @param passWord	密码
	     * @param proKey	密码提问key
	     * @param proAns	密码提问答案
	     * @param eMail		邮箱
	     */
	    private void registerSystem(String userName, String nickName, String passWord, String proKey, String proAns, String eMail) {
	        // The task is created on first use; later calls reuse or replace it by its status.
	        if (mRegisterSystemAsyncTask == null) {
	            mRegisterSystemAsyncTask = new RegisterSystemAsyncTask();
	        }

	        // An AsyncTask instance can run only once. PENDING runs it, RUNNING drops this request
	        // with a log line, and FINISHED replaces it with a fresh task that runs the new
	        // request.
	        if (mRegisterSystemAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
	            mRegisterSystemAsyncTask.execute(userName, nickName, passWord, proKey, proAns, eMail);
	        } else if (mRegisterSystemAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
	            Log.e(TAG, "正在注册系统");
	        } else if (mRegisterSystemAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
	            mRegisterSystemAsyncTask = new RegisterSystemAsyncTask();
	            mRegisterSystemAsyncTask.execute(userName, nickName, passWord, proKey, proAns, eMail);
	        }
	    }
	    
	    /**
	     * 描　　述：注册系统异步加载
	     */
	    public class RegisterSystemAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
	        @Override
	        protected Map<String, Object> doInBackground(String... params) {
	            // Starts as an empty map, so a thrown exception or a null reply still gives
	            // onPostExecute a non-null result.
	            Map<String, Object> mMapResult = new HashMap<String, Object>();

	            UserAdapter mUserAdapter = new UserAdapter();
	            Map<String, String> param = new HashMap<String, String>();
	            // params arrive in the order registerSystem passes them: user name, nick name,
	            // password, question key, answer, email.
	            param.put("CODE", params[0]);//用户代码
	            param.put("NAME", params[1]);//用户姓名
	            param.put("PASS", params[2]);//用户密码
	            param.put("PASS_KEY", params[3]);//密码提问key
	            param.put("PASS_ANS", params[4]);//密码提问答案
	            param.put("E-MIAL", params[5]);//邮箱
	            
	            try {
	            	mMapResult = mUserAdapter.registerSystem(param);
	                if (mMapResult == null) {
	                    mMapResult = new HashMap<String, Object>();
	                }
	            } catch (Exception e) {
	                // The exception is only printed; the empty map created above is returned in
	                // its place.
	                e.printStackTrace();
	            }
	            return mMapResult;
	        }

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The progress dialog shown here is dismissed first in onPostExecute, whatever the
	            // outcome.
	            UtilDialog.showProgressDialog(TWAtyRegister.this);
	        }

	        @Override
	        protected void onPostExecute(Map<String, Object> mapData) {
	            super.onPostExecute(mapData);
	            UtilDialog.dissProgressDialog();
	            if (mapData != null) {
	                // UtilCommon.isSuccessful judges the returned map. Success opens the
	                // confirmation popup, and anything else goes to the error handler with this
	                // activity as context.
	                if (UtilCommon.isSuccessful(mapData)) {
	                	//注册成功提示，确认后跳转登录页
	                	autoLogin();
	                } else {
	                    mUtilHandleErrorMsg.setCallback(null, TWAtyRegister.this, mapData, true);
	                }
	            }
	        }
	    }
	    
	    /**
	     * 描　　述：注册成功提示，确认后跳转登录页
	     */
	    private void autoLogin() {
	    	// No login request is made here. The popup confirms registration, and its button
	    	// passes the user name on to the login screen.
	    	View view = LayoutInflater.from(this).inflate(R.layout.tip_dialog, null);
    		//把透明度加到窗口上
            view.getBackground().setAlpha(100);
            final PopupWindow pop  = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText("注册成功");
            TextView tvNotice = (TextView) view.findViewById(R.id.tv_tip);
            // The account shown is read again from the field, so it is the trimmed text still in
            // the box.
            tvNotice.setText("恭喜您已注册成功，您的登录账号为：" + edit_user_name.getText().toString().trim() + "，请您牢记账号");
            Button btnConfirm = (Button) view.findViewById(R.id.btn_tw_ok);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pop.dismiss();
                    Intent intent = new Intent();
                    // The extra key username carries the registered name to TWAtyLogin. finish
                    // then removes this screen, so back does not return to the filled form.
                    intent.putExtra("username", edit_user_name.getText().toString().trim());
                    intent.setClass(TWAtyRegister.this, TWAtyLogin.class);
                    startActivity(intent);
                    finish();
                }
            });
            // controlling popup window.  
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOutsideTouchable(false);
            pop.setAnimationStyle(R.style.PopupAnimation);
            // The popup is centred over the window, anchored to the submit button, and uses
            // PopupAnimation for showing and hiding.
            pop.showAtLocation((View) findViewById(R.id.btn_tw_submit_register), Gravity.CENTER, 0, 0);
            pop.update();
	    }
	    
	    /**
	     * 描　　述：登录系统异步加载
	     * @param userName	用户名
	     * @param passWord	密码
	     */
	    private void loginSystem(String userName, String passWord) {
	        // Follows the same rule as registerSystem: one task per run, a running task drops new
	        // requests, and a finished one is replaced.
	        if (mLoginSystemAsyncTask == null) {
	            mLoginSystemAsyncTask = new LoginSystemAsyncTask();
	        }

	        if (mLoginSystemAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
	        	mLoginSystemAsyncTask.execute(userName, passWord);
	        } else if (mLoginSystemAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
	            Log.e(TAG, "正在登录系统");
	        } else if (mLoginSystemAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
	        	mLoginSystemAsyncTask = new LoginSystemAsyncTask();
	        	mLoginSystemAsyncTask.execute(userName, passWord);
	        }
	    }
	    
	    /**
	     * 描　　述：登录系统异步加载
	     */
	    public class LoginSystemAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
	        @Override
	        protected Map<String, Object> doInBackground(String... params) {
	            // As in registration, an exception or null reply leaves an empty map for
	            // onPostExecute.
	            Map<String, Object> mMapResult = new HashMap<String, Object>();

	            UserAdapter mUserAdapter = new UserAdapter();
	            Map<String, String> param = new HashMap<String, String>();
	            // params are the user code then the password, as loginSystem passes them.
	            param.put("CODE", params[0]);//用户代码
	            param.put("PASS", params[1]);//用户密码
	            
	            try {
	            	mMapResult = mUserAdapter.loginSystem(param);
	                if (mMapResult == null) {
	                    mMapResult = new HashMap<String, Object>();
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            return mMapResult;
	        }

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            UtilDialog.showProgressDialog(TWAtyRegister.this);
	        }

	        @Override
	        protected void onPostExecute(Map<String, Object> mapData) {
	            super.onPostExecute(mapData);
	            UtilDialog.dissProgressDialog();
	            if (mapData != null) {
	                if (UtilCommon.isSuccessful(mapData)) {
	                	// The user name is stored before the password digest because passwordHash
	                	// reads it back from USER_INFO as its second argument.
	                	ATradeApp.USER_INFO.setUserName(edit_user_name.getText().toString().trim());
	                	UtilPreferences.putString(TWAtyRegister.this, "username", edit_user_name.getText().toString().trim());

	                    // NAME, NUM, TRADERID, PWDINDEX and TX_URL from the reply are each written
	                    // both to USER_INFO and to preferences under a lowercase key.
	                    ATradeApp.USER_INFO.setNickName(mapData.get("NAME").toString());
	                    UtilPreferences.putString(TWAtyRegister.this, "nickname", mapData.get("NAME").toString());

	                    ATradeApp.USER_INFO.setUserNum(mapData.get("NUM").toString());
	                    UtilPreferences.putString(TWAtyRegister.this, "usernum", mapData.get("NUM").toString());

	                    ATradeApp.USER_INFO.setTradeId(mapData.get("TRADERID").toString());
	                    UtilPreferences.putString(TWAtyRegister.this, "tradeId", mapData.get("TRADERID").toString());

                    	// Only the password's digest is kept, as on login.
                    	ATradeApp.USER_INFO.setPwdOriginal(UtilString.passwordHash(edit_password.getText().toString().trim(), ATradeApp.USER_INFO.getUserName()));
	                    UtilPreferences.putString(TWAtyRegister.this, "pwdoriginal", ATradeApp.USER_INFO.getPwdOriginal());

	                    ATradeApp.USER_INFO.setPwdIndex(mapData.get("PWDINDEX").toString());
	                    UtilPreferences.putString(TWAtyRegister.this, "pwdindex", mapData.get("PWDINDEX").toString());

	                    ATradeApp.USER_INFO.setTxUrl(mapData.get("TX_URL").toString());
	                    UtilPreferences.putString(TWAtyRegister.this, "txurl", mapData.get("TX_URL").toString());

	                    // After moving to TWAtyMine, the server's MSG text is shown if the reply
	                    // has one, otherwise a default success toast.
	                    forward(TWAtyMine.class, true);
	                    if (mapData.containsKey("MSG")) {
	                    	showToast(mapData.get("MSG").toString());
	                    } else {
	                    	showToast("登录成功");
	                    }
	                } else {
	                    // A failed login goes to the same error handler as a failed registration.
	                    mUtilHandleErrorMsg.setCallback(null, TWAtyRegister.this, mapData, true);
	                }
	            }
	        }
	    }

}
