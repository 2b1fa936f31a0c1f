/*
 * Displays a paged list of push messages inside a one-page ViewPager and opens a detail activity
 * when a row is tapped. When ATradeApp.USER_INFO has a user name, onResume and the pull gestures
 * go through getPushMsgLists, which runs a GetPushMsgListsAsyncTask against the push server. Its
 * onPostExecute turns each JSON row into a string map and either replaces or appends to entyMsgs,
 * depending on currentPage. Without a user name, onResume reads stored notifications from
 * NotificationService into the same map shape. Both paths stage rows in entyMsgsTemp, while
 * entyMsgs is the list the adapter displays.
 */
package com.quarilia.gxtw.activity.mine;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterMsgList;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.data.GxtwMsgHttpAdapterAPI;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.quarilia.xg.common.NotificationService;
import com.quarilia.xg.po.XGNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWAtyMineMsgList extends TWAtyBase implements View.OnClickListener {

	private static final String TAG = Log.makeTag(TWAtyMineMsgList.class, true);

	private TextView txtTitle;
	private ImageButton ibtnBack;
	View all;

	ImageView image;// 动画图片
	int index;// 图片偏移量
	int width;// 动画图片宽度
	int moveX;// 移动距离
	ViewPager viewPager;// 页卡内容

	LayoutInflater inflater;
	List<View> viewList = new ArrayList<View>();
	private AdapterMsgList<Map<String, String>> adapterMsgList;
	/**
	 * Staging list for one fetch; it is cleared before each batch, so only the newest rows are
	 * appended to entyMsgs.
	 */
	private ArrayList<Map<String, String>> entyMsgsTemp;
	/**
	 * Backing list shared with adapterMsgList, so it is cleared and refilled in place and each
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> entyMsgs;
	/**
	 * 当前请求列表的页数
	 */
	private int currentPage = 1;
	// 每次请求的列表size
	private static final int lineSize = 100;

	private PullToRefreshListView lvMsgListAll;

	/**
	 * Keeps the last task so a new request can check whether one is still running; an AsyncTask
	 * can be executed only once.
	 */
	private GetPushMsgListsAsyncTask mGetPushMsgListsAsyncTask;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		txtTitle = (TextView) findViewById(R.id.tv_tw_title);
		txtTitle.setText("我的消息");
		ibtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		ibtnBack.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		inflater = getLayoutInflater();
		inflater = LayoutInflater.from(this);
		all = inflater.inflate(R.layout.msg_single_list, null);
		lvMsgListAll = (PullToRefreshListView) all
				.findViewById(R.id.listview_msg_list);
		image = (ImageView) findViewById(R.id.iamge);
		// 将view装入list
		viewList.add(all);
		// 添加适配器
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		// 设置默认光标显示
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 长度
		int screenWidth = dm.widthPixels;
		// 获取图片长度
		width = BitmapFactory.decodeResource(getResources(), R.drawable.mm)
				.getWidth();
		// 宽度/3便可得出移动距离
		moveX = (screenWidth / 3 - width) / 3;
		// Worked example for the offset above: with a 1080-pixel screen and a 60-pixel image,
		// moveX = (360 - 60) / 3 = 100, so the image is drawn 100 pixels in from the left.
		Matrix matrix = new Matrix();
		matrix.postTranslate(moveX, 0);
		image.setImageMatrix(matrix);
		entyMsgs = new ArrayList<Map<String, String>>();
		entyMsgsTemp = new ArrayList<Map<String, String>>();
		adapterMsgList = new AdapterMsgList<Map<String, String>>(this, entyMsgs); // lvMsgListAll设置Adapter
		lvMsgListAll.getRefreshableView().setAdapter(adapterMsgList);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		lvMsgListAll.setMode(PullToRefreshBase.Mode.BOTH);
		lvMsgListAll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Without a user name there is nothing to fetch, so the refresh indicator is
				// closed at once instead of waiting for a task.
				if (ATradeApp.USER_INFO != null
						&& ATradeApp.USER_INFO.getUserName() != null) {
					currentPage = 1;
					getPushMsgLists(ATradeApp.USER_INFO.getUserName(),
							currentPage);
				} else {
					lvMsgListAll.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (ATradeApp.USER_INFO != null
						&& ATradeApp.USER_INFO.getUserName() != null) {
					// A pull-up during a running load returns before currentPage is incremented,
					// so the page counter does not move ahead of the data that has arrived.
					if (mGetPushMsgListsAsyncTask != null
							&& mGetPushMsgListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						return;
					}
					currentPage++;
					getPushMsgLists(ATradeApp.USER_INFO.getUserName(),
							currentPage);
				} else {
					lvMsgListAll.onRefreshComplete();
				}
			}
		});
		lvMsgListAll.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(TWAtyMineMsgList.this,
								TWAtyMineMsgDetail.class);
						// The list row index is one more than the data index, so row 1 reads
						// entyMsgs.get(0). The row map becomes an XGNotification, whose status is
						// set to 2 and written back through NotificationService before the detail
						// activity starts.
						XGNotification msg = new XGNotification(
								entyMsgs.get(position - 1));
						msg.setStatus("2");
						NotificationService.getInstance(TWAtyMineMsgList.this)
								.update(msg);
						intent.putExtra("msg_id", "" + msg.getMsg_id());
						intent.putExtra("title", msg.getTitle());
						intent.putExtra("content", msg.getContent());
						intent.putExtra("activity", msg.getActivity());
						intent.putExtra("notificationActionType",
								msg.getNotificationActionType());
						intent.putExtra("update_time", msg.getUpdate_time());
						intent.putExtra("custom_content",
								msg.getCustom_content());
						startActivity(intent);

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads page 1, which clears and refills entyMsgs when the task returns.
		if (ATradeApp.USER_INFO != null
				&& ATradeApp.USER_INFO.getUserName() != null) {
			currentPage = 1;
			getPushMsgLists(ATradeApp.USER_INFO.getUserName(), currentPage);
		} else {
			if (entyMsgsTemp != null) {
				entyMsgsTemp.clear();
			}
			// Offline path: reads up to lineSize (100) stored notifications from the first page
			// and maps them to the same keys the server path uses, so the adapter and the click
			// handler see one row format.
			NotificationService notificationService = NotificationService
					.getInstance(TWAtyMineMsgList.this);
			currentPage = 1;
			List<XGNotification> msgs = notificationService
					.getScrollData(1, lineSize, "", "");
			if (msgs.size() > 0) {
				for (int i = 0; i < msgs.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("ID", "" + msgs.get(i).getId());
					map.put("MSG_ID", "" + msgs.get(i).getMsg_id());
					map.put("TITLE", msgs.get(i).getTitle());
					map.put("CONTENT", msgs.get(i).getContent());
					map.put("UPDATE_TIME", msgs.get(i).getUpdate_time());
					map.put("ACTIVITY", msgs.get(i).getActivity());
					map.put("NOTIFICATIONACTIONTYPE", ""
							+ msgs.get(i).getNotificationActionType());
					map.put("CUSTOM_CONTENT", msgs.get(i).getCustom_content());
					entyMsgsTemp.add(map);
				}
			}
			// entyMsgs is cleared and refilled rather than replaced, because adapterMsgList holds
			// this same list instance.
			if (entyMsgs != null) {
				entyMsgs.clear();
			}
			entyMsgs.addAll(entyMsgsTemp);
			adapterMsgList.notifyDataSetChanged();
			lvMsgListAll.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * ViewPager适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Here the list holds a single page, the inflated message list view.
		 */
		List<View> viewList;

		public MyPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison
			// matches a page to its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	/**
	 * Starts a load unless one is running. A PENDING task is executed, a FINISHED one is replaced
	 * because an AsyncTask executes only once, and a RUNNING one turns this call into a logged
	 * no-op.
	 */
	private void getPushMsgLists(String account, int pgno) {
		if (mGetPushMsgListsAsyncTask == null) {
			mGetPushMsgListsAsyncTask = new GetPushMsgListsAsyncTask();
		}
		if (mGetPushMsgListsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetPushMsgListsAsyncTask.execute(account, pgno + "");
		} else if (mGetPushMsgListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在进行……");
		} else if (mGetPushMsgListsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetPushMsgListsAsyncTask = new GetPushMsgListsAsyncTask();
			mGetPushMsgListsAsyncTask.execute(account, pgno + "");
		}
	}

	public class GetPushMsgListsAsyncTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		protected void onPreExecute() {
			super.onPreExecute();
			UtilDialog.showProgressDialog(TWAtyMineMsgList.this);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// params are positional: [0] is the account and [1] is the page number as a string;
			// each request asks for a page size of 10.
			GxtwMsgHttpAdapterAPI handleMsgAdapterAPI = new GxtwMsgHttpAdapterAPI(
					ATradeApp.MSG_PUSH_SERVER);
			Map<String, String> body = new HashMap<String, String>();
			body.put("account", params[0]);
			body.put("pgno", params[1]);
			body.put("pgsize", "10");
			map = handleMsgAdapterAPI.getPushMsgLists("/push/rest/xg/list?",
					body);
			return map;
		}

		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// 去掉loading框
			UtilDialog.dissProgressDialog();
			Log.e(TAG, "获取推送消息列表结果：" + result);
			try {
				// Success requires code equal to the string "0". Any other result decrements
				// currentPage so the next pull-up asks for the same page again; for example, a
				// failed page 3 leaves currentPage at 2, and the next pull-up requests 3.
				if (result.containsKey("code")
						&& "0".equals(result.get("code"))) {
					JSONArray jsonArray = new JSONArray(result.get("data")
							.toString());
					if (jsonArray.length() > 0) {
						if (entyMsgsTemp != null) {
							entyMsgsTemp.clear();
						}
						Map<String, String> map;
						for (int i = 0; i < jsonArray.length(); i++) {
							map = new HashMap<String, String>();
							JSONObject temp = new JSONObject(jsonArray.get(i)
									.toString());
							// Server rows are mapped into the key set the list and click handler
							// read: ID and MSG_ID both come from bid, CONTENT repeats the title,
							// CUSTOM_CONTENT carries the row id, and the action type is fixed at
							// 1.
							map.put("ID", temp.get("bid").toString());
							map.put("MSG_ID", temp.get("bid").toString());
							map.put("TITLE", temp.get("title").toString());
							map.put("CONTENT", temp.get("title").toString());
							map.put("UPDATE_TIME", temp.get("updatetime")
									.toString());
							map.put("ACTIVITY", "");
							map.put("NOTIFICATIONACTIONTYPE", "1");
							map.put("CUSTOM_CONTENT", temp.get("id").toString());
							entyMsgsTemp.add(map);
						}
						// Page 1 replaces the list; later pages append to it.
						if(currentPage==1){
							entyMsgs.clear();
						}
						entyMsgs.addAll(entyMsgsTemp);
						adapterMsgList.notifyDataSetChanged();
					} else {
						// An empty page leaves currentPage unchanged, unlike the failure branch
						// below.
						if (currentPage == 1) {
							entyMsgs.clear();
							adapterMsgList.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
					}
				} else {
					if (currentPage == 1) {
						entyMsgs.clear();
						adapterMsgList.notifyDataSetChanged();
					}
					currentPage--;
					Log.e(TAG, "解析推送消息列表异常" + result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs after success, failure and JSON errors alike, so the pull indicator is
				// closed in each case.
				lvMsgListAll.onRefreshComplete();
			}
		}
	}
}
