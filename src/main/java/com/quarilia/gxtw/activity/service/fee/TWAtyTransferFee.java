/*
 * Shows a paged list of transfer fees for a date range, which starts as the week ending on the
 * user's settlement date. Loads are triggered by resume, by pulling the list down or up, and by
 * confirming a range in a wheel-picker popup. Each load goes through getTransferFeeListData, which
 * runs a GetTransferFeeListDataAsyncTask that queries ServiceAdapter off the main thread. The
 * range fields mStrBeginDate and mStrEndDate and the page counter mIntPage are shared by the pull
 * listeners, the picker and the task's onPostExecute. onPostExecute replaces the list on page 1,
 * appends on later pages, and rolls the counter back when a page brings nothing.
 */
package com.quarilia.gxtw.activity.service.fee;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quarilia.gxtw.adapter.AdapterRentFee;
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

public class TWAtyTransferFee extends TWAtyBase implements
		View.OnClickListener, ConstantsGxtw {

	private static final String TAG = Log.makeTag(TWAtyTransferFee.class, true);
	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private PullToRefreshListView mPtlListView;
	/**
	 * Holds at most one load task; getTransferFeeListData replaces it because an AsyncTask cannot
	 * be executed twice.
	 */
	private GetTransferFeeListDataAsyncTask mGetTransferFeeListDataAsyncTask;
	/**
	 * Backing list owned by mAdapterTransferFee; it is cleared and refilled in place so the
	 * adapter keeps the same reference.
	 */
	private ArrayList<Map<String, String>> mListMapData;
	// 起始日期
	private String mStrBeginDate;
	// 结束日期
	private String mStrEndDate;
	private AdapterRentFee<Map<String, String>> mAdapterTransferFee;
	// 选择起始日期
	private TextView mTvSelectDate;
	// 选择起始日期layout
	private LinearLayout layout_select_date;
	// 表单列表的layout
	private LinearLayout tw_list_header;
	// 日期格式转换
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	/**
	 * df (yyyyMMdd) is the form kept in the range fields and sent to the server; df1 (yyyy/MM/dd)
	 * is only used for the label shown to the user.
	 */
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
	// 页数初始化为0
	private int mIntPage = 0;
	private static int mDataSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_invoice_list);
		// Used in onPostExecute to report a failed query.
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		tw_list_header = (LinearLayout) findViewById(R.id.tw_list_header);
		tw_list_header.setVisibility(View.GONE);
		mTvTitle.setText("发运费用查询");
		// 查询起始日期
		try {
			// Subtracts seven days in milliseconds (7 × 86,400,000) from the settlement date, so a
			// settlement on the 10th gives a begin date on the 3rd.
			mStrBeginDate = df.format(new Date(df.parse(
					ATradeApp.USER_INFO.getFdate()).getTime() - 1000 * 3600
					* 24 * 7));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 查询结束日期
		try {
			// Parsing and reformatting the settlement date yields a yyyyMMdd string; on a parse
			// failure mStrEndDate stays null.
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
		mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
		try {
			// If either earlier parse failed, that field is null and parsing it throws
			// NullPointerException; that is caught so the label is simply left unset.
			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~"
					+ df1.format(df.parse(mStrEndDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);
		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterTransferFee = new AdapterRentFee<Map<String, String>>(this,
				mListMapData);
		bindEvents();
	}

	private void bindEvents() {
		mPtlListView.setAdapter(mAdapterTransferFee);
		// BOTH enables the pull-down gesture, which reloads page 1, and the pull-up gesture, which
		// loads the next page.
		mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPtlListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase base) {
						// Resetting to 0 before the pre-increment means the request always asks
						// for page 1, which makes onPostExecute clear the old rows first.
						mIntPage = 0;
						getTransferFeeListData(mStrBeginDate, mStrEndDate,
								++mIntPage);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase base) {
						// Pull-up asks for the next page; onPostExecute rolls the counter back if
						// that page turns out empty or fails. While a load is running, that load
						// ends the gesture and the page counter is left alone.
						if (mGetTransferFeeListDataAsyncTask != null
								&& mGetTransferFeeListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							return;
						}
						getTransferFeeListData(mStrBeginDate, mStrEndDate,
								++mIntPage);
					}
				});
		mTvSelectDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
			}
		});
		layout_select_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads page 1 of the current range.
		lazyLoadData();
	}

	protected void lazyLoadData() {
		mIntPage = 0;
		getTransferFeeListData(mStrBeginDate, mStrEndDate, ++mIntPage);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tw_ibtn_back) {
			onBackPressed();
		}
	}

	/**
	 * 选择时间区间
	 * 
	 * @param beginDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 */
	private void selectBeginEndDate(View v, String beginDate, String endDate) {
		// The popup's OK handler restores these values when it rejects the choice, because moving
		// the wheels has already overwritten the fields.
		final String oldBeginDate = beginDate;
		final String oldEndDate = endDate;
		LayoutInflater inflator = LayoutInflater.from(this);
		View viewBeginEndDate = inflator.inflate(R.layout.tw_select_date, null);
		LinearLayout layoutParent = (LinearLayout) viewBeginEndDate
				.findViewById(R.id.layout_parent);
		// Pads the popup's bottom by the virtual bar height so its controls are not covered by the
		// on-screen navigation bar.
		if (UtilScreen.checkDeviceHasNavigationBar(this)) {
			layoutParent.setPadding(0, 0, 0,
					UtilScreen.getVirtualBarHeigh(this));
		}
		// 初始化开始日期
		Calendar cBegin = new GregorianCalendar();
		try {
			cBegin.setTime(df.parse(beginDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An alpha of 100 out of 255 makes the popup background partly transparent.
		viewBeginEndDate.getBackground().setAlpha(100);
		// The popup fills the screen and is created non-focusable.
		final PopupWindow pop = new PopupWindow(viewBeginEndDate,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		final WheelView month0 = (WheelView) viewBeginEndDate
				.findViewById(R.id.month0);

		final WheelView year0 = (WheelView) viewBeginEndDate
				.findViewById(R.id.year0);
		final WheelView day0 = (WheelView) viewBeginEndDate
				.findViewById(R.id.day0);

		final OnWheelChangedListener listenerBegin = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};
		// 年
		int curYear0 = cBegin.get(Calendar.YEAR);
		// The minimum works out to BEGIN_YEAR (this year minus the difference to BEGIN_YEAR), so
		// the wheel runs from BEGIN_YEAR to the current year, and index 0 is BEGIN_YEAR; the last
		// argument marks index 0 for highlighting.
		DateNumericAdapter yearAdapter0 = new DateNumericAdapter(this,
				Calendar.getInstance().get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0);
		year0.setViewAdapter(yearAdapter0);
		// Converts the year to a wheel index: if BEGIN_YEAR is ten years back, a date two years
		// back sits at index 8.
		year0.setCurrentItem(curYear0 - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(listenerBegin);
		// 月
		int curMonth0 = cBegin.get(Calendar.MONTH);
		String months[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		DateArrayAdapter monthAdapter0 = new DateArrayAdapter(this, months,
				curMonth0);
		month0.setViewAdapter(monthAdapter0);
		// Calendar.MONTH is zero-based, matching the index into the 1–12 label array.
		month0.setCurrentItem(curMonth0);
		month0.addChangingListener(listenerBegin);
		// 日
		updateDays(year0, month0, day0, 0);
		day0.addChangingListener(listenerBegin);
		int curDay0 = cBegin.get(Calendar.DAY_OF_MONTH);
		// Day-of-month is one-based while wheel indices start at 0, hence the minus one.
		day0.setCurrentItem(curDay0 - 1);
		// 初始化结束日期
		final WheelView month1 = (WheelView) viewBeginEndDate
				.findViewById(R.id.month1);
		final WheelView year1 = (WheelView) viewBeginEndDate
				.findViewById(R.id.year1);
		final WheelView day1 = (WheelView) viewBeginEndDate
				.findViewById(R.id.day1);

		OnWheelChangedListener listenerEnd = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year1, month1, day1, 1);
			}
		};
		Calendar cEnd = new GregorianCalendar();
		try {
			cEnd.setTime(df.parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 年
		int curYear1 = cEnd.get(Calendar.YEAR);
		DateNumericAdapter yearAdapter1 = new DateNumericAdapter(this,
				Calendar.getInstance().get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0);
		year1.setViewAdapter(yearAdapter1);
		// The end-date wheels use the same index scheme as the begin-date wheels above.
		year1.setCurrentItem(curYear1 - ATradeApp.BEGIN_YEAR);
		year1.addChangingListener(listenerEnd);
		// 月
		int curMonth1 = cEnd.get(Calendar.MONTH);
		String months1[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		DateArrayAdapter monthAdapter1 = new DateArrayAdapter(this, months1,
				curMonth1);
		month1.setViewAdapter(monthAdapter1);
		month1.setCurrentItem(curMonth1);
		month1.addChangingListener(listenerEnd);
		// 日
		updateDays(year1, month1, day1, 1);
		day1.addChangingListener(listenerEnd);
		int curDay1 = cEnd.get(Calendar.DAY_OF_MONTH);
		day1.setCurrentItem(curDay1 - 1);

		Button btnOK = (Button) viewBeginEndDate.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				try {
					// Eight-digit yyyyMMdd strings compare numerically in calendar order, so
					// Integer comparison against the settlement date finds a begin date after it.
					if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df
							.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(TWAtyTransferFee.this,
								"开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate()
										+ "？请重新选择！", Toast.LENGTH_LONG).show();
						mStrBeginDate = oldBeginDate;
						mStrEndDate = oldEndDate;
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df
							.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(TWAtyTransferFee.this,
								"结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate()
										+ "？请重新选择！", Toast.LENGTH_LONG).show();
						mStrBeginDate = oldBeginDate;
						mStrEndDate = oldEndDate;
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Runs outside a try block, unlike the two checks above.
				if (Integer.valueOf(mStrBeginDate) > Integer
						.valueOf(mStrEndDate)) {
					Toast.makeText(TWAtyTransferFee.this, "结束日期早于开始日期，请重新选择！",
							Toast.LENGTH_LONG).show();
					mStrBeginDate = oldBeginDate;
					mStrEndDate = oldEndDate;
					return;
				}
				mIntPage = 0;
				try {
					mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
							+ "~" + df1.format(df.parse(mStrEndDate)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// lazyLoadData resets the counter and requests page 1 for the new range, so the
				// list is replaced rather than appended to.
				lazyLoadData();
			}
		});
		// 设置弹出窗体的背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体外部不可点击
		pop.setOutsideTouchable(false);
		// 设置弹出窗体动画效果
		pop.setAnimationStyle(R.style.PopupAnimation);
		// The popup is anchored to the bottom of the window holding the clicked view.
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		pop.update();
	}

	/**
	 * 刷新日期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param convertType
	 *            0:开始日期；1：结束日期
	 */
	void updateDays(WheelView year, WheelView month, WheelView day,
			int convertType) {
		// Derives the selected year and month from the wheels, counts that month's days, rebuilds
		// the day wheel, clamps the selected day, and writes the result as yyyyMMdd into the begin
		// or end field.
		Calendar calendar = Calendar.getInstance();
		// Setting day 1 first keeps the month change below from rolling over: on the 31st,
		// switching to a 30-day month would otherwise spill into the next month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Simplifies to BEGIN_YEAR plus the year wheel index, the inverse of the index set when
		// the popup opened.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year
						.getCurrentItem()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// Gives the real month length, including 29 for February in a leap year.
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		DateNumericAdapter dayAdapter0 = new DateNumericAdapter(this, 1,
				maxDay, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
		day.setViewAdapter(dayAdapter0);
		// Keeps the selected day valid when the month shrinks: day 31 moved to a 30-day month
		// becomes 30.
		int curDay = Math.min(maxDay, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		String month_str = "";
		// Zero-pads so the result is always eight digits: month index 2 becomes "03", day 5
		// becomes "05".
		if ((month.getCurrentItem() + 1) < 10) {
			month_str = "0" + (month.getCurrentItem() + 1);
		} else {
			month_str = "" + (month.getCurrentItem() + 1);
		}
		String day_str = "";
		if (curDay < 10) {
			day_str = "0" + curDay;
		} else {
			day_str = "" + curDay;
		}
		// Wheel changes write the field straight away. The OK button validates, restores the
		// previous range when it rejects the choice, and reloads; it does not collect the wheels.
		if (convertType == 0) {
			this.mStrBeginDate = calendar.get(Calendar.YEAR) + month_str
					+ day_str;
		} else if (convertType == 1) {
			this.mStrEndDate = calendar.get(Calendar.YEAR) + month_str + day_str;
		}
	}

	/**
	 * 数字 Adapter
	 * 
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		/**
		 * currentItem holds the index most recently requested through getItem; configureTextView
		 * colours the text blue when it equals currentValue, the index given to the constructor.
		 */
		int currentItem;
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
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

	/**
	 * 字符串数组 Adapter
	 * 
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		/**
		 * Same highlighting scheme as DateNumericAdapter, applied to the month label array.
		 */
		int currentItem;
		int currentValue;

		/**
		 * Constructor
		 */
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

	/**
	 * 获取发运费用列表
	 */
	private void getTransferFeeListData(String beginDate, String endDate,
			int page) {
		// An AsyncTask executes only once, so a FINISHED task is replaced by a new one. A request
		// made while a task is RUNNING cancels that task and starts a new one.
		if (mGetTransferFeeListDataAsyncTask == null) {
			mGetTransferFeeListDataAsyncTask = new GetTransferFeeListDataAsyncTask();
		}
		// The task is PENDING only when it was just created above; otherwise it has already been
		// started.
		if (mGetTransferFeeListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetTransferFeeListDataAsyncTask.execute(beginDate, endDate, ""
					+ page);
		} else if (mGetTransferFeeListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取发运费用");
			// Passing false lets the running request keep going in the background rather than
			// interrupting its thread; a cancelled task's onPostExecute is not called.
			mGetTransferFeeListDataAsyncTask.cancel(false);
			mGetTransferFeeListDataAsyncTask = new GetTransferFeeListDataAsyncTask();
			mGetTransferFeeListDataAsyncTask.execute(beginDate, endDate, ""
					+ page);
		} else if (mGetTransferFeeListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetTransferFeeListDataAsyncTask = new GetTransferFeeListDataAsyncTask();
			mGetTransferFeeListDataAsyncTask.execute(beginDate, endDate, ""
					+ page);
		}
	}

	private class GetTransferFeeListDataAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... arg0) {
			Map<String, Object> mapRet = new HashMap<String, Object>();
			// Builds the request and queries the service off the main thread.
			ServiceAdapter service = new ServiceAdapter();
			Map<String, String> map = new HashMap<String, String>();
			// Account code and password index are added only when a user with a name is logged in.
			if (ATradeApp.USER_INFO != null
					&& ATradeApp.USER_INFO.getUserName() != null) {
				map.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				map.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			map.put("BEGINDATE", arg0[0]);
			map.put("ENDDATE", arg0[1]);
			// The page number travels as a string, and 20 rows are requested per page.
			map.put("PAGE", arg0[2]);
			map.put("ROWS", "20");
			try {
				// Any exception or a null response leaves an empty map, so onPostExecute never
				// gets null.
				mapRet = service.getTransferFeeListData(map);
				if (mapRet == null) {
					mapRet = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapRet;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Closes the progress dialog that onPreExecute may have shown.
			UtilDialog.dissProgressDialog();

			try {
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> list = (List<Map<String, String>>) result
							.get("DATAS");
					if (null != list && list.size() > 0) {
						// Page 1 replaces the whole list; higher pages append to what is already
						// shown.
						if (mIntPage == 1) {
							mListMapData.clear();
						}
						mListMapData.addAll(list);
						mAdapterTransferFee.notifyDataSetChanged();
					} else {
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterTransferFee.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// An empty page gives the counter back, so page 3 coming back empty leaves
						// it at 2 and the next pull-up asks for page 3 again.
						mIntPage--;
					}
				} else {
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterTransferFee.notifyDataSetChanged();
					}
					// A failed request also gives back the page, so page 1 failing leaves the
					// counter at 0.
					mIntPage--;
					mUtilHandleErrorMsg.setCallback(null, TWAtyTransferFee.this, result,
							true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when parsing the result throws, so the pull gesture always ends.
				mPtlListView.onRefreshComplete();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// During a pull gesture the list already shows its own indicator, so the modal
			// progress dialog is shown only for other loads, such as resume or a confirmed date
			// range.
			if (!mPtlListView.isRefreshing()) {
				UtilDialog.showProgressDialog(TWAtyTransferFee.this);
			}
		}
	}
}
