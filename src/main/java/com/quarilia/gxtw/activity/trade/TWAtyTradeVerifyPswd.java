/*
 * Makes the user prove access to the trading account before trading, either by re-typing its
 * password or by a gesture pattern. initView builds the views, shows the account name and clears
 * ATradeApp.isActive. A typed password is compared with the original password kept in
 * ATradeApp.TRADE_USER_INFO. On a match, the screen returns RESULT_OK and sets isActive. The
 * gesture row either confirms an existing pattern (request 10002) or opens pattern setup.
 * onActivityResult routes the gesture outcome: on cancel it closes, on success it forwards to the
 * trade screen, and on RESULT_FIRST_USER it falls back to a nested password check (request 10001).
 */
package com.quarilia.gxtw.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.patternlock.TWAtyPatternLock;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

/**
 * 交易账号验证
 */
public class TWAtyTradeVerifyPswd extends AtyBaseMenu implements ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyTradeVerifyPswd.class, true);

    /**
     * Views
     */
    private TextView mTvTitle;
    private EditText mEditPswd;
    private Button mBtnLogin;
    private TextView tv_tip;
    private LinearLayout ll_open_gesture;
    private TextView mTvOpenGesture;

    @Override
    protected void onCreatOverride(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_tw_login: // 登录
                hideWindowSoftInput();
                // Empty or all-whitespace input gives the incomplete-password toast. Otherwise the
                // trimmed text must exactly equal the stored password, case included.
                if (!"".equals(mEditPswd.getText().toString().trim())) {
                    if (ATradeApp.TRADE_USER_INFO.getPwdOriginal().equals(mEditPswd.getText().toString().trim())) {
                        // RESULT_OK tells the caller verification passed. isActive is still set
                        // after finish(), because finish only schedules the close.
                        setResult(RESULT_OK);
                        finish();
                        ATradeApp.isActive = true;
                    } else {
                        showToast("密码输入不正确，请修改后重试！");
                    }
                } else {
                    showToast("密码输入不完整，请检查后重试！");
                }
                break;
            case R.id.ll_open_gesture:
                if (PatternLockUtils.hasPattern(TWAtyTradeVerifyPswd.this)) {
                    // Request code 10002 is handled in onActivityResult; the 3 and the "购销" label
                    // are passed to confirmPattern as they stand.
                    PatternLockUtils.confirmPattern(TWAtyTradeVerifyPswd.this, 10002, 3, "购销");
                } else {
                    // No pattern stored yet: opens the pattern-lock setup screen with type "trade"
                    // and closes without calling setResult, so a waiting caller receives
                    // RESULT_CANCELED.
                    Intent intent = new Intent();
                    intent.setClass(TWAtyTradeVerifyPswd.this, TWAtyPatternLock.class);
                    intent.putExtra("type", "trade");
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tw_ibtn_back:
                // The overridden onBackPressed already finishes, so this finish() repeats that
                // call.
                onBackPressed();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Whatever the path, leaving by back gives the caller a cancelled result.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        // The tip embeds the trading account's user name so the user knows which password is
        // expected.
        tv_tip.setText("为保证您的信息安全，请再一次输入交易账号(" + ATradeApp.TRADE_USER_INFO.getUserName() + ")密码后进入");
        mTvOpenGesture = (TextView) findViewById(R.id.tv_open_gesture);
        // The label depends on whether a gesture pattern is already stored: verify the gesture, or
        // enable one.
        if (PatternLockUtils.hasPattern(TWAtyTradeVerifyPswd.this)) {
            mTvOpenGesture.setText("验证手势登录");
        } else {
            mTvOpenGesture.setText("启用手势");
        }
        mTvTitle.setText("购销");
        mEditPswd = (EditText) findViewById(R.id.edit_pswd);
        mEditPswd.setHint("交易账号密码");
        mBtnLogin = (Button) findViewById(R.id.btn_tw_login);
        mBtnLogin.setOnClickListener(this);
        ll_open_gesture = (LinearLayout) findViewById(R.id.ll_open_gesture);
        ll_open_gesture.setOnClickListener(this);

        // Cleared each time the screen is built; only the successful paths below set it back to
        // true.
        ATradeApp.isActive = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult() is called " + requestCode);
        switch (requestCode) {
            // Outcome of the pattern confirmation. Cancel closes this screen, OK opens TWAtyTrade,
            // and RESULT_FIRST_USER opens another instance of this screen so the password can be
            // typed instead.
            case 10002: // 购销进入手势密码
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    ATradeApp.isActive = true;
                    forward(TWAtyTrade.class, true);
                } else if (resultCode == RESULT_FIRST_USER) {
                    ATradeApp.isActive = true;
                    Intent intent = new Intent(this, TWAtyTradeVerifyPswd.class);
                    startActivityForResult(intent, 10001);
                }
                break;
            case 10001: // 购销进入验证账号密码
                // Outcome of that nested password screen. Cancel closes this screen as well; OK
                // only sets isActive.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    ATradeApp.isActive = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getButtonType() {
        return 3;
    }

    @Override
    protected void initTask() {

    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_activity_verify_pswd;
    }
}
