/*
 * Shows the about screen. On creation it registers with the app's activity list, sets the title,
 * and builds the version line from the versionName and releaseDate string resources in the form
 * "name(date) For Android". The back button finishes through onBackPressed.
 */
package com.quarilia.gxtw.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

public class TWAtyAboutUs extends TWAtyBase implements OnClickListener, ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyAboutUs.class, true);

	private RelativeLayout	mRlayoutAboutUs;				// 更新
	private ImageButton		mIbtnBack;						// 返回按钮
	private TextView		mTvTitle;						// 标题
	private TextView		mTvVersion;						// 显示版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the app-wide list kept by ATradeApp.
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_about_us);


		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);

		// 设置标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("关于我们");

		mTvVersion = (TextView) findViewById(R.id.tv_version_name);
		mTvVersion.setText(getResources().getString(R.string.versionName) + "("
				+ getResources().getString(R.string.releaseDate) + ") For Android");
	}


	@Override
	public void onClick(View v) {
		// Dispatches on view id; the back button is the view wired to this listener in onCreate.
		switch (v.getId()) {
			case R.id.rlayout_about_us:
				forward(TWAtyAboutUs.class,false);
				break;
			case R.id.tw_ibtn_back:
				onBackPressed();
				break;
		}
	}

}
