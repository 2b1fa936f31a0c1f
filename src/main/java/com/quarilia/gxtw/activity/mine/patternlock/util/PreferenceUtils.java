/*
 * Thin static wrappers over the default SharedPreferences: each call looks up the preferences for
 * the given context, then reads a value with a fallback or writes one through an editor. Writes
 * use commit(), so they run synchronously and are stored before the method returns.
 */
package com.quarilia.gxtw.activity.mine.patternlock.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 手势锁设置读写：默认SharedPreferences，与TWFragmentPatternLock的设置界面是同一份
 */
public class PreferenceUtils {

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /** value为null时删除该项 */
    public static void putString(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
