/*
 * Lists agreement orders for the logged-in trader, filtered by buy/sell side, sub-number and ware,
 * and lets a row be revoked. While the activity is resumed, a Timer calls startOrderQuery every
 * 2000 ms. Each query runs on a new thread and posts its reply as message 1 to a Handler, and
 * handleMsg then runs on the UI thread. handleMsg builds the sub-number choices once and filters
 * the returned rows into mDataList, which the adapter displays. Filter picks come from popup lists
 * and are kept in mStrSubNo and mStrWareId, where "" means no filter. A row action asks for
 * confirmation, revokes the order on a background thread and, on success, queries again.
 */
package com.quarilia.gxtw.activity.trade;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quarilia.commons.widget.dialog.WidgetCustomDialogProgress;
import com.quarilia.commons.widget.dialog.WidgetCustomDialogStandard;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.adapter.AdapterNotOrderSummary;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查询约定单
 *
 */

public class TWAtyOrderQuery extends TWAtyBase implements View.OnClickListener, ConstantsGxtw, ConstantsJqTrade, AdapterNotOrderSummary.Callback{

	private static final String TAG = Log.makeTag(TWAtyRevokeQuery.class, true);

	/**
	 * Polling period in milliseconds for the timer started in lazyLoadData.
	 */
	private static final int mTimeRefresh = 2000;
	/**
	 * Non-null only while polling. onPause cancels it and sets it to null, and onResume restarts
	 * polling only when it is null.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	private BaseArrayListAdapter<Map<String, String>> mAdapter;
	private WidgetCustomDialogProgress mDialogPro;
	private UtilHandleErrorMsg mUtilHandleErrorMsg;
	private TwTradeAdapter twTradeAdapter;
	private LinearLayout layout_parent;
	// 捕获UI线程成员
	private Handler handler;
	private TextView mTvTitle;
	private ImageButton mIbtnBack;
	private RadioButton tw_radio_left;
	private RadioButton tw_radio_right;
	/**
	 * 0 selects purchase (left tab, sent as BUYORSAL "B"); 1 selects sale (sent as "S").
	 */
	private int mCurrentPos = 0;

	private TextView mTvSubno, mTradeSpWareList;
	PopupWindow pop;
	private SimpleAdapter mAdapterSubno;
	/**
	 * An empty string means no sub-number filter. Picking "全部" in the popup is stored as "" for
	 * this reason.
	 */
	private String mStrSubNo = "";
	private String mStrWareId = "";

	private Button btn_tw_submit;
	private PullToRefreshListView mPtlListView;
	/**
	 * Sub-number choices for the popup. They are rebuilt from the next reply whenever the list is
	 * empty, and a tab switch clears them for that purpose.
	 */
	List<Map<String, String>> mListMapSubno = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mListMapWare = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> mListMapNotOrder;
	/**
	 * Sent as PAGE. On page 1 a non-empty reply replaces mDataList; on any other page the rows are
	 * appended.
	 */
	private int page = 1;
	/**
	 * The same list object is given to the adapter, so filling it and calling notifyDataSetChanged
	 * updates the view in place. click looks up rows here by their index.
	 */
	private ArrayList<Map<String, String>> mDataList = new ArrayList<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tw_trade_order_query);
		layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
		// When a navigation bar is present, a bottom margin of its height keeps the layout above
		// the bar.
		if (UtilScreen.checkDeviceHasNavigationBar(this)){
			FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0,0,0, UtilScreen.getVirtualBarHeigh(this));
			layout_parent.setLayoutParams(layoutParams);
		}
		// Created on the main thread in onCreate, so messages sent from worker threads are handled
		// there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleMsg(msg);
			}
		};
		mDialogPro = WidgetCustomDialogProgress.createDialog(this);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		twTradeAdapter = new TwTradeAdapter();

		// The activity is passed as the Callback, so row actions in the list arrive at click.
		mAdapter = new AdapterNotOrderSummary<>(this, mDataList, this);
		initView();
	}

	private void initView() {
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("约定单查询");

		tw_radio_left = (RadioButton)findViewById(R.id.tw_radio_left);
		tw_radio_left.setText("采购");
		tw_radio_left.setOnClickListener(this);
		tw_radio_right = (RadioButton)findViewById(R.id.tw_radio_right);
		tw_radio_right.setText("销售");
		tw_radio_right.setOnClickListener(this);

		mTvSubno = (TextView) findViewById(R.id.edit_subno_no);
		mTvSubno.setOnClickListener(this);

		mTradeSpWareList = (TextView)findViewById(R.id.trade_sp_ware_list);
		mTradeSpWareList.setOnClickListener(this);

		if (ATradeApp.mListMapWares != null && ATradeApp.mListMapWares.size() > 0) {
			mListMapWare.addAll(ATradeApp.mListMapWares);
		}
		Map<String, String> map = new HashMap<>();
		map.put("WAREID", "全部");
		// "全部" is placed at index 0, ahead of the app's ware list. Picking it clears the ware
		// filter.
		mListMapWare.add(0, map);

		btn_tw_submit = (Button) findViewById(R.id.btn_tw_submit);
		btn_tw_submit.setOnClickListener(this);

		mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_trade_revoke_list);
		// Pull gestures are disabled, so reloads come from the timer, the tabs and the filter
		// popups.
		mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPtlListView.setOnRefreshListener(ptrOnRefreshListener2);
		mPtlListView.getRefreshableView().setAdapter(mAdapter);

		// Starts polling at once, with zero delay.
		lazyLoadData();
	}

	private void lazyLoadData() {
		if (mTimer == null){
			mTimer = new Timer();
		}

		// A fresh TimerTask is made on each call because a TimerTask that was already scheduled or
		// cancelled cannot be scheduled again.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				startOrderQuery();
			}
		};

		if (mTimer != null){
			mTimer.schedule(mTimerTask, 0, mTimeRefresh);
		}

	}

	PullToRefreshBase.OnRefreshListener2 ptrOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			page = 1;
			startOrderQuery();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			page++;
			startOrderQuery();
		}
	};

	private void handleMsg(Message msg) {
		switch (msg.what) {
		case 1:
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// Rows are used only when both isStateOk and isSuccessful hold. Otherwise the list on
			// screen stays as it was.
			if (UtilCommon.isStateOk(map)) {
				if (UtilCommon.isSuccessful(map)) {
					List<Map<String, String>> list = (List<Map<String, String>>) map.get("DATAS");

					// Choices are built only while the list is empty. For example, rows with SUBNO
					// A, B, A give the set {A, B}; "全部" is then put first, giving [全部, A, B], with
					// A and B in HashSet order.
					if (mListMapSubno.size() == 0) {
						if (list != null && list.size() > 0) {
							mListMapSubno.addAll(list);
						}
						List<Map<String, String>> lis = new ArrayList<>();

						List<String> listSubno = new ArrayList<String>();
						if (mListMapSubno != null){
							for (int i = 0; i < mListMapSubno.size(); i++){
								listSubno.add(mListMapSubno.get(i).get("SUBNO"));
							}
							HashSet<String> hs = new HashSet<String>(listSubno);
							Iterator<String> it = hs.iterator();
							while (it.hasNext()){
								Map<String, String> mapA = new HashMap<>();
								mapA.put("SUBNO", it.next());
								lis.add(mapA);
							}
						}

						Map<String, String> mapSubNo = new HashMap<>();
						mapSubNo.put("SUBNO", "全部");
						lis.add(0, mapSubNo);
						mListMapSubno = lis;
					}

					// 加载数据前移除该页所有行
					if (list != null && list.size() > 0) {
						if (page == 1) {
							mDataList.clear();
						}
						// Filtering is done on the client. Both filters empty keeps every row,
						// both set requires both to match, and only one set matches on that one.
						// For example, mStrSubNo "S1" with no ware filter keeps only rows whose
						// SUBNO is "S1".
						for (int index = 0; index < list.size(); index++){
							if ("".equals(mStrSubNo) && "".equals(mStrWareId)) {
								mDataList.add(list.get(index));
							}else if (!"".equals(mStrSubNo) && !"".equals(mStrWareId)) {
								if (mStrSubNo.equals(list.get(index).get("SUBNO")) && mStrWareId.equals(list.get(index).get("WAREID"))) {
									mDataList.add(list.get(index));
								}
							}else if (!"".equals(mStrSubNo)) {
								if (mStrSubNo.equals(list.get(index).get("SUBNO"))) {
									mDataList.add(list.get(index));
								}
							}else if (mStrWareId.equals(list.get(index).get("WAREID"))) {
								mDataList.add(list.get(index));
							}
						}
					} else {
						// An empty or missing DATAS list clears the rows, whatever the page.
						mDataList.clear();
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case HANDLE_REVOKE:
			// Reply from the revoke thread started in click. The progress dialog is closed before
			// the result is looked at.
			mDialogPro.dismiss();
			if (msg.obj != null) {
				Map<String, Object> sumbmitMap = (Map<String, Object>) msg.obj;
				if (UtilCommon.isSuccessful(sumbmitMap)) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// On success the server's MSG is shown in a dialog and the list is queried
					// again so the revoked order updates. A failure with an MSG shows a toast; a
					// null reply shows nothing.
					myDialog(this, sumbmitMap.get("MSG").toString());
					startOrderQuery();
				} else if (sumbmitMap.get("MSG") != null) {
					showToast(sumbmitMap.get("MSG").toString());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts polling after onPause stopped it. On the first resume the timer from initView
		// already exists, so no second timer is started.
		if (mTimer == null){
			lazyLoadData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops while the screen is not in front. Both the timer and the task are
		// cancelled and cleared so that onResume's null check restarts polling.
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tw_ibtn_back:
				this.onBackPressed();
				this.finish();
				break;
			case R.id.tw_radio_left:
				tw_radio_left.setTextColor(getResources().getColor(R.color.white));
				tw_radio_right.setTextColor(getResources().getColor(R.color.tw_sub_bg));
				// Switching to the purchase side resets both filters and their labels and clears
				// the sub-number choices so the next reply rebuilds them for this side. It then
				// queries at once.
				mCurrentPos = 0;

				mTvSubno.setText("");
				mTradeSpWareList.setText("");

				mStrSubNo = "";
				mStrWareId = "";

				hideWindowSoftInput();
				if (mListMapSubno != null){
					mListMapSubno.clear();
				}
				startOrderQuery();
				break;
			case R.id.tw_radio_right:
				tw_radio_left.setTextColor(getResources().getColor(R.color.tw_sub_bg));
				tw_radio_right.setTextColor(getResources().getColor(R.color.white));
				// Same reset as the left tab, but for the sale side.
				mCurrentPos = 1;

				mTvSubno.setText("");
				mTradeSpWareList.setText("");

				mStrSubNo = "";
				mStrWareId = "";

				hideWindowSoftInput();
				if (mListMapSubno != null){
					mListMapSubno.clear();
				}
				startOrderQuery();
				break;
			case R.id.edit_subno_no:
				// showPopWindow builds a new pop on every call, so it must run before pop is set
				// up and shown below the field.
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
			default:
				break;
		}
	}

	private void showPopWindow(final List<Map<String, String>> mListMap, final int type) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.tw_trade_popwindow, null);
		// Both popups take the width of the sub-number field.
		pop = new PopupWindow(contentView, mTvSubno.getWidth() , ViewGroup.LayoutParams.WRAP_CONTENT);
		if (type == 1){
			// Type 1 binds SUBNO into the item layout; any other type binds WAREID into the same
			// layout.
			mAdapterSubno = new SimpleAdapter(this, mListMap, R.layout.drop_down_single_text_item,
					new String[] {"SUBNO"}, new int[] {R.id.tv_spinner_list_item_ware_id});
		}else {
			mAdapterSubno = new SimpleAdapter(this, mListMap, R.layout.drop_down_single_text_item,
					new String[] {"WAREID"}, new int[] {R.id.tv_spinner_list_item_ware_id});
		}

		final ListView listView = (ListView) contentView.findViewById(R.id.tw_subno_id);
		listView.setAdapter(mAdapterSubno);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked text is shown in its field, and "全部" is stored as "" to turn that
				// filter off. The list is then queried at once and the popup closed.
				if (type == 1){
					mStrSubNo = mListMap.get(position).get("SUBNO");
					mTvSubno.setText(mStrSubNo);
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
				startOrderQuery();
				pop.dismiss();
			}
		});
	}

	/**
	 * 约定单查询
	 */
	private void startOrderQuery() {
		// Each call runs on its own thread, so calls from the timer and from clicks may finish in
		// any order. Each reply is posted as message 1 to the handler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = handler.obtainMessage(1);
				Map<String, Object> map = new HashMap<>();
				Map<String, String> params = new HashMap<>();
				UserInfo userInfo = ATradeApp.TRADE_USER_INFO;
				params.put("TRADERID", userInfo.getTraderId());
				params.put("TRADEPWD", userInfo.getPwdIndex());
				// The texts "客户号" and "购销计划" are sent as empty values.
				if (mStrSubNo.equals("客户号")){
					params.put("SUBNO", "");
				}else {
					params.put("SUBNO", mStrSubNo);
				}
				if (mStrWareId.equals("购销计划")){
					params.put("WAREID", "");
				}else {
					params.put("WAREID", mStrWareId);
				}
				params.put("BUYORSAL", mCurrentPos == 0 ? "B" : "S");
				params.put("FDATE", ATradeApp.ATRADE_FDATE);
				params.put("QUERYNO", "");
				params.put("SIGNATURE", ATradeApp.SIGNATURE);
				params.put("SESSIONID", userInfo.getSessionID());
				// Asks for up to 1000 rows per page.
				params.put("ROWS", "1000");
				params.put("PAGE", page + "");
				map = twTradeAdapter.getOrderListInfo(params);
				// The reply map is carried in msg.obj, and handleMsg casts it back to a map.
				msg.obj = map;
				msg.sendToTarget();
			}
		}.start();
	}

	@Override
	public void click(final View v) {
		// The clicked view's tag holds the row's index in mDataList. The row is captured before
		// the dialog opens and used by the revoke thread.
		final Map<String, String> row = mDataList.get((Integer) v.getTag());
		WidgetCustomDialogStandard.Builder builder = new WidgetCustomDialogStandard.Builder(this);
		builder.setMessage("确认撤销选中的委托单？");
		builder.setTitle("信息提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mDialogPro.setTitle("操作已经提交");
				mDialogPro.setMessage("请稍候……");
				mDialogPro.show();
				// Revokes the order by its WAREID and ORDERNO on a background thread. If the call
				// throws, the empty map created above is posted instead.
				new Thread() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage(HANDLE_REVOKE);
						Map<String, Object> map = new HashMap<String, Object>();
						TwTradeAdapter tradeAdapter = new TwTradeAdapter();
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("WAREID", row.get("WAREID"));
						paramsMap.put("ORDERNO", row.get("ORDERNO"));
						paramsMap.put("TRADERID", ATradeApp.TRADE_USER_INFO.getTraderId());
						paramsMap.put("TRADEPWD", ATradeApp.TRADE_USER_INFO.getPwdIndex());
						paramsMap.put("SESSIONID", ATradeApp.TRADE_USER_INFO.getSessionID());
						paramsMap.put("SIGNATURE", ATradeApp.SIGNATURE);
						try {
							// 调用接口方法
							map = tradeAdapter.getRevokeResult(paramsMap);
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.obj = map;
						msg.sendToTarget();
					}
				}.start();
			}
		});

		// Cancel only closes the dialog and sends nothing.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
