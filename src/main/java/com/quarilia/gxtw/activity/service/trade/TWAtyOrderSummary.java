/*
 * Shows a paged list of order-summary rows for one side and one end date, fetched 20 rows at a
 * time by a background task. The side is buy "B" or sell "S". The toggle, pull-down, onResume and
 * the date popup's OK button each reset mIntPage to 0 and request page 1, which replaces the list;
 * pull-up requests the next page, which is appended. getOrderSummary keeps at most one task
 * running, and onPostExecute reads the shared mIntPage to choose between replacing and appending,
 * stepping it back when a page brings nothing. The date popup's wheels rewrite mStrEndDate as they
 * turn, and its OK button checks that value against the settlement date before reloading.
 */
package com.quarilia.gxtw.activity.service.trade;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterOrderSummary;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.quarilia.third.wheelview.OnWheelChangedListener;
import com.quarilia.third.wheelview.WheelView;
import com.quarilia.third.wheelview.adapters.ArrayWheelAdapter;
import com.quarilia.third.wheelview.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TWAtyOrderSummary extends TWAtyBase implements View.OnClickListener, ConstantsGxtw
{
	private static final String TAG = Log.makeTag(TWAtyHisDeal.class, true);

	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private ToggleButton mTgbBuyOrSale;
	private TextView mTvSelectDate;
	private LinearLayout layout_select_date;
	private LinearLayout mListHeader;
	private PullToRefreshListView mPtrList;
	private GetOrderSummaryAsyncTask mGetOrderSummaryAsyncTask;
	private AdapterOrderSummary<Map<String, String>> mAdapterOrderSummarys;
	private ArrayList<Map<String, String>> mListMapData;
	/**
	 * Side code sent as BUYORSAL: "B" while the toggle is unchecked, "S" while it is checked. The
	 * adapter is told of each change too.
	 */
	private String mStrBuyOrSal = "B";
	private static int mDataSize = 0;
	/**
	 * End date as an eight-digit yyyyMMdd string, sent as FDATE. The date wheels overwrite it
	 * while they turn, and the OK button may put the earlier value back.
	 */
	private String mStrEndDate;
	/**
	 * df reads and writes the yyyyMMdd form used for requests and comparisons; df1 turns that into
	 * the yyyy/MM/dd form shown on the date label.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	/**
	 * Last requested page, counted from 1. Callers set it to 0 and pre-increment, so a reload asks
	 * for page 1. It is stepped back when a later page is not sent, comes back empty or fails, so
	 * the next pull-up asks for that page again.
	 */
	private int mIntPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_trade_order_summary);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		// 返回按钮
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		// 标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("订货汇总");
		try {
			// Round-trips the settlement date through df so the end date starts in yyyyMMdd form.
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// 选择时间
		layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
		layout_select_date.setOnClickListener(this);
		mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
		try {
			mTvSelectDate.setText(df1.format(df.parse(mStrEndDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mTvSelectDate.setOnClickListener(this);

		// 买卖按钮
		mTgbBuyOrSale = (ToggleButton) findViewById(R.id.tw_buy_or_sale);
		mTgbBuyOrSale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching side restarts at page 1, so the other side's rows replace the current
				// ones instead of being appended.
				if (isChecked) {
					mStrBuyOrSal = "S";
				} else {
					mStrBuyOrSal = "B";
				}
				mAdapterOrderSummarys.setmStrBuyOrSal(mStrBuyOrSal);
				mIntPage = 0;
				getOrderSummary(mStrBuyOrSal, mStrEndDate, ++mIntPage);
			}
		});

		// 列表
		mListHeader = (LinearLayout) findViewById(R.id.tw_list_header);
		mListHeader.setVisibility(View.GONE);
		mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);

		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterOrderSummarys = new AdapterOrderSummary<Map<String, String>>(this, mListMapData);
		mAdapterOrderSummarys.setmStrFDate(mStrEndDate);
		mAdapterOrderSummarys.setmStrBuyOrSal(mStrBuyOrSal);
		mPtrList.setAdapter(mAdapterOrderSummarys);
		// Both directions are enabled: pull-down reloads page 1 and pull-up fetches the next page.
		mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
		mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				mIntPage = 0;
				getOrderSummary(mStrBuyOrSal, mStrEndDate, ++mIntPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getOrderSummary(mStrBuyOrSal, mStrEndDate, ++mIntPage);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show as well as on every return, so the first load comes from here
		// rather than onCreate, and each return restarts the list at page 1.
		mIntPage = 0;
		getOrderSummary(mStrBuyOrSal, mStrEndDate, ++mIntPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:// 返回按钮
			onBackPressed();
			break;
		case R.id.tw_tv_select_date:// 选择时间按钮
			selectBeginEndDate(mStrEndDate);
			break;
		case R.id.layout_select_date:// 选择时间按钮
			selectBeginEndDate(mStrEndDate);
			break;
		default:
			break;
		}
	}

	// 选择时间
	@SuppressWarnings("deprecation")
	private void selectBeginEndDate(final String strDate) {
		// 选择日期弹出框布局
		View view = LayoutInflater.from(this).inflate(R.layout.tw_single_select_date, null);
		// 加入虚拟键适配
		LinearLayout layout_parent = (LinearLayout) view.findViewById(R.id.layout_parent);
		// Pads the popup's bottom by the navigation bar height so its buttons are not covered.
		if (UtilScreen.checkDeviceHasNavigationBar(TWAtyOrderSummary.this)) {
			layout_parent.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(TWAtyOrderSummary.this));
		}

		// Starts at today's date and is replaced by strDate when that parses.
		GregorianCalendar selectedDate = new GregorianCalendar();
		try {
			selectedDate.setTime(df.parse(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		view.getBackground().setAlpha(100); // 设置背景透明度
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, false);

		final WheelView month0 = (WheelView) view.findViewById(R.id.month0);
		final WheelView year0 = (WheelView) view.findViewById(R.id.year0);
		final WheelView day0 = (WheelView) view.findViewById(R.id.day0);

		// month
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};
		// Calendar.MONTH is 0-based, so it is also the index into monthes2: item 0 shows "1".
		int curMonth = selectedDate.get(Calendar.MONTH);
		String monthes2[] = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		month0.setViewAdapter(new DateArrayAdapter(TWAtyOrderSummary.this, monthes2, curMonth));
		month0.setCurrentItem(curMonth);
		month0.addChangingListener(listener);

		// year
		int curYear = selectedDate.get(Calendar.YEAR);
		// The minimum reduces to ATradeApp.BEGIN_YEAR because the current year cancels out. The
		// wheel spans BEGIN_YEAR to the current year, and item i is year BEGIN_YEAR + i; if
		// BEGIN_YEAR is B, year B + 3 is item 3.
		year0.setViewAdapter(new DateNumericAdapter(TWAtyOrderSummary.this,
				Calendar.getInstance().get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0));
		year0.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(listener);

		// Fills the day wheel for the chosen year and month before the day is set, so the day
		// index falls inside that month's range. The call also rewrites mStrEndDate from the wheel
		// positions.
		updateDays(year0, month0, day0, 0);
		day0.addChangingListener(listener);
		day0.setCurrentItem(selectedDate.get(Calendar.DAY_OF_MONTH) - 1);

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				try {
					// Compares yyyyMMdd values as integers, since for eight-digit dates numeric
					// order is calendar order. A date after the settlement date is rejected:
					// mStrEndDate goes back to strDate, its value when the popup opened, and no
					// request is made.
					int curDate = Integer.valueOf(mStrEndDate);
					int settleDate = Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())));
					if (curDate > settleDate) {
						mStrEndDate = strDate;
						Toast.makeText(TWAtyOrderSummary.this, "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
								Toast.LENGTH_LONG).show();
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// An accepted date updates the label, the adapter and the list, starting again at
				// page 1.
				mIntPage = 0;
				try {
					mTvSelectDate.setText(df1.format(df.parse(mStrEndDate)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mAdapterOrderSummarys.setmStrFDate(mStrEndDate);
				getOrderSummary(mStrBuyOrSal, mStrEndDate, ++mIntPage);
			}
		});

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		pop.setAnimationStyle(R.style.PopupAnimation);
		// Shows the popup at the bottom of the window that holds the date label.
		pop.showAtLocation((View) findViewById(R.id.tw_tv_select_date), Gravity.BOTTOM, 0, 0);
		pop.update();
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int flag) {
		Calendar calendar = Calendar.getInstance();
		// Reduces to BEGIN_YEAR plus the year wheel's item, the inverse of that wheel's mapping.
		int n_year = calendar.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR
				- year.getCurrentItem());
		int n_month = month.getCurrentItem();
		// The day is set to 1 before the year and month. Otherwise a stored day of 31 combined
		// with month item 1 (February) would roll over into March, giving the wrong maximum below.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, n_year);
		calendar.set(Calendar.MONTH, n_month);

		// getActualMaximum follows leap years: February gives 29 in a leap year and 28 otherwise.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Today's day index, used only as the highlighted item of the new adapter.
		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		day.setViewAdapter(new DateNumericAdapter(TWAtyOrderSummary.this, 1, maxDays, curDay));
		// Keeps the chosen day but clamps it to the month: day 31 (item 30) in a 30-day month
		// becomes day 30, item 29. From here on curDay is 1-based.
		curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		String strCurMonth = "";
		// Month and day are padded to two digits so the result stays eight digits: month item 0
		// gives "01" and day 5 gives "05".
		if ((month.getCurrentItem() + 1) < 10) {
			strCurMonth = "0" + (month.getCurrentItem() + 1);
		} else {
			strCurMonth = "" + (month.getCurrentItem() + 1);
		}
		String strCurDay = "";
		if (curDay < 10) {
			strCurDay = "0" + curDay;
		} else {
			strCurDay = "" + curDay;
		}
		// Either flag builds yyyyMMdd from the wheels; any other flag leaves mStrEndDate as it
		// was.
		if (flag == 0) {
			mStrEndDate = calendar.get(Calendar.YEAR) + strCurMonth + strCurDay;
		} else if (flag == 1) {
			mStrEndDate = calendar.get(Calendar.YEAR) + strCurMonth + strCurDay;
		}
	}

	/******************************************* 异步获取买卖数据 ***************************************************/
	private void getOrderSummary(String strBuyOrSal, String strEndDate, int intPage) {
		// Only one request runs at a time. A page-1 call made while one is RUNNING cancels it and
		// starts a new one; a later page is not sent and the page counter steps back. An
		// AsyncTask runs only once, so a FINISHED task is replaced.
		if (mGetOrderSummaryAsyncTask == null) {
			mGetOrderSummaryAsyncTask = new GetOrderSummaryAsyncTask();
		}
		if (mGetOrderSummaryAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			// Parameters go in the order side, date, page, which is the order doInBackground reads
			// them.
			mGetOrderSummaryAsyncTask.execute(strBuyOrSal, strEndDate, intPage + "");
		} else if (mGetOrderSummaryAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取历史成交");
			if (intPage > 1) {
				mIntPage--;
			} else {
				mGetOrderSummaryAsyncTask.cancel(true);
				mGetOrderSummaryAsyncTask = new GetOrderSummaryAsyncTask();
				mGetOrderSummaryAsyncTask.execute(strBuyOrSal, strEndDate, intPage + "");
			}
		} else if (mGetOrderSummaryAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetOrderSummaryAsyncTask = new GetOrderSummaryAsyncTask();
			mGetOrderSummaryAsyncTask.execute(strBuyOrSal, strEndDate, intPage + "");
		}
	}

	private class GetOrderSummaryAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> mReturnMap = new HashMap<String, Object>();
			ServiceAdapter mServiceAdapter = new ServiceAdapter();
			Map<String, String> mParamsMap = new HashMap<String, String>();
			// Credentials are added only when user info with a user name exists; otherwise the
			// request carries just the query fields.
			if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
				mParamsMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				mParamsMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			mParamsMap.put("BUYORSAL", params[0]);
			mParamsMap.put("FDATE", params[1]);
			mParamsMap.put("PAGE", params[2]);
			// Page size is fixed at 20 rows.
			mParamsMap.put("ROWS", "20");
			try {
				// A null result is replaced by an empty map, and an exception leaves the initial
				// empty map, so onPostExecute never receives null.
				mReturnMap = mServiceAdapter.getOrderSummary(mParamsMap);
				if (mReturnMap == null) {
					mReturnMap = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mReturnMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> mReturnMap) {
			// Closes the progress dialog that onPreExecute may have shown.
			UtilDialog.dissProgressDialog();
			try {
				if (UtilCommon.isSuccessful(mReturnMap)) {
					@SuppressWarnings("unchecked")
					List<Map<String, String>> mListMapReturnData = (List<Map<String, String>>) mReturnMap.get("DATAS");
					if (mListMapReturnData != null && mListMapReturnData.size() > 0) {
						mDataSize = UtilNumber.IntegerValueOf(mReturnMap.get("MSG").toString());
						// Reads the shared mIntPage, not the page this task was sent with: page 1
						// replaces the rows and later pages append to them.
						if (mIntPage == 1) {
							mListMapData.clear();
						}
						mListMapData.addAll(mListMapReturnData);
						mAdapterOrderSummarys.notifyDataSetChanged();
					} else {
						// An empty page 1 empties the list and shows no_data; an empty later page
						// keeps the existing rows and shows no_more_data.
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterOrderSummarys.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// Steps back so the next pull-up asks for the same page again.
						mIntPage--;
					}
				} else {
					// On failure, page 1 clears the old rows so they do not linger under a new
					// side or date. mIntPage steps back, and the returned map goes to the error
					// handler.
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterOrderSummarys.notifyDataSetChanged();
					}
					mIntPage--;
					mUtilHandleErrorMsg.setCallback(null, TWAtyOrderSummary.this, mReturnMap, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Stops the pull indicator whatever happened above.
				mPtrList.onRefreshComplete();
			}
			super.onPostExecute(mReturnMap);
		}

		protected void onPreExecute() {
			// During a pull gesture the list shows its own indicator. The progress dialog is
			// therefore shown only for loads started by the toggle, the date popup or onResume.
			if (!mPtrList.isRefreshing()) {
				UtilDialog.showProgressDialog(TWAtyOrderSummary.this);
			}
		};
	}

	/******************************************* 异步获取买卖数据 ***************************************************/

	/**
	 * Adapter for month wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			// currentValue is the item drawn highlighted; for the month wheel it is the month of
			// the date the popup opened with.
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Only the item whose index equals currentValue gets the colour 0xFF0000F0; every item
			// gets the sans-serif face.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Records the index before super builds the view, so a configureTextView call made
			// during that build knows which item it is styling.
			currentItem = index;
			return super.getItem(index, convertView, parent);
		}
	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			// The year wheel passes 0 here, highlighting BEGIN_YEAR; the day wheel passes today's
			// day index.
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Same role as in DateArrayAdapter: gives configureTextView the index of the item
			// being built.
			currentItem = index;
			return super.getItem(index, convertView, parent);
		}
	}
}
