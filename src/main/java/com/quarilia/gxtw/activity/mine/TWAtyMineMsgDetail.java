/*
 * The activity shows a pushed message's title, content, arrival time and action type, all taken
 * from intent extras. The message id comes from the "custom_content" extra: it is used as-is when
 * a user is logged in, and otherwise read from the "id" field of that extra parsed as JSON. Each
 * time the screen resumes, GetPushMsgDetailsAsyncTask requests the message from the push server by
 * that id. The response is only logged, so the text on screen always comes from the extras.
 */
package com.quarilia.gxtw.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.data.GxtwMsgHttpAdapterAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TWAtyMineMsgDetail extends TWAtyBase implements View.OnClickListener {
	private ImageButton ibtnBack; // 标题栏 >> 返回按钮
	private TextView txtTitle; // 标题栏 >> 标题
	private TextView tvMsgTitle;
	private TextView tvMsgContent;
	private TextView tvMsgUpdateTime;
	private TextView tvMsgActivityType;
	/**
	 * Appended to the request path; it stays null when no usable id was found.
	 */
	private String strMsgId;
	private static final String TAG="ActiyMsgInfoDetail";

	/**
	 * Kept so repeated onResume calls do not start a second request while one is running.
	 */
	private GetPushMsgDetailsAsyncTask mGetPushMsgDetailsAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msginfo);
		Bundle bundle = getIntent().getExtras();
		// 标题栏 >> 标题
		txtTitle = (TextView) findViewById(R.id.tv_tw_title);
		txtTitle.setText("消息详情");
		// 标题栏 >> 返回按钮
		ibtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		ibtnBack.setOnClickListener(this);
		//消息标题
		tvMsgTitle = (TextView) findViewById(R.id.title);
		//消息Id
		if(ATradeApp.USER_INFO!= null && ATradeApp.USER_INFO.getUserName()!=null) {
			// When logged in, any value other than "" is taken as the id; a missing extra assigns
			// null and "" leaves the field unset.
			if (!"".equals(getIntent().getStringExtra("custom_content"))) {
				strMsgId = getIntent().getStringExtra("custom_content");
			}
		}else{
			// org.json's get throws JSONException when "id" is absent, so both a parse failure and
			// a missing key are printed and leave the id null.
			if (getIntent().getStringExtra("custom_content") != null && !"".equals(getIntent().getStringExtra("custom_content"))) {
				try {
					JSONObject jsonObject=new JSONObject(bundle.getString("custom_content"));
					if(jsonObject.get("id")!=null){
						strMsgId=jsonObject.get("id").toString();
					}
					}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		Log.e(TAG,"strMsgId:"+strMsgId);
		//标题
		tvMsgTitle.setText(bundle.getString("title"));
		//消息内容
		tvMsgContent = (TextView) findViewById(R.id.content);
		tvMsgContent.setText(bundle.getString("content"));
		//推送时间
		tvMsgUpdateTime = (TextView) findViewById(R.id.update_time);
		tvMsgUpdateTime.setText("到达时间：" + bundle.getString("update_time"));
		//活动类型
		tvMsgActivityType = (TextView) findViewById(R.id.activityType);

		TextView activityContent = (TextView) findViewById(R.id.activityContent);
		// notificationActionType defaults to 0: 1 labels a specific page, 2 a URL and 3 an Intent.
		// Types 1 and 3 hide the activity text; 0 or any other value keeps the layout's label.
		if (bundle.getInt("notificationActionType", 0) == 1) {
			tvMsgActivityType.setText("特定页面：");
			activityContent.setVisibility(View.GONE);
		} else if (bundle.getInt("notificationActionType", 0) == 2) {
			tvMsgActivityType.setText(" URL：");
		} else if (bundle.getInt("notificationActionType", 0) == 3) {
			tvMsgActivityType.setText("Intent:");
			activityContent.setVisibility(View.GONE);
		}
		// Set for every type, even when the view was hidden above.
		activityContent.setText(bundle.getString("activity"));
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back: // 标题栏 返回按钮
			onBackPressed();
			break;
		}
	}

	/**
	 * Fetches the details on every resume, not only on first creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getPushMsgDetails(strMsgId);
	}

	/**
	 * 获取推送消息详情
	 */
	private void getPushMsgDetails(String strMsgId) {

		if (mGetPushMsgDetailsAsyncTask == null) {
			mGetPushMsgDetailsAsyncTask = new GetPushMsgDetailsAsyncTask();
		}
		// Same single-use AsyncTask pattern as elsewhere: run when pending, skip while running,
		// replace once finished.
		if (mGetPushMsgDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetPushMsgDetailsAsyncTask.execute(strMsgId);
		} else if (mGetPushMsgDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在进行……");
		} else if (mGetPushMsgDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetPushMsgDetailsAsyncTask = new GetPushMsgDetailsAsyncTask();
			mGetPushMsgDetailsAsyncTask.execute(strMsgId);
		}
	}

	/**
	 * 获取推送消息详情
	 */
	public class GetPushMsgDetailsAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UtilDialog.showProgressDialog(TWAtyMineMsgDetail.this);
		}

		@Override
		protected Map<String, Object> doInBackground(String... arg0) {
			Map<String, Object> m = new HashMap<String, Object>();

			// Uses the push server address from ATradeApp rather than the main trade server.
			GxtwMsgHttpAdapterAPI mGxtwHttpAdapterAPI = new GxtwMsgHttpAdapterAPI(
					ATradeApp.MSG_PUSH_SERVER);
			Map<String, String> mapParam = new HashMap<String, String>();

			// The id is concatenated into the path with no parameters, e.g. id "42" gives
			// "/push/rest/xg/msg/42"; a null id becomes the text "null".
			m = mGxtwHttpAdapterAPI.getPushMsgDetails("/push/rest/xg/msg/"
					+ arg0[0], mapParam);
			return m;
		}

		/**
		 * Only dismisses the progress dialog and logs the result; no view is updated from it.
		 */
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			UtilDialog.dissProgressDialog();
			Log.e(TAG, "获取接送消息详情结果：" + result);
		}
	}

}
