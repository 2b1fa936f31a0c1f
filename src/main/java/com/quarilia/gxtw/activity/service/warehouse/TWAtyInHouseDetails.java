/*
 * Shows one warehouse-entry record as two switchable fragments: an info view and a details view.
 * The record ID arrives as the KEY_ID string extra of the launching intent. It is read on each
 * resume and passed to every fragment built. The two radio buttons set mCurrentPos, and
 * setTabSelection then swaps a freshly built fragment for that position into the content
 * container.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

/**
 * 入库明细页面
 * 
 */
public class TWAtyInHouseDetails extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = Log.makeTag(TWAtyInHouseDetails.class, true);

	/** 保存的参数(主单ID) */
	public static final String KEY_ID = "keyId";

	/** 传递的主单ID */
	private String mStrKeyId;

	/** 错误提示工具类 */
	private UtilHandleErrorMsg mUtilHandleErrorMsg;

	/** 后退视图 */
	private ImageButton mIbtnBack;

	/** 标题 */
	private TextView mTvTitle;

	/** 入库信息单选按钮的实例对象 */
	private RadioButton tw_radio_left;

	/** 入库明细单选按钮的实例对象 */
	private RadioButton tw_radio_right;

	/** 当前页的下标 */
	private int mCurrentPos = 0;

	/** 当前的Fragment */
	private Fragment mFragment;

	@Override
	public Resources getResources() {
		// Each call resets the configuration to its defaults (fontScale 1, for example) before
		// returning, so resource lookups use default configuration values rather than the device's
		// settings.
		Resources mResources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		mResources.updateConfiguration(configuration, mResources.getDisplayMetrics());
		return mResources;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so the translucent window flags are in
		// place before any content is laid out.
		initState();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_activity_good_faith);

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("入库单详细");

		tw_radio_left = (RadioButton) findViewById(R.id.tw_radio_left);
		tw_radio_left.setText("入库单信息");
		tw_radio_left.setOnClickListener(this);

		tw_radio_right = (RadioButton) findViewById(R.id.tw_radio_right);
		tw_radio_right.setText("入库单明细");
		tw_radio_right.setOnClickListener(this);
	}

	/**
	 * 设置透明状态栏和导航栏
	 */
	@SuppressLint("NewApi")
	private void initState() {
		// 判断版本号。如果版本号大于等于4.4就设置透明状态栏和导航栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume; if the extra is missing, mStrKeyId keeps its earlier value,
		// which is null on first launch.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString(KEY_ID) != null) {
			mStrKeyId = getIntent().getExtras().getString(KEY_ID);
		}
		// Every resume replaces the shown fragment with a new instance for mCurrentPos, so the
		// fragment is rebuilt even when returning to this screen.
		setTabSelection();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		case R.id.tw_radio_left:
			// The selected tab's text turns white and the other turns tw_sub_bg; mCurrentPos
			// records which fragment getFragment will build.
			tw_radio_left.setTextColor(getResources().getColor(R.color.white));
			tw_radio_right.setTextColor(getResources().getColor(R.color.tw_sub_bg));
			mCurrentPos = 0;
			break;
		case R.id.tw_radio_right:
			tw_radio_left.setTextColor(getResources().getColor(R.color.tw_sub_bg));
			tw_radio_right.setTextColor(getResources().getColor(R.color.white));
			mCurrentPos = 1;
			break;
		default:
			break;
		}
		// Any click rebuilds the fragment for the current position, including a click on an
		// unmatched view.
		setTabSelection();
	}

	/**
	 * 设置显示的Fragment
	 */
	private void setTabSelection() {
		// replace removes whatever fragment the container already holds, so only one fragment is
		// ever shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.tw_fragment_funds_content, getFragment()).commit();
	}

	/**
	 * 获取当前下标对应的Fragment
	 * 
	 * @return 当前下标对应的Fragment
	 */
	private Fragment getFragment() {
		// Only 0 and 1 build a fragment; for example, tapping the right tab sets 1, giving
		// TWFragmentInHouseDetails(mStrKeyId).
		switch (mCurrentPos) {
		case 0:
			mFragment = new TWFragmentInHouseInfo(mStrKeyId);
			break;
		case 1:
			mFragment = new TWFragmentInHouseDetails(mStrKeyId);
			break;
		default:
			break;
		}
		return mFragment;
	}

}
