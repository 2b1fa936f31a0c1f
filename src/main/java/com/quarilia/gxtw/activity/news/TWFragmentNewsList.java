/*
 * Shows a paged list of news items for one category, loaded in the background 20 rows per request
 * and shown through an adapter that shares mListMapData. lazyLoadData loads page 1 only once the
 * view exists and the fragment is visible, pulling down reloads page 1 and pulling up asks for the
 * next page. getNewsLists starts at most one GetNewsListsAsyncTask at a time. Its onPostExecute
 * replaces or appends rows and steps mIntPage back when a page comes back empty or fails. Tapping
 * a row opens either the in-app detail screen or the row's CONTENT address.
 */
package com.quarilia.gxtw.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterNewsLatest;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @类别名	：	TWFragmentNewsList.java 
 * @功能描述：	(最新资讯，热点资讯，要闻)列表界面
 */
@SuppressLint("ValidFragment")
public class TWFragmentNewsList extends FragmentBase implements ConstantsGxtw{

	private static final String TAG = Log.makeTag(TWFragmentNewsList.class, true);
	
	/** 页号 */
	private int mIntPage = 0;
	
	/** 数据总条数 */
	private static int mDataSize = 0;
	
	/** 根据数字字典中KEY 获取咨询分类编码 */
	private Map<String, String> mMapCateInfo;
	
	/** 数据源 标志 */
	private String mStrSource;
	
	private TextView titleText;
	
	/** 是否登录标志 */
	private boolean isLogin;
	
	/** 数据源列表数据 */
	private ArrayList<Map<String, String>> mListMapData;
	
	/** 实例化适配器对象 */
	private AdapterNewsLatest<Map<String, String>> mAdapterNewsLatest;
	
	/** 定义PullToRefreshListView **/
	private PullToRefreshListView mPullToRefreshListView;
	
	/** 异步任务对象声明 */
	/** 获取咨询列表数据 */
	private GetNewsListsAsyncTask mGetNewsListsAsyncTask;
	
	/************************** 异步任务 获取资讯数据列表 开始 **************************/
	private class GetNewsListsAsyncTask extends AsyncTask<String, Void, Map<String, Object>>{

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Stays an empty map if the request throws, so onPostExecute never receives null.
			Map<String, Object> mapReturn = new HashMap<String, Object>();

			NewsAdapter newsAdapter = new NewsAdapter();

			Map<String, String> mapParams = new HashMap<String, String>();
			
			//资讯分类编码
			mapParams.put("DL_KEY", params[0]); 
			//页码
			mapParams.put("PAGE", params[1]);
			//数据源 标志
			if (null != mStrSource) {
				// SOURCE is sent only when a source was given to the constructor or restored from
				// saved state.
				mapParams.put("SOURCE", mStrSource);
			}
			//每页大小
			mapParams.put("ROWS", "20");

			try {
				// A null response is swapped for an empty map, which UtilCommon.isSuccessful then
				// judges like any other failed result.
				mapReturn = newsAdapter.getNewsLists(mapParams);
				if (null != mapReturn) {
					return mapReturn;
				} else {
					return new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			return mapReturn;
		}		
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// The progress dialog is shown only when the list was empty before the request, so it
			// is dismissed under the same test.
			if (0 == mListMapData.size()) {
				UtilDialog.dissProgressDialog();
			}
			
			try {
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
					if (list != null && list.size() > 0) {

						// SIZE is expected whenever DATAS has rows. If it is missing, the
						// NullPointerException is caught below, no rows are added, and the refresh
						// indicator still stops.
						mDataSize = UtilNumber.IntegerValueOf(result.get("SIZE").toString());
						// Page 1 means a fresh load or a pull-down, so old rows are dropped. Later
						// pages are appended.
						if (1 == mIntPage) {
							mListMapData.clear();
						}
						
						mListMapData.addAll(list);	
						mAdapterNewsLatest.notifyDataSetChanged();
						
					} else {
						if (1 == mIntPage) {
							mListMapData.clear();		
							mAdapterNewsLatest.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// Steps back so the next pull-up asks for the same page again. For
						// example, an empty page 3 leaves mIntPage at 2, and the next pull-up
						// requests 3 again.
						mIntPage--;
					}
				} else {
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterNewsLatest.notifyDataSetChanged();
					}
					// A failed request also rolls the page back, and a failed page 1 empties the
					// list instead of leaving stale rows.
					mIntPage--;
					mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the pull-to-refresh header or footer always stops
				// spinning.
				mPullToRefreshListView.onRefreshComplete();
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// During a pull gesture the list's own refresh indicator shows progress, so the dialog
			// is used only for an initial load with no gesture.
			if (mListMapData.size() == 0) {
				if(!mPullToRefreshListView.isRefreshing()){
					UtilDialog.showProgressDialog(mContext);
				}			
			}
		}
		
	}
	/*************************** 异步任务 获取资讯数据列表 结束 **************************/
	
	public TWFragmentNewsList() {
		super();
	}
	
	public TWFragmentNewsList(Map<String, String> map) {
		super();
		this.mMapCateInfo = map;
	}

	public TWFragmentNewsList(Map<String, String> map, String source) {
		super();
		this.mMapCateInfo = map;
		this.mStrSource = source;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates the fragment it uses the no-argument constructor, so the
		// category map and source are restored here only if no constructor set them.
		if (null == mMapCateInfo && null != savedInstanceState) {
			mMapCateInfo = (Map<String, String>) savedInstanceState.getSerializable("mapCateInfo");
			mStrSource = savedInstanceState.getString("source");
		}
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != mMapCateInfo) {
			// Copied into a HashMap so the bundle holds a Serializable value whatever Map type was
			// passed in.
			outState.putSerializable("mapCateInfo", new HashMap<String, String>(mMapCateInfo));
		}
		outState.putString("source", mStrSource);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newsLatestView = inflater.inflate(R.layout.tw_news_list, container, false);
		
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		
		mPullToRefreshListView = (PullToRefreshListView) newsLatestView.findViewById(R.id.tw_info_hot_list);
		// The adapter holds this same list object, so later clear/addAll calls followed by
		// notifyDataSetChanged update the view.
		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterNewsLatest = new AdapterNewsLatest<Map<String, String>>(getActivity(), mListMapData);	
		mPullToRefreshListView.setAdapter(mAdapterNewsLatest);
		
		/** 判断用户是否登录 */
		if (null != ATradeApp.USER_INFO.getUserName()) {
			isLogin = true;
		}
		
		bindEvents();
		isViewPrepared = true;
		// Loads only if the fragment is already visible; otherwise lazyLoadData returns at once.
		lazyLoadData();
		
		return newsLatestView;
	}

	@Override
	protected void childInit() {}

	/** 绑定事件 */
	private void bindEvents(){
		/** 设置上拉下拉监听 */
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		/** 定义PullToRefresh上拉下拉  监听事件 */
		mPullToRefreshListView.setOnRefreshListener(ptrOnRefreshListener);
		/** 列表项事件  */
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Data rows sit at position - 1 because position 0 is not a data row.
				if (mListMapData.get(position - 1).containsKey("URL_TYPE")) {
					
					// A URL_TYPE of "1" opens the in-app detail screen with the whole row. Any
					// other value, or no URL_TYPE, falls through to opening CONTENT as a URI.
					if ("1".equals(mListMapData.get(position - 1).get("URL_TYPE").toString().trim())) {
						
						Bundle bundle = new Bundle();
						SerializableMap sMap = new SerializableMap();
						sMap.setMap(mListMapData.get(position - 1));
						bundle.putSerializable("newsDetailIntentBundle", sMap);
						
						/** 普通资讯详情 */
						Intent intent = new Intent();						
						intent.setClass(mContext, TWAtyNewsDetail.class);	
						intent.putExtras(bundle);						
						startActivity(intent);
						
						return;
					}
					
				}

				// CONTENT must be present on such rows; a missing value throws here.
				String url = mListMapData.get(position - 1).get("CONTENT").toString().trim();
				
				Intent intentWeb = new Intent(Intent.ACTION_VIEW);
				intentWeb.setData(Uri.parse(url));
				startActivity(intentWeb);
	
			}
		});
	}
	
	PullToRefreshBase.OnRefreshListener2 ptrOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		
		/** 下拉刷新 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Reset to 0 so the pre-increment passes page 1, which makes onPostExecute replace the
			// list.
			mIntPage = 0;
			getNewsLists(mMapCateInfo.get("DL_KEY"), ++mIntPage);
		}
		
		/** 上拉加载下一页 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Returns before the increment so a dropped request does not skip a page.
			if (null != mGetNewsListsAsyncTask && mGetNewsListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			getNewsLists(mMapCateInfo.get("DL_KEY"), ++mIntPage);
		}
	};
	
	@Override
	protected void lazyLoadData() {
		// Needs both a built view and visibility. Until then the load is deferred.
		if (!isFragmentVisible || !isViewPrepared) {
			return;
		}
		
		/** 列表为空 */
		if (0 == mListMapData.size()) {
			mIntPage = 0;			
			Log.e(TAG, mMapCateInfo.get("DL_KEY") + "**********");
			getNewsLists(mMapCateInfo.get("DL_KEY"), ++mIntPage);
		} 
		/** 用户是否登录 标志 */
		else if (isLogin != (null != ATradeApp.USER_INFO.getUserName())){
			if (null != ATradeApp.USER_INFO.getUserName()) {
				isLogin = true;
			} else {
				isLogin = false;
			}
			
			mListMapData.clear();
			mAdapterNewsLatest.notifyDataSetChanged();
			mIntPage = 0;
			getNewsLists(mMapCateInfo.get("DL_KEY"), ++mIntPage);
		}
		
	}

	
	/**
	 * An AsyncTask can run only once, so a finished task is replaced by a new one. A request made
	 * while one is running is logged and dropped.
	 */
	private void getNewsLists(String key, int page) {	
		if (null == mGetNewsListsAsyncTask) {
			mGetNewsListsAsyncTask = new GetNewsListsAsyncTask();
		}
		
		if (mGetNewsListsAsyncTask.getStatus() == AsyncTask.Status.PENDING) { // 任务在执行之前
			// 任务开始执行
        	mGetNewsListsAsyncTask.execute(key, page + "");
		} else if (mGetNewsListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) { // 任务在执行之时
			// 任务正在执行
        	Log.e(TAG, "正在查询资讯列表");
        } else if (mGetNewsListsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) { // 任务在执行之后
        	mGetNewsListsAsyncTask = new GetNewsListsAsyncTask();
        	mGetNewsListsAsyncTask.execute(key, page + "");
        }
	}
}
