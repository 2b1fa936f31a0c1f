/*
 * Shows a paged, pull-to-refresh list of advance-book records filtered by a completion status and
 * a begin/end date range. Dates are kept as yyyyMMdd strings; they default to the year ending at
 * the user's Fdate and are changed through a wheel-picker popup whose wheels write the fields
 * directly. Each reload goes through getAdvanceBooks, which keeps at most one
 * GetAdvanceBooksAsyncTask in flight. onPostExecute either replaces or appends rows depending on
 * mIntPage. The status popup and the date popup both reset mIntPage and request page 1 again.
 */
package com.quarilia.gxtw.activity.service.advancebook;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterAdvanceBook;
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

/**
 * Handles clicks on the back button and the date range controls itself; the status label and the
 * popups use their own listeners.
 */
public class TWAtyAdvanceBookQuery extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyAdvanceBookQuery.class,
			true);

	private ImageButton mIbtnBack;
	private TextView mTvTitle;

	private TextView mTvSelectDate;
	private LinearLayout layout_select_date;
	private TextView tw_tv_sub_type;

	private PullToRefreshListView mPtrList;

	/**
	 * 预订信息数据
	 */
	private ArrayList<Map<String, String>> mListMapData;
	/**
	 * 预订信息适配器
	 */
	private AdapterAdvanceBook<Map<String, String>> mAdapterAdvanceBooks;

	private RelativeLayout rlayout_parent;

	// 开始日期
	private String mStrBeginDate;
	// 结束日期
	private String mStrEndDate;

	/**
	 * df is the yyyyMMdd form used for state, the request and comparisons; df1 is only the
	 * yyyy/MM/dd form shown in the date label.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	/**
	 * Set from the MSG entry of each successful, non-empty response. Being static, it is shared by
	 * every instance of this activity.
	 */
	private static int mDataSize = 0;
	/**
	 * 当前请求页数
	 */
	private int mIntPage = 0;
	/**
	 *預定状态： 1:未完成（默认），0:已完成，(''空):全部
	 */
	private String mStrStatus = "1";
	/**
	 * 当前选中条目位置
	 */
	private int mCurrentPos = 0;

	/**
	 * Holds the last task started so getAdvanceBooks can inspect its status before starting
	 * another.
	 */
	private GetAdvanceBooksAsyncTask mGetAdvanceBooksAsyncTask;// 执行预订信息查询

	/**
	 * Built lazily on the first status popup and reused afterwards.
	 */
	private ArrayList<Map<String, String>> mListSubTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_advance_book_query);
		rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);

		// Adds a bottom margin equal to the virtual bar height so the layout ends above the
		// navigation bar.
		if (UtilScreen.checkDeviceHasNavigationBar(TWAtyAdvanceBookQuery.this)) {// 如果存在底部操作栏
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, UtilScreen
					.getVirtualBarHeigh(TWAtyAdvanceBookQuery.this));
			rlayout_parent.setLayoutParams(params);
		}

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		// 设置标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		mTvTitle.setText("预购查询");

		// 开始日期
		Calendar calendar = Calendar.getInstance();
		try {
			// The default range runs from one year before the user's Fdate up to Fdate itself. If
			// Fdate does not parse, mStrBeginDate stays null.
			calendar.setTime(df.parse(ATradeApp.USER_INFO.getFdate()));
			calendar.add(Calendar.YEAR, -1);
			mStrBeginDate = df.format(calendar.getTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// 结束日期
		try {
			// Parsing and reformatting normalises Fdate to the same yyyyMMdd form that is used for
			// the begin date.
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
		layout_select_date.setOnClickListener(this);
		mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
		try {
			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~"
					+ df1.format(df.parse(mStrEndDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		mTvSelectDate.setOnClickListener(this);

		tw_tv_sub_type = (TextView) findViewById(R.id.tw_tv_sub_type);

		mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterAdvanceBooks = new AdapterAdvanceBook<Map<String, String>>(
				this, mListMapData);

		tw_tv_sub_type.setOnClickListener(new View.OnClickListener()// 类别查询
		{
			@Override
			public void onClick(View arg0) {
				popupSubTypeSelect(arg0);
			}
		});

		mPtrList.setAdapter(mAdapterAdvanceBooks);
		// BOTH mode enables pull-down to reload from page 1 and pull-up to fetch the next page.
		mPtrList.setMode(PullToRefreshBase.Mode.BOTH);

		mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 and pre-incrementing always requests page 1. onPostExecute treats
				// page 1 as a replace rather than an append.
				mIntPage = 0;
				getAdvanceBooks(mStrStatus, mStrBeginDate, mStrEndDate,
						++mIntPage);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 向上拉
				// Asks for the page after the last one loaded. If that page turns out empty or
				// fails, onPostExecute steps mIntPage back so the same page is retried on the next
				// pull.
				getAdvanceBooks(mStrStatus, mStrBeginDate, mStrEndDate,
						++mIntPage);
			}
		});
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, including the first one after onCreate, so the list
		// reflects the current filters.
		mIntPage = 0;
		getAdvanceBooks(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tw_ibtn_back: {
				onBackPressed(); // 返回
			}
			break;
			case R.id.tw_tv_select_date:
			// The label and its surrounding layout both open the same picker.
			case R.id.layout_select_date: {
				selectBeginEndDate(mStrBeginDate, mStrEndDate);
			}
			break;
		}
	}

	// 选择开始日期和结束日期弹出层
	private void selectBeginEndDate(String strBeginDate, String strEndDate) {
		View view = LayoutInflater.from(TWAtyAdvanceBookQuery.this).inflate(
				R.layout.tw_select_date, null);
		LinearLayout layout_parent = (LinearLayout) view
				.findViewById(R.id.layout_parent);
		if (UtilScreen.checkDeviceHasNavigationBar(TWAtyAdvanceBookQuery.this)) {// 如果存在底部操作栏
			layout_parent.setPadding(0, 0, 0, UtilScreen
					.getVirtualBarHeigh(TWAtyAdvanceBookQuery.this));
		}

		// 开始日期
		final Calendar calendar = new GregorianCalendar();
		// Seeds the begin-date wheels from the current mStrBeginDate. If it fails to parse, the
		// calendar keeps its default time.
		try {
			calendar.setTime(df.parse(strBeginDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 初始化PopupWindow
		view.getBackground().setAlpha(100);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);

		// 开始日期
		final WheelView month0 = (WheelView) view.findViewById(R.id.month0);
		final WheelView year0 = (WheelView) view.findViewById(R.id.year0);
		final WheelView day0 = (WheelView) view.findViewById(R.id.day0);

		// month
		OnWheelChangedListener listener0 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};

		// Calendar months are zero-based, so index 0 on this wheel is the label "1". The same
		// index is also the one highlighted.
		int curMonth0 = calendar.get(Calendar.MONTH);
		String months0[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		month0.setViewAdapter(new DateArrayAdapter(TWAtyAdvanceBookQuery.this,
				months0, curMonth0));
		month0.setCurrentItem(curMonth0);
		month0.addChangingListener(listener0);

		// year
		int curYear0 = calendar.get(Calendar.YEAR);
		// The minimum reduces to BEGIN_YEAR and the maximum to the current year, so wheel index =
		// year − BEGIN_YEAR. For example, a year three above BEGIN_YEAR sits at index 3.
		year0.setViewAdapter(new DateNumericAdapter(TWAtyAdvanceBookQuery.this,
				Calendar.getInstance().get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0));
		year0.setCurrentItem(curYear0 - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(listener0);

		// day
		updateDays(year0, month0, day0, 0);
		// Any change to year, month or day re-runs updateDays. This both refits the day range and
		// rewrites mStrBeginDate immediately, before OK is pressed.
		day0.addChangingListener(listener0);

		int curDate0 = calendar.get(Calendar.DATE);
		// Day-of-month is 1-based and the day wheel is 0-based, so day 15 is index 14. The day
		// adapter is filled by the preceding updateDays call for the chosen month.
		day0.setCurrentItem(curDate0 - 1);

		// 结束日期
		Calendar calendar1 = new GregorianCalendar();
		try {
			calendar1.setTime(df.parse(strEndDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final WheelView month1 = (WheelView) view.findViewById(R.id.month1);
		final WheelView year1 = (WheelView) view.findViewById(R.id.year1);
		final WheelView day1 = (WheelView) view.findViewById(R.id.day1);

		// month
		OnWheelChangedListener listener1 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year1, month1, day1, 1);

			}
		};

		int curMonth1 = calendar1.get(Calendar.MONTH);
		String months1[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		month1.setViewAdapter(new DateArrayAdapter(TWAtyAdvanceBookQuery.this,
				months1, curMonth1));
		month1.setCurrentItem(curMonth1);
		month1.addChangingListener(listener1);

		// year
		int curYear1 = calendar1.get(Calendar.YEAR);
		year1.setViewAdapter(new DateNumericAdapter(TWAtyAdvanceBookQuery.this,
				Calendar.getInstance().get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0));
		year1.setCurrentItem(curYear1 - ATradeApp.BEGIN_YEAR);
		year1.addChangingListener(listener1);

		// day
		updateDays(year1, month1, day1, 1);
		// Same wiring as the begin wheels, but code 1 makes updateDays write mStrEndDate.
		day1.addChangingListener(listener1);

		int curDate1 = calendar1.get(Calendar.DATE);
		day1.setCurrentItem(curDate1 - 1);

		// The wheels overwrite the fields while the user scrolls, so the values from before the
		// popup opened are kept here to restore on rejection.
		final String oldBeginDate = strBeginDate;
		final String oldEndDate = strEndDate;
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before validation, so a rejected range needs a new popup to
				// correct it.
				pop.dismiss();
				try {
					// Both values are eight-digit yyyyMMdd numbers, so integer order matches date
					// order. A begin date after Fdate is rejected and the old range is restored.
					if (Integer.valueOf(mStrBeginDate) > Integer
							.valueOf(df.format(df.parse(ATradeApp.USER_INFO
									.getFdate())))) {
						Toast.makeText(TWAtyAdvanceBookQuery.this,
								"开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate()
										+ "？请重新选择！", Toast.LENGTH_LONG).show();
						mStrBeginDate = oldBeginDate;
						mStrEndDate = oldEndDate;
						return;
					}
				} catch (NumberFormatException e2) {
					e2.printStackTrace();
				} catch (ParseException e2) {
					e2.printStackTrace();
				}

				try {
					// Same rule for the end date: it may not pass the user's Fdate.
					if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df
							.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(TWAtyAdvanceBookQuery.this,
								"结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate()
										+ "？请重新选择！", Toast.LENGTH_LONG).show();
						mStrBeginDate = oldBeginDate;
						mStrEndDate = oldEndDate;
						return;
					}
				} catch (NumberFormatException e2) {
					e2.printStackTrace();
				} catch (ParseException e2) {
					e2.printStackTrace();
				}

				// Rejects a range whose begin is after its end. Equal begin and end dates pass.
				if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)) {
					Toast.makeText(TWAtyAdvanceBookQuery.this,
							"结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
					mStrBeginDate = oldBeginDate;
					mStrEndDate = oldEndDate;
					return;
				}
				// A new range restarts paging, so the list is replaced rather than appended.
				mIntPage = 0;// 拉去数据页码
				try {
					mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
							+ "~" + df1.format(df.parse(mStrEndDate)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				getAdvanceBooks(mStrStatus, mStrBeginDate, mStrEndDate,
						++mIntPage);
			}
		});

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.showAtLocation(
				(View) TWAtyAdvanceBookQuery.this.findViewById(R.id.tw_tv_select_date),
				Gravity.BOTTOM, 0, 0);
		// 更新
		pop.update();
	}

	/**
	 * wheel日期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param code 0:开始日期，1:结束日期
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int code) {
		// today is the current day-of-month, captured before the calendar is moved. It is used
		// only to highlight that day in the day wheel.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DATE);
		// Setting the day to 1 before the month keeps the month from rolling over. Without it, on
		// the 31st, choosing February would move the calendar into March.
		calendar.set(Calendar.DATE, 1);
		// Simplifies to BEGIN_YEAR + year index, the inverse of the year wheel's index mapping.
		calendar.set(
				Calendar.YEAR,
				calendar.get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR)
								- ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// The number of days in the chosen month, for example 28 or 29 for February depending on
		// the year.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(TWAtyAdvanceBookQuery.this,
				1, maxDays, today - 1));
		// Clamps the selected day to the new month. Day index 30 (the 31st) becomes day 30 when
		// April is chosen, because maxDays is 30.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		// Zero-pads month and day to two digits so the result is always eight digits. Month index
		// 2 gives "03" and day 5 gives "05".
		String monthStr = "";
		if ((month.getCurrentItem() + 1) < 10) {
			monthStr = monthStr + "0" + (month.getCurrentItem() + 1);
		} else {
			monthStr = monthStr + "" + (month.getCurrentItem() + 1);
		}
		String dayStr = "";
		if (curDay < 10) {
			dayStr = dayStr + "0" + curDay;
		} else {
			dayStr = dayStr + "" + curDay;
		}

		// Only code 0 or 1 writes a field; any other code only refreshes the day wheel.
		if (code == 0) {
			mStrBeginDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
		} else if (code == 1) {
			mStrEndDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
		}
	}

	/**
	 * 获取预订信息
	 * 
	 * @Title: getAdvanceBooks
	 * @param type
	 * @param begindate
	 * @param enddate
	 * @param page
	 */
	private void getAdvanceBooks(String type, String begindate, String enddate,
			int page) {
		// An AsyncTask can run only once, so a FINISHED task is replaced with a new one. While a
		// task is RUNNING, a page-1 request cancels and replaces it; a later page is dropped and
		// the page counter is stepped back.
		if (mGetAdvanceBooksAsyncTask == null) {
			// Created lazily on the first request. Afterwards the field always holds the most
			// recently started task.
			mGetAdvanceBooksAsyncTask = new GetAdvanceBooksAsyncTask();
		}
		if (mGetAdvanceBooksAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetAdvanceBooksAsyncTask.execute(type, begindate, enddate, ""
					+ page);
		} else if (mGetAdvanceBooksAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取预售信息");
			if (page == 1) {
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced
				// request can no longer change the list.
				mGetAdvanceBooksAsyncTask.cancel(true);
				mGetAdvanceBooksAsyncTask = new GetAdvanceBooksAsyncTask();
				mGetAdvanceBooksAsyncTask.execute(type, begindate, enddate, ""
						+ page);
			} else {
				// The caller has already incremented mIntPage. Undoing it here makes the skipped
				// page requested again on the next pull-up.
				mIntPage = page - 1;
			}
		} else if (mGetAdvanceBooksAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetAdvanceBooksAsyncTask = new GetAdvanceBooksAsyncTask();
			mGetAdvanceBooksAsyncTask.execute(type, begindate, enddate, ""
					+ page);
		}
	}

	/**
	 * 获取预订信息AsyncTask
	 * 
	 */
	private class GetAdvanceBooksAsyncTask
			extends
			android.os.AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Starts as an empty map, so an exception in the call below still returns a non-null
			// result to onPostExecute.
			Map<String, Object> advanceBooks = new HashMap<String, Object>();
			try {
				ServiceAdapter serviceAdapter = new ServiceAdapter();
				Map<String, String> mapParams = new HashMap<String, String>();
				// CODE and PWDINDEX are sent only when user info with a user name is present;
				// otherwise the request carries just the filters.
				if (ATradeApp.USER_INFO != null
						&& ATradeApp.USER_INFO.getUserName() != null) {
					mapParams.put("CODE", ATradeApp.USER_INFO
							.getCurrentTradeId()); // 交易号
					mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex()); // 密令卡索引
				}
				mapParams.put("YSSTATE", params[0]); // 預定状态： 1:未完成（默认），0:已完成，(''空):全部
				mapParams.put("BEGINDATE", params[1]); // 开始日期
				mapParams.put("ENDDATE", params[2]); // 结束日期
				mapParams.put("PAGE", params[3]); // 页码
				// Each page holds at most 20 rows. A page beyond the last one is expected to come
				// back with an empty DATAS list.
				mapParams.put("ROWS", "20"); // 每页记录数
				advanceBooks = serviceAdapter.getAdvanceBooks(mapParams);
				// A null service result is turned into an empty map so onPostExecute always
				// receives a map.
				if (advanceBooks == null) {
					advanceBooks = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return advanceBooks;
		};

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Closes the dialog opened in onPreExecute. When a pull started the request, no dialog
			// was shown.
			UtilDialog.dissProgressDialog();
			try {
				// mIntPage is read here at completion time, not at the time the task was started.
				// The replace-versus-append choice follows the counter's current value.
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> list = (List<Map<String, String>>) result
							.get("DATAS");
					if (list != null && list.size() > 0) {
						// Stored only when the page has rows. An empty page leaves the previous
						// value in place.
						mDataSize = UtilNumber.IntegerValueOf(result
								.get("MSG").toString());
						// Page 1 replaces the existing rows; later pages are appended below them.
						if (mIntPage == 1) {
							mListMapData.clear();
						}
						mListMapData.addAll(list);
						mAdapterAdvanceBooks.notifyDataSetChanged();
					} else {
						// An empty page 1 clears the list and reports no data. An empty later page
						// keeps the existing rows and reports that nothing more is available.
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterAdvanceBooks.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// Undoes the increment for the empty page. For example, an empty page 3
						// sets mIntPage back to 2, so the next pull-up asks for 3 again.
						--mIntPage;
					}
				} else {
					// On failure, a page-1 request still empties the list, so results from the
					// previous filters are not left showing.
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterAdvanceBooks.notifyDataSetChanged();
					}
					--mIntPage;
					// Passes the whole failed result on for error reporting in the context of this
					// activity.
					mUtilHandleErrorMsg.setCallback(null,
							TWAtyAdvanceBookQuery.this, result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 无论结果成功还是失败都要调用
				mPtrList.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// A pull gesture already shows the list's own refreshing indicator, so the blocking
			// progress dialog is used only for other reloads, such as resume, a filter change or a
			// date change.
			if (!mPtrList.isRefreshing()) {
				UtilDialog.showProgressDialog(TWAtyAdvanceBookQuery.this);
			}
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
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			// current is the index shown highlighted. Callers pass today − 1 for the day wheel and
			// 0 for the year wheels.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Compares the index recorded in getItem with the highlight index, so only that entry
			// gets the highlight colour.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records which index is being built before delegating, so configureTextView can tell
			// whether it is styling the highlighted entry.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for month wheels. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items,
				int current) {
			// current is the month index from the seeding calendar, so the month wheel highlights
			// the starting month.
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Same highlight rule as the numeric adapter, using the index saved in getItem.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Saves the index before delegating so configureTextView can compare against it.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * 选择完成状态
	 */
	private void popupSubTypeSelect(View v) {
		View view = LayoutInflater.from(TWAtyAdvanceBookQuery.this).inflate(
				R.layout.tw_popup_problem_select, null);
		LinearLayout layout_popup_problem_select = (LinearLayout) view
				.findViewById(R.id.layout_popup_problem_select);
		if (UtilScreen.checkDeviceHasNavigationBar(TWAtyAdvanceBookQuery.this)) {// 如果存在底部操作栏
			layout_popup_problem_select.setPadding(0, 0, 0,
					UtilScreen.getVirtualBarHeigh(TWAtyAdvanceBookQuery.this));
		}
		// 初始化PopupWindow
		view.getBackground().setAlpha(100);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		// The three options map to the YSSTATE values: "1" not finished, "0" finished, and empty
		// for all.
		if (mListSubTypes == null || mListSubTypes.size() == 0) {
			mListSubTypes = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("SUBTYPE", "1");
			map.put("TYPENAME", "未完成");
			mListSubTypes.add(map);

			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("SUBTYPE", "0");
			map1.put("TYPENAME", "已完成");
			mListSubTypes.add(map1);

			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("SUBTYPE", "");
			map2.put("TYPENAME", "全部");
			mListSubTypes.add(map2);
		}
		// SUBTYPE and TYPENAME are bound to the two text views of each row.
		SimpleAdapter subtypeAdapter = new SimpleAdapter(
				TWAtyAdvanceBookQuery.this, mListSubTypes,
				R.layout.tw_advance_book_status_list_item, new String[] {
						"SUBTYPE", "TYPENAME" }, new int[] {
						R.id.tw_problem_id, R.id.tw_problem_title });
		TextView tw_problem_select_title = (TextView) view
				.findViewById(R.id.tw_problem_select_title);
		tw_problem_select_title.setText("请选择完成状态");

		// 根据屏幕宽度调节列表高度
		LinearLayout list_container = (LinearLayout) view
				.findViewById(R.id.list_container);
		// The list height is tied to screen width (two fifths of it), so the popup keeps the same
		// proportion across devices.
		LinearLayout.LayoutParams list_container_params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (UtilScreen
						.getScreenWidth(this) * 2.0f / 5.0f));
		list_container.setLayoutParams(list_container_params);

		ListView lview_problem_list = (ListView) view
				.findViewById(R.id.lview_problem_list);
		lview_problem_list.setAdapter(subtypeAdapter);

		lview_problem_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// Stores the chosen SUBTYPE as the status used by every later request, then
				// restarts paging from page 1 under it.
				mStrStatus = mListSubTypes.get(position).get("SUBTYPE")
						.toString();
				tw_tv_sub_type.setText(mListSubTypes.get(position)
						.get("TYPENAME").toString());
				mIntPage = 0;// 拉去数据页码
				getAdvanceBooks(mStrStatus, mStrBeginDate, mStrEndDate,
						++mIntPage);
				pop.dismiss();
			}
		});

		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		// Unlike the date popup, this one is focusable, so it takes input focus while it is shown.
		pop.setFocusable(true);
		// The popup fills the window and is anchored to the bottom, with the clicked status label
		// supplying the window.
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// 更新
		pop.update();
	}
}
