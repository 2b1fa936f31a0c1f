/*
 * Lets the signed-in user change their nickname in two network round trips. A save click trims and
 * checks the input, stores it in mStrNickName and starts AddTokenAsyncTask. When that task gets a
 * TOKEN back, its onPostExecute calls resetNickName, which runs resetNickNameAsyncTask with the
 * name and the token. On success the new name is written to ATradeApp.USER_INFO and to preferences
 * under "nickname", and the screen moves to TWAtyMine. Each task type is held in one field and
 * replaced once it has finished, because an AsyncTask instance can be executed only once.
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
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.HashMap;
import java.util.Map;

/***
 * 修改昵称界面
 *
 *
 */
public class TWAtyChangeNickName extends TWAtyBase implements View.OnClickListener,ConstantsGxtw{

    private static final String TAG = Log.makeTag(TWAtyChangePswd.class, true);

    private EditText edit_nick_name;

    private Button btn_tw_submit,btn_empty_nick_name_input;

    /**
     * Trimmed name from the last accepted save click. The token callback reads this field, not a
     * copy, and the success handler stores it locally.
     */
    private String mStrNickName;

    /**
     * Reused across clicks while still pending; addTokenresetNickName swaps it for a new instance
     * after it finishes.
     */
    private AddTokenAsyncTask mAddTokenAsyncTask;

    private resetNickNameAsyncTask mresetNickNameAsyncTask;

    private ImageButton mIbtnBack;

    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_change_nick_name);

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("修改昵称");

        edit_nick_name = (EditText)findViewById(R.id.edit_nick_name);
        // Prefills the current nickname and puts the cursor after its last character, so the user
        // can edit or append straight away.
        edit_nick_name.setText(ATradeApp.USER_INFO.getNickName());
        edit_nick_name.setSelection(edit_nick_name.getText().length());
        btn_tw_submit = (Button)findViewById(R.id.btn_right);
        btn_tw_submit.setText("保存");
        btn_tw_submit.setVisibility(View.VISIBLE);
        btn_tw_submit.setOnClickListener(this);
        btn_empty_nick_name_input = (Button)findViewById(R.id.btn_empty_nick_name_input);
        btn_empty_nick_name_input.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // Whitespace-only input trims to "" and is rejected with a toast. Otherwise the
                // trimmed text is what gets sent; for example, "  Tom " becomes "Tom".
                if (!"".equals(edit_nick_name.getText().toString().trim())) {
                    mStrNickName = edit_nick_name.getText().toString().trim();
                    addTokenresetNickName();
                } else {
                    showToast("输入不完整，请检查后重试");
                }
                break;
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.btn_empty_nick_name_input:
                edit_nick_name.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Starts a token fetch for the pending rename. A never-run task is executed. While one is
     * running, the click is only logged and dropped. A finished task is replaced by a new
     * instance, since execute may be called only once per AsyncTask.
     */
    private void addTokenresetNickName() {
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
     * 修改昵称
     *
     * @param StrNickName
     * @param strToken
     */
    private void resetNickName(final String StrNickName, final String strToken) {
        // Follows the same lifecycle rule as addTokenresetNickName: while an earlier rename
        // request is still running, this call is only logged and nothing is sent.
        if (mresetNickNameAsyncTask == null)
            mresetNickNameAsyncTask = new resetNickNameAsyncTask();
        if (mresetNickNameAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mresetNickNameAsyncTask.execute(StrNickName, strToken);
        }
        else if (mresetNickNameAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在登录系统");
        } else if (mresetNickNameAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mresetNickNameAsyncTask = new resetNickNameAsyncTask();
            mresetNickNameAsyncTask.execute(StrNickName, strToken);
        }
    }

    /**
     * Sends the rename request. params[0] is the new name and params[1] is the token; they are
     * joined with the account code and password index taken from ATradeApp.USER_INFO.
     */
    public class resetNickNameAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapRst = new HashMap<String, Object>();
            UserAdapter userAdapter = new UserAdapter();
            Map<String, String> mapParam = new HashMap<String, String>();
            mapParam.put("CODE", ATradeApp.USER_INFO.getUserName());
            mapParam.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            mapParam.put("NAME", params[0]);
            mapParam.put("TOKEN", params[1]);
            try {
                mapRst = userAdapter.changeNickName(mapParam);
                // A null reply is swapped for an empty map, and an exception leaves the empty map
                // built above. Either way, onPostExecute always gets a non-null map from this
                // task.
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
                // Local state changes only after the server reports success. The in-memory user
                // info and the stored "nickname" preference both take mStrNickName. Then the
                // server's MSG, or a default text, is shown and the screen moves to TWAtyMine.
                if (UtilCommon.isSuccessful(map)) {
                    ATradeApp.USER_INFO.setNickName(mStrNickName);
                    UtilPreferences.putString(TWAtyChangeNickName.this,"nickname",mStrNickName);
                    if (map.containsKey("MSG")) {
                        showToast(map.get("MSG").toString());
                    } else {
                        showToast("修改成功");
                    }
                    //跳转到我的主界面
                    forward(TWAtyMine.class,true);
                } else {
                    // Any other reply is handed to the shared error-message helper, with this
                    // activity as context.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyChangeNickName.this,
                            map, true);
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
        protected Map<String, Object> doInBackground(String... params) {
            // Unlike the rename task, this task returns a null from getToken as it is, and
            // onPostExecute then does nothing.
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
                    // A successful reply without a TOKEN key ends the flow silently: no rename is
                    // sent and nothing is shown.
                    if (map.containsKey("TOKEN")) {
                        resetNickName(mStrNickName, map.get("TOKEN").toString());
                    }
                } else {
                    // On failure, the server's MSG is shown when isMsgOk accepts the map;
                    // otherwise a generic server-unavailable toast appears.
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
