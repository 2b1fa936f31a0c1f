/*
 * Pattern creation screen that gives the shared base set-pattern activity this app's theme and a
 * fixed title, and saves the finished pattern through PatternLockUtils.
 */
package com.quarilia.gxtw.activity.mine.patternlock;

import android.os.Bundle;

import com.quarilia.gxtw.activity.commons.patternlock.TWBaseSetPatternActivity;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.activity.mine.patternlock.util.ThemeUtils;
import com.quarilia.third.patternlock.PatternView;

import java.util.List;

/**
 * 设置手势密码锁界面
 */
public class TWSetPatternActivity extends TWBaseSetPatternActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is active when the base builds its
        // views.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        tv_tw_title.setText("手势");
    }

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        PatternLockUtils.setPattern(pattern, this);
    }

}
