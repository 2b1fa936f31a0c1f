/*
 * Shows one second-level user's quota record, passed in through the intent, and lets the trader
 * submit a new allocation number for that user. onCreate reads the shared trade login, the "item"
 * map and the "range" string, and only then calls initView, which fills the labels from the map.
 * On confirm, the input is checked against the range. If it passes, an AsyncTask sends it with the
 * session and signature, closes the screen on success and otherwise shows the server's MSG.
 */
package com.quarilia.gxtw.activity.trade;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方系统二级用户额度修改 操作界面
 */
public class TWAtyModifiQuota extends TWAtyBase implements View.OnClickListener {

	/**
	 * Taken from the app-wide trade login at creation. It supplies the trader id and session id
	 * sent with the request.
	 */
	private UserInfo mUserInfo;
	private TextView tv_trade_id, tv_all_quota, tv_used_quota, tv_available_quota, tv_range;
	private EditText et_allocation_quota;
	private Button btn_cancle, btn_confirm;
	/**
	 * Row passed in by the caller. Its TRADEID is shown on screen and is also sent as TRADERID2,
	 * the user whose quota is changed.
	 */
	private Map<String, String> quota;
	/**
	 * Upper bound passed in by the caller as text. It is shown on screen and compared with the
	 * input before sending.
	 */
	String range;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_aty_modifi_quota);

		mUserInfo = ATradeApp.TRADE_USER_INFO;
		quota = (Map) getIntent().getSerializableExtra("item");
		range = getIntent().getStringExtra("range");
		// initView reads quota and range, so both extras must be read first. The caller must pass
		// an "item" map for initView to fill the labels.
		initView();
	}

	private void initView() {
		tv_trade_id = (TextView) findViewById(R.id.tv_trade_id);
		tv_all_quota = (TextView) findViewById(R.id.tv_all_quota);
		tv_used_quota = (TextView) findViewById(R.id.tv_used_quota);
		tv_available_quota = (TextView) findViewById(R.id.tv_available_quota);
		tv_range = (TextView) findViewById(R.id.tv_range);
		et_allocation_quota = (EditText) findViewById(R.id.et_allocation_quota);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancle.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		tv_trade_id.setText(quota.get("TRADEID"));
		tv_all_quota.setText(quota.get("TOTALNUM"));
		tv_used_quota.setText(quota.get("USENUM"));
		tv_available_quota.setText(quota.get("ENABLENUM"));
		tv_range.setText("参考范围：" + range);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			this.finish();
			break;
		case R.id.btn_confirm:
			// Blank or whitespace-only input shows a prompt and sends nothing.
			if (!et_allocation_quota.getText().toString().trim().isEmpty()) {
				// Both sides are compared as doubles. With range "500", input "600" gives 600 >
				// 500, so only a toast appears; "500" equals the bound and is sent.
				if (UtilNumber.str2Double(et_allocation_quota.getText().toString()) > UtilNumber.str2Double(range)) {
					showToast("数量不能大于参考范围");
				} else {
					new ModifiTwoQuotaTask().execute();
				}
			} else {
				showToast("请输入数量");
			}
			break;
		}
	}

	/**
	 * 修改二级用户额度 第三方系统二级用户额度修改
	 */
	private class ModifiTwoQuotaTask extends AsyncTask<Void, Void, Map<String, Object>> {
		private String num;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The input is read on the UI thread before doInBackground runs, so the background
			// thread never touches the EditText. The trimmed text is the value sent as TRADENUM.
			num = et_allocation_quota.getText().toString().trim();
		}
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			TwTradeAdapter twTradeAdapter = new TwTradeAdapter();
			Map<String, Object> result = new HashMap<String, Object>();
			Map<String, String> paramsMap = new HashMap<String, String>();
			// The logged-in trader, the target user, the new number, the session and the app
			// signature form the request.
			paramsMap.put("TRADERID", mUserInfo.getTraderId());
			paramsMap.put("TRADERID2", quota.get("TRADEID"));
			paramsMap.put("TRADENUM", num);
			paramsMap.put("SESSIONID", mUserInfo.getSessionID());
			paramsMap.put("SIGNATURE", ATradeApp.SIGNATURE);
			// If the call throws or fails (the adapter then answers an empty map), null is returned
			// so the error branch reports it.
			try {
				result = twTradeAdapter.twoQuotaModification(paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result == null || result.isEmpty() ? null : result;
		}
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			if (map != null) {
				// Success closes the screen. Any other reply shows the server's MSG and leaves the
				// screen open so the number can be changed.
				if (UtilCommon.isSuccessful(map)) {
					showToast("修改成功");
					finish();
				}else {
					showToast(map.get("MSG").toString());
				}
			}else {
				showToast("请求发生异常" + map);
			}
			super.onPostExecute(map);
		}
	}

}
