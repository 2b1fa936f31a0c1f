/*
 * Shows the user's buy orders in a pull-to-refresh list that can be filtered by customer number
 * and commodity code, each picked from a popup list. Every query asks the server for all buy
 * orders on one page (empty SUBNO and WAREID, up to 3000 rows) on a background thread and posts
 * the result to a main-thread Handler as message 1. handleMsg then keeps only the rows that match
 * mStrSubNo and mStrWareId, where an empty string means no filter. mIntCurrentPage is shared by
 * the refresh listeners, the pickers and handleMsg: it goes up before a request and back down when
 * a page comes back empty or fails.
 */
package com.quarilia.gxtw.activity.trade;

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
import com.quarilia.gxtw.adapter.AdapterTradeOwnBuy;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TWFragOwnBuy extends FragmentBase implements View.OnClickListener,
		ConstantsJqTrade {

	private final static String TAG = Log.makeTag(TWFragOwnBuy.class, true);

	private PullToRefreshListView mPtlListView;

	private GetOwnBuyAsyncTask mGetOwnBuyAsyncTask;

	private Button btn_tw_submit;
	// 商品代码弹出窗口
	PopupWindow pop;
	// 弹出窗口列表适配器
	private SimpleAdapter mAdapterWareList;
	// 客户号
	private TextView mEditCustomerNo;
	/**
	 * Selected customer number used for filtering; an empty string means all, and picking "全部" in
	 * the popup sets it back to empty.
	 */
	private String mStrSubNo = "";
	// 商品代码下拉按钮
	private TextView mTradeSpWareList;
	/**
	 * Selected commodity code, with the same rule as mStrSubNo: an empty string means every
	 * commodity.
	 */
	private String mStrWareId = "";
	// 客户号数据源
	private List<Map<String, String>> mListMapSubno = new ArrayList<Map<String, String>>();
	// 商品代码数据源
	private List<Map<String, String>> mListMapWare = new ArrayList<Map<String, String>>();

	/**
	 * Page number of the latest request, counted from 1; when it is 1, a response replaces the
	 * list instead of being appended to it.
	 */
	private int mIntCurrentPage;
	/**
	 * Backing list of the adapter, holding only rows that passed the filter; it is changed in
	 * place so the adapter keeps seeing the same list.
	 */
	private ArrayList<Map<String, String>> mListMapData;
	private AdapterTradeOwnBuy<Map<String, String>> mapAdapterTradeOwnBuy;

	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tw_fragment_own_buy, container,
				false);

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		// The no-argument Handler binds to the looper of the thread that creates it, which here is
		// the main thread, so handleMsg may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleMsg(msg);
			}
		};
		mEditCustomerNo = (TextView) view.findViewById(R.id.edit_customer_no);
		btn_tw_submit = (Button) view.findViewById(R.id.btn_tw_submit);
		mTradeSpWareList = (TextView) view.findViewById(R.id.trade_sp_ware_list);
		mEditCustomerNo.setOnClickListener(this);
		mTradeSpWareList.setOnClickListener(this);
		mPtlListView = (PullToRefreshListView) view
				.findViewById(R.id.tw_trade_own_buy_list);

		// 数据源
		mListMapData = new ArrayList<Map<String, String>>();
		mapAdapterTradeOwnBuy = new AdapterTradeOwnBuy<Map<String, String>>(
				getActivity(), mListMapData);

		// Must run after the adapter and list view exist, because it attaches the adapter to the
		// list.
		bindEvents();

		// Both flags are set so the guard in lazyLoadData passes and page 1 loads right away.
		isViewPrepared = true;
		isFragmentVisible = true;
		lazyLoadData();
		return view;
	}

	private void handleMsg(Message msg) {

		// Only message 1 is handled; it is the only message startOwnBuyQuery sends.
		if (msg.what == 1) {
			// Ends the refresh animation first, so it stops on failure as well as on success.
			mPtlListView.onRefreshComplete();

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			if (UtilCommon.isStateOk(map) && UtilCommon.isSuccessful(map)) {
				@SuppressWarnings("unchecked")
				List<Map<String, String>> data = (List<Map<String, String>>) map
						.get("DATAS");
				// 客号只取一次数据
				if (mListMapSubno.size() == 0) {
					if (data != null && data.size() > 0) {
						mListMapSubno.addAll(data);
					}
					// The field is replaced by what getSubno returns, and the customer-number
					// popup shows that list.
					mListMapSubno = getSubno(mListMapSubno);
				}
				// A non-empty page counts as loaded even if the filter keeps none of its rows, so
				// the page counter is not rolled back in that case.
				if (data != null && data.size() > 0) {
					if (mIntCurrentPage == 1) {
						mListMapData.clear();
					}
					// Example: with mStrSubNo "" and mStrWareId "AG", only rows whose WAREID
					// equals "AG" are kept; with both set, a row must match both. Because the
					// selection is the receiver of equals, a row missing the key never matches.
					for (int i = 0; i < data.size(); i++) {
						// 如果选择全部，直接查看全部商品信息
						if ("".equals(mStrSubNo) && "".equals(mStrWareId)) {
							mListMapData.add(data.get(i));
						} else if ("".equals(mStrSubNo) || "".equals(mStrWareId)) {
							if ("".equals(mStrSubNo)) {
								if (mStrWareId.equals(data.get(i).get("WAREID"))) {
									mListMapData.add(data.get(i));
								}
							} else {
								if (mStrSubNo.equals(data.get(i).get("SUBNO"))) {
									mListMapData.add(data.get(i));
								}
							}
						} else {
							if (mStrSubNo.equals(data.get(i).get("SUBNO"))
									&& mStrWareId.equals(data.get(i).get(
											"WAREID"))) {
								mListMapData.add(data.get(i));
							}
						}
					}
					mapAdapterTradeOwnBuy.notifyDataSetChanged();
				} else {
					// An empty page 1 empties the list; an empty later page only shows the
					// no-more-data toast.
					if (mIntCurrentPage == 1) {
						mListMapData.clear();
						mapAdapterTradeOwnBuy.notifyDataSetChanged();
					} else {
						showToast(R.string.no_more_data);
					}
					// Rolled back so the next pull-up asks for the same page again: page 3 empty
					// leaves 2, and the next pull-up requests "3".
					mIntCurrentPage--;
				}
			} else {
				// On failure, page 1 clears the list, the counter is rolled back as for an empty
				// page, and the result map goes to the error helper.
				if (mIntCurrentPage == 1) {
					mListMapData.clear();
					mapAdapterTradeOwnBuy.notifyDataSetChanged();
				}

				mIntCurrentPage--;
				mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
			}
		}
	}

	private void bindEvents() {
		
		// Rebuilt from the app-wide commodity list on every call, so the entries are not
		// duplicated.
		mListMapWare.clear();
		if (null != ATradeApp.mListMapWares && ATradeApp.mListMapWares.size() > 0) {
			mListMapWare.addAll(ATradeApp.mListMapWares);
		}
		//添加全部到商品代码list
		Map<String, String> map = new HashMap<String, String>();
		map.put("WAREID", "全部");
		// "全部" is placed at index 0 so the first choice in the popup clears the commodity filter.
		mListMapWare.add(0,map);

		btn_tw_submit.setOnClickListener(this);
		mPtlListView.setAdapter(mapAdapterTradeOwnBuy);
		// BOTH turns on pull-down, which restarts at page 1, and pull-up, which loads the next
		// page.
		mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPtlListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reset to 0 so that the pre-increment below sends "1".
						mIntCurrentPage = 0;

						startOwnBuyQuery(mStrSubNo, mStrWareId,
								(++mIntCurrentPage) + "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pre-increment moves to the next page before sending, for example from 1
						// to "2".
						startOwnBuyQuery(mStrSubNo, mStrWareId,
								(++mIntCurrentPage) + "");
					}
				});
	}

	@Override
	protected void lazyLoadData() {
		// Loads only once the view exists and the fragment is visible.
		if (!isViewPrepared || !isFragmentVisible) {
			return;
		}

		mIntCurrentPage = 0;
		startOwnBuyQuery(mStrSubNo, mStrWareId, (++mIntCurrentPage) + "");
	}

	/**
	 * 说明： 调用接口将所有订单查询出来（不按客号、商品代码过滤），结果交给handler，由客户端按客号、商品代码对数据进行筛选。
	 * 
	 * @param subno
	 * @param wareId
	 * @param page
	 * 
	 **/
	private void startOwnBuyQuery(final String subno, final String wareId,
			final String page) {
		// The network call runs on a plain thread so the main thread does not block; subno and
		// wareId are not sent, because filtering happens in handleMsg.
		new Thread(){
			public void run() {
				super.run();
				Message msg = handler.obtainMessage(1);
				Map<String, Object> mapResult = new HashMap<String, Object>();

				TwTradeAdapter tradeAdapter = new TwTradeAdapter();
				
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("TRADERID",
						ATradeApp.TRADE_USER_INFO.getTraderId());
				paramsMap.put("TRADEPWD",
						ATradeApp.TRADE_USER_INFO.getPwdIndex());
				paramsMap.put("QUERYNO", "");
				paramsMap.put("BUYORSAL", "B");
				//每次请求查询所有数据，所以客户端筛选
				paramsMap.put("SUBNO", "");
				paramsMap.put("WAREID", "");
				paramsMap.put("PAGE", page);
				// Asks for up to 3000 rows per page.
				paramsMap.put("ROWS", "3000");
				paramsMap.put("FDATE", "");
				paramsMap.put("SESSIONID",
						ATradeApp.TRADE_USER_INFO.getSessionID());
				paramsMap.put("SIGNATURE", ATradeApp.SIGNATURE);

				// If the call throws or returns null, an empty map is still sent, so handleMsg
				// always runs and ends the refresh.
				try {
					mapResult = tradeAdapter.getOwnBuy(paramsMap);
					if (mapResult == null) {
						mapResult = new HashMap<String, Object>();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.obj = mapResult;
				msg.sendToTarget();
			};
		}.start();
	}

	/**
	 * Unlike startOwnBuyQuery, this task sends the customer number, commodity code and page from
	 * its params to the server and adds every returned row without filtering on the client.
	 */
	private class GetOwnBuyAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mapResult = new HashMap<String, Object>();

			TwTradeAdapter tradeAdapter = new TwTradeAdapter();
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("TRADERID",
					ATradeApp.TRADE_USER_INFO.getTraderId());
			paramsMap.put("TRADEPWD",
					ATradeApp.TRADE_USER_INFO.getPwdIndex());
			paramsMap.put("QUERYNO", "");
			paramsMap.put("BUYORSAL", "B");
			paramsMap.put("SUBNO", params[0]);
			paramsMap.put("WAREID", params[1]);
			paramsMap.put("PAGE", params[2]);
			paramsMap.put("ROWS", "3000");
			paramsMap.put("FDATE", "");
			paramsMap.put("SESSIONID",
					ATradeApp.TRADE_USER_INFO.getSessionID());
			paramsMap.put("SIGNATURE", ATradeApp.SIGNATURE);

			try {
				mapResult = tradeAdapter.getOwnBuy(paramsMap);
				if (mapResult == null) {
					mapResult = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapResult;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			try {
				if (UtilCommon.isSuccessful(result)) {
					@SuppressWarnings("unchecked")
					List<Map<String, String>> data = (List<Map<String, String>>) result
							.get("DATAS");

					if (data != null && data.size() > 0) {
						if (mIntCurrentPage == 1) {
							mListMapData.clear();
						}
						// Rows are appended as returned, with no client-side filter.
						mListMapData.addAll(data);

						mapAdapterTradeOwnBuy.notifyDataSetChanged();
					} else {
						if (mIntCurrentPage == 1) {
							mListMapData.clear();
							mapAdapterTradeOwnBuy.notifyDataSetChanged();
						} else {
							showToast(R.string.no_more_data);
						}
						mIntCurrentPage--;
					}
				} else {
					if (mIntCurrentPage == 1) {
						mListMapData.clear();
						mapAdapterTradeOwnBuy.notifyDataSetChanged();
					}
					mIntCurrentPage--;
					mUtilHandleErrorMsg.setCallback(null, getActivity(),
							result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally so the refresh animation ends even if handling the result throws.
				mPtlListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each click builds a new popup through showPopWindow, which assigns pop before the calls
		// below configure and show it.
		switch (v.getId()) {
		case R.id.edit_customer_no:
			showPopWindow(mListMapSubno, 1);
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			// A background drawable is set so that a touch outside the popup can close it.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.showAsDropDown(mEditCustomerNo);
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

	@Override
	protected void childInit() {

	}

	/**
	 * 说明：用于显示客户号，商品代码选择器
	 * 
	 * @param mListMap
	 * @param type
	 *            区分客户号和商品代码，type等于1代表客号，其他商品代码
	 * **/
	private void showPopWindow(final List<Map<String, String>> mListMap,
			final int type) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.tw_trade_popwindow, null);

		// Both pickers take the width of the customer-number field.
		pop = new PopupWindow(view, mEditCustomerNo.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 根据Type显示弹出窗口不同的显示内容
		if (type == 1) {
			mAdapterWareList = new SimpleAdapter(getActivity(), mListMap,
					R.layout.drop_down_single_text_item,
					new String[] { "SUBNO" },
					new int[] { R.id.tv_spinner_list_item_ware_id });
		} else {
			mAdapterWareList = new SimpleAdapter(getActivity(), mListMap,
					R.layout.drop_down_single_text_item,
					new String[] { "WAREID" },
					new int[] { R.id.tv_spinner_list_item_ware_id });
		}
		ListView listView = (ListView) view.findViewById(R.id.tw_subno_id);
		listView.setAdapter(mAdapterWareList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label keeps "全部" while the filter field becomes empty, so the request and
				// the filter treat that choice as no filter.
				if (type == 1) {
					mStrSubNo = mListMap.get(position).get("SUBNO");
					mEditCustomerNo.setText(mStrSubNo);
					if (mStrSubNo.equals("全部")) {
						mStrSubNo = "";
					}
				} else {
					mStrWareId = mListMap.get(position).get("WAREID");
					mTradeSpWareList.setText(mStrWareId);
					if (mStrWareId.equals("全部")) {
						mStrWareId = "";
					}
				}
				// 查询数据
				mIntCurrentPage = 1;
				startOwnBuyQuery(mStrSubNo, mStrWareId, "1");
				pop.dismiss();
			}
		});

	}
}
