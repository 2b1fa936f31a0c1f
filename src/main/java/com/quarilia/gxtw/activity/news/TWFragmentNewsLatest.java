/*
 * Shows one news category as a pull-to-refresh list of paged items, topped by a header view
 * holding an auto-scrolling banner pager, a scrolling headline text, a flipping headline marquee
 * and three quotation shortcuts. Two AsyncTasks feed it: one loads up to 5 banner items into
 * imageIdList for the pager and marquees, the other loads pages of 20 items for the category's
 * DL_KEY into mListMapData. mIntPage is shared by the refresh listener, lazyLoadData and the list
 * task's onPostExecute, which rolls it back when a page comes back empty or fails. Loading starts
 * in lazyLoadData once isViewPrepared and isFragmentVisible are both true, and lifecycle and
 * visibility callbacks start and stop the banner scrolling.
 */
package com.quarilia.gxtw.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.widget.AutoScrollTextView;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.market.TWAtyQuotation;
import com.quarilia.gxtw.adapter.AdapterNewsLatest;
import com.quarilia.gxtw.adapter.ImagePagerAdapter;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.autoscrollviewpager.AutoScrollViewPager;
import com.quarilia.third.autoscrollviewpager.ListUtils;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**最新咨询
 * 
 */
@SuppressLint("ValidFragment")
public class TWFragmentNewsLatest extends FragmentBase implements ConstantsGxtw, View.OnClickListener {
	private static final String TAG = Log.makeTag(TWFragmentNewsLatest.class, true);

	/**
	 * Banner items from GetAdBannersAsyncTask; the pager adapter, the page title updates and the
	 * marquee click handler all read this one list, so it is refilled in place rather than
	 * reassigned.
	 */
	private ArrayList<Map<String, String>> imageIdList; // 广告栏数据
	private ImagePagerAdapter mImagePagerAdapter;

	private AutoScrollViewPager viewPager;
	private TextView titleText;
	private AutoScrollTextView tv_marquee_news;

	private TextView tv_quotation1;
	private TextView tv_quotation2;
	private TextView tv_quotation3;

	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * List rows given to AdapterNewsLatest; the code changes it only in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> mListMapData = null;
	private AdapterNewsLatest<Map<String, String>> mAdapterNewsLatest;

	/**
	 * Number of the last page requested. Loads reset it to 0 and pre-increment, so the first
	 * request is page 1; after pages 1 and 2, a pull-up asks for 3, and if 3 is empty the counter
	 * drops back to 2 so the next pull-up asks for 3 again.
	 */
	private int mIntPage = 0;
	/**
	 * Static, so every instance of this fragment shares the one value set from the response's SIZE
	 * field.
	 */
	private static int mDataSize = 0;
	/**
	 * Login state seen at the last load; lazyLoadData compares it with the current state to decide
	 * whether to reload.
	 */
	private boolean isLogin;// 是否已登录

	/**
	 * Category info whose DL_KEY value is sent as the list request key.
	 */
	private Map<String, String> mMapCateInfo; // 资讯类别(栏目)

	private GetAdBannersAsyncTask mGetAdBannersAsyncTask;
	private GetNewsListsAsyncTask mGetNewsListsAsyncTask;

	SimpleMF<String> marqueeFactory;
	/**
	 * Banner titles shown by the flipping marquee, refilled on each successful banner load.
	 */
	final List<String> datas = new ArrayList<>();
	private SimpleMarqueeView<String> marqueeView;

	public TWFragmentNewsLatest() {
		super();
	}

	/**
	 * Android recreates fragments through the no-arg constructor, so this map is carried across
	 * recreation by onSaveInstanceState and onCreate.
	 */
	public TWFragmentNewsLatest(Map<String, String> mMapCateInfo) {
		super();
		this.mMapCateInfo = mMapCateInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A map passed to the constructor takes precedence; the saved copy is used only when none
		// was given.
		if (null == mMapCateInfo && null != savedInstanceState) {
			mMapCateInfo = (Map<String, String>) savedInstanceState.getSerializable("mapCateInfo");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != mMapCateInfo) {
			// Copied into a HashMap so the stored value is Serializable whatever Map
			// implementation was passed in.
			outState.putSerializable("mapCateInfo", new HashMap<String, String>(mMapCateInfo));
		}
	}

	@Override
    @SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView  = inflater.inflate(R.layout.tw_news_latest, container, false);

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();//用于处理错误信息的工具

        // Inflated with no parent because it becomes a ListView header below, not a child of the
        // root layout.
        View twNewsLatestBanner  = inflater.inflate(R.layout.tw_news_latest_banner, null);

		viewPager  = (AutoScrollViewPager) twNewsLatestBanner.findViewById(R.id.view_pager);
		titleText  = (TextView) twNewsLatestBanner.findViewById(R.id.view_pager_title);

		tv_quotation1=(TextView)twNewsLatestBanner.findViewById(R.id.tv_quotation1);
		tv_quotation2=(TextView)twNewsLatestBanner.findViewById(R.id.tv_quotation2);
		tv_quotation3=(TextView)twNewsLatestBanner.findViewById(R.id.tv_quotation3);

		tv_quotation1.setOnClickListener(this);
		tv_quotation2.setOnClickListener(this);
		tv_quotation3.setOnClickListener(this);

		tv_marquee_news=(AutoScrollTextView)twNewsLatestBanner.findViewById(R.id.tv_marquee_news);
		// The scrolling text is set up with the window manager before it starts; the banner task
		// repeats this pair after replacing the text.
		tv_marquee_news.init(getActivity().getWindowManager());
		tv_marquee_news.startScroll();

		marqueeView = (SimpleMarqueeView<String>)twNewsLatestBanner.findViewById(R.id.simpleMarqueeView);
		marqueeFactory = new SimpleMF<String>(getActivity());
		marqueeView.setOnItemClickListener(new OnItemClickListener<TextView, String>() {
			@Override
			public void onItemClickListener(TextView mView, String mData, int mPosition) {
				// Marquee items are the first two banner titles in order, so a marquee position
				// indexes imageIdList directly; position 1 opens the second banner's detail page.
				if (mPosition != -1) {
					Bundle newsDetailIntentBundle = new Bundle();
					SerializableMap tmpmap = new SerializableMap();
					tmpmap.setMap(imageIdList.get(mPosition));
					newsDetailIntentBundle.putSerializable("newsDetailIntentBundle", tmpmap);
					Intent intent = new Intent();
					intent.setClass(getActivity(), TWAtyNewsDetail.class);
					intent.putExtras(newsDetailIntentBundle);
					getActivity().startActivity(intent);
				}
			}
		});

		// Created before the adapter so the adapter receives a non-null list; the infinite loop
		// makes pager positions repeat, which onPageSelected maps back with a modulo.
		imageIdList = new ArrayList<Map<String, String>>();
		/**
		 * 初始化ViewPager图片适配器
		 */
		mImagePagerAdapter = new ImagePagerAdapter(getActivity(), imageIdList).setInfiniteLoop(true);

		mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.tw_info_hot_list);
		// The header is added before the adapter is set, which older ListView versions require;
		// together with the pull-to-refresh header it shifts item positions by 2.
		mPullToRefreshListView.getRefreshableView().addHeaderView(twNewsLatestBanner);

		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterNewsLatest = new AdapterNewsLatest<Map<String, String>>(getActivity(), mListMapData);
		mPullToRefreshListView.setAdapter(mAdapterNewsLatest);

        // isLogin starts false and is set only here and in lazyLoadData.
        if (ATradeApp.USER_INFO.getUserName() != null) {
			isLogin = true;
		}

		bindEvents();//绑定事件

        // Views are now ready, so lazyLoadData can run the first load as soon as the fragment is
        // also visible.
        isViewPrepared  = true;
		lazyLoadData();
		return mRootView;
	}

	@Override
	public void onClick(View clickedView) {
		// Only the three quotation views register this listener. Each opens TWAtyQuotation with a
		// "position" extra whose value depends on whether TRADE_USER_INFO has both a user name and
		// a pwd index: 1, 5 or 6 when it does, 0, 4 or 5 when it does not.
		Intent intent = new Intent(getActivity(), TWAtyQuotation.class);
		switch (clickedView.getId()) {
		case R.id.tv_quotation1:
			if (ATradeApp.TRADE_USER_INFO  != null
					&& ATradeApp.TRADE_USER_INFO.getUserName() != null
                    && ATradeApp.TRADE_USER_INFO.getPwdIndex() != null) {
				intent.putExtra("position", 1);
			} else {
				intent.putExtra("position", 0);
			}
			break;
		case R.id.tv_quotation2:
			if (ATradeApp.TRADE_USER_INFO  != null
					&& ATradeApp.TRADE_USER_INFO.getUserName() != null
                    && ATradeApp.TRADE_USER_INFO.getPwdIndex() != null) {
				intent.putExtra("position", 5);
			} else {
				intent.putExtra("position", 4);
			}
			break;
		case R.id.tv_quotation3:
			if (ATradeApp.TRADE_USER_INFO  != null
					&& ATradeApp.TRADE_USER_INFO.getUserName() != null
                    && ATradeApp.TRADE_USER_INFO.getPwdIndex() != null) {
				intent.putExtra("position", 6);
			} else {
				intent.putExtra("position", 5);
			}
			break;

		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * 绑定事件
	 */
	private void bindEvents(){
		viewPager.setAdapter(mImagePagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();
		// The pager starts near Integer.MAX_VALUE / 2 on a multiple of the list size, so it can
		// loop both ways and starts on item 0. With 5 items, 1073741823 % 5 = 3, giving page
		// 1073741820, which maps to item 0. The size check avoids a modulo by zero; imageIdList is
		// still empty when onCreateView calls this method.
		if (imageIdList.size() > 0) {
			viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % ListUtils.getSize(imageIdList));
		}

		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(ptrOnRefreshListener);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表前有下拉刷新头和广告栏两个头部
				if (position < 2 || position - 2 >= mListMapData.size()) {
					return;
				}
				// Position 2 maps to row 0. A URL_TYPE of "1" opens the in-app detail page with
				// the whole row map; any other row is opened as a web link.
				if (mListMapData.get(position-2).containsKey("URL_TYPE")
						&& "1".equals(mListMapData.get(position-2).get("URL_TYPE").toString().trim())) {
					Bundle bundle = new Bundle();
					Log.i(TAG, "0、资讯列表=========>" + mListMapData.get(position-2));
					SerializableMap tmpmap = new SerializableMap();
					tmpmap.setMap(mListMapData.get(position-2));
					bundle.putSerializable("newsDetailIntentBundle",tmpmap);
					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyNewsDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// CONTENT is trimmed and handed to the system VIEW action as a URI.
					String url = mListMapData.get(position-2).get("CONTENT").toString().trim();
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}
		});
	}

	/*
	 * ===========================================
	 * 					查询资讯
	 * ===========================================
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> ptrOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to 0 and pre-incrementing requests page 1, which onPostExecute treats as a
			// full replacement of the list.
			mIntPage = 0;
			getNewsLists(mMapCateInfo.get("DL_KEY"), ++mIntPage);
		}

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up is ignored while a list request runs, so mIntPage is not advanced for a
            // request that getNewsLists would drop.
            if (null != mGetNewsListsAsyncTask && mGetNewsListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            getNewsLists(mMapCateInfo.get("DL_KEY"), ++mIntPage);
        }
	};

    @Override
    protected void lazyLoadData() {
        if (isFragmentVisible && isViewPrepared) {

			if (viewPager != null) {
				viewPager.startAutoScroll();
			}

			// 首次加载资讯
			if (mListMapData.size() == 0) {
				// First load: banners are always fetched; the list is fetched only when a category
				// is known.
				mIntPage = 0;
				getAdBanners(); // 获取广告栏目
				if (mMapCateInfo != null) {
					getNewsLists(mMapCateInfo.get("DL_KEY"), ++mIntPage);
				}
			} else {
				// 用户已登录状态发生改变
				if (isLogin != (ATradeApp.USER_INFO.getUserName() != null ? true : false)) {
					if (ATradeApp.USER_INFO.getUserName() != null) {
						isLogin = true;
					} else {
						isLogin = false;
					}
					// Emptying the list first means page 1 replaces the content, and the list
					// task's onPreExecute shows the progress dialog again unless a pull refresh is
					// in progress.
					mListMapData.clear(); // 清空内容
					mAdapterNewsLatest.notifyDataSetChanged();
					mIntPage = 0;
					getAdBanners(); // 获取广告栏目
					getNewsLists(mMapCateInfo.get("DL_KEY"), ++mIntPage);
				}
			}
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Banner scrolling runs only while resumed and visible; onPause and onFragmentInvisible
		// stop it again.
		if (viewPager != null) {
			viewPager.startAutoScroll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (viewPager != null) {
			viewPager.stopAutoScroll();
		}
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		if (viewPager != null) {
			viewPager.startAutoScroll();
		}
	}

	@Override
	public void onFragmentInvisible() {
		super.onFragmentInvisible();
		if (viewPager != null) {
			viewPager.stopAutoScroll();
		}
	}

	/**
	 * Maps the pager's looping position to a banner item by modulo: with 5 items, page 1073741822
	 * shows the third item's TITLE.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageSelected(int position) {
			if(imageIdList.size()>0){
				titleText.setText(String.valueOf(imageIdList.get(position % ListUtils.getSize(imageIdList)).get("TITLE")));
			}
		}
	}

	/**
	 * An AsyncTask can execute only once, so a finished task is replaced by a new one; while one
	 * is running the call only logs, so at most one banner request is in flight.
	 */
	private void getAdBanners() {
		if (mGetAdBannersAsyncTask == null) {
			mGetAdBannersAsyncTask = new GetAdBannersAsyncTask();
		}
		if (mGetAdBannersAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetAdBannersAsyncTask.execute();
		} else if (mGetAdBannersAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在查询资讯类别");
		} else if (mGetAdBannersAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetAdBannersAsyncTask = new GetAdBannersAsyncTask();
			mGetAdBannersAsyncTask.execute();
		}
	}

	/**
	 * 查询资讯
	 */
	private void getNewsLists(String dlKey, int page) {
		if (mGetNewsListsAsyncTask == null) {
			mGetNewsListsAsyncTask = new GetNewsListsAsyncTask();
		}
		if (mGetNewsListsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetNewsListsAsyncTask.execute(dlKey, page + "");
		} else if (mGetNewsListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在查询资讯列表");
		} else if (mGetNewsListsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetNewsListsAsyncTask = new GetNewsListsAsyncTask();
			mGetNewsListsAsyncTask.execute(dlKey, page + "");
		}
	}

	@Override
	protected void childInit() {

	}

	/**
	 * Fetches banner items with ROW set to 5.
	 */
	private class GetAdBannersAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mReturnInfo = new HashMap<>();
			NewsAdapter mNewsAdapter = new NewsAdapter();
			Map<String, String> mapParam = new HashMap<>();
			mapParam.put("ROW", "5");
			try {
				mReturnInfo = mNewsAdapter.getAdBanners(mapParam);
				// A null result or an exception leaves an empty map, so onPostExecute always
				// receives a non-null map and isSuccessful decides the outcome.
				if (mReturnInfo == null) {
					mReturnInfo = new HashMap<>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mReturnInfo;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			super.onPostExecute(map);
			try {
				if (UtilCommon.isSuccessful(map)) { // 查询成功
					List<Map<String, String>> listData = (List<Map<String, String>>) map.get("DATAS");
					if (listData != null && listData.size() > 0) {
						// Refilled in place and followed by notifyDataSetChanged so the pager
						// shows the new banners.
						imageIdList.clear();
						imageIdList.addAll(listData);
						mImagePagerAdapter.notifyDataSetChanged();
						// Headlines update only with at least two items because indices 0 and 1
						// are read; with titles A, B, C the text becomes "A    B    " and the
						// marquee shows [A, B]. A single item leaves the previous headlines in
						// place.
						if(listData.size()>1){
							StringBuilder mStringBuilder = new StringBuilder();
							datas.clear();
							for(int i=0;i<2;i++){
								mStringBuilder.append(listData.get(i).get("TITLE")+"    ");
								datas.add(listData.get(i).get("TITLE"));
							}
							String notice = mStringBuilder.toString();
							tv_marquee_news.setText(notice);
							tv_marquee_news.init(getActivity().getWindowManager());
							tv_marquee_news.startScroll();

							marqueeFactory.setData(datas);
							marqueeView.setMarqueeFactory(marqueeFactory);
							marqueeView.startFlipping();
						}
					}
				} else { // 查询失败或未登录
					// Failures and a logged-out state are passed with the result map to the shared
					// error-message handler.
					mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches page 1 of 20 rows for a fixed DL_KEY and only updates the scrolling headline with
	 * the first two titles, showing a toast when the list is empty.
	 */
	@SuppressWarnings("unused")
	private class GetTTNewsListsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mReturnInfo = new HashMap<>();
			NewsAdapter mNewsAdapter = new NewsAdapter();
			Map<String, String> mapParam = new HashMap<>();
			mapParam.put("DL_KEY", "1017878");
			mapParam.put("PAGE", "1");
			mapParam.put("ROWS", "20");
			try {
				mReturnInfo = mNewsAdapter.getNewsLists(mapParam);
				if (mReturnInfo == null) {
					mReturnInfo = new HashMap<>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mReturnInfo;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			try {
				if (UtilCommon.isSuccessful(map)) { // 查询成功
					List<Map<String, String>> listData = (List<Map<String, String>>) map.get("DATAS");
					if (listData != null && listData.size() > 0) {
						StringBuilder mStringBuilder = new StringBuilder();
						for(int i=0;i<2;i++){
							mStringBuilder.append(listData.get(i).get("TITLE")+"    ");
						}
						String notice = mStringBuilder.toString();
						tv_marquee_news.setText(notice);
						tv_marquee_news.init(getActivity().getWindowManager());
						tv_marquee_news.startScroll();
					}else{
						Toast.makeText(getActivity(), "获取头条信息失败！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(map);
		}
	}

	/**
	 * params[0] is the DL_KEY and params[1] the page number; each request asks for 20 rows.
	 */
	private class GetNewsListsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			// 首次进入时显示加载进度条
			if (mListMapData.size() == 0 && !mPullToRefreshListView.isRefreshing()) {
				// The dialog appears only for a non-gesture load into an empty list; onPostExecute
				// dismisses it under the same empty-list check.
				UtilDialog.showProgressDialog(mContext);
			}
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mReturnInfo = new HashMap<>();
			NewsAdapter mNewsAdapter = new NewsAdapter();
			Map<String, String> mapParam = new HashMap<>();
			mapParam.put("DL_KEY", params[0]);
			mapParam.put("PAGE", params[1]);
			mapParam.put("ROWS", "20");
			try {
				mReturnInfo = mNewsAdapter.getNewsLists(mapParam);
				if (mReturnInfo == null) {
					mReturnInfo = new HashMap<>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mReturnInfo;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			// Checked before any rows are added, so it matches the condition under which
			// onPreExecute showed the dialog.
			if (mListMapData.size() == 0) {
				UtilDialog.dissProgressDialog();
			}
			try {
				if (UtilCommon.isSuccessful(map)) { // 查询成功
					List<Map<String, String>> listData = (List<Map<String, String>>) map.get("DATAS");
					if (listData != null && listData.size() > 0) {
						// The response's SIZE field is parsed into mDataSize.
						mDataSize = UtilNumber.IntegerValueOf(map.get("SIZE").toString());
						if (mIntPage == 1) { // 第一页数据，先清除原数据
							mListMapData.clear();
						}
						// Later pages are appended after the existing rows.
						mListMapData.addAll(listData);
						mAdapterNewsLatest.notifyDataSetChanged();
					} else {
						if (mIntPage == 1) { // 第一页数据，先清除原数据
							mListMapData.clear();
							mAdapterNewsLatest.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// An empty page rolls the counter back so the next pull-up asks for the
						// same page; an empty page 1 also clears the list and shows the no-data
						// toast.
						--mIntPage;
					}
				} else {
					if (mIntPage == 1) { // 第一页数据，先清除原数据
						mListMapData.clear();
						mAdapterNewsLatest.notifyDataSetChanged();
					}
					// A failed request also rolls back the page, clears the list on page 1, and
					// hands the result map to the error-message handler.
					--mIntPage;
					mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally so the refresh indicator stops even when reading the result
				// throws.
				mPullToRefreshListView.onRefreshComplete();
			}
			super.onPostExecute(map);
		}
	}

}
