/*
 * Pattern confirmation screen that gives the shared base confirm activity this app's theme, its
 * title, the stored pattern check and the path-visibility preference. The cancel and
 * forgot-password results it sets are read by the caller's onActivityResult.
 */
package com.quarilia.gxtw.activity.mine.patternlock;

import android.os.Bundle;

import com.quarilia.gxtw.activity.commons.patternlock.TWBaseConfirmPatternActivity;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.activity.mine.patternlock.util.PreferenceContract;
import com.quarilia.gxtw.activity.mine.patternlock.util.PreferenceUtils;
import com.quarilia.gxtw.activity.mine.patternlock.util.ThemeUtils;
import com.quarilia.third.patternlock.PatternView;

import java.util.List;

/**
 * 确认手势锁密码界面
 */
public class TWConfirmPatternActivity extends TWBaseConfirmPatternActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in force when the base lays out the
        // screen.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Callers may pass a "title" extra; without one the default title is used.
        if (null != getIntent().getStringExtra("title")){
            tv_tw_title.setText(getIntent().getStringExtra("title"));
        }else
            tv_tw_title.setText("手势");
    }

    @Override
    protected boolean isStealthModeEnabled() {
        boolean isChecked = PreferenceUtils.getBoolean("pref_key_pattern_visible", PreferenceContract.DEFAULT_PATTERN_VISIBLE, this);
        // Stealth mode is the inverse of the show-path preference: a visible path means stealth is
        // off.
        return !isChecked;
    }

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return PatternLockUtils.isPatternCorrect(pattern, this);
    }

    @Override
    protected void onCancel() {
        // The result is set before delegating to the base, so the caller receives it.
        setResult(RESULT_CANCELED);
        super.onCancel();
    }

    @Override
    protected void onForgotPassword() {
        setResult(RESULT_FORGOT_PASSWORD);
        super.onForgotPassword();
    }

}
