/*
 * Shows a paged, pull-to-refresh list of in-house records for the search filters passed in the
 * launching intent's extras. onResume reads the filters and loads page 1. Pull-down reloads page
 * 1, and pull-up asks for the page after mIntPage. Every load goes through getInHouseListData,
 * which reuses or replaces a single AsyncTask field and skips the request while that task is
 * running. The task posts the filters with a 20-row page size, and onPostExecute replaces the rows
 * on page 1, appends them on later pages, and steps mIntPage back when a page is empty or fails.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterInHouseList;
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

public class TWAtyInHouseSearchResult extends TWAtyBase implements View.OnClickListener,ConstantsGxtw {

	private static final String TAG = Log.makeTag(TWAtyInHouseList.class, true);
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
	/** 标题 */
	private TextView mTvTitle;
	/** 返回按钮 */
	private ImageButton mIbtnBack;
	private ImageButton btn_right;
	private LinearLayout layout_date_select;
	private LinearLayout tw_list_header;
	private TextView tw_tv_total_num;
	private TextView tw_tv_total_area_diff;
	
	private TextView tw_tv_search_no_result;
	
	private PullToRefreshListView mPtlListView;
	/**
	 * Backing list handed to the adapter at creation; onPostExecute changes it in place and then
	 * notifies the adapter, so it must keep this same instance.
	 */
	private ArrayList<Map<String, String>> mListMapData;
	private AdapterInHouseList<Map<String, String>> mAdapterInHouseSearchResult; //适配器
	private GetInHouseListDataAsyncTask mGetInHouseListDataAsyncTask;// 搜索
	
	private static int mDataSize = 0;
	
	private String mStrBeginDate;
	private String mStrEndDate;
	private String mStrBillId;
	private String mStrDepotName;
	private String mStrBrandName;
	/**
	 * Page most recently requested, set just before each execute. Example: pages 1 and 2 are
	 * loaded, so this is 2 and pull-up requests 3; if page 3 is empty it drops back to 2, and the
	 * next pull-up asks for 3 again.
	 */
	private int mIntPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_in_house_list);

		// 设置提示错误及详细信息
		this.mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		// The right button, date selector and list header are hidden on this screen; only the list
		// or the no-result text is switched on later.
		btn_right.setVisibility(View.GONE);
		layout_date_select = (LinearLayout) findViewById(R.id.layout_date_select);
		layout_date_select.setVisibility(View.GONE);
		
		// 标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		tw_tv_total_num =  (TextView) findViewById(R.id.tw_tv_total_num);
		tw_tv_total_area_diff =  (TextView) findViewById(R.id.tw_tv_total_area_diff);
		tw_list_header =  (LinearLayout) findViewById(R.id.tw_list_header);
		tw_list_header.setVisibility(View.GONE);
		mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);
		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterInHouseSearchResult = new AdapterInHouseList<Map<String, String>>(TWAtyInHouseSearchResult.this, mListMapData);
		tw_tv_search_no_result = (TextView) findViewById(R.id.tw_tv_search_no_result);

		bindEvents();
	}

	private void bindEvents() {
		mPtlListView.setAdapter(mAdapterInHouseSearchResult);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getInHouseListData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getInHouseListData(mIntPage + 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTvTitle.setText("结果");
		// onResume runs on every return to the foreground, so the search restarts from page 1 each
		// time; without extras nothing is loaded and the filter fields stay null.
		if (null != getIntent() && null != getIntent().getExtras()) {
			Bundle bundle = getIntent().getExtras();
			mStrBeginDate = bundle.getString("beginDate");
			mStrEndDate = bundle.getString("endDate");
			mStrBillId = bundle.getString("bill_id");
			mStrDepotName = bundle.getString("depot_name");
			mStrBrandName = bundle.getString("brand_name");
			getInHouseListData(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:// 返回
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 按页获取搜索数据
	 */
	@SuppressWarnings("unchecked")
	private void getInHouseListData(int page) {

		if (null == mGetInHouseListDataAsyncTask) {
			mGetInHouseListDataAsyncTask = new GetInHouseListDataAsyncTask();
		}

		// An AsyncTask instance can be executed only once, so a PENDING task is started, a RUNNING
		// one causes this request to be dropped, and a FINISHED one is replaced by a new instance.
		if (mGetInHouseListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {// 该任务尚未执行
			// Set before execute so that onPostExecute can tell whether it is handling page 1.
			mIntPage = page;
			mGetInHouseListDataAsyncTask.execute(new String[] { page + "" });
		} else if (mGetInHouseListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {// 该任务正在执行
			Log.e(TAG, "正在获取数据");
		} else if (mGetInHouseListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {// 该任务已经执行
			mGetInHouseListDataAsyncTask = new GetInHouseListDataAsyncTask();
			mIntPage = page;
			mGetInHouseListDataAsyncTask.execute(new String[] { page + "" });
		}
	}

	/**
	 * 获取服务器搜索到的数据
	 */
	private class GetInHouseListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... param) {
			Map<String, Object> mapReturnData = new HashMap<String, Object>();

			ServiceAdapter adapter = new ServiceAdapter();
			Map<String, String> mapPostParams = new HashMap<String, String>();
			// Credential fields are sent only when user info with a user name exists; the filter
			// fields are always put in, even when null.
			if (null != ATradeApp.USER_INFO && null != ATradeApp.USER_INFO.getUserName()) {// 设置验证密码
				mapPostParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				mapPostParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			mapPostParams.put("BEGINDATE", mStrBeginDate);
			mapPostParams.put("ENDDATE", mStrEndDate);
			mapPostParams.put("BILLID", mStrBillId);
			mapPostParams.put("DEPOTNAME", mStrDepotName);
			mapPostParams.put("BRANDNAMES", mStrBrandName);
			mapPostParams.put("PAGE", param[0]);
			mapPostParams.put("ROWS", "20");
			try {
				mapReturnData = adapter.getInHouseListData(mapPostParams);
				// A null result or a thrown exception both leave an empty map, so onPostExecute
				// never receives null.
				if (null == mapReturnData) {
					mapReturnData = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapReturnData;
		}

		@Override
		protected void onPostExecute(Map<String, Object> mapData) {
			super.onPostExecute(mapData);
			// The progress dialog and the refresh indicator are closed before the result is
			// checked, whatever the outcome.
			UtilDialog.dissProgressDialog();
			mPtlListView.onRefreshComplete();
			try {
				if (UtilCommon.isSuccessful(mapData)) {// 交易执行成功
					// 获取数据集
					@SuppressWarnings("unchecked")
					List<Map<String, String>> listReturnData = (List<Map<String, String>>) mapData.get("DATAS");
					// Totals are written only when present in the response; otherwise the previous
					// values stay on screen.
					if (mapData.containsKey("TOTAL_NUM")) {
						
						tw_tv_total_num.setText(mapData.get("TOTAL_NUM").toString());
					}
					if (mapData.containsKey("TOTAL_AREADIFF")) {
						
						tw_tv_total_area_diff.setText(mapData.get("TOTAL_AREADIFF").toString());
					}
					if (null != listReturnData && listReturnData.size() > 0) {
						// Page 1 replaces the old rows; later pages are appended below them.
						if (mIntPage == 1) {
							mListMapData.clear();
						}
						mListMapData.addAll(listReturnData);
						mAdapterInHouseSearchResult.notifyDataSetChanged();
						mPtlListView.setVisibility(View.VISIBLE);
						tw_tv_search_no_result.setVisibility(View.GONE);
					} else {
						// An empty page 1 clears the list and shows the no-result text; an empty
						// later page keeps the existing rows. In both cases the page counter goes
						// back one, so page 1 returning empty leaves 0 and the next pull-up
						// requests page 1.
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterInHouseSearchResult.notifyDataSetChanged();

							mPtlListView.setVisibility(View.GONE);
							tw_tv_search_no_result.setVisibility(View.VISIBLE);
						}
						mIntPage--;
					}
				} else {// 处理错误标识
					// A failed page 1 also clears the list; the counter is rolled back and the
					// response is passed to the error handler with this activity.
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterInHouseSearchResult.notifyDataSetChanged();
						
						mPtlListView.setVisibility(View.GONE);
						tw_tv_search_no_result.setVisibility(View.VISIBLE);
					}
					mIntPage--;
					mUtilHandleErrorMsg.setCallback(null, TWAtyInHouseSearchResult.this, mapData, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only for loads not started by a pull gesture, such as the one
			// from onResume, because a pull already shows its own refresh indicator.
			if (!mPtlListView.isRefreshing()) {
				UtilDialog.showProgressDialog(TWAtyInHouseSearchResult.this);
			}
		}
	}

}
