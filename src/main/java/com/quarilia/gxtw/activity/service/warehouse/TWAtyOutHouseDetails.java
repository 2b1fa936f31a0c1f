/*
 * Detail screen for a pickup bill with two tabs. The left tab shows a fragment built from the bill
 * id, and the right tab shows one built from the key id. onResume reads both ids from the intent
 * extras and shows the tab chosen by mCurrentPos. Each click recolours the tab labels when needed
 * and calls setTabSelection, which swaps a freshly built fragment into the content container.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWFragmentActivity;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

/**
 * 类描述：预约出库（提单）详细
 */
public class TWAtyOutHouseDetails extends TWFragmentActivity implements View.OnClickListener {

	private static final String TAG = Log.makeTag(TWAtyOutHouseDetails.class, true);
	/**
	 * Extra keys the launching intent must set; the ids are taken only when both are present and
	 * non-null.
	 */
	public static final String KEY_ID="keyId";
	public static final String BILL_ID="billId";
	
	/** 标题 */
	private TextView mTvTitle;
	/** 返回按钮 */
	private ImageButton mIbtnBack;
	private UtilHandleErrorMsg mUtilHandleErrorMsg; // 显示错误辅助类
	private RadioButton tw_radio_left;
	private RadioButton tw_radio_right;
	private Fragment mFragment;// fragment
	/**
	 * 0 selects the bill-info tab and 1 the detail tab; getFragment switches on it.
	 */
	private int mCurrentPos = 0;
	private String mStrKeyId;
	private String mStrBillId;
	@Override
	public Resources getResources() {
		// Every call resets the resources' configuration to defaults, so settings such as the
		// user's font scale are not applied when this screen reads its resources.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so that the translucent status and navigation bar flags are
		// on the window before any content is set; they apply only on API 19 and above.
		initState();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_activity_good_faith);
		// 设置提示错误及详细信息
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		// 标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("提货详细");
		
		tw_radio_left = (RadioButton) findViewById(R.id.tw_radio_left);
		tw_radio_left.setText("提货单信息");
		tw_radio_left.setOnClickListener(this);
		tw_radio_right = (RadioButton) findViewById(R.id.tw_radio_right);
		tw_radio_right.setText("提货单明细");
		tw_radio_right.setOnClickListener(this);
	}
	private void initState() {
		int currentapiVersion=android.os.Build.VERSION.SDK_INT;
		 if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {// 4.4
		     Window window = getWindow();
		     window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		     window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		 }
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// If either extra is missing, both ids keep their previous values, which are null on the
		// first resume, and the fragments are built with those.
		if (null != getIntent() && null != getIntent().getExtras() && null != getIntent().getExtras().getString(KEY_ID) && null != getIntent().getExtras().getString(BILL_ID)) {
			mStrKeyId = getIntent().getExtras().getString(KEY_ID);
			mStrBillId = getIntent().getExtras().getString(BILL_ID);
		}
		// Runs on every resume, so the current tab's fragment is rebuilt each time the screen
		// comes back.
		setTabSelection();
	}

	/**
	 * ====================================== 方法重写和接口实现 ======================================
	 * 
	 */

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tw_ibtn_back:// 返回
			this.onBackPressed();
			break;
		case R.id.tw_radio_left:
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
		// Runs after every click, including back and a tab that is already selected, so the
		// current fragment is rebuilt each time.
		setTabSelection();
	}

	private void setTabSelection() {
		getSupportFragmentManager().beginTransaction().replace(R.id.tw_fragment_funds_content, getFragment()).commit(); 
	}

	/**
	 * 按顺序获取fragment资源
	 * 
	 * @return
	 */
	private Fragment getFragment() {
		// Only 0 and 1 assign a fragment; any other value returns the previous mFragment.
		switch (mCurrentPos) {
		case 0:
			mFragment = new TWFragmentOutHouseInfo(mStrBillId);
			break;
		case 1:
			mFragment = new TWFragmentOutHouseDetails(mStrKeyId);
			break;
		default:
			break;
		}
		return mFragment;
	}

}
