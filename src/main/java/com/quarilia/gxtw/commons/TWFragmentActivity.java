/*
 * Base activity that forces the day theme and, while it is in the foreground, clears the global
 * flag ATradeApp.isActive when the home key is pressed or the screen turns off. The watchers are
 * set up in onResume and the home watcher is stopped in onPause.
 */
package com.quarilia.gxtw.commons;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quarilia.commons.util.UtilHomeWatcher;
import com.quarilia.commons.util.UtilScreenListener;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;

/**
 * FragmentActivity基类(不包含底部菜单)，与TWAtyBase相同：按首页键或关屏后需重新验证
 */
public abstract class TWFragmentActivity extends FragmentActivity {

	private UtilHomeWatcher utilHomeWatcher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must come before super.onCreate so the theme applies to the window and views
		// created afterwards.
		setTheme(R.style.ThemeDay);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume, so whichever activity is in front receives the home
		// callback.
		utilHomeWatcher = UtilHomeWatcher.getInstance(this);
		utilHomeWatcher.setOnHomePressedListener(new UtilHomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				ATradeApp.isActive = false;
			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		utilHomeWatcher.startWatch();

		UtilScreenListener.getInstance(this).begin(new UtilScreenListener.ScreenStateListener() {
			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				ATradeApp.isActive = false;
			}

			@Override
			public void onUserPresent() {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null only if onPause runs before any onResume.
		if (null != utilHomeWatcher) {
			utilHomeWatcher.stopWatch();
		}
	}
}
