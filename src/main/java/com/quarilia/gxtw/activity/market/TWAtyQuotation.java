/*
 * Activity that shows market quotation tabs in a view pager, inside a bottom menu container.
 * onCreate sets up the status bar and builds the views, then reads the initial page from the
 * intent. onResume registers a network receiver that all instances share and calls initTask.
 * initTask flattens ATradeApp.mListMarketCate into one row per tab, and hides the first row when
 * no user is logged in. It then builds the tab titles and a new pager adapter. MyPagerAdapter must
 * apply the same login test as initTask, so that each title matches its fragment.
 */
package com.quarilia.gxtw.activity.market;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.UtilHomeWatcher;
import com.quarilia.commons.util.network.ConnectivityReceiver;
import com.quarilia.commons.widget.WidgetPagerSlidingTabStrip;
import com.quarilia.commons.widget.bottommenu.WidgetBottomBtn;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.DialogExit;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.widget.botmenu.WidgetTwBottomMenuLayout;
import com.quarilia.gxtw.commons.widget.botmenu.entity.EntyGXTWMenuSource;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TWAtyQuotation extends FragmentActivity implements
		ConstantsResult {
	private static final String TAG = "TWAtyQuotation";
	protected View contentView;
	protected WidgetTwBottomMenuLayout bottomMenuLayout;
	private TextView mTvTitle;
	private TempViewPaper mViewPager;
	private WidgetPagerSlidingTabStrip mTabs;
	private MyPagerAdapter mAdapter;

	/**
	 * The page selected when the pager is first set up. It comes from the intent's "position"
	 * extra and defaults to 0.
	 */
	private int position;

	/** 网络状态监听 */
	public static ConnectivityReceiver cr;
	/** The activity whose listener cr holds; cleared when that activity is destroyed. */
	private static TWAtyQuotation crOwner;

	private LayoutInflater mInflater;

	protected UtilHandleErrorMsg mUtilHandleErrorMsg;
	private UtilHomeWatcher utilHomeWatcher = null;

	@Override
	public Resources getResources() {// 限制系统字体大小
		// Applies a default Configuration on every call. Among other defaults this sets the font
		// scale to 1, so text ignores the system font size setting.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Tab titles, filled by initTask. Both getCount and getPageTitle read this array, so it must
	 * be set before the adapter is attached.
	 */
	public String[] TW_TRADE_TABS_ARRAY;

	/**
	 * One map per tab, each with DL_KEY and NAME. The list is cleared and refilled on every
	 * initTask call.
	 */
	private List<Map<String, String>> mListCategories;

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume is called .");
		StatService.onResume(this);
		// 推送统计数据Activity渲染
		try {
			XGPushManager.onActivityStarted(this);
		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.e(TAG, "信鸽推送发生异常，暂时忽略");
		}
		// 网络监听初始化
		if (cr == null) {
			// The receiver is static and created only once. Each resume points its listener at the
			// current activity and records that activity in crOwner.
			cr = new ConnectivityReceiver(this);
		}
		cr.setOnNetworkAvailableListener(new ConnectivityReceiver.OnNetworkAvailableListener() {
			@Override
			public void onNetworkUnavailable() {
				Toast.makeText(TWAtyQuotation.this,
						R.string.network_except, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onNetworkAvailable() {
				Toast.makeText(TWAtyQuotation.this, "网络恢复正常",
						Toast.LENGTH_LONG).show();
			}
		});
		crOwner = this;
		// 注册监听网络
		cr.bind(this);
		// 重新加载标签页
		initTask();
	}

	/** onCreate 生命周期处理 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate is called .");
		initState();
		onCreatOverride(savedInstanceState);
		initView();
		// Read after initView but before onResume, where initTask uses it to select the page.
		if (getIntent().hasExtra("position"))
			position = getIntent().getIntExtra("position", 0);
	}

	private void initState() {
		// On KitKat the status bar is made translucent. On Lollipop and later that flag is cleared
		// again, content is laid out under the bar, and the bar is drawn transparent instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "onConfigurationChanged is called .");
		// A configuration change rebuilds the whole view tree. initTask then makes a new adapter
		// for the new pager.
		initView();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		initTask();
	}

	protected void onCreatOverride(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
	}

	/** 获取底部按钮列表 */
	public List<WidgetBottomBtn> getButtonList() {
		List<WidgetBottomBtn> tmpList = new ArrayList<WidgetBottomBtn>();
		// The index of the highlighted button. An index outside the menu leaves every button
		// unselected.
		int type = getButtonType();
		EntyGXTWMenuSource source = new EntyGXTWMenuSource();
		String[] menuName = source.getMenuName();
		int[] menuId = source.getMenuid();
		int[] bgRes = source.getBgRes();
		int[] fontColor = source.getFontColor();
		if (type < menuName.length) {
			// Only the selected index gets the selected drawable and font color. The loop below
			// uses bgRes only at that index, and menuId for every other button.
			bgRes[type] = source.getSelectedBgdrawable(type);
			fontColor[type] = source.getSelectedFontdrawable();
		}
		for (int i = 0; i < menuName.length; i++) {
			WidgetBottomBtn btn = new WidgetBottomBtn();
			btn.setText(menuName[i]);
			btn.setFontColor(fontColor[i]);
			if (i == type) {
				btn.setImageResource(bgRes[i]);
			} else
				btn.setImageResource(menuId[i]);
			tmpList.add(btn);
		}
		return tmpList;
	}

	/**
	 * 控件的事件监听以及与业务的处理都在此
	 */
	protected void initView() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setTheme(R.style.ThemeDay);
		ATradeApp.getInstance().addActivity(this);

		bottomMenuLayout = new WidgetTwBottomMenuLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomMenuLayout.setOrientation(LinearLayout.VERTICAL);
		bottomMenuLayout.setLayoutParams(params);
		// Only setContentView(int) is overridden as a no-op. This View overload still installs the
		// container.
		setContentView(bottomMenuLayout);
		mInflater = LayoutInflater.from(this);
		// Inflated with a null parent, so the layout params of its root are not applied from XML.
		contentView = mInflater.inflate(getContentViewLayoutResId(), null);
		bottomMenuLayout.addView(contentView);

		bottomMenuLayout.setButtonList(getButtonList());
		bottomMenuLayout.processInitButton();

		// These lookups work only because contentView has already been added to the content view.
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);

		mTabs = (WidgetPagerSlidingTabStrip) findViewById(R.id.indicator);
		mViewPager = (TempViewPaper) findViewById(R.id.market_fragment_viewpager);
	}

	protected void initTask() {
		// 通知已有的Fragment重新显示
		List<Fragment> mListFragments = getSupportFragmentManager()
				.getFragments();
		// The support FragmentManager can return null here. Each listed fragment is cast to
		// FragmentBase, so every fragment in this activity must extend it.
		if (mListFragments != null) {
			for (Fragment fragment : mListFragments) {
				FragmentBase base = (FragmentBase) fragment;
				if (base != null) {
					base.onFragmentVisible();
				}
			}
		}

		// When no categories are loaded, the titles, adapter and tabs are left as they were.
		if (ATradeApp.mListMarketCate != null) {
			if (mListCategories != null) {
				mListCategories.clear();
			} else {
				mListCategories = new ArrayList<Map<String, String>>();
			}
			for (int i = 0; i < ATradeApp.mListMarketCate.size(); i++) {
				// 含多项的类目拆分为三个标签
				if (ATradeApp.mListMarketCate.get(i).size() > 1) {
					Map<String, String> m1 = new HashMap<String, String>();
					m1.put("DL_KEY", "MARKETGX8");
					m1.put(
							"NAME",
							ATradeApp.mListMarketCate.get(i).get("MARKETGX8").toString());
					mListCategories.add(m1);
					Map<String, String> m2 = new HashMap<String, String>();
					m2.put("DL_KEY", "MARKETGX9");
					m2.put("NAME",
							ATradeApp.mListMarketCate.get(i).get("MARKETGX9")
									.toString());
					mListCategories.add(m2);

					Map<String, String> m3 = new HashMap<String, String>();
					m3.put("DL_KEY", "MARKETGX10");
					m3.put(
							"NAME",
							ATradeApp.mListMarketCate.get(i).get("MARKETGX10").toString());
					mListCategories.add(m3);
				} else {

					// A map with a single entry gives one tab made from its key and value. An
					// empty map gives no tab.
					for (Map.Entry<?, ?> entry : ATradeApp.mListMarketCate
							.get(i).entrySet()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("DL_KEY", entry.getKey().toString());
						map.put("NAME", entry.getValue().toString());
						mListCategories.add(map);
					}
				}
			}

			// If no categories were built, TW_TRADE_TABS_ARRAY is set to an empty array.
			if (mListCategories.size() > 0) {

				// 未登录时不展示第一个类目
				if (ATradeApp.TRADE_USER_INFO.getPwdOriginal() == null && (ATradeApp.USER_INFO
						.getTradeId() == null || "".equals(ATradeApp.USER_INFO.getTradeId()))) {
					// Not logged in means there is no original password and the trade ID is null
					// or empty. TRADE_USER_INFO must not be null here. Example: five rows give
					// four titles, taken from rows 1 to 4.
					TW_TRADE_TABS_ARRAY = new String[mListCategories.size() - 1];
					for (int i = 0; i < mListCategories.size() - 1; i++) {
						TW_TRADE_TABS_ARRAY[i] = mListCategories.get(i + 1).get("NAME").toString();
					}

				} else {
					// 登录情況下正常顯示
					TW_TRADE_TABS_ARRAY = new String[mListCategories.size()];
					// When logged in, every row becomes a title, including row 0.
					for (int i = 0; i < mListCategories.size(); i++) {
						TW_TRADE_TABS_ARRAY[i] = mListCategories.get(i).get("NAME").toString();
					}
				}

			} else {
				// With no rows, the adapter reports zero pages.
				TW_TRADE_TABS_ARRAY = new String[0];
			}
			mTvTitle.setText("行情");
			// A new adapter is made on each call. Together with POSITION_NONE, this makes the
			// pager rebuild its pages.
			mAdapter = new MyPagerAdapter(getSupportFragmentManager());
			// The offscreen limit equals the page count, so every tab's fragment is kept alive.
			mViewPager.setOffscreenPageLimit(mAdapter.getCount());
			mViewPager.setAdapter(mAdapter);
			Log.e(TAG, "######mViewPager.setAdapter(mAdapter) is called .");
			// ViewPager clamps an out-of-range position to the last page, or to 0.
			mViewPager.setCurrentItem(position);

			// 4 dp in pixels. For example, at a density of 3 this gives 12 px.
			final int pageMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
							.getDisplayMetrics());
			mViewPager.setPageMargin(pageMargin);

			mTabs.setTextColorResource(R.color.white);

			mTabs.setViewPager(mViewPager, true);
		}
	}

	/**
	 * Ignores layout IDs. The view tree is set only by initView, through the View overload.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// 布局由initView中的底部菜单容器设置
	}

	/**
	 * 主Fragment,FragmentPagerAdapter
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// 覆写此方法并返回想要显示的标题内容，默认返回null
			return TW_TRADE_TABS_ARRAY[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// 未登录时跳过第一个类目
			if (ATradeApp.TRADE_USER_INFO.getPwdOriginal() == null && (ATradeApp.USER_INFO
					.getTradeId() == null || "".equals(ATradeApp.USER_INFO.getTradeId()))) {
				// Skips row 0 with position + 1, to match the titles initTask builds when logged
				// out.
				fragment = new TWFragmentMarketsList(
						mListCategories.get(position + 1));
			} else {
				// 登录情況下正常顯示
				if (position == 0) {
					// When logged in, the first tab shows TWFragmentLiuMarket, whatever category
					// row 0 holds.
					fragment = new TWFragmentLiuMarket();
				} else {
					fragment = new TWFragmentMarketsList(
							mListCategories.get(position));
				}

			}
			// Retained fragments are kept across activity re-creation, not destroyed with it.
			fragment.setRetainInstance(true);
			return fragment;
		}

		@Override
		public int getCount() {
			return TW_TRADE_TABS_ARRAY.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that every existing page is stale, so
			// notifyDataSetChanged rebuilds them all.
			return POSITION_NONE; // 返回POSITION_NONE时，每次调用都会重新加载页面
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);
		// 推送统计数据Activity暂停
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy is called .");

		if (cr != null) {
			// Unbinds this activity from the receiver. The listener is cleared only if this
			// activity set it last, so a newer instance keeps its listener.
			cr.unbind(this);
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
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit dialog instead of finishing the activity.
		DialogExit.showExitDialog(this);
	}

	public int getButtonType() {
		// Highlights the second bottom button. A subclass can override this to select another one.
		return 1;
	}

	public int getContentViewLayoutResId() {
		return R.layout.tw_market;
	}
}
