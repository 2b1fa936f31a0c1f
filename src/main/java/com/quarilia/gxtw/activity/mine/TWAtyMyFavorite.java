/*
 * Shows the user's favorites in a pull-to-refresh list and opens a news detail screen for a tapped
 * row. onResume and pull-down reset mIntPage to page 1, pull-up increments it, and each request
 * goes through getMyFavoriteDetails, which runs one GetMyFavoriteDetailsAsyncTask at a time. The
 * task fetches 20 rows per page through UserAdapter using the user's code and password index. Its
 * onPostExecute replaces mListMapData on page 1 or appends for later pages, and steps mIntPage
 * back when a page is empty or the call fails.
 */
package com.quarilia.gxtw.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.news.TWAtyNewsDetail;
import com.quarilia.gxtw.adapter.AdapterFavorite;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TWAtyMyFavorite extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {

	private static final String TAG = Log.makeTag(TWAtyMyFavorite.class, true);
	
	private AdapterFavorite<Map<String, String>> mAdapterFavorite;

	/**
	 * Backing list shared with mAdapterFavorite and read by the item click handler; it is cleared
	 * and refilled in place, never reassigned.
	 */
	private ArrayList<Map<String, String>> mListMapData;
	
	private GetMyFavoriteDetailsAsyncTask mGetMyFavoriteDetailsAsyncTask;
	
	/** 标题状态栏标题 */
	private TextView mTvTitle;

	/** 返回按钮 */
	private ImageButton mIbtnBack;
	
	/** 自定义下拉刷新控件 */
	private PullToRefreshListView mPtrList;

	/** 日期格式 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	
	/** 默认页 */
	private int mIntPage = 0;
	
	/** 正在加载的页 */
	private int mIntRunningPage = 0;
	
	private static int mDataSize = 0;
	
	/** keyId */
	public static final String KEYID = "keyId";
	public static final String MAIL_DATE = "setDate";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_simple_list);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("我的收藏");

		mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
		
		//默认为空
		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterFavorite = new AdapterFavorite<Map<String,String>>(TWAtyMyFavorite.this, mListMapData);
		
		mPtrList.setAdapter(mAdapterFavorite);
		
		// ListView列表监听事件
		mPtrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 新闻详情
				Bundle newsDetailIntentBundle = new Bundle();
				SerializableMap mySerializableMap = new SerializableMap();
				// Row position is one past the data index, so row 1 opens mListMapData.get(0); the
				// row map is wrapped in SerializableMap so it can travel in the Bundle.
				mySerializableMap.setMap(mListMapData.get(position - 1));
				newsDetailIntentBundle.putSerializable(
						"newsDetailIntentBundle",
						mySerializableMap);
				Intent newsDetailIntent = new Intent();
				newsDetailIntent.setClass(TWAtyMyFavorite.this,
						TWAtyNewsDetail.class);
				newsDetailIntent.putExtras(newsDetailIntentBundle);
				startActivity(newsDetailIntent);
			}
		});
		mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
		mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting to 0 and then pre-incrementing makes the first request page 1.
				mIntPage = 0;
				getMyFavoriteDetails(++mIntPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// If a load is already running, getMyFavoriteDetails sets mIntPage back to the
				// page in flight, undoing this increment.
				getMyFavoriteDetails(++mIntPage);

			}
		});

	}
	
	/**
	 * activity可见时获取收藏列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mIntPage = 0;
		getMyFavoriteDetails(++mIntPage);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		}
	}
	
	private void getMyFavoriteDetails(int intPage) {
		// An AsyncTask may execute only once, so a finished task is replaced. While one is
		// running, the request is logged and dropped, and the page counter is set back to the
		// page that task is loading.
		if (mGetMyFavoriteDetailsAsyncTask == null) {
			mGetMyFavoriteDetailsAsyncTask = new GetMyFavoriteDetailsAsyncTask();
		}
		if (mGetMyFavoriteDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			// mIntRunningPage records the page this task loads, so a dropped request can restore
			// mIntPage to it.
			mIntRunningPage = intPage;
			mGetMyFavoriteDetailsAsyncTask.execute(intPage + "");
		} else if (mGetMyFavoriteDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取");
			mIntPage = mIntRunningPage;
		} else if (mGetMyFavoriteDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetMyFavoriteDetailsAsyncTask = new GetMyFavoriteDetailsAsyncTask();
			mIntRunningPage = intPage;
			mGetMyFavoriteDetailsAsyncTask.execute(intPage + "");
		}
	}

	private class GetMyFavoriteDetailsAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {

			Map<String, Object> mapReturn = new HashMap<String, Object>();
			UserAdapter userAdapter = new UserAdapter();
			Map<String, String> mapContent = new HashMap<String, String>();
			// Page and row count are sent as strings, and PAGE is the 1-based value taken from
			// mIntPage.
			mapContent.put("CODE", ATradeApp.USER_INFO.getUserName());
			mapContent.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			mapContent.put("PAGE", params[0]);
			mapContent.put("ROWS", "20");
			try {
				mapReturn = userAdapter.getMyFavoriteDetails(mapContent);
				// A null reply becomes an empty map, and an exception leaves the empty map created
				// above.
				if (mapReturn == null) {
					mapReturn = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapReturn;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			UtilDialog.dissProgressDialog();
			try {
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> list = (List<Map<String, String>>) result
							.get("DATAS");
					if (list != null && list.size() > 0) {
						// mIntPage is read when the task finishes and decides between replacing
						// and appending.
						if (mIntPage == 1) {
							mListMapData.clear();
						}
						mListMapData.addAll(list);
						mAdapterFavorite.notifyDataSetChanged();
					} else {
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterFavorite.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// Stepping back on an empty page makes the next pull-up ask for the same
						// page again; for example, an empty page 4 leaves mIntPage at 3, and the
						// next pull-up requests 4.
						mIntPage--;
					}
				} else {
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterFavorite.notifyDataSetChanged();
					}
					// A failure also steps the page back before the result is handed to
					// mUtilHandleErrorMsg.
					mIntPage--;
						mUtilHandleErrorMsg.setCallback(null,
								TWAtyMyFavorite.this, result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mPtrList.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only for loads not started by a pull gesture, such as
			// the one from onResume, because a pulled list already shows its own indicator.
			if (!mPtrList.isRefreshing()) {
				UtilDialog.showProgressDialog(TWAtyMyFavorite.this);
			}
		}
	}
}
