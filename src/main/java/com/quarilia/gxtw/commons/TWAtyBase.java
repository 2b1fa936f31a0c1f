/*
 * Base activity without the bottom menu. It applies the day theme and, while resumed, clears
 * ATradeApp.isActive when the home key is pressed or the screen turns off.
 */
package com.quarilia.gxtw.commons;

import android.os.Bundle;

import com.quarilia.commons.base.activity.AtyBase;
import com.quarilia.commons.util.UtilHomeWatcher;
import com.quarilia.commons.util.UtilScreenListener;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;

/**
 * Activity基类(不包含初始化底部菜单的方法)
 */
public abstract class TWAtyBase extends AtyBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the theme is in place before any view is created.
		setTheme(R.style.ThemeDay);

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Singleton watcher that gets a new listener on each resume; onPause stops it while the
		// activity is in the background.
		utilHomeWatcher = UtilHomeWatcher.getInstance(this);
		utilHomeWatcher.setOnHomePressedListener(new UtilHomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				// 首页键的处理事件
				if (ATradeApp.isActive) {
					ATradeApp.isActive = false;
				}
			}

			@Override
			public void onHomeLongPressed() {

			}
		});
		utilHomeWatcher.startWatch();

		utilScreenListener = UtilScreenListener.getInstance(this);
		// Begins listening again on every resume; only a screen-off event changes state.
		utilScreenListener.begin(new UtilScreenListener.ScreenStateListener() {
			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				// 屏幕键的处理事件
				if (ATradeApp.isActive) {
					ATradeApp.isActive = false;
				}
			}

			@Override
			public void onUserPresent() {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != utilHomeWatcher) {
			utilHomeWatcher.stopWatch();
		}
	}

	private UtilHomeWatcher utilHomeWatcher = null;
	private UtilScreenListener utilScreenListener = null;
}
