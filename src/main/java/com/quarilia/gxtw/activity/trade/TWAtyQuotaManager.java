/*
 * Shows the current trader's custom quota figures and lets the user pick another row to adjust.
 * Each time the screen resumes, GetQuotaTask asks TwTradeAdapter.getquota for the quota rows,
 * sending the credentials held in ATradeApp.TRADE_USER_INFO. The row whose TRADEID matches the
 * current trader fills the header text views, and its ENABLENUM is kept in range. The other rows
 * replace the contents of mListMap, which AdapterQuota shares by reference. Tapping a row opens
 * TWAtyModifiQuota with that row's map and range.
 */
package com.quarilia.gxtw.activity.trade;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterQuota;
import com.quarilia.gxtw.commons.TWAtyBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 定制额度管理
 */
public class TWAtyQuotaManager extends TWAtyBase implements View.OnClickListener{

	private ImageButton		ibtnBack;
	private TextView		txtViewUser,txtViewAlready,txtViewAll,txtViewAvailable;
	private ListView 		bottom_listview;
	private UserInfo 				mUserInfo;
	private AdapterQuota mQuotaAdapter;
	/**
	 * This is the same list instance handed to AdapterQuota, so it must be changed in place
	 * (clear/addAll); assigning a new list would leave the adapter showing the old rows.
	 */
	private ArrayList<Map<String, String>> mListMap = new ArrayList<Map<String, String>>();
	/**
	 * ENABLENUM of the current trader's own row. It stays null until a load finds that row, and it
	 * is forwarded to the adjust screen.
	 */
	private String range;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_quota_manager);
		// Read once at creation; the background task takes TRADERID, TRADEPWD and SESSIONID from
		// this reference.
		mUserInfo = ATradeApp.TRADE_USER_INFO;
		initView();
	}

	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
		ibtnBack.setOnClickListener(this);
		
		txtViewUser = (TextView) findViewById(R.id.txtViewUser);
		txtViewAlready = (TextView) findViewById(R.id.txtViewAlready);
		txtViewAll = (TextView) findViewById(R.id.txtViewAll);
		txtViewAvailable = (TextView) findViewById(R.id.txtViewAvailable);
		bottom_listview = (ListView) findViewById(R.id.bottom_listview);

		mQuotaAdapter = new AdapterQuota(TWAtyQuotaManager.this, mListMap);
		bottom_listview.setAdapter(mQuotaAdapter);
		bottom_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//跳转定制额度调整
				Intent intent = new Intent(TWAtyQuotaManager.this, TWAtyModifiQuota.class);
				// Position i indexes mListMap, the list backing the adapter, so the extra is the
				// exact row map that was shown.
				intent.putExtra("item",(Serializable) mListMap.get(i));
				intent.putExtra("range", range);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The load runs on every resume, not only at creation, so the figures refresh after
		// returning from the adjust screen.
		new GetQuotaTask().execute();
	}

	private class GetQuotaTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			TwTradeAdapter tTradeAdapter = new TwTradeAdapter();
			Map<String, Object> quotaMap = new HashMap<String, Object>();
			Map<String, String> reqMap = new HashMap<String, String>();
			reqMap.put("TRADERID", mUserInfo.getTraderId());
			reqMap.put("TRADEPWD", mUserInfo.getPwdIndex());
			reqMap.put("SESSIONID", mUserInfo.getSessionID());
			reqMap.put("SIGNATURE", ATradeApp.SIGNATURE);

			try {
				// If this throws, quotaMap stays the empty map created above, and the return below
				// turns it into null.
				quotaMap = tTradeAdapter.getquota(reqMap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If the request throws or fails (the adapter then answers an empty map), null is returned.
			return quotaMap == null || quotaMap.isEmpty() ? null : quotaMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result != null) {
				if (UtilCommon.isSuccessful(result)) {// 请求成功
					ArrayList<Map<String, String>>datas = (ArrayList<Map<String,String>>) result.get("DATAS");
					if (datas != null && datas.size() > 0) {
						//取出当前交易商的数据显示在顶部
						for (int i = 0; i<datas.size(); i++){
							Map<String, String> map = datas.get(i);
							// For example, trader A01 with rows A01 and B02: A01 fills the header
							// and becomes range, and B02 goes to the list.
							if (map.get("TRADEID").equals(mUserInfo.getTraderId())) {
								range = map.get("ENABLENUM");
								txtViewUser.setText(map.get("TRADEID"));
								txtViewAlready.setText(map.get("USENUM"));
								txtViewAll.setText(map.get("TOTALNUM"));
								txtViewAvailable.setText(map.get("ENABLENUM"));
								// Removed so that the current trader appears only in the header,
								// not again in the list below.
								datas.remove(i);
							}
						}
						// 将其余查询结果显示到列表上
						mListMap.clear();
						mListMap.addAll(datas);
						Log.e("TWAtyQuoManager", mListMap.size() + "----->1");
						synchronized (mQuotaAdapter) {
							mQuotaAdapter.notifyDataSetChanged();
						}
					}
				}else{
					// On a server-reported failure, the MSG field is shown as the reason.
					showToast(result.get("MSG").toString());
				}
			}else{
				showToast("请求发生异常"+result);
			}
			super.onPostExecute(result);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ibtnBack:
				finish();
				break;

		}

	}
}
