package com.quarilia.gxtw.activity.mine.patternlock.util;

/**
 * 手势锁设置项的默认值
 */
public class PreferenceContract {
    /** "pref_key_pattern_visible" 的默认值，与 preferences_pattern_lock.xml 一致 */
    public static final boolean DEFAULT_PATTERN_VISIBLE = true;
}
