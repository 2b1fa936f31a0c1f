/*
 * Shows which trading accounts are bound to the logged-in user and how to change them through
 * customer service. The layout is looked up once in onCreate, while onResume fills it from
 * ATradeApp.USER_INFO each time the screen returns to the foreground. An empty trade id hides the
 * details block and shows a set-up prompt instead.
 */
package com.quarilia.gxtw.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

/**================================================
 * 介绍:交易账号设置
 * 类名：TWAtyTradeIdSettings
 * ==================================================   
  */

public class TWAtyTradeIdSettings extends TWAtyBase implements View.OnClickListener,ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyTradeIdSettings.class, true);
	
	private ImageButton mIbtnBack;//返回按钮
	private TextView mTvTitle;
	private TextView tv_trade_id_list;//交易账号列表显示TextView
	private LinearLayout layout_trade_id_info_details;//交易账户详情模块
	private TextView tv_consult_us;//咨询文本框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_trade_id_settings);
		
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(TWAtyTradeIdSettings.this);

		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("设置交易账号");
		
		layout_trade_id_info_details = (LinearLayout) findViewById(R.id.layout_trade_id_info_details);
		tv_trade_id_list = (TextView) findViewById(R.id.tv_trade_id_list);
		tv_consult_us = (TextView) findViewById(R.id.tv_consult_us);
	}

	/**
	 * Filling the views here rather than in onCreate means any change to USER_INFO made while the
	 * screen was away shows up on return.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A null or empty trade id counts as no account bound.
		if(ATradeApp.USER_INFO.getTradeId() != null && !"".equals(ATradeApp.USER_INFO.getTradeId()))
		{
			layout_trade_id_info_details.setVisibility(View.VISIBLE);
			tv_consult_us.setText("如果需要变更交易账号绑定，请拨打我们的客服热线：4000000000");
			
			//显示交易账号绑定列表
			if(ATradeApp.USER_INFO.getTradeId().contains(","))
			{
				// Multiple ids are stored comma-separated and shown one per line. For example,
				// "1001,1002" becomes "1001\n1002\n", and split drops trailing empty parts, so
				// "1001," shows only "1001".
				String[] strs = ATradeApp.USER_INFO.getTradeId().split(",");
				StringBuffer tradeIds = new StringBuffer("");
				
				for(int i=0;i<strs.length;i++)
				{
					tradeIds.append(strs[i] + "\n");
				}
				
				tv_trade_id_list.setText(tradeIds.toString());
			}
			else
			{
				// A single id with no comma is shown exactly as stored.
				tv_trade_id_list.setText(ATradeApp.USER_INFO.getTradeId());
			}
			
		}
		else
		{
			// GONE removes the details block from the layout, so the prompt takes its space.
			layout_trade_id_info_details.setVisibility(View.GONE);
			tv_consult_us.setText("拨打我们的客服热线，设置你的交易账号\n客服热线：4000000000");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 返回
		case R.id.tw_ibtn_back:
				onBackPressed();
			break;
		default:
			break;
		}

	}
}
