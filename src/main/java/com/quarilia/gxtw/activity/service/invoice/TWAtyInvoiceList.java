/*
 * Shows a paged, pull-to-refresh list of invoice-mailing records for a date range that the user
 * picks. The default range runs from seven days before the user's settlement date
 * (USER_INFO.getFdate(), in yyyyMMdd form) up to that date. onResume, pull-down and the date
 * popup's OK button reload page 1, and pull-up asks for the next page; each request runs in one
 * AsyncTask that sends CODE, PWDINDEX, the two dates, the page and a row count of 20 through
 * ServiceAdapter, then merges the returned DATAS list into the adapter's backing list. The picker
 * wheels write mStrBeginDate and mStrEndDate directly through updateDays while they move. The page
 * counter mIntPage is shared by the refresh listeners, getInvoiceListData and the task's result
 * handling.
 */
package com.quarilia.gxtw.activity.service.invoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.adapter.AdapterInvoiceList;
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @Type TWAtyInvoiceList
 * @Desc 发票邮寄
 */
public class TWAtyInvoiceList extends TWAtyBase implements OnClickListener,
		ConstantsGxtw {
	
	/** 标记 */
	private static final String TAG = Log.makeTag(TWAtyInvoiceList.class, true);
	
    private static int mDataSize = 0;
    
    /** 标题 */
	private TextView mTvTitle;
	
	/** 左上角返回按钮 */
	private ImageButton mIbtnBack;
	
	/** 选择日期 */
	private TextView mTvSelectDate;
	
	/** 列表 **/
	private PullToRefreshListView mPtlListView;
	
	/**
	 * Holds the same list object as mListMapData, so every in-place change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	private AdapterInvoiceList<Map<String, String>> mAdapterInvoiceList;
	
	/**
	 * Backing rows for the list: a non-empty page 1 replaces them, and later pages are appended.
	 */
	private ArrayList<Map<String, String>> mListMapData;
	
	/**
	 * Format of the dates stored in mStrBeginDate and mStrEndDate and sent to the service; its
	 * eight digits sort numerically in date order, which the OK handler relies on.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	
	/**
	 * Display form of the range label, shown as "begin~end".
	 */
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	/**
	 * Start of the range in yyyyMMdd form; set in onCreate, rewritten by updateDays (flag 0) while
	 * wheels move, and restored if OK rejects the choice.
	 */
	private String mStrBeginDate;
	
	/**
	 * End of the range in yyyyMMdd form; same life cycle as mStrBeginDate, written by updateDays
	 * with flag 1.
	 */
	private String mStrEndDate;
	
	/**
	 * Number of the last page asked for. Callers pre-increment it before a request and it is
	 * stepped back when a page brings nothing, fails or is dropped, so the next pull-up asks for
	 * the same page again.
	 */
	private int mIntPage = 0;
	
	/**
	 * Single task slot; getInvoiceListData decides from its status whether to start, replace or
	 * skip a request.
	 */
	private GetInvoiceListDataAsyncTask mGetInvoiceListDataAsyncTask;
	
	/**
	 * The whole date row opens the picker, not just the label.
	 */
	private LinearLayout layout_select_date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ATradeApp.getInstance().addActivity(this);
		
		setContentView(R.layout.tw_activity_invoice_list);
		
		// The base-class error handler must exist before any task reaches onPostExecute, which
		// passes failed results to it.
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		
		/* 左上角返回按钮 */
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("发票邮寄");
		
		try {
			// The offset 1*24*3600*1000*7 is 604,800,000 ms, which is within int range, so the int
			// product is exact before it is subtracted from the long time; the result is seven
			// days before the settlement date.
			long millis = df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 1 * 24 * 3600 * 1000 * 7;
			mStrBeginDate = df.format(new Date(millis));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			// Parsing and then formatting rewrites the settlement date in the same yyyyMMdd form
			// that df produces.
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
		
		mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
		
		try {
			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~"
					+ df1.format(df.parse(mStrEndDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);
		
		mListMapData = new ArrayList<Map<String, String>>();
		
		// The adapter is handed the list instance itself, so the clear and addAll calls in
		// onPostExecute show up once it is notified.
		mAdapterInvoiceList = new AdapterInvoiceList<Map<String, String>>(TWAtyInvoiceList.this,
				mListMapData);
		
		// Needs the views and the adapter assigned above, since bindEvents dereferences them.
		bindEvents();
	}

	/**
	 *
	 * @funciton 绑定事件
	 */
	private void bindEvents() {
		mPtlListView.setAdapter(mAdapterInvoiceList);
		
		// BOTH turns on both gestures: pull-down reloads and pull-up pages.
		mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reset to 0 and pre-increment, so page 1 is requested and mIntPage is 1, which
				// onPostExecute checks before clearing the old rows.
				mIntPage = 0;
				
				getInvoiceListData(mStrBeginDate, mStrEndDate, ++mIntPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Asks for the next page; if a task is still running, getInvoiceListData undoes
				// this increment.
				getInvoiceListData(mStrBeginDate, mStrEndDate, ++mIntPage);
			}
		});
		
		mTvSelectDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current range is passed as a snapshot, so the popup's OK handler can restore
				// it if the new choice is rejected.
				selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
				
			}
		});
		layout_select_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
			}
		});
	}
	
	/*
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate loads nothing, so the first page also comes from here; each return to this
		// screen reloads page 1.
		lazyLoadData();
	}
	
	protected void lazyLoadData() {
		mIntPage = 0;
		getInvoiceListData(mStrBeginDate, mStrEndDate, ++mIntPage);
	}

	/*
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/*
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// After the normal back handling, it also opens TWAtyServices with isFromInnerPage set to
		// true.
		super.onBackPressed();
		
		Intent intent = new Intent();
		intent.putExtra("isFromInnerPage", true);
		intent.setClass(TWAtyInvoiceList.this, TWAtyServices.class);
		startActivity(intent);
	}
	
	private void getInvoiceListData(String beginDate, String endDate, int page) {
		// Created lazily, so on the first call the task is PENDING and runs straight away.
		if (mGetInvoiceListDataAsyncTask == null) {
			mGetInvoiceListDataAsyncTask = new GetInvoiceListDataAsyncTask();
		}
		
		// An AsyncTask instance can run only once, so a FINISHED task is replaced by a new one.
		// While a task is RUNNING, a page-1 request replaces it; a later page is dropped and the
		// page counter stepped back.
		if (mGetInvoiceListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			// The argument order (begin, end, page as text) matches params[0..2] in
			// doInBackground.
			mGetInvoiceListDataAsyncTask.execute(beginDate, endDate, page + "");
		} else if (mGetInvoiceListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取数据");
			if (page == 1) {
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old
				// task's progress dialog is closed here.
				UtilDialog.dissProgressDialog();
				mGetInvoiceListDataAsyncTask.cancel(true);
				mGetInvoiceListDataAsyncTask = new GetInvoiceListDataAsyncTask();
				mGetInvoiceListDataAsyncTask.execute(beginDate, endDate, page + "");
			} else {
				// Undoes the caller's pre-increment so the dropped page is asked for again on the
				// next pull-up.
				mIntPage--;
			}
		} else if (mGetInvoiceListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetInvoiceListDataAsyncTask = new GetInvoiceListDataAsyncTask();
			mGetInvoiceListDataAsyncTask.execute(beginDate, endDate, page + "");
		}
	}
	
	/**
	 * @class GetInvoiceListDataAsyncTask
	 * @Desc 发票列表异步类
	 */
	private class GetInvoiceListDataAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Starts empty and is returned as it stands if the service call throws.
			Map<String, Object> result = new HashMap<String, Object>();
			
			ServiceAdapter sa = new ServiceAdapter();
			
			Map<String, String> params_ = new HashMap<String, String>();
			
			// Login values are sent only when the user info and user name are present; otherwise
			// the request goes out without CODE and PWDINDEX.
			if (ATradeApp.USER_INFO != null
					&& ATradeApp.USER_INFO.getUserName() != null) {
				params_.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				params_.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			params_.put("BEGINDATE", params[0]);
			params_.put("ENDDATE", params[1]);
			params_.put("PAGE", params[2]);
			// Fixed page size of 20 rows.
			params_.put("ROWS", "20");
			
			try {
				result = sa.getInvoiceListData(params_);
				if (result != null) {
					return result;
				} else {
					// A null from the service becomes an empty map, so onPostExecute always gets a
					// map on this path.
					return new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		/**
		 * @funciton 处理请求结果，刷新列表
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			
			// Closes the dialog that onPreExecute may have shown; it runs before any branch so
			// that every outcome closes it.
			UtilDialog.dissProgressDialog();
			
			try {
				// Branches read mIntPage as it is now, not the page that was sent; a reset made
				// during the request changes which branch clears rows.
				if (UtilCommon.isSuccessful(result)) {// 请求成功
					
					List<Map<String, String>> list = (List<Map<String, String>>) result
							.get("DATAS");
					
					if (list != null && list.size() > 0) {
						// 当前页是1，则清空原列表数据，重新加载
						if (mIntPage == 1) {
							mListMapData.clear();
						}
						mListMapData.addAll(list);
						
						mAdapterInvoiceList.notifyDataSetChanged();
					} else {
						// 当前页是1，无数据提示
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterInvoiceList.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// An empty page steps the counter back: if page 3 comes back empty,
						// mIntPage goes to 2 and the next pull-up asks for 3 again. On page 1 it
						// drops to 0.
						mIntPage--;
					}
				} else {// 请求不成功
					// 当前页是1，则清空原列表数据，重新加载
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterInvoiceList.notifyDataSetChanged();
					}
					// A failed request also steps back, and the result goes to the shared error
					// handler with the activity as context.
					mIntPage--;
					// 处理错误信息
					mUtilHandleErrorMsg.setCallback(null,
							TWAtyInvoiceList.this, result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including exceptions, so the pull indicator always stops.
				mPtlListView.onRefreshComplete();
			}
		}

		/**
		 * @funciton 开始加载，显示进度条
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A pull gesture shows its own indicator, so the dialog appears only for loads not
			// started by pulling, such as onResume and OK.
			if (!mPtlListView.isRefreshing()) {
				UtilDialog.showProgressDialog(TWAtyInvoiceList.this);
			}
		}
	}
	
	/**
	 * Builds a full-screen popup with begin and end year/month/day wheels; beginDate and endDate
	 * are the values to restore if OK rejects the choice.
	 */
	private void selectBeginEndDate(View parent, final String beginDate, final String endDate) {

		final PopupWindow pop;

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.tw_select_date, null);

		LinearLayout layout_parent = (LinearLayout) layout.findViewById(R.id.layout_parent);

		if (UtilScreen.checkDeviceHasNavigationBar(this)) {

			// Bottom padding equal to the navigation bar height keeps the wheels above that bar.
			layout_parent.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
		}

		Calendar c = new GregorianCalendar();

		try {
			// The begin wheels start at beginDate; if parsing fails, c keeps the current time.
			c.setTime(df.parse(beginDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Alpha 100 out of 255 makes the popup's backdrop partly transparent.
		layout.getBackground().setAlpha(100);

		pop = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT , false);

		final WheelView month0 = (WheelView) layout.findViewById(R.id.month0);
		final WheelView year0 = (WheelView) layout.findViewById(R.id.year0);

		final WheelView day0 = (WheelView) layout.findViewById(R.id.day0);

		// Any move of the begin wheels recomputes the day range and rewrites mStrBeginDate.
		OnWheelChangedListener listener0 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};

		int curYear = c.get(Calendar.YEAR);
		// The lower bound works out to Y - (Y - BEGIN_YEAR) = BEGIN_YEAR and the upper bound is
		// the current year, so a wheel index equals the year minus BEGIN_YEAR.
		year0.setViewAdapter(new DateNumericAdapter(this,
				Calendar.getInstance().get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0));

		// Index mapping: a year three after BEGIN_YEAR is item 3, matching how updateDays reads
		// the wheel back.
		year0.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(listener0);

		int curMonth = c.get(Calendar.MONTH);
		String months[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		// Labels run from 1 to 12, while the index is the 0-based Calendar.MONTH; the stored month
		// is highlighted.
		month0.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month0.setCurrentItem(curMonth);

		month0.addChangingListener(listener0);

		// Builds the day adapter for the chosen month before the day item is set, so the index set
		// below is in range; this also writes mStrBeginDate.
		updateDays(year0, month0, day0, 0);

		day0.addChangingListener(listener0);
		day0.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);

		Calendar c1 = new GregorianCalendar();

		try {
			c1.setTime(df.parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final WheelView month1 = (WheelView) layout.findViewById(R.id.month1);
		final WheelView year1 = (WheelView) layout.findViewById(R.id.year1);

		final WheelView day1 = (WheelView) layout.findViewById(R.id.day1);

		// The same as listener0 for the end wheels, writing mStrEndDate through flag 1.
		OnWheelChangedListener listener1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				updateDays(year1, month1, day1, 1);
			}
		};

		int curYear1 = c1.get(Calendar.YEAR);
		year1.setViewAdapter(new DateNumericAdapter(this,
				Calendar.getInstance().get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0));

		// Same index mapping as the begin year wheel.
		year1.setCurrentItem(curYear1 - ATradeApp.BEGIN_YEAR);

		year1.addChangingListener(listener1);

		int curMonth1 = c1.get(Calendar.MONTH);
		String months1[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		month1.setViewAdapter(new DateArrayAdapter(this, months1, curMonth1));
		month1.setCurrentItem(curMonth1);

		month1.addChangingListener(listener1);

		// Sizes the end day wheel for its month before its item is set.
		updateDays(year1, month1, day1, 1);
		day1.addChangingListener(listener1);
		day1.setCurrentItem(c1.get(Calendar.DAY_OF_MONTH) - 1);

		((Button) layout.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel listeners have already written mStrBeginDate/mStrEndDate. A rejected
				// choice restores the previous range and returns without reloading the list or
				// updating the label.
				pop.dismiss();

				try {
					// Compares yyyyMMdd values as integers, whose order matches date order; a
					// begin date after the settlement date is rejected, and the popup is already
					// dismissed.
					if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(TWAtyInvoiceList.this, "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
						mStrBeginDate = beginDate;
						mStrEndDate = endDate;

						return;
					}
				} catch (NumberFormatException e) {

					e.printStackTrace();
				} catch (ParseException e) {

					e.printStackTrace();
				}
				try {
					// Same check for the end date against the settlement date.
					if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(TWAtyInvoiceList.this, "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
						mStrBeginDate = beginDate;
						mStrEndDate = endDate;

						return;
					}
				} catch (NumberFormatException e) {

					e.printStackTrace();
				} catch (ParseException e) {

					e.printStackTrace();
				}

				// A begin date after the end date is rejected; equal dates pass.
				if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)) {

					Toast.makeText(TWAtyInvoiceList.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
					mStrBeginDate = beginDate;
					mStrEndDate = endDate;

					return;
				}

				mIntPage = 0;

				try {
					mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~"+ df1.format(df.parse(mStrEndDate)));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Reloads page 1 with the new range; lazyLoadData resets mIntPage itself.
				lazyLoadData();
			}
		});

		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setOutsideTouchable(false);

		pop.setAnimationStyle(R.style.PopupAnimation);

		// Anchored to the bottom of the window that holds the tapped view.
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		pop.update();
	}
	
	/**
	 * Rebuilds the day wheel for the chosen year and month, clamps the selected day, and writes
	 * the zero-padded yyyyMMdd date into mStrBeginDate (flag 0) or mStrEndDate (flag 1); any other
	 * flag writes nothing. The year works out to BEGIN_YEAR plus the year wheel's index.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int flag) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR,
				calendar.get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR)
								- ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
		// Today's day of the month is used only as the highlighted index in the day adapter.
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// The day is set to 1 before the month changes, so the current day, say the 31st, cannot
		// roll the calendar into the next month when a 30-day month is chosen.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		// Clamps the day to the new month: the 31st picked while switching to a 30-day month
		// becomes day 30 (item 29).
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		String monthStr = "";
		String dayStr = "";

		// Pads the month to two digits: item 0 gives "01" and item 11 gives "12".
		if ((month.getCurrentItem() + 1) < 10) {
			monthStr = "0" + (month.getCurrentItem() + 1);
		} else {
			monthStr = "" + (month.getCurrentItem() + 1);
		}

		// The clamped day is padded the same way, so day 5 becomes "05".
		if (curDay < 10) {
			dayStr = "0" + curDay;
		} else {
			dayStr = "" + curDay;
		}

		if (flag == 0) {
			mStrBeginDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
		} else if (flag == 1) {
			mStrEndDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
		}
	}
	
	/**
	 * Number wheel adapter that marks one item: getItem records the index being built so
	 * configureTextView can compare it with currentValue.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;

		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			// currentValue is the 0-based index to highlight; the day wheel passes today - 1.
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				// Opaque blue for the highlighted entry.
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	
	/**
	 * The same highlighting for string items, used for the month wheels.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		int currentItem;

		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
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
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
