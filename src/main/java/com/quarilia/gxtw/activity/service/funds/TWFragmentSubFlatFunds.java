/*
 * Shows a paged list of fund-flow records for one fund type and date range, with totals of money
 * in and money out shown above the list. onCreateView sets a default range that runs from seven
 * days before the settlement date in ATradeApp.USER_INFO up to that date. lazyLoadData then starts
 * two AsyncTasks: one fetches the totals, and the other fetches 20-row pages. Each page's rows get
 * a running settleable balance before they are added to the list behind the adapter. mIntPage is
 * shared by the pull-to-refresh callbacks, getSubFlat and GetSubFlatAsyncTask.onPostExecute: it is
 * raised before each request and lowered when a page comes back empty or fails. Two bottom popups,
 * a date wheel picker and a fund-type list, change the filter, and each accepted change restarts
 * paging through lazyLoadData.
 */
package com.quarilia.gxtw.activity.service.funds;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.number.UtilArith;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterSubFlatPayment;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;
import com.quarilia.third.wheelview.OnWheelChangedListener;
import com.quarilia.third.wheelview.WheelView;
import com.quarilia.third.wheelview.adapters.ArrayWheelAdapter;
import com.quarilia.third.wheelview.adapters.NumericWheelAdapter;

import java.text.DecimalFormat;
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

public class TWFragmentSubFlatFunds extends FragmentBase implements ConstantsGxtw {

	/** 调试用 ***/
	private static final String TAG = Log.makeTag(TWFragmentSubFlatFunds.class, true);

	private static int mDataSize = 0;

	/**
	 * Compact yyyyMMdd form used for request parameters and for integer comparison of dates; df1
	 * below is only the yyyy/MM/dd form shown to the user.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	private LinearLayout mLayoutTotalInfo, layout_select_date;

	private TextView tw_tv_s_in, tw_tv_s_out, tw_tv_sub_type, mTvSelectDate;

	private AdapterSubFlatPayment<Map<String, String>> mAdapterSubFlatFunds;

	private List<Map<String, String>> mListSubTypes;

	/**
	 * The same list instance is handed to the adapter, so it is cleared and appended in place and
	 * never replaced, and notifyDataSetChanged is enough to refresh the view.
	 */
	private ArrayList<Map<String, String>> mListMapData;

	private GetSubFlatAsyncTask mGetSubFlatAsyncTask;

	private GetSubTypeAsyncTask mGetSubTypeAsyncTask;

	private PullToRefreshListView mPtlListView;

	private GetTotalInfoAsyncTask mGetTotalInfoAsyncTask;

	/**
	 * Begin and end dates are held as yyyyMMdd strings, and the picker's wheel listeners overwrite
	 * them while the user scrolls.
	 */
	private String mStrBeginDate, mStrEndDate, mStrSubType = "";

	/**
	 * Last requested page, 1-based once incremented; 0 means nothing has been requested yet.
	 */
	private int mIntPage = 0;

	/**
	 * Grouped two-decimal money format; for example 1234.5 is formatted as "1,234.50".
	 */
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

	@Override
	protected void childInit() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tw_fragment_sub_good_faith, container, false);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		try {
			// Subtracts 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int, from
			// the settlement date. If the date fails to parse, mStrBeginDate keeps its previous
			// value, which is null on first creation.
			mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 7 * 24 * 60 * 60 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			// Parsing and reformatting brings the settlement date into the same yyyyMMdd form as
			// the begin date.
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		layout_select_date = (LinearLayout) view.findViewById(R.id.layout_select_date);
		mTvSelectDate = (TextView) view.findViewById(R.id.tw_tv_select_date);
		tw_tv_sub_type = (TextView) view.findViewById(R.id.tw_tv_sub_type);
		tw_tv_sub_type.setVisibility(View.VISIBLE);

		try {
			// Shows the range as yyyy/MM/dd~yyyy/MM/dd.
			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLayoutTotalInfo = (LinearLayout) view.findViewById(R.id.layout_total_info);
		mLayoutTotalInfo.setVisibility(View.VISIBLE);
		tw_tv_s_in = (TextView) view.findViewById(R.id.tw_tv_s_in);
		tw_tv_s_out = (TextView) view.findViewById(R.id.tw_tv_s_out);
		mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);

		mListMapData = new ArrayList<>();
		mAdapterSubFlatFunds = new AdapterSubFlatPayment<>(getActivity(), mListMapData);
		bindEvents();

		isViewPrepared = true;
		isFragmentVisible = true;
		// Fund types are fetched only when nothing is cached app-wide. When they arrive,
		// GetSubTypeAsyncTask picks the first type as default and reloads if it differs from the
		// current one.
		if (ATradeApp.mListSubType == null) {
			getSubType();
		}
		lazyLoadData();
		return view;
	}

	/**
	 * 为当前界面的控件绑定事件
	 */
	private void bindEvents() {
		mPtlListView.setAdapter(mAdapterSubFlatFunds);

		// 为PtoR控件设置为上拉和下拉的模式
		mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 为PtoR控件设置监听器
		mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			/*
			 * (non-Javadoc)
			 * @see
			 * com.quarilia.third.pulltorefresh.PullToRefreshBase.OnRefreshListener2#
			 * onPullDownToRefresh(com.quarilia.third.pulltorefresh.PullToRefreshBase)
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down resets the counter so the pre-increment requests page 1, which
				// onPostExecute treats as a replacement of the list rather than an append.
				mIntPage = 0;
				getSubFlat(mStrSubType, mStrBeginDate, mStrEndDate, ++mIntPage);
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.quarilia.third.pulltorefresh.PullToRefreshBase.OnRefreshListener2#
			 * onPullUpToRefresh(com.quarilia.third.pulltorefresh.PullToRefreshBase)
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up asks for the next page; if a request is still running, getSubFlat undoes
				// this increment.
				getSubFlat(mStrSubType, mStrBeginDate, mStrEndDate, ++mIntPage);
			}

		});

		// Both the date text and its surrounding layout open the same picker, passing the current
		// range, which the picker restores if the user's choice is rejected.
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

		tw_tv_sub_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupSubTypeSelect(v);
			}
		});
	}

	/**
	 * 懒加载
	 */
	@Override
	protected void lazyLoadData() {
		// Paging restarts at page 1 for any new filter.
		mIntPage = 0;
		// mStrSubType starts as "", so the first load runs with an empty sub-type. A type set
		// later by GetSubTypeAsyncTask loads the list again when it differs.
		if (mStrSubType != null) {
			// A page load still running for the previous filter is cancelled so its result is not shown.
			if (mGetSubFlatAsyncTask != null) {
				mGetSubFlatAsyncTask.cancel(true);
				mGetSubFlatAsyncTask = null;
			}
			if (mGetTotalInfoAsyncTask != null) {
				mGetTotalInfoAsyncTask.cancel(true);
				mGetTotalInfoAsyncTask = null;
			}
			getTotalInfo(mStrSubType, mStrBeginDate, mStrEndDate);
			getSubFlat(mStrSubType, mStrBeginDate, mStrEndDate, ++mIntPage);
		}
	}

	/**
	 * 获取平盘资金
	 *
	 */
	private void getSubFlat(String subtype, String begindate, String enddate, int page) {
		// An AsyncTask instance can run only once, so a finished task is replaced by a new
		// instance, and a request made while one is running is dropped.
		if (mGetSubFlatAsyncTask == null) {
			mGetSubFlatAsyncTask = new GetSubFlatAsyncTask();
		}

		if (mGetSubFlatAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetSubFlatAsyncTask.execute(subtype, begindate, enddate, "" + page);
		} else if (mGetSubFlatAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取");
			// The caller already raised mIntPage for this dropped request, so it is lowered again;
			// page 1 requests come from a reset counter and are left as they are.
			if (page > 1) {
				mIntPage--;
			}
		} else if (mGetSubFlatAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetSubFlatAsyncTask = new GetSubFlatAsyncTask();
			mGetSubFlatAsyncTask.execute(subtype, begindate, enddate, "" + page);
		}
	}

	/**
	 * 汇总数据
	 *
	 */
	private void getTotalInfo(String subtype, String begindate, String enddate) {
		// Same single-run task handling as getSubFlat, with no page counter to correct.
		if (mGetTotalInfoAsyncTask == null) {
			mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
		}
		if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetTotalInfoAsyncTask.execute(subtype, begindate, enddate);
		} else if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取");
		} else if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
			mGetTotalInfoAsyncTask.execute(subtype, begindate, enddate);
		}
	}

	/**
	 * 选择开始和结束日期
	 * @param v
	 */
	private void selectBeginEndDate(View v, final String beginDate, final String endDate) {
		// Builds a bottom popup with two sets of year/month/day wheels, one for the begin date and
		// one for the end date, both started from the passed dates. Moving any wheel rewrites
		// mStrBeginDate or mStrEndDate through updateDays. The OK button validates the new range,
		// and beginDate and endDate are the values it falls back to on rejection.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tw_select_date, null);
		LinearLayout layout_parent = (LinearLayout) view.findViewById(R.id.layout_parent);

		// Bottom padding keeps the wheels and button clear of an on-screen navigation bar.
		if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
			layout_parent.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(getActivity()));
		}

		Calendar calendar0 = new GregorianCalendar();

		// 初始化开始日期
		try {
			// If the begin date does not parse, the calendar keeps the current time, so the wheels
			// open on today.
			calendar0.setTime(df.parse(beginDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An alpha of 100 out of 255 makes the full-screen backdrop translucent.
		view.getBackground().setAlpha(100);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);

		final WheelView month0 = (WheelView) view.findViewById(R.id.month0);
		final WheelView year0 = (WheelView) view.findViewById(R.id.year0);
		final WheelView day0 = (WheelView) view.findViewById(R.id.day0);

		OnWheelChangedListener listener0 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};

		// Year
		int year0_curr = calendar0.get(Calendar.YEAR);
		// The minimum is currentYear - (currentYear - BEGIN_YEAR), which is BEGIN_YEAR, so the
		// wheel runs from BEGIN_YEAR to the current year. Item index 0 is BEGIN_YEAR.
		year0.setViewAdapter(new DateNumericAdapter(getActivity(), Calendar.getInstance().get(Calendar.YEAR) - (Calendar
				.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
		// Converts the year into a wheel index; a year equal to BEGIN_YEAR is index 0.
		year0.setCurrentItem(year0_curr - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(listener0);

		// Month
		int month0_curr = calendar0.get(Calendar.MONTH);
		String months0[] = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		// Calendar.MONTH is 0-based, so it is used directly as the index into the "1".."12" labels
		// and as the highlighted item.
		month0.setViewAdapter(new DateArrayAdapter(getActivity(), months0, month0_curr));
		month0.setCurrentItem(month0_curr);
		month0.addChangingListener(listener0);

		// Day
		updateDays(year0, month0, day0, 0);
		day0.addChangingListener(listener0);
		// Calendar.DATE is 1-based and the wheel index is 0-based, so the 1st of the month is
		// index 0.
		day0.setCurrentItem(calendar0.get(Calendar.DATE) - 1);

		Calendar calendar1 = new GregorianCalendar();

		// 初始化结束日期
		try {
			calendar1.setTime(df.parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final WheelView month1 = (WheelView) view.findViewById(R.id.month1);
		final WheelView year1 = (WheelView) view.findViewById(R.id.year1);
		final WheelView day1 = (WheelView) view.findViewById(R.id.day1);

		OnWheelChangedListener listener1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year1, month1, day1, 1);
			}
		};

		// Year
		int year1_curr = calendar1.get(Calendar.YEAR);
		// Same BEGIN_YEAR-to-current-year range as the begin-date year wheel.
		year1.setViewAdapter(new DateNumericAdapter(getActivity(), Calendar.getInstance().get(Calendar.YEAR) - (Calendar
				.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
		year1.setCurrentItem(year1_curr - ATradeApp.BEGIN_YEAR);
		year1.addChangingListener(listener1);

		// Month
		int month1_curr = calendar1.get(Calendar.MONTH);
		String months1[] = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		month1.setViewAdapter(new DateArrayAdapter(getActivity(), months1, month1_curr));
		month1.setCurrentItem(month1_curr);
		month1.addChangingListener(listener1);

		// Day
		updateDays(year1, month1, day1, 1);
		day1.addChangingListener(listener1);
		day1.setCurrentItem(calendar1.get(Calendar.DATE) - 1);

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is closed before validation. On rejection mStrBeginDate and
				// mStrEndDate are restored to the range shown, and the reload is skipped.
				pop.dismiss();
				try {
					// Zero-padded yyyyMMdd strings compare as integers in calendar order. A parse
					// failure only prints the exception and lets the later checks run.
					if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(getActivity(), "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
								Toast.LENGTH_LONG).show();
						mStrBeginDate = beginDate;
						mStrEndDate = endDate;
						return;
					}
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				try {
					if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(getActivity(), "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
								Toast.LENGTH_LONG).show();
						mStrBeginDate = beginDate;
						mStrEndDate = endDate;
						return;
					}
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// Rejects a reversed range and restores both fields, so the range shown stays the
				// one that is loaded.
				if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)) {
					Toast.makeText(getActivity(), "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
					mStrBeginDate = beginDate;
					mStrEndDate = endDate;
					return;
				}
				// Page reset before the label is refreshed and lazyLoadData reloads the totals and
				// page 1.
				mIntPage = 0;
				try {
					mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				lazyLoadData();
			}
		});

		// 创建PopupWindow
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		pop.update();
	}

	/**
	 * Updates day wheel. Sets max days according to month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int flag) {
		// Rebuilds the day wheel for the selected year and month, then writes the selected date as
		// yyyyMMdd into the begin field (flag 0) or the end field (flag 1). It is called once
		// during setup and again on every wheel change.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// This works out to currentYear - currentYear + BEGIN_YEAR + index, which is BEGIN_YEAR +
		// year wheel index.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Takes the day count of the selected year and month. The day of month was set to 1 above,
		// so the selected month does not roll over.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Day values run from 1 to maxDays, and the highlighted index is today's day of month
		// minus one.
		day.setViewAdapter(new DateNumericAdapter(getActivity(), 1, maxDays, today - 1));
		// Clamps the kept day to the new month; for example, day 31 with a 30-day month selected
		// becomes day 30.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		String monthStr, dayStr;
		// Zero-pads month and day so the string stays eight digits; for example, month index 2 and
		// day 5 give "03" and "05".
		if (month.getCurrentItem() + 1 < 10) {
			monthStr = "0" + (month.getCurrentItem() + 1);
		} else {
			monthStr = "" + (month.getCurrentItem() + 1);
		}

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
	 * 资金类型选择弹出窗口
	 */
	private void popupSubTypeSelect(View v) {
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.tw_popup_problem_select, null);
		LinearLayout layout_popup = (LinearLayout) view.findViewById(R.id.layout_popup_problem_select);

		if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
			layout_popup.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(getActivity()));
		}

		view.getBackground().setAlpha(100);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);

		// Uses the app-wide cached type list, or an empty list if it has not arrived, so the popup
		// then shows no entries.
		mListSubTypes = ATradeApp.mListSubType != null ? ATradeApp.mListSubType
				: new ArrayList<Map<String, String>>();

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), mListSubTypes, R.layout.tw_problem_list_item,
				new String[] { "SUBTYPE", "TYPENAME" }, new int[] { R.id.tw_problem_id, R.id.tw_problem_title });

		TextView tw_problem_select_title = (TextView) view.findViewById(R.id.tw_problem_select_title);
		tw_problem_select_title.setText("请选择资金类型");

		LinearLayout list_container = (LinearLayout) view.findViewById(R.id.list_container);
		// The list area height is two-thirds of the screen width.
		list_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (UtilScreen.getScreenWidth(getActivity()) * 2.0F / 3.0F)));

		ListView lview_problem_list = (ListView) view.findViewById(R.id.lview_problem_list);
		lview_problem_list.setAdapter(adapter);

		lview_problem_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a type stores its SUBTYPE code, shows its TYPENAME, and reloads the
				// totals and page 1 before closing the popup.
				mStrSubType = mListSubTypes.get(position).get("SUBTYPE").toString();
				tw_tv_sub_type.setText(mListSubTypes.get(position).get("TYPENAME").toString());
				lazyLoadData();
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

		// 创建PopupWindow
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		// Unlike the date picker popup, this popup is focusable.
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		pop.update();
	}

	/**
	 * 获取资金类型
	 *
	 */
	private void getSubType() {
		// Same single-run task handling as getSubFlat, with no parameters.
		if (mGetSubTypeAsyncTask == null) {
			mGetSubTypeAsyncTask = new GetSubTypeAsyncTask();
		}

		if (mGetSubTypeAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetSubTypeAsyncTask.execute();
		} else if (mGetSubTypeAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取");
		} else if (mGetSubTypeAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetSubTypeAsyncTask = new GetSubTypeAsyncTask();
			mGetSubTypeAsyncTask.execute();
		}
	}

	/**
	 * 计算可结算资金
	 */
	private String calculateEnableMoney(String YSETTLEMONEY, String INMONEY, String OUTMONEY) {
		// Returns "--" unless all three inputs pass UtilNumber.isNumeric once commas are removed.
		String result = "--";
		// Commas are removed because a previous row's ENABLESETMONEY arrives here already
		// formatted by dfPrice with grouping separators.
		if (UtilNumber.isNumeric(YSETTLEMONEY.replace(",", "")) && UtilNumber.isNumeric(INMONEY.replace(",", ""))
				&& UtilNumber.isNumeric(OUTMONEY.replace(",", ""))) {
			// Computes YSETTLEMONEY + INMONEY - OUTMONEY; for example, "1,000.00" + "200" - "50"
			// gives "1,150.00".
			result = dfPrice.format(UtilArith.sub(
					UtilArith.add(UtilNumber.str2Double(YSETTLEMONEY.replace(",", "")),
							UtilNumber.str2Double(INMONEY.replace(",", ""))), UtilNumber.str2Double(OUTMONEY
							.replace(",", ""))));
		}
		return result;
	}

	/**
	 * 获取平盘资金
	 */
	private class GetSubFlatAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Sends the account code and password index when a user is logged in, followed by the
			// filter and page parameters. Returns the service's map, or an empty map when the call
			// returns null or throws, so onPostExecute always gets a map.
			Map<String, Object> map = new HashMap<String, Object>();
			ServiceAdapter mServiceAdapter = new ServiceAdapter();
			Map<String, String> datas = new HashMap<String, String>();
			if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
				datas.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				datas.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			datas.put("SUBTYPE", params[0]);
			datas.put("BEGINDATE", params[1]);
			datas.put("ENDDATE", params[2]);
			datas.put("PAGE", params[3]);
			// Fixed page size of 20 rows.
			datas.put("ROWS", "20");

			try {
				map = mServiceAdapter.getSubFlatPayment(datas);
				if (map != null) {
					return map;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				map = new HashMap<String, Object>();
				return map;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> dataSets = (List<Map<String, String>>) result.get("DATAS");

					if (dataSets != null && dataSets.size() > 0) {
						for (int i = 0; i < dataSets.size(); i++) {
							// The first row of each page starts its balance from its own
							// YSETTLEMONEY. Each later row starts from the previous row's computed
							// balance, for example 1,150.00 + 0 - 100 gives 1,050.00.
							if (i == 0) {
								dataSets.get(i).put(
										"ENABLESETMONEY",
										calculateEnableMoney(dataSets.get(i).get("YSETTLEMONEY"),
												dataSets.get(i).get("INMONEY"), dataSets.get(i).get("OUTMONEY")));
							} else {
								dataSets.get(i)
										.put("ENABLESETMONEY",
												calculateEnableMoney(dataSets.get(i - 1).get("ENABLESETMONEY"),
														dataSets.get(i).get("INMONEY"), dataSets.get(i).get("OUTMONEY")));
							}
						}

						// Checks the shared counter, not the page that was requested: page 1
						// replaces the list and any other page appends to it.
						if (mIntPage == 1) {
							mListMapData.clear();
						}
						mListMapData.addAll(dataSets);
						mAdapterSubFlatFunds.notifyDataSetChanged();
					} else {
						// An empty first page clears the list and shows the no-data message; an
						// empty later page keeps the list and shows the no-more-data message.
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterSubFlatFunds.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// Lowers the counter so the next pull-up asks for the same page again.
						mIntPage--;
					}
				} else {
					// A failed first page clears the list, and the counter is lowered in every
					// failure case.
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterSubFlatFunds.notifyDataSetChanged();
					}
					mIntPage--;
					mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every outcome, including exceptions, so the pull-to-refresh indicator
				// always stops.
				mPtlListView.onRefreshComplete();
			}
		}
	}

	/**
	 * 获取资金类型
	 */
	private class GetSubTypeAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			ServiceAdapter mServiceAdapter = new ServiceAdapter();
			Map<String, String> datas = new HashMap<String, String>();
			if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
				datas.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				datas.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}

			try {
				map = mServiceAdapter.getSubType(datas);
				if (map != null) {
					return map;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				map = new HashMap<String, Object>();
				return map;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> dataSets = (List<Map<String, String>>) result.get("DATAS");
					if (dataSets != null && dataSets.size() > 0) {
						// The first successful result is cached app-wide and later results do not
						// replace it. The default type always comes from the cached list.
						if (ATradeApp.mListSubType == null) {
							ATradeApp.mListSubType = (ArrayList<Map<String, String>>) dataSets;
						}
						String subType = ATradeApp.mListSubType.get(0).get("SUBTYPE");
						tw_tv_sub_type.setText(ATradeApp.mListSubType.get(0).get("TYPENAME"));
						// Reloads only when the default type differs from the one already loaded.
						if (!TextUtils.equals(subType, mStrSubType)) {
							mStrSubType = subType;
							lazyLoadData();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 汇总数据
	 */
	private class GetTotalInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			ServiceAdapter mServiceAdapter = new ServiceAdapter();
			Map<String, String> datas = new HashMap<String, String>();
			// Sends the same account fields as the page task, plus the filter but no paging.
			if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
				datas.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				datas.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			datas.put("SUBTYPE", params[0]);
			datas.put("BEGINDATE", params[1]);
			datas.put("ENDDATE", params[2]);

			try {
				map = mServiceAdapter.getFlatPayment(datas);
				if (map != null) {
					return map;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				map = new HashMap<String, Object>();
				return map;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (UtilCommon.isSuccessful(result)) {
					List<Map<String, String>> dataSets = (List<Map<String, String>>) result.get("DATAS");
					if (dataSets != null && dataSets.size() > 0) {
						DecimalFormat df = new DecimalFormat("#,##0.00");
						// Only the first returned row is used, and its SIN and SOUT values are
						// shown in grouped two-decimal form.
						tw_tv_s_in.setText(df.format(Double.valueOf(dataSets.get(0).get("SIN"))));
						tw_tv_s_out.setText(df.format(Double.valueOf(dataSets.get(0).get("SOUT"))));
					}
				} else {
					// A failed request shows "--" for both totals before the error message is
					// handled.
					tw_tv_s_in.setText("--");
					tw_tv_s_out.setText("--");
					mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A numeric wheel adapter with text size 16 that colours the item at index currentValue.
	 * getItem records the index it is building so configureTextView can compare that index with
	 * currentValue.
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
			currentValue = current;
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
	 * The array version of DateNumericAdapter, used for the month labels, with the same
	 * highlighting logic.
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
			currentValue = current;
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
