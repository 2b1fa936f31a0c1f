/*
 * Runs the trading login screen: it fetches a check code from the server, checks the typed code,
 * account and password on the device, then sends the login request from a worker thread. Both
 * network calls run off the UI thread and post their result maps to a Handler made in onCreate, so
 * handlerMsg does all view and state updates on the main thread. Fetching a code also drives a
 * one-time automatic login when the app already holds a trade user name and password. On success
 * the session fields, the saved password and the comma-joined list of remembered accounts are
 * written to preferences before moving to the trade screen; on failure the form is cleared and a
 * new code is requested.
 */
package com.quarilia.gxtw.activity.trade;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.activity.AtyBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.preferences.UtilPreferences;
import com.quarilia.commons.util.time.UtilDate;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogProgress;
import com.quarilia.data.CommonAdapter;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆界面
 */
public class TWAtyTradeLogin extends AtyBase implements View.OnClickListener,
        ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWAtyTradeLogin.class, true);

    private TextView mTvTwTitle;// 标题
    private ImageButton ibtnBack;// 返回

    /**
     * Clicking this row toggles the remember-account checkbox (see onClick).
     */
    private LinearLayout ll_lost_pswd;// 记住账号所在行
    private LinearLayout ll_open_gesture;// 开启手势
    private AutoCompleteTextView mTradeEditLoginAccout;// 用户名
    private EditText mEditUserName, mEditPwd;// 用户名、密码
    private CheckBox mTradeShowLoginPswd;// 显示密码
    private EditText mEditVerificationCode;// 验证码
    private Button mTradeBtnCheckCode;
    private CheckBox mTradeRememberNum;// 记住账号
    private Button mTradeBtnLogin;// 登录按钮
    private CheckBox mTradeOpenGesture;// 开启手势

    private WidgetCustomDialogProgress mDialogPro;// 加载框
    /**
     * Created in onCreate on the main thread; the check-code thread and both login threads post
     * their results here, so handlerMsg touches views only on that thread.
     */
    private Handler handler;
    /**
     * These are the two message codes in handlerMsg's switch: GET_CHECK_CODE carries the
     * check-code response map, LOGIN_SYSTEM carries the login response map.
     */
    private static final int GET_CHECK_CODE = 0;// 请求验证码标志
    private static final int LOGIN_SYSTEM = 1;// 登陆系统标志
    /**
     * Holds the running check-code thread. It is cleared when its GET_CHECK_CODE reply arrives and
     * replaced each time a new fetch starts (onResume, the code button, a failed login).
     */
    private ThreadGetCheckCode getCheckCode;// 请求验证码线程
    /**
     * Last code returned by the server. The login button compares the typed code with it, and both
     * login paths send it as RANDOMNO. It stays null until the first successful fetch, so a login
     * attempt before then reports a wrong code.
     */
    private String mStrCheckCode;// 当前验证码
    /**
     * Set before the automatic login starts, so that later code replies in this activity instance
     * do not start it a second time.
     */
    private boolean autoLogin;
    private TextView tv_choose_login_type;

    /**
     * Preference key for the remembered accounts, stored as one comma-joined string. The first
     * write starts with a comma and the last entry is the most recently used account, e.g.
     * ",alice,bob".
     */
    private static final String mStrUserListKey = "user_list";// 记住的账号列表的存储键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application object, which keeps its own record of open
        // activities.
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_trade_login);
        // A Handler built without arguments binds to the looper of the thread that creates it,
        // here the main thread, so messages sent from worker threads are handled on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handlerMsg(msg);
            }
        };
        initView();
    }

    /**
     * 处理异步处理返回的消息
     *
     * @param msg 消息
     */
    @SuppressWarnings("unchecked")
    private void handlerMsg(Message msg) {
        switch (msg.what) {
            case GET_CHECK_CODE:
                // The fetch thread has finished, so its reference is dropped and the code button,
                // hidden while fetching, is shown again.
                getCheckCode = null;
                mTradeBtnCheckCode.setVisibility(View.VISIBLE);
                if (null != msg.obj) {
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    // The CONTENT value is kept for the comparison in onClick and is also shown as
                    // the button's label, so the user reads the code off the button.
                    if (UtilCommon.isSuccessful(map)) {
                        mStrCheckCode = map.get("CONTENT").toString();
                        mTradeBtnCheckCode.setText(map.get("CONTENT")
                                .toString());
                        // Automatic login runs only when the app already holds a trade user with
                        // both a name and an original password set.
                        if (ATradeApp.TRADE_USER_INFO != null
                                && ATradeApp.TRADE_USER_INFO.getUserName() != null
                                && ATradeApp.TRADE_USER_INFO.getPwdOriginal() != null) {
                            // Without a saved gesture pattern the gesture option is unchecked.
                            // With one, the app-wide gesture flag is raised, which on success also
                            // sets isTradeOpen.
                            if (!PatternLockUtils.hasPattern(this)) {
                                mTradeOpenGesture.setChecked(false);
                            } else {
                                ATradeApp.isTradeOpenGesture = true;
                            }

                            if (!autoLogin) {
                                autoLogin = true;
                                // Hides the keyboard for whichever view has focus before the
                                // progress dialog appears; getCurrentFocus can return null, hence
                                // the check.
                                if (getCurrentFocus() != null) {
                                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(
                                                    getCurrentFocus()
                                                            .getWindowToken(), 0);
                                }
                                startLogin();
                            }
                        }
                    } else {
                        showToast("验证码获取失败");
                    }
                } else {
                    showToast("验证码获取失败");
                }
                break;
            case LOGIN_SYSTEM:
                // Both login paths show the progress dialog, so it is dismissed first whatever the
                // outcome.
                mDialogPro.dismiss();
                // If loginTransSystem throws, the worker still posts its empty HashMap, so a
                // non-null map reaches the success test rather than this else branch.
                if (null != msg.obj) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (UtilCommon.isSuccessful(map)) {// 登陆成功
                        Log.e(TAG, "登陆成功");
                        // A checked gesture box turns the app-wide gesture flag on; this screen
                        // only ever sets that flag to true.
                        if (mTradeOpenGesture.isChecked()) {
                            ATradeApp.isTradeOpenGesture = true;
                        }
                        // The fields below are written into the shared TRADE_USER_INFO object
                        // itself, so every reader of ATradeApp sees the new session.
                        UserInfo user = ATradeApp.TRADE_USER_INFO;
                        // Only the first row of DATAS is read; it supplies SESSIONID, TRADERID and
                        // the optional TRADERLEVEL. An empty DATAS list skips all of this but
                        // still updates the account list and moves on.
                        if (UtilMap.mapObjectContainName(map, "DATAS")) {
                            ArrayList<Map<String, String>> info = (ArrayList<Map<String, String>>) map
                                    .get("DATAS");
                            if (info.size() > 0) {
                                Map<String, String> detail = info.get(0);
                                if (detail.containsKey("SESSIONID")) {
                                    user.setSessionID(detail.get("SESSIONID")
                                            .toString());
                                }
                                // PWDINDEX is read from the top-level response, not from the DATAS
                                // row, and is stored both as the password index and as the user's
                                // password field.
                                if (map.containsKey("PWDINDEX")) {
                                    user.setPwdIndex(map.get("PWDINDEX")
                                            .toString());
                                    user.setPswd(map.get("PWDINDEX").toString());
                                }
                                user.setUserName(mEditUserName.getText()
                                        .toString().trim());
                                // TRADERID is read without a key check, unlike SESSIONID and
                                // TRADERLEVEL, so the DATAS row must carry it.
                                user.setTraderId(detail.get("TRADERID")
                                        .toString());
                                // TRADERLEVEL is kept only when present and non-empty, so a blank
                                // value leaves any earlier level on the user object.
                                if (detail.containsKey("TRADERLEVEL")
                                        && !TextUtils.isEmpty((CharSequence) detail
                                        .get("TRADERLEVEL"))) {
                                    user.setTraderLevel(detail.get("TRADERLEVEL"));
                                }
                                user.setPwdOriginal(mEditPwd.getText()
                                        .toString());
                                // The trimmed user name is saved under tradeusername on every
                                // successful login that returns DATAS rows.
                                UtilPreferences.putString(this, "tradeusername",
                                        mEditUserName.getText().toString()
                                                .trim());
                                // 是否有登录密码，如果有，则不是第一次；如果没有，则是第一次
                                if (UtilPreferences.getString(
                                        this,
                                        "tradepwdoriginal") == null) {
                                    // No saved password yet: the typed one is stored and isActive
                                    // is raised.
                                    UtilPreferences
                                            .putString(
                                                    this,
                                                    "tradepwdoriginal",
                                                    mEditPwd.getText().toString());
                                    ATradeApp.isActive = true;
                                } else {
                                    // A later login overwrites the saved password only when the
                                    // field is non-empty. It then reloads pwdOriginal from
                                    // preferences so the user object and the stored value agree,
                                    // and clears isActive.
                                    if (!"".equals(mEditPwd.getText()
                                            .toString())) {
                                        UtilPreferences
                                                .putString(
                                                        this,
                                                        "tradepwdoriginal",
                                                        mEditPwd.getText()
                                                                .toString());
                                    }
                                    user.setPwdOriginal(UtilPreferences
                                            .getString(this, "tradepwdoriginal"));
                                    ATradeApp.isActive = false;
                                }

                            }
                        }
                        /**
                         * 记住账户
                         */
                        if (mTradeRememberNum.isChecked()) {
                            // The remember box decides whether this account is moved to the end of
                            // the list or removed from it.
                            if (UtilPreferences.hasString(this,
                                    mStrUserListKey)) {
                                // A name not yet found in the stored string is appended after a
                                // comma: ",alice" plus bob becomes ",alice,bob".
                                if (!UtilPreferences.getString(this,
                                        mStrUserListKey).contains(
                                        mEditUserName.getText().toString()
                                                .trim())) {
                                    UtilPreferences
                                            .putString(
                                                    this,
                                                    mStrUserListKey,
                                                    UtilPreferences
                                                            .getString(
                                                                    this,
                                                                    mStrUserListKey)
                                                            + ","
                                                            + mEditUserName
                                                            .getText()
                                                            .toString()
                                                            .trim());
                                } else {
                                    // Otherwise the name is moved to the end. ",alice,bob" split
                                    // on commas gives ["", "alice", "bob"]; dropping alice and
                                    // appending it yields ",bob,alice", so onResume, which takes
                                    // the last entry, fills in alice.
                                    ArrayList<String> contents = new ArrayList<String>();
                                    String[] split = UtilPreferences.getString(
                                            this, mStrUserListKey).split(
                                            ",");
                                    for (int i = 0; i < split.length; i++) {
                                        if (!split[i].equals(mEditUserName
                                                .getText().toString().trim())) {
                                            contents.add(split[i]);
                                        }
                                    }
                                    contents.add(mEditUserName.getText()
                                            .toString().trim());
                                    // Each entry is followed by a comma, and the substring cuts
                                    // off the final one.
                                    StringBuilder str = new StringBuilder("");
                                    for (int i = 0; i < contents.size(); i++) {
                                        str.append(contents.get(i) + ",");
                                    }
                                    UtilPreferences
                                            .putString(
                                                    this,
                                                    mStrUserListKey,
                                                    str.toString().substring(0,
                                                            str.length() - 1));
                                }
                            } else {
                                // The first remembered account is stored with a leading comma,
                                // e.g. ",alice"; the empty first entry this leaves after split is
                                // carried through the loops above.
                                UtilPreferences
                                        .putString(
                                                this,
                                                mStrUserListKey,
                                                ","
                                                        + mEditUserName
                                                        .getText()
                                                        .toString()
                                                        .trim());
                            }
                        } else {
                            // With the box unchecked the account is dropped from the list: for
                            // bob, ",alice,bob" becomes ",alice", and ",bob" becomes the empty
                            // string.
                            ArrayList<String> contents = new ArrayList<String>();
                            if (UtilPreferences
                                    .hasString(this, mStrUserListKey)) {
                                String[] split = UtilPreferences.getString(
                                        this, mStrUserListKey).split(",");
                                for (int i = 0; i < split.length; i++) {
                                    if (!split[i].equals(mEditUserName.getText()
                                            .toString().trim())) {
                                        contents.add(split[i]);
                                    }
                                }
                                StringBuilder str = new StringBuilder("");
                                for (int i = 0; i < contents.size(); i++) {
                                    str.append(contents.get(i) + ",");
                                }
                                UtilPreferences
                                        .putString(this, mStrUserListKey, str
                                                .toString().substring(
                                                        0,
                                                        str.length() - 1));
                            }
                        }

                        // The last-visit time and the timeout are reset on each successful login.
                        // The timeout string resource must hold a whole number, because
                        // Integer.valueOf throws NumberFormatException otherwise.
                        ATradeApp.mAppMode
                                .setLastVisit(System.currentTimeMillis());
                        ATradeApp.mAppMode.setTimeOut(Integer
                                .valueOf(getResources().getString(
                                        R.string.timeout)));
                        // The trade screen is marked as opened with gesture protection only when
                        // the gesture flag was raised above or on the check-code path.
                        if (ATradeApp.isTradeOpenGesture) {
                            ATradeApp.isTradeOpen = true;
                        }
                        forward(TWAtyTrade.class, true);
                    } else {// 登陆失败
                        // On any failure the password, the typed code and the shown code are
                        // cleared, because a new code is fetched below and the old one no longer
                        // applies.
                        mEditPwd.setText("");
                        mEditVerificationCode.setText("");
                        mTradeBtnCheckCode.setText("");
                        // STATE -3 produces no message at all. Other states show the server text
                        // when it starts with the wrong-password prefix, and the trading-time hint
                        // otherwise. A response without STATE gets a generic retry message.
                        if (UtilMap.mapObjectContainName(map, "STATE")) {
                            if (!"-3".equals(map.get("STATE").toString().trim())) {
                                if (UtilMap.mapObjectContainName(map, "MSG")) {
                                    if (map.get("MSG")
                                            .toString()
                                            .startsWith(
                                                    "您输入的密码不正确")) {
                                        showToast(map.get("MSG").toString());
                                    } else {
                                        showLoginErrorTip();
                                    }
                                } else {
                                    showLoginErrorTip();
                                }
                            }
                        } else {
                            showToast("登录系统失败，请重试");
                        }

                        // 请求新的验证码
                        getCheckCode = new ThreadGetCheckCode();
                        // The new code's reply goes through GET_CHECK_CODE again, where the
                        // autoLogin flag prevents a repeat of an automatic login that has already
                        // run.
                        getCheckCode.start();
                    }
                } else {
                    showToast("登录系统失败");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 登录错误提示语
     */
    private void showLoginErrorTip() {
        // Trading sessions for the current pattern are looked up under ATRADE_PATTERN followed by
        // a dash, with the sessions listed in order.
        List<Map<String, String>> tradeList = (List<Map<String, String>>) ATradeApp.mMAapWareTradeTimes
                .get(ATradeApp.ATRADE_PATTERN + "-");
        // During a workday's trading time the failure is reported as a general login problem.
        // Outside it, the message quotes the window from the first session's BEGINTIME to the last
        // session's ENDTIME; for example, sessions 09:00-11:30 and 13:30-15:00 give [09:00-15:00].
        if (UtilDate.isWorkDay(new Date())
                && UtilDate.isTradeTime(new Date(), tradeList)) {
            showToast("当前交易登陆异常，请稍后重试或联系客服人员！");
        } else {
            showToast("当前处于非交易时间["+tradeList.get(0).get("BEGINTIME")+"-"+tradeList.get(tradeList.size() - 1).get("ENDTIME")+"]，请在交易时间内登录");
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The progress dialog is created once here and reused by both login paths.
        mDialogPro = WidgetCustomDialogProgress.createDialog(this);
        mTvTwTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTwTitle.setText("购销");
        ibtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        ibtnBack.setOnClickListener(this);
        tv_choose_login_type = (TextView) findViewById(R.id.tv_choose_login_type);
        // Tapping the login-type label opens a popup that changes only the label text; neither
        // login request reads it.
        tv_choose_login_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupLoginTypeSelect();

            }
        });
        mEditUserName = (EditText) findViewById(R.id.edit_user_name);
        mEditPwd = (EditText) findViewById(R.id.edit_pswd);
        mEditVerificationCode = (EditText) findViewById(R.id.edit_verification_code);

        mTradeShowLoginPswd = (CheckBox) findViewById(R.id.trade_cb_show_login_pswd);
        // Uses a click listener, so the password visibility is switched in onClick on each tap.
        mTradeShowLoginPswd.setOnClickListener(this);
        // 记住账号
        mTradeRememberNum = (CheckBox) findViewById(R.id.trade_remember_number);
        // Links remembering the account to the gesture option: while a gesture pattern exists the
        // box cannot be cleared, and clearing the box unchecks and disables the gesture row.
        mTradeRememberNum
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PatternLockUtils.hasPattern(TWAtyTradeLogin.this)
                                && !isChecked) {
                            showToast("请先关闭手势");
                            // Re-checking fires this listener again with isChecked true, which
                            // re-enables the gesture row before the outer call returns.
                            mTradeRememberNum.setChecked(true);
                            return;
                        } else {
                            if (!mTradeRememberNum.isChecked()) {
                                mTradeOpenGesture.setChecked(false);
                                ll_open_gesture.setEnabled(false);
                                mTradeOpenGesture.setEnabled(false);
                            } else {
                                ll_open_gesture.setEnabled(true);
                                mTradeOpenGesture.setEnabled(true);
                            }
                        }
                    }
                });
        // 开启手势
        mTradeOpenGesture = (CheckBox) findViewById(R.id.trade_open_gesture);

        // The code button is hidden while a fetch runs and shown again, labelled with the new
        // code, when the reply arrives.
        mTradeBtnCheckCode = (Button) findViewById(R.id.trade_btn_check_code);
        mTradeBtnCheckCode.setOnClickListener(this);

        mTradeBtnLogin = (Button) findViewById(R.id.btn_tw_login);
        mTradeBtnLogin.setOnClickListener(this);

        ll_lost_pswd = (LinearLayout) findViewById(R.id.ll_lost_pswd);
        ll_lost_pswd.setOnClickListener(this);
        ll_open_gesture = (LinearLayout) findViewById(R.id.ll_open_gesture);
        ll_open_gesture.setOnClickListener(this);

        // With a saved pattern the gesture row is hidden and its box pre-checked, so a successful
        // login raises the gesture flag.
        if (PatternLockUtils.hasPattern(TWAtyTradeLogin.this)) {
            ll_open_gesture.setVisibility(View.GONE);
            mTradeOpenGesture.setChecked(true);
        } else {
            ll_open_gesture.setVisibility(View.VISIBLE);
        }
    }

    //交易登陆类型选择
    private void popupLoginTypeSelect() {
        // Inflates the two-option menu into a popup sized to match its parent, shown below the
        // login-type label.
        LayoutInflater inflater = LayoutInflater.from(this);
        View convertView = inflater.inflate(R.layout.popup_login_type_select, null);
        TextView tv_add = (TextView) convertView.findViewById(R.id.tv_add);
        TextView tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);

        final PopupWindow popup = new PopupWindow(convertView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        tv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_choose_login_type.setText("购销");
                popup.dismiss();
            }
        });
        tv_sub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_choose_login_type.setText("转账");
                popup.dismiss();
            }
        });
        convertView.getMeasuredWidth();
        convertView.getMeasuredHeight();
        int[] location = new int[2];
        // Giving the popup a background drawable along with outside touch lets a tap outside
        // dismiss it; focusable lets it receive key events such as back.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        tv_choose_login_type.getLocationOnScreen(location);
        popup.showAsDropDown(tv_choose_login_type
        );
        popup.update();

    }


    @Override
    public void onBackPressed() {
        // Back always leads to the news screen and finishes this one, instead of returning to
        // whatever started it.
        Intent intent = new Intent();
        intent.setClass(this, TWAtyNews.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_lost_pswd:
                // setChecked runs the checked-change listener first, which may already have
                // restored the box. The checks below then apply the same gesture rules to its
                // final state.
                mTradeRememberNum
                        .setChecked(!mTradeRememberNum.isChecked());
                if (PatternLockUtils.hasPattern(TWAtyTradeLogin.this)
                        && !mTradeRememberNum.isChecked()) {
                    showToast("请先关闭手势");
                    mTradeRememberNum
                            .setChecked(!mTradeRememberNum.isChecked());
                    return;
                } else {
                    if (!mTradeRememberNum.isChecked()) {
                        mTradeOpenGesture.setChecked(false);
                        ll_open_gesture.setEnabled(false);
                        mTradeOpenGesture.setEnabled(false);
                    } else {
                        ll_open_gesture.setEnabled(true);
                        mTradeOpenGesture.setEnabled(true);
                    }
                }

                break;

            case R.id.ll_open_gesture:
                // Tapping the gesture row toggles its box, which matters only on success, where a
                // checked box raises the gesture flag.
                mTradeOpenGesture
                        .setChecked(!mTradeOpenGesture.isChecked());
                break;
            case R.id.tw_ibtn_back:
                this.onBackPressed();
                break;

            case R.id.trade_btn_check_code:// 点击重新获取验证码
                // Hiding the button stops repeated taps from starting several fetches; handlerMsg
                // shows it again when the reply arrives.
                mTradeBtnCheckCode.setVisibility(View.GONE);
                getCheckCode = new ThreadGetCheckCode();
                getCheckCode.start();
                break;

            case R.id.trade_cb_show_login_pswd:
                // Changing the input type can move the cursor, so the selection is set back to the
                // end of the password in both cases.
                if (mTradeShowLoginPswd.isChecked()) {
                    // 显示密码
                    mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEditPwd.setSelection(mEditPwd.getText().toString().length());
                } else {
                    // 隐藏密码
                    mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditPwd.setSelection(mEditPwd.getText().toString().length());
                }
                break;

            case R.id.btn_tw_login:// 点击登录
                hideWindowSoftInput();// 隐藏键盘

                // Checks run in order: a code is typed, it equals the last fetched code
                // (case-sensitive), account and password are non-blank, and the network is up.
                // Only then is the request sent.
                if (mEditVerificationCode.getText().toString().equals("")) {
                    showToast("请输入验证码");
                } else if (!mEditVerificationCode.getText().toString()
                        .equals(mStrCheckCode)) {
                    showToast("验证码错误");
                } else {
                    if (mEditUserName.getText().toString().trim().equals("")
                            || mEditPwd.getText().toString().trim().equals("")) {
                        showToast("账号或密码输入不完整！");
                    } else {
                        if (isNetworkAvailable(this)) {
                            mDialogPro.setTitle("正在登录系统");
                            mDialogPro.setMessage("请稍候……");
                            mDialogPro.show();

                            // The request runs on its own thread. Its result map, or the empty map
                            // if loginTransSystem throws, is posted as LOGIN_SYSTEM.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = handler
                                            .obtainMessage(LOGIN_SYSTEM);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Map<String, String> paramList = new HashMap<String, String>();
                                    // Password and account are trimmed before sending, and
                                    // RANDOMNO carries the fetched code, which the typed code has
                                    // just been shown to equal.
                                    paramList
                                            .put("TRADEPWD", mEditPwd.getText()
                                                    .toString().trim());
                                    paramList.put(
                                            "TRADERID",
                                            mEditUserName.getText().toString()
                                                    .trim());
                                    // A fixed version string and the app signature are sent with
                                    // every login request.
                                    paramList.put("VERSION",
                                            "9.1.0.1");
                                    paramList.put("SIGNATURE",
                                            ATradeApp.SIGNATURE);
                                    paramList.put("RANDOMNO", mStrCheckCode);
                                    CommonAdapter mAdapter = new CommonAdapter(
                                            GlobalConfig.REQUEST_ADDRESS);
                                    try {
                                        map = mAdapter
                                                .loginTransSystem(paramList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    msg.obj = map;
                                    msg.sendToTarget();
                                }
                            }).start();
                        } else {
                            showToast(R.string.network_except);
                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fields are cleared on every resume, then the account is refilled from the remembered
        // list.
        mEditUserName.setText("");
        mEditPwd.setText("");
        mEditVerificationCode.setText("");

        if (UtilPreferences.hasString(this, mStrUserListKey)) {
            ArrayList<String> contents = new ArrayList<String>();
            String[] split = UtilPreferences.getString(this, mStrUserListKey)
                    .split(",");
            for (int i = 0; i < split.length; i++) {
                contents.add(split[i]);
            }
            // The last comma-separated entry is the most recently used account: for ",bob,alice"
            // the field gets alice and focus moves to the password. An empty stored string splits
            // to one empty entry and leaves the field blank.
            mEditUserName.setText(split[split.length - 1]);
            mEditPwd.requestFocus();
        }
        // A new code is requested on every resume, and its reply may also start the automatic
        // login.
        if (isNetworkAvailable(this)) {
            getCheckCode = new ThreadGetCheckCode();
            getCheckCode.start();
        } else {
            showToast(R.string.network_except);
        }

        // 未登录时不开启手势
        if (ATradeApp.USER_INFO == null
                || ATradeApp.USER_INFO.getUserName() == null) {
            // This tests USER_INFO rather than TRADE_USER_INFO, so the gesture box is cleared
            // whenever the app-level user has no name.
            mTradeOpenGesture.setChecked(false);
        }
    }

    /**
     * 开始登陆
     */
    private void startLogin() {
        // Sends the same request as the login button, but with the name and original password from
        // TRADE_USER_INFO and without the field checks; handlerMsg calls it only when both are
        // non-null.
        mDialogPro.setTitle("正在登录系统");
        mDialogPro.setMessage("请稍候……");
        mDialogPro.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(LOGIN_SYSTEM);
                Map<String, Object> map = new HashMap<String, Object>();
                Map<String, String> paramList = new HashMap<String, String>();
                paramList.put("TRADEPWD", ATradeApp.TRADE_USER_INFO
                        .getPwdOriginal().toString().trim());
                paramList.put("TRADERID", ATradeApp.TRADE_USER_INFO
                        .getUserName().toString().trim());
                paramList.put("VERSION", "9.1.0.1");
                paramList.put("SIGNATURE", ATradeApp.SIGNATURE);
                paramList.put("RANDOMNO", mStrCheckCode);
                CommonAdapter mAdapter = new CommonAdapter(
                        GlobalConfig.REQUEST_ADDRESS);
                try {
                    map = mAdapter.loginTransSystem(paramList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.obj = map;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 获取验证码线程
     */
    private class ThreadGetCheckCode extends Thread {
        @Override
        public void run() {
            super.run();
            // Sends only the app signature. The reply map, or an empty map if getCheckCode throws,
            // is posted as GET_CHECK_CODE for handlerMsg.
            Message msg = handler.obtainMessage(GET_CHECK_CODE);
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, String> paramList = new HashMap<String, String>();
            paramList.put("SIGNATURE", ATradeApp.SIGNATURE);
            CommonAdapter mAdapter = new CommonAdapter(
                    GlobalConfig.REQUEST_ADDRESS);
            try {
                map = mAdapter.getCheckCode(paramList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.obj = map;
            msg.sendToTarget();
        }
    }

}
