/*
 * Logs each uncaught exception with its thread name, then hands it to whatever default handler was
 * installed before init(), so the usual crash handling still follows. One eagerly created instance
 * is shared, and only exceptions thrown after init() reach it.
 */
package com.quarilia.gxtw;

import android.content.Context;

import com.quarilia.commons.base.log.Log;

/**
 * 崩溃处理：记录未捕获的异常，再交给原来的默认处理器
 */
public class CrashHanlder implements Thread.UncaughtExceptionHandler {

	private static final String TAG = Log.makeTag(CrashHanlder.class, true);

	private static final CrashHanlder mInstance = new CrashHanlder();

	/** 系统原来的默认处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHanlder() {
	}

	public static CrashHanlder getInstance() {
		return mInstance;
	}

	public void init(Context ctx) {
		// A second init must not make this handler its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "程序异常退出，线程：" + thread.getName(), ex);
		// With no earlier default handler, the exception is only logged before the thread ends.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
