/*
 * Runs the VIP area screen: a status line, one action button, a register link and a grid of VIP
 * categories. lazyLoadData runs when the view is built and on every resume. When a user is logged
 * in it checks VIP membership in the background; otherwise it shows a login prompt. In both cases
 * it then fetches the category list. VerifyIsVipAsyncTask stores "A" or "B" in
 * ATradeApp.USER_INFO, and that cached flag decides what grid taps and the button do. VIP users
 * reach TWAtyVipAreaList, which gets the whole category response plus the chosen index.
 * onDestroyView cancels both tasks.
 */
package com.quarilia.gxtw.activity.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.TWAtyHelpDetails;
import com.quarilia.gxtw.activity.mine.TWAtyLogin;
import com.quarilia.gxtw.activity.mine.TWAtyRegister;
import com.quarilia.gxtw.activity.mine.UserAdapter;
import com.quarilia.gxtw.commons.MyGridView;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * @类别名	：	TWFragmentNewsVIPArea.java 
 * @功能描述：	VIP专区
 */
@SuppressLint("ValidFragment")
public class TWFragmentNewsVIPArea extends FragmentBase implements View.OnClickListener{

	private static final String TAG = Log.makeTag(TWFragmentNewsVIPArea.class, true);
	
	/** 显示列表标签状态 */
	private TextView mTvVipState;
	
	/** VIP操作按钮 */
	private Button mBtnVip;
	
	/** 没有登录时，提示用户注册账号 */
	private TextView mTvRegister;
	
	/** VIP专区  标题列表 */
	private MyGridView mGridList;
	
	/** VIP专区  标题列表 实例话适配器 */
	private ListViewAdapter listViewAdapter;
	
	/**
	 * Category rows shared with the grid adapter, which shows each row's NAME value.
	 */
	private ArrayList<Map<String, String>> mListItems;
	
	/**
	 * Whole response from the last successful category fetch, passed on to TWAtyVipAreaList. It
	 * stays null until a fetch succeeds.
	 */
	private Map<String, Object> mMapData; 
	
	/************************** 异步任务 开始 **************************/
	/** 返回VIP栏目信息 */
	private GetNewsCategoriesAsyncTask mTaskGetNewsCategories;	
	
	/** 验证是否是VIP会员 */
	private VerifyIsVipAsyncTask mVerifyIsVipAsyncTask;

	/************************** 异步任务 结束 **************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View vipAreaView = inflater.inflate(R.layout.tw_news_vip_area, container, false);
		
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		
		/** VIP专区  标题列表  初始化 */
		mGridList = (MyGridView) vipAreaView.findViewById(R.id.gv_list);
		mListItems = new  ArrayList<Map<String, String>>();
		listViewAdapter = new ListViewAdapter(getActivity(), R.layout.tw_grid_view_title, mListItems);		
		
		/** 标签显示状态 */
		mTvVipState = (TextView) vipAreaView.findViewById(R.id.tv_tw_vip_state);
		
		/** VIP操作按钮 */
		mBtnVip = (Button) vipAreaView.findViewById(R.id.btn_tw_vip);
		
		/** VIP专区  点击登录用户 注册账号*/
		mTvRegister = (TextView) vipAreaView.findViewById(R.id.tv_tw_register_system);
		// Hidden until lazyLoadData finds no logged-in user. A successful VIP check hides it
		// again.
		mTvRegister.setVisibility(View.GONE);
		
		bindEvents();
		
		isViewPrepared = true;
		lazyLoadData();
		return vipAreaView;
	}

	@Override
	protected void childInit() {}

	/** 绑定事件 */
	private void bindEvents(){
		
		/** VIP专区  标题列表选项 */
		/** 取消GridView Item 点击效果 */
		mGridList.setSelector(new ColorDrawable(0));
		
		/** 设置列表适配器 */
		mGridList.setAdapter(listViewAdapter);
		// A tap does something only when the cached VIP flag is "A"; for anyone else it is
		// ignored.
		mGridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/** 验证会员状态 */
				if ((ATradeApp.USER_INFO.getIsVip() != null) 
						&& "A".equals(ATradeApp.USER_INFO.getIsVip())) {
					Bundle bundle = new Bundle();
					SerializableMap sMap=new SerializableMap();
					sMap.setMapObj(mMapData);				
					bundle.putSerializable("DATAS", sMap);
					// The tapped grid index is passed as a string so the list screen can start at
					// that category.
					bundle.putString("position", position + "");

					/** 跳转到 TWAtyVipAreaList */
					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyVipAreaList.class);	
					intent.putExtras(bundle);						
					startActivity(intent);
				}
				
			}
		});
		
		mBtnVip.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
	}
	
	@Override
	protected void lazyLoadData() {
		
		// Deferred until the view is built and the fragment is visible. After that, the category
		// list is requested on every call, whatever the login state.
		if (!isFragmentVisible || !isViewPrepared) {
			return;
		}
		
		// A non-null user name is taken as logged in. Only then is the membership check sent,
		// since it needs the user name and password index.
		if (null != ATradeApp.USER_INFO.getUserName()) {
			/** 判断用户是否是VIP 用户 */
			verifyIsVip();					
		} else {
			mTvVipState.setText("尊敬的用户,你还未登录系统。");
			mBtnVip.setText("点击登录");
			mTvRegister.setVisibility(View.VISIBLE);								
		}
		
		/** 获取VIP专区分类栏目列表  */
		getNewsCategories();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rerunning on resume re-checks status and categories, for example after returning from
		// the login or register screen.
		lazyLoadData();
	}
	
	@Override
	public void onDestroyView() {
		// cancel(true) may interrupt running requests. Clearing the fields makes the next call
		// build fresh tasks.
		if (null != mTaskGetNewsCategories) {
			mTaskGetNewsCategories.cancel(true);
			mTaskGetNewsCategories = null;
		}
		if (null != mVerifyIsVipAsyncTask) {
			mVerifyIsVipAsyncTask.cancel(true);
			mVerifyIsVipAsyncTask = null;
		}
		super.onDestroyView();
	}
	
	/** 获取VIP专区分类栏目列表 */
	private void getNewsCategories() {
		if (null == mTaskGetNewsCategories) {
			mTaskGetNewsCategories = new GetNewsCategoriesAsyncTask();
		}
		
		// Same single-run rule as the VIP check: a pending task is started, a running one is left
		// alone, and a finished one is replaced.
		if (mTaskGetNewsCategories.getStatus() == AsyncTask.Status.PENDING) { // 任务在执行之前
			mTaskGetNewsCategories.execute("A");
		} else if (mTaskGetNewsCategories.getStatus() == AsyncTask.Status.RUNNING) { // 任务在执行之时
			Log.e(TAG, "正在查询VIP资讯类别");
		} else if (mTaskGetNewsCategories.getStatus() == AsyncTask.Status.FINISHED) { // 任务在执行之后
			mTaskGetNewsCategories = new GetNewsCategoriesAsyncTask();
			mTaskGetNewsCategories.execute("A");
		}
	}
	
	/** 验证用户是否是VIP */
	private void verifyIsVip() {
		if (null == mVerifyIsVipAsyncTask) {
			mVerifyIsVipAsyncTask = new VerifyIsVipAsyncTask();
		}
		
		if (mVerifyIsVipAsyncTask.getStatus() == AsyncTask.Status.PENDING) { // 任务在执行之前
			mVerifyIsVipAsyncTask.execute();
		} else if (mVerifyIsVipAsyncTask.getStatus() == AsyncTask.Status.RUNNING) { // 任务在执行之时
			Log.e(TAG, "正在验证用户是否是VIP");
		} else if (mVerifyIsVipAsyncTask.getStatus() == AsyncTask.Status.FINISHED) { // 任务在执行之后
			mVerifyIsVipAsyncTask = new VerifyIsVipAsyncTask();
			mVerifyIsVipAsyncTask.execute();
		}
	}
	
	/************************** 异步任务 开始 **************************/
	/** 返回VIP栏目信息 */
	public class GetNewsCategoriesAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Empty unless the call returns, so a thrown exception yields an empty map and
			// onPostExecute falls to the error handler.
			Map<String, Object> mapReturn = new HashMap<String, Object>();

			NewsAdapter newsAdapter = new NewsAdapter();

			Map<String, String> mapParams = new HashMap<String, String>();
			
			//VIP 标识
			mapParams.put("IS_VIP", params[0]);

			try {
				mapReturn = newsAdapter.getNewsCategories(mapParams);					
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
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);	
			
			if (null != result) {
				if (UtilCommon.isSuccessful(result)) {
					// The full response is kept because the list screen gets it whole, not just
					// the names.
					mMapData = result;
					
					mListItems.clear();	
					List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
					// A successful response is expected to carry DATAS.
					mListItems.addAll(list);
					listViewAdapter.notifyDataSetChanged();
					
				} else {
					mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
				}				
			}
			
		}		
		
	}
	
	/** 验证是否是VIP会员 */
	public class VerifyIsVipAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mapReturn = new HashMap<String, Object>();
			

			UserAdapter userAdapter = new UserAdapter();

			Map<String, String> mapParams = new HashMap<String, String>();

			//用户代码
			mapParams.put("CODE", ATradeApp.USER_INFO.getUserName());
			//密码索引 
			mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());

			try {
				mapReturn = userAdapter.verifyIsVip(mapParams);
				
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
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);					
			// Closes the dialog opened in onPreExecute. onCancelled closes it too, so cancelling
			// in onDestroyView does not leave it showing.
			UtilDialog.dissProgressDialog();
			if (null != result) {
				if (UtilCommon.isSuccessful(result)) {
					/** 判断是否是VIP会员 */
					if ((result.containsKey("IS_VIP")) && ("A".equals(result.get("IS_VIP")))) {
						// The cached flag and labels change only if a user is still logged in when
						// the result arrives.
						if (ATradeApp.USER_INFO.getUserName() != null) {	
							
							ATradeApp.USER_INFO.setIsVip("A");
							/** 显示会员标签 */
							mTvVipState.setText("尊敬的VIP会员"+ATradeApp.USER_INFO.getNickName()+",你已经是我们VIP会员，点击进入VIP专区。");
							mBtnVip.setText("点击进入VIP专区");
							mTvRegister.setVisibility(View.GONE);
						}
					} else {
						
						if (ATradeApp.USER_INFO.getUserName() != null) {
							ATradeApp.USER_INFO.setIsVip("B");
							mTvVipState.setText("尊敬的会员"+ATradeApp.USER_INFO.getNickName()+",你还不是我们VIP会员。");	
							mBtnVip.setText("如何成为VIP会员？");
							mTvRegister.setVisibility(View.GONE);
						}						
					}
				} else {
					// A failed check leaves the cached VIP flag and the labels as they were.
					mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
				}
			}		
			
		}


		@Override
		protected void onCancelled() {
			super.onCancelled();
			UtilDialog.dissProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UtilDialog.showProgressDialog(mContext);
		}
		
	}	
	/************************** 异步任务 结束 **************************/
	
	@Override
	public void onClick(View v) {
		// The VIP button has three outcomes. A logged-out user goes to login, a cached VIP opens
		// the list at index 0, and anyone else sees the help page for key GXW_NOTICE_1001. The VIP
		// test uses the cached flag, so before a check finishes the flag may still hold the result
		// of an earlier check.
		switch (v.getId()) {
		case R.id.btn_tw_vip:		
			if (ATradeApp.USER_INFO.getUserName() != null) {
				if ((ATradeApp.USER_INFO.getIsVip() != null) 
						&& "A".equals(ATradeApp.USER_INFO.getIsVip())) {
					Bundle bundle = new Bundle();
					SerializableMap sMap=new SerializableMap();
					sMap.setMapObj(mMapData);				
					bundle.putSerializable("DATAS", sMap);
					bundle.putString("position", "0");

					/** 跳转到 TWAtyVipAreaList */
					Intent intent = new Intent();
					intent.setClass(mContext, TWAtyVipAreaList.class);	
					intent.putExtras(bundle);						
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("key", "GXW_NOTICE_1001");
					intent.putExtra("title", "如何成为VIP？");
					intent.setClass(getActivity(), TWAtyHelpDetails.class);
					getActivity().startActivity(intent);
				}
			} else {
				/** 跳转登录界面 */
				Intent intent = new Intent();
				intent.setClass(mContext, TWAtyLogin.class);
				startActivity(intent);
			}
			break;

		case R.id.tv_tw_register_system:
			/** 注册系统 */
			Intent intent = new Intent();
			intent.setClass(mContext, TWAtyRegister.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Grid adapter that reads the shared list directly. getItem returns null and getItemId returns
	 * 0, so click handling works from the position alone.
	 */
	public static class ListViewAdapter extends BaseAdapter {

		private Context context;					//运行上下文
		private LayoutInflater listContainer;		//视图容器
		private ArrayList<Map<String, String>> listItems;		//数据源
		
		private int layoutStyle;
		
		public ListViewAdapter(Context context, int layout, ArrayList<Map<String, String>> listItems) {
			this.context = context;
			this.layoutStyle = layout;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}
		
		@Override
		public int getCount() {
			return listItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemView  listItemView = null;
			
			if (convertView == null) {
				listItemView = new ListItemView();
				// Inflated without a parent. Each new cell stores its view holder as a tag so
				// recycled cells skip the findViewById lookup.
				convertView = listContainer.inflate(layoutStyle, null);
				
				/** 标题 */
				listItemView.title = (TextView) convertView.findViewById(R.id.tw_grid_view_title);
				
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView)convertView.getTag();	
			}
			
			// Shows the category's NAME value; rows without NAME show empty text.
			listItemView.title.setText(listItems.get(position).get("NAME"));
			
			return convertView;
			
		}
		
		private final class ListItemView { 					
			/** 标题 */
			public TextView title;
		}
	}
}
