/*
 * Wraps android.util.Log so every message goes out under the fixed APP_TAG, with the caller's tag
 * folded into the text as "tag - msg". Nothing is printed when the compile-time DBG flag is false.
 * The two-argument e and both i and d overloads also drop messages whose tag is empty, which is
 * the value makeTag returns when its switch is off. The w and v overloads and e with a Throwable
 * still print such messages. log separately appends timestamped lines to a text file on external
 * storage.
 */
package com.quarilia.commons.base.log;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 自定义Log
 *         可全局控制是否打印log日志
 *
 */
final public class Log {

	/**
	 * 是否输出日志
	 */
	public static final boolean DBG = true;

	/**
	 * 是否记录日志到SD卡
	 */
	public static final boolean LogSD = false;

	/** 公共的TAG */
	public static final String APP_TAG = "云中宝";

	/**
	 * 根据输入类的标识返回log中使用的标识
	 * 
	 * @param cls
	 *            类
	 * @param isUseClassTab
	 *            开关， 用于是否将类的简单名写到log中。
	 * @return tab 供log中使用的tab
	 */
	public static String makeTag(Class cls, boolean isUseClassTab) {
		// Example: makeTag(FragmentBase.class, true) returns "FragmentBase"; any class with false
		// returns "", which silences e, i and d for that tag.
		String tab = "";
		if (!isUseClassTab)
			return tab;
		tab = cls.getSimpleName();
		return tab;
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Log() {
		/* cannot be instantiated */
	}

	/**
	 * 格式化
	 *
	 * @param tag
	 *            日志标识
	 * @param msg
	 *            消息
	 * @return 格式化后的消息
	 */
	private static String formatMsg(String tag, String msg) {
		// Example: tag "EntyApp" and msg "start" give "EntyApp - start".
		return tag + " - " + msg;
	}

	public static void e(String tag, String msg) {
		if (DBG) {
			// tag must be non-null here, since equals is called on it.
			if (tag.equals("")) {
				return;
			}
			android.util.Log.e(APP_TAG, formatMsg(tag, msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (DBG) {
			android.util.Log.e(APP_TAG, formatMsg(tag, msg), tr);
		}
	}

	public static void w(String tag, String msg) {
		if (DBG) {
			android.util.Log.w(APP_TAG, formatMsg(tag, msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DBG) {
			android.util.Log.w(APP_TAG, formatMsg(tag, msg), tr);
		}
	}

	public static void i(String tag, String msg) {
		if (DBG) {
			if (tag.equals("")) {
				return;
			}
			android.util.Log.i(APP_TAG, formatMsg(tag, msg));
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (DBG) {
			if (tag.equals("")) {
				return;
			}
			android.util.Log.i(APP_TAG, formatMsg(tag, msg), tr);
		}
	}

	public static void d(String tag, String msg) {
		if (DBG) {
			if (tag.equals("")) {
				return;
			}
			android.util.Log.d(APP_TAG, formatMsg(tag, msg));
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (DBG) {
			if (tag.equals("")) {
				return;
			}
			android.util.Log.d(APP_TAG, formatMsg(tag, msg), tr);
		}
	}

	public static void v(String tag, String msg) {
		if (DBG) {
			android.util.Log.v(APP_TAG, formatMsg(tag, msg));
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (DBG) {
			android.util.Log.v(APP_TAG, formatMsg(tag, msg), tr);
		}
	}

	/**
	 * 将log记录到SD中
	 *
	 * @param tag
	 *            日志标识
	 * @param msg
	 *            消息
	 */
	public static void log(String tag, String msg) {
		// When external storage is not mounted the call does nothing and reports nothing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// The file sits at the external storage root and is named after APP_TAG with a ".txt"
			// suffix.
			String path = Environment.getExternalStorageDirectory()
					.getPath()
					+ File.separator + APP_TAG + ".txt";

			File file = new File(path);
			if (!file.exists()) {
				try {
					// A failed create is only printed; the stream below still tries to open the
					// path.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream out = null;
			try {
				// The true argument opens the file in append mode, so earlier entries are kept.
				out = new FileOutputStream(path, true);

				Date date = new Date();
                // Each entry is the locale date string, the tag in brackets, a colon, the message
                // and a CRLF line end.
                msg = date.toLocaleString() + "[" + tag + "]: " + msg + "\r\n";

				// getBytes uses the platform default charset.
				out.write(msg.getBytes());
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the stream even when write or flush fails.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
