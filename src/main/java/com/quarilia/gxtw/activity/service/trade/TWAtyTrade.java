/*
 * Shows a menu of two query screens in a pull-to-refresh list and opens the one tapped. getData
 * supplies the entries, and their order must match the positions in the click handler. Both the
 * back image button and the system back key go through onBackPressed, which leaves this screen and
 * starts TWAtyServices.
 */
package com.quarilia.gxtw.activity.service.trade;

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

public class TWAtyTrade extends AtyBaseMenu {
	private static final String TAG = "TWAtyTrade";

	// 标题栏
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private PullToRefreshListView mPtrlTradeList;

	@Override
	public int getButtonType() {
		return 1;
	}

	@Override
	public int getContentViewLayoutResId() {
		return R.layout.tw_trade;
	}

	@Override
	protected void onCreatOverride(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:// 返回按钮
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After super.onBackPressed, a new TWAtyServices start is made carrying isFromInnerPage =
		// true.
		Intent mIntent = new Intent();
		mIntent.putExtra("isFromInnerPage", true);
		mIntent.setClass(TWAtyTrade.this, TWAtyServices.class);
		startActivity(mIntent);
	}

	@Override
	protected void initView() {
		// 返回
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		// 标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("交易查询");

		// 交易查询列表
		mPtrlTradeList = (PullToRefreshListView) findViewById(R.id.tw_trade_list);
		// 模式
		mPtrlTradeList.setMode(PullToRefreshBase.Mode.BOTH);

		// The "title" and "img" keys from getData fill the item's title text and image, paired by
		// position in the two arrays.
		SimpleAdapter adapter = new SimpleAdapter(this, getData(), R.layout.tw_trade_list_item,
				new String[] { "title", "img" },
				new int[] { R.id.tw_trade_list_view_title, R.id.tw_trade_list_view_img });
		mPtrlTradeList.getRefreshableView().setAdapter(adapter);
		mPtrlTradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 opens the screen for the first getData entry and position 2 the
				// screen for the second; position 0 and any other position do nothing.
				switch (position) {
				case 1: // 历史成交查询
					forward(TWAtyHisDeal.class, false);
					break;
				case 2: // 订货汇总查询
					forward(TWAtyOrderSummary.class, false);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void initTask() {
	}

	/**
	 * Entry order here must stay in step with the positions in the item click handler.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "历史成交查询");
		map.put("img", R.drawable.lishi);
		list.add(map);

		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("title", "订货汇总查询");
		mp.put("img", R.drawable.dinghuo);
		list.add(mp);

		return list;
	}
}
