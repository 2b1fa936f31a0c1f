package com.quarilia.gxtw.activity.mine.patternlock.util;

import android.app.Activity;

import com.quarilia.gxtw.R;

/**
 * 手势锁界面主题：在super.onCreate之前调用
 */
public class ThemeUtils {

    public static void applyTheme(Activity activity) {
        // "0" is the only theme the app writes (TWAtyPatternLock): the day theme.
        if ("0".equals(PreferenceUtils.getString("pref_key_theme", "0", activity))) {
            activity.setTheme(R.style.ThemeDay);
        }
    }
}
