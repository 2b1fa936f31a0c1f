/*
 * Shows a one-row shipment tracking menu whose only row, railway tracking, opens
 * TWAtyRailwayTrack. It overrides the AtyBaseMenu members for the layout resource and view setup,
 * and leaves the create and task hooks empty. Leaving the screen goes on to start TWAtyServices
 * with the "isFromInnerPage" flag.
 */
package com.quarilia.gxtw.activity.service.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TWAtyTransfer extends AtyBaseMenu {
	private static final String TAG = "TWAtyTransfer";

	/** 后退按钮 */
	private ImageButton mIbtnBack;
	/** 标题 */
	private TextView mTvTitle;
	/** 跟踪列表 */
	private PullToRefreshListView mPtrlTradeList;

	@Override
	protected void onCreatOverride(Bundle savedInstanceState) {
		
	}
	
	/** 
	 * 初始化 
	 */
	@Override
	protected void initView() {   
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("发运跟踪");
		
		mPtrlTradeList = (PullToRefreshListView) findViewById(R.id.tw_trade_list);
		// BOTH allows pulling from either end of the list.
		mPtrlTradeList.setMode(PullToRefreshBase.Mode.BOTH);
		// Each row binds "title" to the text view and "img" to the image view; getData supplies
		// the single railway row.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, getData(),
				R.layout.tw_trade_list_item, new String[] { "title", "img" },
				new int[] { R.id.tw_trade_list_view_title,
						R.id.tw_trade_list_view_img });
		mPtrlTradeList.getRefreshableView().setAdapter(simpleAdapter);
		mPtrlTradeList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions run one past the row index, so position 1 is the first and
						// only row, railway tracking; other positions do nothing.
						switch (position) {
						case 1:
							forward(TWAtyRailwayTrack.class, false);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 数据源
	 * 
	 * @return feeds
	 */
	private List<Map<String, Object>> getData() {
		final List<Map<String, Object>> feeds = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "铁路跟踪");
		map.put("img", R.drawable.tielu);
		feeds.add(map);

		return feeds;
	}
 
	@Override 
	public int getButtonType() {
		return 1;
	}

	@Override
	public int getContentViewLayoutResId() {
		return R.layout.tw_trade;
	}

	@Override
	public void onClick(View view) {
		// The back button takes the same path as the system back key, including the start of the
		// services screen.
		switch (view.getId()) {
		case R.id.tw_ibtn_back: // 返回按钮
			onBackPressed();
			break;
		}
	}
	
	@Override
	protected void initTask() {

	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the base back handling, the services screen is started with "isFromInnerPage" set
		// to true.
		Intent intent = new Intent();
		intent.putExtra("isFromInnerPage", true);
		intent.setClass(this, TWAtyServices.class);
		startActivity(intent);
	}
 
}
