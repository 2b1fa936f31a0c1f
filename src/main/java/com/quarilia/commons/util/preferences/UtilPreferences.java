/*
 * Reads and writes single values in one private SharedPreferences file. Every write is committed
 * on the calling thread before the method returns.
 */
package com.quarilia.commons.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description：程序配置（SharedPreferences）工具类，所有键存于同一个文件。
 */
public class UtilPreferences {
	/** 配置文件名 */
	private static final String PREFERENCES_NAME = "commons_preferences";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有该键时返回null
	 */
	public static String getString(Context context, String key) {
		return get(context).getString(key, null);
	}

	/**
	 * commit writes synchronously, and its success result is discarded.
	 */
	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	/**
	 * contains matches a key of any stored type, not only strings.
	 */
	public static boolean hasString(Context context, String key) {
		return get(context).contains(key);
	}

	public static void removeKey(Context context, String key) {
		get(context).edit().remove(key).commit();
	}

	/**
	 * 没有该键时返回-1
	 */
	public static int getInt(Context context, String key) {
		// A stored -1 cannot be told apart from a missing key. A key that holds another type
		// throws ClassCastException.
		return get(context).getInt(key, -1);
	}

	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	/**
	 * 没有该键时返回false
	 */
	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}
}
