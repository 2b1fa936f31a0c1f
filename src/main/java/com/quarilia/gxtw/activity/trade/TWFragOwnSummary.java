/*
 * Shows the trader's own-account summary rows in a list and lets the user narrow them by
 * sub-account number and ware id, each picked from a drop-down popup. Each load runs startQuerySum
 * on a background thread, which posts the server reply to handler as message 1. handleMsg then
 * filters the DATAS rows against mStrSubNo and mStrWareId into mListMapData, the list that backs
 * the adapter. The first successful reply also seeds the sub-account choices, while the ware
 * choices come from ATradeApp.mListMapWares with a leading "全部" entry. Row actions from the
 * adapter are passed on to the SubFragmentCallBack given at construction.
 */
package com.quarilia.gxtw.activity.trade;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterTradeOwnSummary;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自营合计fragment
 *
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class TWFragOwnSummary extends FragmentBase implements View.OnClickListener, ConstantsJqTrade, AdapterTradeOwnSummary.AdapterItemCallback {

	private static final String TAG = Log.makeTag(TWFragOwnBuy.class, true);

	private TextView mEditCustomerNo,mTradeSpWareList;
	private SimpleAdapter mAdapterWareList;
	private Button btn_tw_submit;

	/** 自营合计数据集合 */
	private ArrayList<Map<String, String>> mListMapData;
	/** 自营合计适配器 */
	private AdapterTradeOwnSummary<Map<String, String>> mapAdapterTradeOwnSum;

	private PullToRefreshListView mPtlListView;

	// Created in onCreateView on the UI thread so that replies from the query thread are handled
	// there; startQuerySum needs it to be set before it runs.
	private Handler handler;
	/** 查询自营合计异步线程 */
	private GetTradeOwnSumAsyncTask getTradeOwnSumAsyncTask;

	/** 客户编号查询条件 */
	private String mStrSubNo = "";

	/** 品种查询条件 */
	private String mStrWareId = "";

	/** 子账号list集合 */
	private List<Map<String,String>> mListMapSubno = new ArrayList<Map<String, String>>();
	/** 品种list集合 */
	private List<Map<String,String>> mListMapWare = new ArrayList<Map<String, String>>();
	// Holds the most recently created popup; showPopWindow replaces it, and onClick configures and
	// shows it right after.
	PopupWindow pop;
	/**
	 * 创建一个接口实例
	 */
	private SubFragmentCallBack mSubFragmentCallBack;

	/**
	 * 子fragment回调接口
	 *
	 */
	public interface SubFragmentCallBack{
		/**
		 * 子fragment回调方法
		 * @param object
		 * @param position
		 */
		public void subFragmentCallBack(Map<String, String> object, int position);
	}

	public TWFragOwnSummary() {
	}

	// The callback receives the row map and the flag that adapterItemCallback gets from the
	// adapter.
	public TWFragOwnSummary(SubFragmentCallBack subFragmentCallBack) {
		mSubFragmentCallBack = subFragmentCallBack;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tw_fragment_own_buy, container ,false);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		// Routes query results back to the main thread so that handleMsg can touch views and the
		// adapter.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleMsg(msg);
			}

		};

		mEditCustomerNo = (TextView) view.findViewById(R.id.edit_customer_no);
		mTradeSpWareList = (TextView) view.findViewById(R.id.trade_sp_ware_list);


		mEditCustomerNo.setOnClickListener(this);
		mTradeSpWareList.setOnClickListener(this);

		/* 提交 */
		btn_tw_submit = (Button) view.findViewById(R.id.btn_tw_submit);
		mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_trade_own_buy_list);

		mListMapData = new ArrayList<Map<String, String>>();
		// handleMsg only clears and refills mListMapData and then notifies this adapter, so the
		// list object passed here must stay the same one.
		mapAdapterTradeOwnSum = new AdapterTradeOwnSummary<Map<String,String>>(getActivity(), mListMapData, this);
		// 绑定事件
		bindEvents();
		// Marks the view as ready before lazyLoadData, which starts the first query with both
		// filters empty, meaning all rows.
		isViewPrepared = true;
		isFragmentVisible = true;
		lazyLoadData();
		return view;
	}


	/**
	 * 绑定事件
	 */
	private void bindEvents() {
		// Rebuilt on each view creation: copies the app-wide ware list and puts a "全部" entry
		// first, which the popup turns back into an empty filter.
		mListMapWare.clear();
		if (ATradeApp.mListMapWares != null && ATradeApp.mListMapWares.size() > 0) {
			mListMapWare.addAll(ATradeApp.mListMapWares);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("WAREID", "全部");
		mListMapWare.add(0, map);
		// 提交
		btn_tw_submit.setOnClickListener(this);
		
		mPtlListView.setAdapter(mapAdapterTradeOwnSum);
		// Pull-to-refresh is turned off, so reloads come only from lazyLoadData and popup
		// selections.
		mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);

	}

	/****
	 * 页面初始化数据******
	 */
	@Override
	protected void lazyLoadData() {
		startQuerySum(mStrSubNo, mStrWareId);
	}

	/****
	 * 处理后台请求返回信息****
	 *
	 * @param msg
	 */
	private void handleMsg(Message msg) {
		// Only message 1, which startQuerySum sends, is handled, and onRefreshComplete is called
		// first whatever the outcome.
		if (msg.what == 1) {
			mPtlListView.onRefreshComplete();
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			if (UtilCommon.isStateOk(map)) {
				if (UtilCommon.isSuccessful(map)) {
				    List<Map<String,String>> mListMapDate = (List<Map<String, String>>) map.get("DATAS");
					// Sub-account choices are filled only while the list is still empty, so only
					// the first reply that finds it empty feeds it.
					if (mListMapSubno.size() == 0){
						if (mListMapDate != null && mListMapDate.size() > 0 ){
							mListMapSubno.addAll(mListMapDate);
						}
						mListMapSubno = getSubno(mListMapSubno);
					}
					if (mListMapDate != null && mListMapDate.size() > 0 ){
						mListMapData.clear();
						for (int i = 0; i < mListMapDate.size(); i ++){
							// An empty filter means no condition. For example, mStrSubNo "A01"
							// with mStrWareId "" takes the third branch and keeps only rows whose
							// SUBNO is "A01"; when both filters are set, both fields must match.
							if ("".equals(mStrSubNo) && "".equals(mStrWareId)){
								mListMapData.add(mListMapDate.get(i));
							}else if (!"".equals(mStrSubNo) && !"".equals(mStrWareId)){
								if (mStrSubNo.equals(mListMapDate.get(i).get("SUBNO")) && mStrWareId.equals(mListMapDate.get(i).get("WAREID"))){
									mListMapData.add(mListMapDate.get(i));
								}
							}else if (!"".equals(mStrSubNo)){
								if (mStrSubNo.equals(mListMapDate.get(i).get("SUBNO"))){
									mListMapData.add(mListMapDate.get(i));
								}
							}else{
								if (mStrWareId.equals(mListMapDate.get(i).get("WAREID"))){
									mListMapData.add(mListMapDate.get(i));
								}
							}
						}
						mapAdapterTradeOwnSum.notifyDataSetChanged();
					}
					else{
						// A successful reply with no rows empties the list so that old rows do not
						// stay on screen.
						mListMapData.clear();
						mapAdapterTradeOwnSum.notifyDataSetChanged();
					}
				} else {
					// 提示错误信息
					mUtilHandleErrorMsg.setCallback(null, getActivity(), map,
							true);
				}
			} else {
				// 提示错误信息
				mUtilHandleErrorMsg.setCallback(null, getActivity(), map,
						true);
			}
		}

	}

	/**
	 * 查询自营合计
	 *
	 * @param subNo
	 * @param wareId
	 */
	private void startQuerySum(final String subNo, final String wareId) {
		// The request sends empty SUBNO and WAREID, so the reply holds every row, and the chosen
		// filters are applied afterwards in handleMsg.
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				Message msg = handler.obtainMessage(1);
				Map<String, Object> resultMap = new HashMap<String, Object>();
				// 查询自营数据
				TwTradeAdapter td = new TwTradeAdapter();
				Map<String, String> param = new HashMap<String, String>();
				param.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
				param.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
				param.put("SUBNO", "");
				param.put("WAREID", "");
				param.put("QUERYNO", "");
				param.put("SIGNATURE", ATradeApp.SIGNATURE);
				param.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
				// If the request throws, resultMap stays the empty map created above, so the
				// handler still receives a message.
				try {
					resultMap = td.getOwnSummary(param);// 交易请求
					if (resultMap == null) {
						resultMap = new HashMap<String, Object>();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.obj = resultMap;
				msg.sendToTarget();
			}
		};
		thread.start();
	}

	/**
	 *
	 *
	 *
	 * 功能描述:自营合计适配器返回数据
	 *
	 */
	@Override
	public void adapterItemCallback(View v,int flag) {
		// The clicked view's tag is expected to hold the row map. Flags 0 and 1 are forwarded with
		// that same value as the position, and other flags are ignored.
		Map<String, String> m = (Map<String, String>) v.getTag();
		if (flag == 0){
			mSubFragmentCallBack.subFragmentCallBack(m,0);
		}else if (flag == 1){
			mSubFragmentCallBack.subFragmentCallBack(m,1);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_customer_no:
				// showPopWindow must run first, because it creates the pop object that the
				// following lines configure.
				showPopWindow(mListMapSubno,1);
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);
				// A background drawable is set so that touches outside the popup can dismiss it.
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.showAsDropDown(mEditCustomerNo);
				pop.update();
				break;
			case R.id.trade_sp_ware_list:
				showPopWindow(mListMapWare,2);
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.showAsDropDown(mTradeSpWareList);
				pop.update();
				break;
		}

	}

	/**
	 * popwindow布局弹框
	 */
	private void showPopWindow(final List<Map<String, String>> mListMap, final int type){
		//获取LayoutInflater实例
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.tw_trade_popwindow, null);
		//创建PopupWindow实例,宽度与客户编号框相同,高度自适应
		pop = new PopupWindow(contentView,mEditCustomerNo.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Type 1 lists SUBNO values, and any other type lists WAREID values; both use the same
		// item layout.
		if(type == 1){
			mAdapterWareList = new SimpleAdapter(getActivity(), mListMap, R.layout.drop_down_single_text_item,
					new String[] {"SUBNO"}, new int[] { R.id.tv_spinner_list_item_ware_id });
		}else {
			mAdapterWareList = new SimpleAdapter(getActivity(), mListMap, R.layout.drop_down_single_text_item,
					new String[] {"WAREID"}, new int[] { R.id.tv_spinner_list_item_ware_id });
		}

		ListView listView = (ListView) contentView.findViewById(R.id.tw_subno_id);
		listView.setAdapter(mAdapterWareList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type == 1){
					// The label keeps the selected text, but "全部" is stored as an empty filter, so
					// handleMsg treats it as no condition.
					mStrSubNo = mListMap.get(position).get("SUBNO");
					mEditCustomerNo.setText(mStrSubNo);
					if (mStrSubNo.equals("全部")){
						mStrSubNo = "";
					}
				}else {
					mStrWareId = mListMap.get(position).get("WAREID");
					mTradeSpWareList.setText(mStrWareId);
					if (mStrWareId.equals("全部")){
						mStrWareId = "";
					}
				}
				// Each selection starts a fresh query using both current filters, then closes the
				// popup.
				startQuerySum(mStrSubNo, mStrWareId);
				pop.dismiss();
			}
		});
	}
	@Override
	protected void childInit() {

	}

	/**
	 * 查询自营合计异步任务
	 */
	private class GetTradeOwnSumAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		/**
		 * Returns the server reply, or an empty map when the call returns null or throws; unlike
		 * startQuerySum, it sends params[0] and params[1] as SUBNO and WAREID.
		 */
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> resultMap = new HashMap<String, Object>();
			TwTradeAdapter td = new TwTradeAdapter();
			Map<String, String> param = new HashMap<String, String>();
			param.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
			param.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
			param.put("SUBNO", params[0]);
			param.put("WAREID", params[1]);
			param.put("QUERYNO", "");
			param.put("SIGNATURE", ATradeApp.SIGNATURE);
			param.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
			try {
				Map<String, Object> result = td.getOwnSummary(param);
				if (result != null) {
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return resultMap;
			}
			return new HashMap<String, Object>();
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				// On success the rows replace mListMapData with no local filtering; a null DATAS
				// leaves the list unchanged.
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
					if (list != null) {
						mListMapData.clear();
						mListMapData.addAll(list);
						mapAdapterTradeOwnSum.notifyDataSetChanged();
					}
				} else {
					// 提示错误信息
					mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
