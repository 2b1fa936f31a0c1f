package com.quarilia.commons.util.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Every overload ends in show(Context, CharSequence, int). Toast.makeText needs a thread with a
 * Looper, normally the main thread.
 */
public class UtilToast {
	/**
	 * 显示Toast（显示时间较短）
	 * 
	 * @param context
	 *            对象
	 * @param resId
	 *            资源Id
	 */
	public static void show(Context context, int resId) {
		// getText keeps styled resource text. The format overloads use getString, which gives a
		// plain String.
		show(context, context.getResources().getText(resId),
				Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            对象
	 * @param resId
	 *            资源Id
	 * @param duration
	 *            显示时长，有如下两种：<br>
	 *            {@link Toast#LENGTH_SHORT}<br>
	 *            {@link Toast#LENGTH_LONG}
	 */
	public static void show(Context context, int resId, int duration) {
		show(context, context.getResources().getText(resId), duration);
	}

	/**
	 * 显示Toast（显示时间较短）
	 * 
	 * @param context
	 *            对象
	 * @param cs
	 *            显示内容
	 */
	public static void show(Context context, CharSequence cs) {
		show(context, cs, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            对象
	 * @param cs
	 *            显示内容
	 * @param duration
	 *            显示时长，有如下两种：<br>
	 *            {@link Toast#LENGTH_SHORT}<br>
	 *            {@link Toast#LENGTH_LONG}
	 */
	public static void show(Context context, CharSequence cs, int duration) {
		Toast.makeText(context, cs, duration).show();
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            对象
	 * @param resId
	 *            资源Id
	 * @param args
	 *            参数
	 */
	public static void show(Context context, int resId, Object... args) {
		// Fixed-arity overloads win over varargs. So show(ctx, resId, Toast.LENGTH_LONG) sets the
		// duration, and show(ctx, "n=%d", 5) also takes 5 as the duration, not as a format
		// argument.
		show(context,
				String.format(context.getResources().getString(resId), args),
				Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast（显示时间较短）
	 * 
	 * @param context
	 *            对象
	 * @param format
	 *            格式模版
	 * @param args
	 *            多参数本地化的字符串包装类
	 */
	public static void show(Context context, String format, Object... args) {
		// String.format uses the default locale. Too few args throws
		// MissingFormatArgumentException.
		show(context, String.format(format, args), Toast.LENGTH_SHORT);
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            对象
	 * @param resId
	 *            资源Id
	 * @param duration
	 *            显示时长，有如下两种：<br>
	 *            {@link Toast#LENGTH_SHORT}<br>
	 *            {@link Toast#LENGTH_LONG}
	 * @param args
	 *            参数
	 */
	public static void show(Context context, int resId, int duration,
			Object... args) {
		show(context,
				String.format(context.getResources().getString(resId), args),
				duration);
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            对象
	 * @param format
	 *            格式模版
	 * @param duration
	 *            显示时长，有如下两种：<br>
	 *            {@link Toast#LENGTH_SHORT}<br>
	 *            {@link Toast#LENGTH_LONG}
	 * @param args
	 *            多参数本地化的字符串包装类
	 */
	public static void show(Context context, String format, int duration,
			Object... args) {
		show(context, String.format(format, args), duration);
	}
}
