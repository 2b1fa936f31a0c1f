/*
 * Settings screen for the gesture lock, which guards either the trade account or the service
 * account as chosen by the "type" extra. A switch turns the lock on or off, a second switch
 * persists whether the drawn path is shown, and a row starts a pattern change. Turning the lock
 * on, or recovering a forgotten pattern, goes through a login-password dialog. Turning it off or
 * changing it first launches pattern confirmation as request 1001 or 1002, and onActivityResult
 * handles the result. The confirmStarted and pswdClearPattern flags stop switch changes made in
 * code from re-triggering those flows.
 */
package com.quarilia.gxtw.activity.mine.patternlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.activity.mine.patternlock.util.PreferenceContract;
import com.quarilia.gxtw.activity.mine.patternlock.util.PreferenceUtils;
import com.quarilia.gxtw.activity.news.TWAtyNews;
import com.quarilia.gxtw.commons.TWAtyBase;

/**
 * ---------------------------
 * 手势锁
 */
public class TWAtyPatternLock extends TWAtyBase implements View.OnClickListener {

    private ImageButton mIbtnBack; // 返回键
    private TextView mTvTitle; // 标题

    private ToggleButton mTbPatternLock; // 开启/关闭手势密码开关
    private ToggleButton mTbShowPatternLockPath; // 显示手势密码轨迹
    private View mViewPatternLockUnderLine; // 开启/关闭手势密码开关下划线
    private LinearLayout mLayoutShowPatternLockPath; // 显示手势密码轨迹布局
    private LinearLayout mLayoutChangePatternLock; // 修改密码布局

    private EditText mEditPassword; // 输入登录密码文本框

    private WidgetCustomDialogStandard mOperateDialog; // 操作提示对话框

    /**
     * Gates the lock switch listener: it is false until the first onResume finishes and again
     * while onActivityResult flips the switch in code, so those setChecked calls open no dialog or
     * confirmation screen.
     */
    private boolean confirmStarted = false;

    /**
     * Set once the login password has cleared the pattern, so the switch going off afterwards does
     * not ask to confirm a pattern that is already gone.
     */
    private boolean pswdClearPattern = false;//密码清除

    /**
     * Raw "type" extra, which may be null; every value other than exactly "trade" is treated as
     * the service account.
     */
    String tradeOrApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_pattern_lock);

        tradeOrApp = (String) getIntent().getSerializableExtra("type");
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        // Example: null, "" or "app" all fail the "trade" test and get the service title; only
        // "trade" gets the trade title.
        if ("".equals(tradeOrApp) || !"trade".equals(tradeOrApp)) {
            mTvTitle.setText("手势(服务)");
        } else {
            mTvTitle.setText("手势(交易)");
        }
        /**
         * 判断主题
         */
        if ("0".equals(PreferenceUtils.getString("pref_key_theme", "0", this))) {
            PreferenceUtils.putString("pref_key_theme", "0", this);
        }

        mTbPatternLock = (ToggleButton) findViewById(R.id.switch_pattern_lock);
        // Attached before onResume sets the switch, but onCheckedChanged ignores this switch until
        // confirmStarted becomes true.
        mTbPatternLock.setOnCheckedChangeListener(onCheckedChangeListener);

        mTbShowPatternLockPath = (ToggleButton) findViewById(R.id.show_pattern_lock_path);
        //进来后自动显示密码轨迹状态
        boolean isShowPatternLockPath = PreferenceUtils.getBoolean("pref_key_pattern_visible", PreferenceContract.DEFAULT_PATTERN_VISIBLE, this);
        // The saved state is applied before the listener is attached, so restoring it does not
        // write the preference back.
        mTbShowPatternLockPath.setChecked(isShowPatternLockPath);
        mTbShowPatternLockPath.setOnCheckedChangeListener(onCheckedChangeListener);

        mViewPatternLockUnderLine = (View) findViewById(R.id.pattern_lock_under_line);
        mLayoutShowPatternLockPath = (LinearLayout) findViewById(R.id.layout_show_pattern_lock_path);
        mLayoutChangePatternLock = (LinearLayout) findViewById(R.id.layout_change_pattern_lock);
        mLayoutChangePatternLock.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches show the switch as on with its sub-options visible; without a stored
        // pattern, the user is also sent straight into creating one.
        if (PatternLockUtils.hasPattern(this)) {
            mTbPatternLock.setChecked(true);
            mViewPatternLockUnderLine.setVisibility(View.VISIBLE);
            mLayoutShowPatternLockPath.setVisibility(View.VISIBLE);
            mLayoutChangePatternLock.setVisibility(View.VISIBLE);
        } else {
            mTbPatternLock.setChecked(true);
            mViewPatternLockUnderLine.setVisibility(View.VISIBLE);
            mLayoutShowPatternLockPath.setVisibility(View.VISIBLE);
            mLayoutChangePatternLock.setVisibility(View.VISIBLE);
            // When this flag is set it is cleared, and pattern setup starts with code 3 without a
            // password; otherwise the password dialog opens in turn-on mode (-1).
            if (ATradeApp.isTradeOpen) {
                ATradeApp.isTradeOpen = false;
                PatternLockUtils.setPatternByUser(this, 3);
            } else
                showInputLoginPswdDialog(-1);
        }

        // Enabled only after the switch has been set above, so the setChecked(true) on first
        // resume cannot open the dialog.
        confirmStarted = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_change_pattern_lock:
                // Changing the pattern first requires confirming the current one; the result comes
                // back to onActivityResult as request 1002.
                PatternLockUtils.confirmPattern(this, 1002, 4);
                break;

            case R.id.tw_ibtn_back:
                Intent intent = new Intent();
                intent.setClass(TWAtyPatternLock.this, TWAtyNews.class);
                startActivity(intent);
                finish();

                // finish() only schedules the close, so this still runs; if no pattern was saved,
                // the trade gesture flag is reset.
                if (!PatternLockUtils.hasPattern(this)) {
                    ATradeApp.isTradeOpenGesture = false;
                }

                Log.e("状态", ATradeApp.isActive + "");
                break;

            default:
                break;
        }
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_pattern_lock:
                    if (!confirmStarted)
                        return;
                    mViewPatternLockUnderLine.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mLayoutShowPatternLockPath.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mLayoutChangePatternLock.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // Turning on asks for the login password. Turning off asks to confirm the
                    // existing pattern (request 1001), unless the password dialog has just cleared
                    // it.
                    if (isChecked) {
                        showInputLoginPswdDialog(-1);
                    } else if (PatternLockUtils.hasPattern(TWAtyPatternLock.this) && !pswdClearPattern) {
                        PatternLockUtils.confirmPattern(TWAtyPatternLock.this, 1001, 4);
                    }
                    break;

                case R.id.show_pattern_lock_path:
                    // Stores the visibility choice that the confirm screen reads as the inverse of
                    // stealth mode.
                    if (isChecked) {
                        PreferenceUtils.putBoolean("pref_key_pattern_visible", true, TWAtyPatternLock.this);
                    } else {
                        PreferenceUtils.putBoolean("pref_key_pattern_visible", false, TWAtyPatternLock.this);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                // Confirmation aborted: the listener is muted before the switch is re-checked, so
                // no password dialog appears; onResume, which runs after this, re-enables it.
                if (resultCode == RESULT_CANCELED){
                    confirmStarted = false;
                    mTbPatternLock.setChecked(true);
                }else if (resultCode == RESULT_OK) {
                    /* 关闭密码锁*/
                    confirmStarted = false;
                    // Pattern confirmed: the lock is switched off, the stored pattern is cleared
                    // and the user is returned to the news screen.
                    ATradeApp.isTradeOpenGesture = false;
                    mTbPatternLock.setChecked(false);
                    PatternLockUtils.clearPattern(this);

                    Intent intent = new Intent();
                    intent.setClass(TWAtyPatternLock.this, TWAtyNews.class);
                    startActivity(intent);
                    finish();
                } else if (resultCode == RESULT_FIRST_USER) {
                    // Forgotten pattern: the login password can clear it instead, through dialog
                    // mode 0.
                    confirmStarted = false;
                    showInputLoginPswdDialog(0);
                }
                break;
            case 1002:
                // Cancelling a change leaves the existing pattern in place.
                if (resultCode == RESULT_CANCELED) {
                }else if (resultCode == RESULT_OK) {
                    // After confirmation a new pattern is set with code 4 for the service account
                    // or 3 for trading, the same split the password dialog uses.
                    if ("".equals(tradeOrApp) || !"trade".equals(tradeOrApp)) {
                        PatternLockUtils.setPatternByUser(this, 4);
                    } else {
                        PatternLockUtils.setPatternByUser(this, 3);
                    }

                } else if (resultCode == RESULT_FIRST_USER) {
                    // Forgotten pattern during a change: the password dialog in mode 1 clears the
                    // old pattern and starts a new one.
                    showInputLoginPswdDialog(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * type selects what a correct password does: -1 sets a new pattern, 0 clears the current one
     * and 1 replaces it.
     */
    private void showInputLoginPswdDialog(int type) {
        /**
         * 初始化
         */
        initInputLoginPswdDialog(type);
        // A fresh dialog is built on every call, replacing both mOperateDialog and mEditPassword.
        mOperateDialog.show();
    }

    private void hideInputLoginPswdDialog() {
        // Needs mOperateDialog to have been built by showInputLoginPswdDialog first, since the
        // field starts null.
        if (mOperateDialog.isShowing()) {
            mOperateDialog.dismiss();
        }
    }

    /**
     * 初始化输入登录密码确定取消框
     */
    private void initInputLoginPswdDialog(final int type) {
        WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.input_pswd_dialog, null);

        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        // This null-safe check gives the same trade/service split as the title in onCreate.
        if (tradeOrApp != null && tradeOrApp.equals("trade")) {
            tvTitle.setText("请输入交易账号密码");
        } else {
            tvTitle.setText("请输入网站会员密码");
        }
        mEditPassword = (EditText) layout.findViewById(R.id.edit_input);

        builder.setContentView(layout);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling closes the whole screen and marks the trade gesture as not opened,
                // whatever mode the dialog is in.
                ATradeApp.isTradeOpenGesture = false;
                finish();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = mEditPassword.getText().toString().trim();
                // A blank entry only shows a toast; this handler does not dismiss the dialog in
                // that case.
                if (UtilString.isBlank(password)) {
                    showToast("请输入密码");
                } else {
                    if ("".equals(tradeOrApp) || !"trade".equals(tradeOrApp)) {
                        // For service accounts the entered text is hashed with the user name and
                        // compared with the stored value.
                        if (ATradeApp.USER_INFO.getPwdOriginal().equals(UtilString.passwordHash(password, ATradeApp.USER_INFO.getUserName()))) {
                            if (0 == type) {
                                /*清除密码锁PIN码*/
                                pswdClearPattern = true;
                                // pswdClearPattern is set first so the listener, seeing the switch
                                // go off, skips asking for pattern confirmation.
                                mTbPatternLock.setChecked(false);
                                PatternLockUtils.clearPattern(TWAtyPatternLock.this);
                            } else if (1 == type) {
                                /*直接更改密码*/
                                PatternLockUtils.clearPattern(TWAtyPatternLock.this);
                                PatternLockUtils.setPatternByUser(TWAtyPatternLock.this, 4);
                            } else if (-1 == type) {
                                PatternLockUtils.setPatternByUser(TWAtyPatternLock.this, 4);
                            }
                        } else {
                            // In turn-on mode a wrong password rebuilds and reopens the dialog at
                            // once so the user stays in the prompt; modes 0 and 1 only show the
                            // toast.
                            if (-1 == type) {
                                showInputLoginPswdDialog(-1);
                            }
                            showToast("密码输入不正确，请重试！");
                        }
                    } else {
                        // For trade accounts the entered text is compared directly with the stored
                        // value, without hashing.
                        if (ATradeApp.TRADE_USER_INFO.getPwdOriginal().equals(password)) {
                            if (0 == type) {
                                /*清除密码锁PIN码*/
                                pswdClearPattern = true;
                                mTbPatternLock.setChecked(false);
                                PatternLockUtils.clearPattern(TWAtyPatternLock.this);
                            } else if (1 == type) {
                                /*直接更改密码*/
                                PatternLockUtils.clearPattern(TWAtyPatternLock.this);
                                PatternLockUtils.setPatternByUser(TWAtyPatternLock.this, 3);
                            } else if (-1 == type) {
                                PatternLockUtils.setPatternByUser(TWAtyPatternLock.this, 3);
                            }
                        } else {
                            if (-1 == type) {
                                showInputLoginPswdDialog(-1);
                            }
                            showToast("密码输入不正确，请重试！");
                        }
                    }
                    // Dismisses the dialog this click came from; a retry dialog opened above is a
                    // separate instance and stays visible.
                    dialog.dismiss();
                }
            }
        });

        mOperateDialog = builder.create();
    }
}
