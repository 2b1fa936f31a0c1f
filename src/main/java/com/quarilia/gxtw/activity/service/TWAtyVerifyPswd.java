/*
 * Gates entry to the services screen behind a second check: the user either retypes the site
 * member password, which is hashed with the user name and compared to the stored value, or
 * confirms a pattern lock. A correct password finishes with RESULT_OK. A confirmed pattern
 * forwards straight to TWAtyServices from onActivityResult. Pattern confirmation uses request code
 * 10002, and its RESULT_FIRST_USER outcome relaunches this same activity under request code 10001,
 * whose OK result also forwards to TWAtyServices.
 */
package com.quarilia.gxtw.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.patternlock.TWAtyPatternLock;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

public class TWAtyVerifyPswd extends AtyBaseMenu implements
        ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyVerifyPswd.class, true);
    private TextView mTvTitle;
    private EditText mEditPswd;
    private Button mBtnLogin;
    private TextView mTvOpenGesture;
    private LinearLayout ll_open_gesture;
    private TextView tv_tip;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tw_login:
                // Trimmed input that is empty never reaches hashing; it shows the
                // incomplete-password toast instead.
                if (!"".equals(mEditPswd.getText().toString().trim())) {
                    // The input is trimmed before hashing, so spaces typed around the password do
                    // not change the hash compared with getPwdOriginal.
                    if (ATradeApp.USER_INFO.getPwdOriginal().equals(UtilString.passwordHash(mEditPswd.getText().toString().trim(), ATradeApp.USER_INFO.getUserName()))) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast("密码输入不正确，请修改后重试！");
                    }
                } else {
                    showToast("密码输入不完整，请检查后重试！");
                }
                break;
            case R.id.ll_open_gesture:
                // With a saved pattern the user is asked to confirm it; without one the tap opens
                // the pattern-setup screen instead of verifying anything.
                if (PatternLockUtils.hasPattern(this)) {
                    PatternLockUtils.confirmPattern(this, 10002,
                            1, "服务");
                } else {
                    forward(TWAtyPatternLock.class, true);
                }
                break;
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CANCELED, so a copy of this screen waiting on request code 10001 finishes
        // itself too.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_activity_verify_pswd;
    }

    @Override
    protected void onCreatOverride(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("服务");
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setText("为保证您的信息安全，请再一次输入网站会员密码后进入");

        mTvOpenGesture = (TextView) findViewById(R.id.tv_open_gesture);
        // The label matches what a tap on ll_open_gesture will do: confirm an existing pattern or
        // create one.
        if (PatternLockUtils.hasPattern(this)) {
            mTvOpenGesture.setText("验证手势登录");
        } else {
            mTvOpenGesture.setText("启用手势");
        }

        mEditPswd = (EditText) findViewById(R.id.edit_pswd);

        mEditPswd.setHint("网站会员密码");

        mBtnLogin = (Button) findViewById(R.id.btn_tw_login);
        mBtnLogin.setOnClickListener(this);

        ll_open_gesture = (LinearLayout) findViewById(R.id.ll_open_gesture);
        ll_open_gesture.setOnClickListener(this);
    }

    @Override
    protected void initTask() {
    }

    @Override
    public int getButtonType() {
        return 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult() is called " + requestCode);
        switch (requestCode) {
            // Result of the relaunched copy of this activity started from the 10002 branch below.
            case 10001:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    // Sets the app-wide isActive flag before moving on to the services screen; the
                    // 10002 branch does the same.
                    ATradeApp.isActive = true;
                    forward(TWAtyServices.class, true);
                }
                break;
            case 10002:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    ATradeApp.isActive = true;
                    forward(TWAtyServices.class, true);
                } else if (resultCode == RESULT_FIRST_USER) {
                    ATradeApp.isActive = true;
                    startActivityForResult(new Intent(this, TWAtyVerifyPswd.class), 10001);
                }
                break;
        }
    }
}
