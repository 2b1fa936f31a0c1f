/*
 * Shows the cancelled-order query screen, with a purchase/sale toggle, account and product
 * dropdowns and a pull-to-refresh list. startRevokeQuery runs each query on a new thread. It
 * always asks the server for every account and product on the chosen side and posts the result to
 * the handler as a what-1 Message. handleMsg then filters the rows locally into mDataList, the
 * list that backs mAdapter. The tabs, dropdown picks and pull gestures each reset or step the page
 * counter before querying, which tells handleMsg whether to clear or append.
 */
package com.quarilia.gxtw.activity.trade;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.commons.base.adapter.BaseArrayListAdapter;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterRevokeQuery;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * <p>撤单查询主Activity</p>
 */
public class TWAtyRevokeQuery extends TWAtyBase implements View.OnClickListener,ConstantsGxtw,ConstantsJqTrade{
	private static final String TAG = Log.makeTag(TWAtyRevokeQuery.class,
			true);
	private Handler handler;
	private LinearLayout layout_parent;
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private RadioButton tw_radio_left, tw_radio_right;
	/**
	 * 0 selects purchases and 1 selects sales; every request sends it as BUYORSAL B or S.
	 */
	private int mCurrentPos = 0;
	private TwTradeAdapter twTradeAdapter; // 交易业务逻辑处理类
	private UtilHandleErrorMsg mUtilHandleErrorMsg;
	private TextView mTvSubno,mTradeSpWareList;
	private Button btn_tw_submit;
	/**
	 * showPopWindow replaces this on every dropdown click, so onClick must call it before touching
	 * pop.
	 */
	PopupWindow pop;
	/**
	 * An empty string means no filter on that column; picking 全部 stores empty here while the text
	 * view still shows 全部.
	 */
	private String mStrSubNo = "", mStrWareId = "";
	/**
	 * mListMapWare holds the app-wide product list with a 全部 entry at index 0; mListMapSubno is
	 * filled from query results in handleMsg.
	 */
	private List<Map<String, String>> mListMapSubno = new ArrayList<Map<String, String>>(),mListMapWare = new ArrayList<Map<String, String>>();
	/**
	 * Shared by both dropdowns; each opening replaces it with an adapter bound to SUBNO or WAREID.
	 */
	private SimpleAdapter mAdapterSubno;// 弹窗列表适配器
	private PullToRefreshListView mPtlListView;

	private QueryTask mQueryTask;
	// 从第一页开始
	private int page = 1;
	/**
	 * Rows shown by mAdapter; the list is changed in place and then notifyDataSetChanged is
	 * called, so the adapter keeps the same list object.
	 */
	private ArrayList<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();
	private BaseArrayListAdapter<Map<String, String>> mAdapter;
	@Override
	protected  void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_trade_revoke_query);
		layout_parent = (LinearLayout)findViewById(R.id.layout_parent);
		// When a virtual navigation bar is present, a bottom margin of its height keeps the root
		// layout from sitting under it.
		if (UtilScreen.checkDeviceHasNavigationBar(this)) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
			layout_parent.setLayoutParams(lp);
		}
		// 该handler是用于平时的信息绑定交互
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler is created on the main thread in onCreate, so handleMsg runs there
				// and can update views that the query thread must not touch.
				handleMsg(msg);
			}
		};
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		mQueryTask = new QueryTask();
		twTradeAdapter = new TwTradeAdapter();
		mAdapter = new AdapterRevokeQuery(TWAtyRevokeQuery.this, mDataList);
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("撤单查询");// 设置标题
		tw_radio_left = (RadioButton) findViewById(R.id.tw_radio_left);
		tw_radio_left.setText("采购");
		tw_radio_left.setOnClickListener(this);
		tw_radio_right = (RadioButton) findViewById(R.id.tw_radio_right);
		tw_radio_right.setText("销售");
		tw_radio_right.setOnClickListener(this);
		mTvSubno = (TextView)findViewById(R.id.edit_subno_no);
		mTvSubno.setOnClickListener(this);
		mTradeSpWareList = (TextView)findViewById(R.id.trade_sp_ware_list);
		mTradeSpWareList.setOnClickListener(this);
		// The 全部 entry is inserted first even when the app-wide list is null or empty, so the
		// product dropdown always has at least one item.
		if (ATradeApp.mListMapWares != null && ATradeApp.mListMapWares.size() > 0)
			mListMapWare.addAll(ATradeApp.mListMapWares);
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("WAREID", "全部");
		mListMapWare.add(0, mMap);

		btn_tw_submit = (Button)findViewById(R.id.btn_tw_submit);
		btn_tw_submit.setOnClickListener(this);

		mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_trade_revoke_list);
		// BOTH enables pull-down to reload page 1 and pull-up to load the next page; see
		// ptrOnRefreshListener2.
		mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPtlListView.setOnRefreshListener(ptrOnRefreshListener2);

		mPtlListView.getRefreshableView().setAdapter(mAdapter);

		// First load uses the purchase side, page 1 and no filters.
		startRevokeQuery();
	}

	/**
	 * 上拉，下拉刷新监听
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> ptrOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to 1 makes handleMsg clear mDataList before adding the new rows.
			page = 1;
			startRevokeQuery();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Incremented before the request; if that page comes back empty, handleMsg steps it
			// back so another pull asks for the same page.
			page++;
			startRevokeQuery();
		}
	};
	private void handleMsg(Message msg) {
		// Only what 1 is handled, and the refresh indicator stops before the success check, so it
		// also stops on an error response.
		if (msg.what == 1) {
			mPtlListView.onRefreshComplete();
			@SuppressWarnings("unchecked")
			Map<String, Object> mData = (Map<String, Object>) msg.obj;
			if(UtilCommon.isStateOk(mData) && UtilCommon.isSuccessful(mData)){
				List<Map<String, String>> mListData = (List<Map<String, String>>) mData
						.get("DATAS");
				// 首次加载时根据返回数据生成去重后的委托账号列表
				if (mListMapSubno.size() == 0) {
					// Example: rows with SUBNO A, B, A give the set {A, B} and the list [全部, A,
					// B], where the order after 全部 follows HashSet iteration and is not fixed. The
					// list is built only while it is empty, so later pages add no accounts until a
					// tab switch clears it.
					if (mListData != null && mListData.size() > 0)
						mListMapSubno.addAll(mListData);
					List<Map<String, String>> mListMapTemp = new ArrayList<Map<String, String>>();
					List<String> mListStrSubno = new ArrayList<String>();
					if (mListMapSubno != null) {
						for (int i = 0; i < mListMapSubno.size(); i++) {
							mListStrSubno.add(mListMapSubno.get(i).get("SUBNO"));
						}
						HashSet<String> mHashSet = new HashSet<String>(
								mListStrSubno);
						Iterator<String> mItr = mHashSet.iterator();
						while (mItr.hasNext()) {
							Map<String, String> mMap = new HashMap<String, String>();
							mMap.put("SUBNO", mItr.next());
							mListMapTemp.add(mMap);
						}
					}
					// 全部 goes first even when no rows came back; the list then holds one entry and
					// is not rebuilt by the next response.
					Map<String, String> mMap = new HashMap<String, String>();
					mMap.put("SUBNO", "全部");
					mListMapTemp.add(0, mMap);
					mListMapSubno = mListMapTemp;
				}
				if (mListData != null && mListData.size() > 0) {
					// Only the first page replaces the shown rows; later pages append after them.
					if (page == 1) {
						mDataList.clear();
					}
					// 按选中的委托账号和产品代码在本地过滤
					for (int i = 0; i < mListData.size(); i++) {
						// Example: mStrSubNo A with mStrWareId empty skips the first two branches
						// and keeps only rows whose SUBNO is A; with both empty, every row is
						// kept.
						if ("".equals(mStrSubNo) && "".equals(mStrWareId)) {
							mDataList.add(mListData.get(i));
						} else if (!"".equals(mStrSubNo) && !"".equals(mStrWareId)) {
							if (mStrSubNo.equals(mListData.get(i).get("SUBNO"))
									&& mStrWareId.equals(mListData.get(i).get(
											"WAREID")))
								mDataList.add(mListData.get(i));
						} else if (!"".equals(mStrSubNo)){
							if (mStrSubNo.equals(mListData.get(i).get("SUBNO"))){
								mDataList.add(mListData.get(i));
							}
						}else {
							if (mStrWareId.equals(mListData.get(i).get("WAREID"))){
								mDataList.add(mListData.get(i));
							}
						}

					}
				}else{
					// A response with no rows empties the list on page 1; on later pages the shown
					// rows stay and the page counter steps back.
					if (page > 1) {
						page--;
					} else {
						mDataList.clear();
					}
				}
				mAdapter.notifyDataSetChanged();
			}else{
				// A response that fails either check leaves mDataList unchanged and passes the map
				// to the error helper.
				mUtilHandleErrorMsg.setCallback(null, TWAtyRevokeQuery.this, mData, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_subno_no:
				// showPopWindow creates a new pop each time, so these settings must follow it; a
				// background drawable together with outside-touchable lets a tap outside close the
				// window.
				showPopWindow(mListMapSubno, 1);
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.showAsDropDown(mTvSubno);
				pop.update();
				break;
			case R.id.trade_sp_ware_list:
				showPopWindow(mListMapWare, 2);
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.showAsDropDown(mTradeSpWareList);
				pop.update();
				break;
			case R.id.tw_ibtn_back:// 后退
				onBackPressed();
				finish();
				break;
			case R.id.tw_radio_left://点击左边采购按钮
				tw_radio_left.setTextColor(getResources().getColor(
						R.color.white));
				tw_radio_right.setTextColor(getResources().getColor(
						R.color.tw_sub_bg));
				mCurrentPos = 0;// 记录当前选中的是采购还是销售
				// Switching sides clears both filters and the account list, so the next handleMsg
				// rebuilds the accounts from the new side's rows, and page 1 makes it replace the
				// shown rows.
				mTvSubno.setText("");
				mTradeSpWareList.setText("");
				mStrSubNo = "";
				mStrWareId = "";
				hideWindowSoftInput();
				if(mListMapSubno != null)
					mListMapSubno.clear();
				page = 1;
				startRevokeQuery();
				break;
			case R.id.tw_radio_right://点击右边销售按钮
				tw_radio_left.setTextColor(getResources().getColor(
						R.color.tw_sub_bg));
				tw_radio_right.setTextColor(getResources().getColor(
						R.color.white));
				mCurrentPos = 1;// 记录当前选中的是采购还是销售
				// Same reset as the purchase tab, with mCurrentPos 1 so the query sends BUYORSAL
				// S.
				mTvSubno.setText("");
				mTradeSpWareList.setText("");
				mStrSubNo = "";
				mStrWareId = "";
				hideWindowSoftInput();
				if(mListMapSubno != null)
					mListMapSubno.clear();
				page = 1;
				startRevokeQuery();
				break;
			default:
				break;
		}
	}

	// 撤单查询
	private void startRevokeQuery(){
		// Each call starts its own thread, so several queries can overlap; their results reach
		// handleMsg in the order the threads post them.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 初始化要发送到Handler的内容，What为1
				Message msgToHandler = handler.obtainMessage(1);
				// 获得传递的Message的内容（用于给Handler）
				Map<String, Object> mResultMap = new HashMap<String, Object>();
				// 发送查询
				Map<String, String> mData = new HashMap<String, String>();
				UserInfo userInfo = ATradeApp.TRADE_USER_INFO;
				mData.put("TRADERID", userInfo.getTraderId());//电子交易号
				mData.put("TRADEPWD", userInfo.getPwdIndex());//校验密码
				// Account and product are sent empty, so the server returns rows for all of them
				// and handleMsg applies the chosen filters locally.
				mData.put("SUBNO", "");//委托账号
				mData.put("WAREID", "");//产品代码
				mData.put("BUYORSAL", mCurrentPos == 0 ? "B" : "S");//买卖标志，B买S卖
				mData.put("FDATE", ATradeApp.ATRADE_FDATE);//委托日期
				mData.put("QUERYNO", "");//查询号
				mData.put("SIGNATURE", ATradeApp.SIGNATURE);
				mData.put("SESSIONID", userInfo.getSessionID());
				// Asks for up to 3000 rows per page; page is read from the field when the thread
				// runs, not when the query was started.
				mData.put("ROWS", "3000");//每页条数
				mData.put("PAGE", page + "");//页数
				mResultMap = twTradeAdapter.getRevokeList(mData);
				// 将查询结果放入Message
				msgToHandler.obj = mResultMap;
						msgToHandler.sendToTarget();
			}
		}.start();
	};

	/**
	 * 撤單查詢請求
	 *
	 */
	private class QueryTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			// Unlike startRevokeQuery, this request sends the chosen account and product to the
			// server instead of filtering rows locally.
			Map<String, Object> mResultMapParam = new HashMap<String, Object>();
			Map<String, String> mData = new HashMap<String, String>();
			UserInfo userInfo = ATradeApp.TRADE_USER_INFO;
			mData.put("TRADERID", userInfo.getTraderId());
			mData.put("TRADEPWD", userInfo.getPwdIndex());
			mData.put("SUBNO", mStrSubNo);
			mData.put("WAREID", mStrWareId);
			mData.put("BUYORSAL", mCurrentPos == 0 ? "B" : "S");
			mData.put("FDATE", ATradeApp.ATRADE_FDATE);
			mData.put("QUERYNO", "");
			mData.put("SIGNATURE", ATradeApp.SIGNATURE);
			mData.put("SESSIONID", userInfo.getSessionID());
			mData.put("ROWS", "3000");
			mData.put("PAGE", page + "");
			mResultMapParam = twTradeAdapter.getRevokeList(mData);
			return mResultMapParam;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				// Only the success flag is checked here, not the state check that handleMsg also
				// applies.
				if (UtilCommon.isSuccessful(result)) {
					Log.e(TAG, result.toString());
					List<Map<String, String>> mListOrder = (ArrayList<Map<String, String>>) result
							.get("DATAS");
					if (mListOrder != null && mListOrder.size() > 0) {
							// On the sales side, rows append to mDataList after page 1 clears it;
							// on the purchase side, each result replaces the list.
							if (mCurrentPos == 1) {

								if (page == 1) {
									mDataList.clear();
								}
								if (mListOrder.size() == 0) {
									page--;
								}
								mDataList.addAll(mListOrder);
						} else {
								mDataList.clear();
								mDataList.addAll(mListOrder);
						}
					}else{
						// A successful result with no rows empties the list whatever the page.
						mDataList.clear();
					}
					mAdapter.notifyDataSetChanged();
				}else{
					mUtilHandleErrorMsg.setCallback(null, TWAtyRevokeQuery.this, result, true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally so the refresh indicator stops even if handling the result throws.
				mPtlListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 显示弹窗
	 *
	 * @param mListMap
	 * @param type 1为委托账号，其他为产品代码
	 */
	private void showPopWindow(final List<Map<String, String>> mListMap,final int type) {
		View view = LayoutInflater.from(this).inflate(R.layout.tw_trade_popwindow, null);

		// Both dropdowns are as wide as the account text view and as tall as their content.
		pop = new PopupWindow(view, mTvSubno.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
		// type 1 shows each map's SUBNO value and any other type shows WAREID, both in the same
		// item view.
		if(type == 1) {
			mAdapterSubno = new SimpleAdapter(this, mListMap,
					R.layout.drop_down_single_text_item, new String[]{"SUBNO"},
					new int[]{R.id.tv_spinner_list_item_ware_id});
		}else{
			mAdapterSubno = new SimpleAdapter(this, mListMap,
					R.layout.drop_down_single_text_item, new String[]{"WAREID"},
					new int[]{R.id.tv_spinner_list_item_ware_id});
		}
		ListView mListView = (ListView) view.findViewById(R.id.tw_subno_id);
		mListView.setAdapter(mAdapterSubno);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
											int position, long id) {
						// The chosen value is shown as is, then 全部 becomes an empty filter; page 1
						// and a new query make handleMsg rebuild mDataList from scratch with the
						// new filter.
						if (type == 1) {
							mStrSubNo = mListMap.get(position).get("SUBNO");
							mTvSubno.setText(mStrSubNo);
							if(mStrSubNo.equals("全部")){
								mStrSubNo = "";
							}
						} else {
							mStrWareId = mListMap.get(position).get("WAREID");
							mTradeSpWareList.setText(mStrWareId);
							if(mStrWareId.equals("全部")){
								mStrWareId = "";
							}
						}
						page = 1;
						startRevokeQuery();
						pop.dismiss();
					}

				});
	}
}
