/*
 * FragmentActivity version of the bottom-menu base. The final onCreate sets a translucent window
 * and the day theme, makes the status bar transparent, then builds the same layout as AtyBaseMenu:
 * the menu container, the subclass layout, onCreatOverride, the buttons and initView. Each resume
 * reports to the statistics and push services, points the shared static ConnectivityReceiver at
 * this activity, starts watching the home key and calls initTask; onPause reports the matching
 * stop. onDestroy unbinds the receiver and detaches its listener only if this activity still owns
 * it, and the back key opens the exit dialog.
 */
package com.quarilia.gxtw.commons;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.UtilHomeWatcher;
import com.quarilia.commons.util.network.ConnectivityReceiver;
import com.quarilia.commons.util.toast.UtilToast;
import com.quarilia.commons.widget.bottommenu.WidgetBottomBtn;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.widget.botmenu.WidgetTwBottomMenuLayout;
import com.quarilia.gxtw.commons.widget.botmenu.entity.EntyGXTWMenuSource;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentActivity 基类
 *
 */
public abstract class AtyFragmentBaseMenu extends FragmentActivity {
	private final static String TAG = "AtyFragmentBaseMenu";

	/**
	 * Shared by every instance through the static field, and built with the application context on
	 * the first resume.
	 */
	public static ConnectivityReceiver cr ;
	/** The activity whose listener cr holds; cleared when that activity is destroyed. */
	private static AtyFragmentBaseMenu crOwner;

	private LayoutInflater mInflater;
	protected View contentView;
	protected WidgetTwBottomMenuLayout bottomMenuLayout;

	protected UtilHandleErrorMsg mUtilHandleErrorMsg;


	@Override
	public Resources getResources() {  //禁止app字体大小跟随系统字体大小调节
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration,resources.getDisplayMetrics());
		return resources;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate is called .");

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setTheme(R.style.ThemeDay);

		//透明状态栏
		initState();
		ATradeApp.getInstance().addActivity(this);

		bottomMenuLayout = new WidgetTwBottomMenuLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomMenuLayout.setOrientation(LinearLayout.VERTICAL);
		bottomMenuLayout.setLayoutParams(params);
		setContentView(bottomMenuLayout);

		mInflater = LayoutInflater.from(this);
		contentView = mInflater.inflate(getContentViewLayoutResId(), null);
		bottomMenuLayout.addView(contentView);
		onCreatOverride(savedInstanceState);

		bottomMenuLayout.setButtonList(getButtonList());
		bottomMenuLayout.processInitButton();
		initView();
	}

	/**
	 * On 4.4 only the translucent-status flag is set. On 5.0 and later that flag is cleared again
	 * and the content is laid out under a transparent status bar instead, using the fullscreen and
	 * stable layout flags plus the system-bar-background flag that setStatusBarColor needs.
	 */
	private void initState() {
		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//4.4以上
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		//5.0以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		// 信鸽推送统计每个用户的启动数、活跃数
		try {
			// Any exception from the push service is caught, so a failure there still lets the
			// rest of onResume run.
			XGPushManager.onActivityStarted(this);
		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.e(TAG, "信鸽推送发生异常，暂时忽略");
		}

		// Created only once. The listener below is set again on each resume, so it calls onResume
		// on the activity that was resumed most recently.
		if (cr == null) {
			cr = new ConnectivityReceiver(getApplicationContext());
		}
		cr.setOnNetworkAvailableListener(new ConnectivityReceiver.OnNetworkAvailableListener() {
			@Override
			public void onNetworkUnavailable() {
			}

			@Override
			public void onNetworkAvailable() {
				// Re-runs the whole resume path on this activity, which registers the listener
				// again and calls initTask to reload data.
				AtyFragmentBaseMenu.this.onResume();
			}
		});
		// Recorded so onDestroy detaches the listener only while this activity is still the one it
		// calls back.
		crOwner = this;

		cr.bind(this);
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

		initTask();
	}

	/**
	 * Same selection rule as AtyBaseMenu: only the button at getButtonType() gets the selected
	 * background and font colour, and a type at or above the number of names marks none.
	 */
	public List<WidgetBottomBtn> getButtonList() {
		List<WidgetBottomBtn> list = null;
		list = new ArrayList<WidgetBottomBtn>();
		WidgetBottomBtn btn;
		int type = getButtonType();
		EntyGXTWMenuSource menuSource = new EntyGXTWMenuSource();
		String[] menuName = menuSource.getMenuName();
		int[] menuid = menuSource.getMenuid();
		int[] bgRes = menuSource.getBgRes();
		int[] textColor = menuSource.getFontColor();
		if(type < menuName.length) {
			bgRes[type] = menuSource.getSelectedBgdrawable(type);
			textColor[type] = menuSource.getSelectedFontdrawable();
		}
		for (int i = 0; i < menuName.length; i++) {
			btn = new WidgetBottomBtn();
			btn.setText(menuName[i]);
			btn.setFontColor(textColor[i]);
			if (i == type) {
				btn.setImageResource(bgRes[i]);
			} else {
				btn.setImageResource(menuid[i]);
			}
			list.add(btn);
		}

		return list;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);

		// Pairs with onActivityStarted in onResume.
		XGPushManager.onActivityStoped(this);
	}


	public abstract int getContentViewLayoutResId();

	protected abstract void onCreatOverride(Bundle savedInstanceState);

	public abstract int getButtonType();

	protected abstract void initView();

	/**
	 * <p>Description: 在onResume方法中调用，进行数据的动态加载
	 */
	protected abstract void initTask();
	
	/**
	 * Empty, so layout-id calls do nothing; onCreate installs the bottom layout through the View
	 * overload.
	 */
	@Override
	public void setContentView(int layoutResID) {
	}
	
	@Override
	protected void onDestroy() {
		if (cr != null) {
			cr.unbind(this);
			// If another activity resumed after this one, it owns the listener and keeps it.
			// Otherwise the listener is cleared so the shared receiver no longer calls back into
			// this destroyed activity.
			if (crOwner == this) {
				cr.setOnNetworkAvailableListener(null);
				crOwner = null;
			}
		}
		if (mInflater != null) {
			mInflater = null;
		}
		if (bottomMenuLayout != null) {
			bottomMenuLayout = null;
		}
		if (contentView != null) {
			contentView = null;
		}
		super.onDestroy();
	}

	protected void showToast(int id) {
		UtilToast.show(this, id, Toast.LENGTH_SHORT);
	}

	protected void showToast(String text) {
		UtilToast.show(this, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Singleton watcher that gets a new listener and starts watching on each resume.
	 */
	private UtilHomeWatcher utilHomeWatcher = null;
	@Override
	public void onBackPressed() {
		// Back opens the exit confirmation instead of finishing the activity.
		DialogExit.showExitDialog(this);
	}
}
