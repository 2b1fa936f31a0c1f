/*
 * Shows a paged list of fund records for one fund type and date range, with the in and out totals
 * for that range shown above the list. onCreateView sets the range to the seven days ending on the
 * user's settlement date. lazyLoadData then starts two background requests: GetTotalInfoAsyncTask
 * fills the two totals, and GetSubCompanyFundsAsyncTask fetches a page of 20 rows, adds a running
 * balance to each row and appends them to the adapter's list. Pull-to-refresh, the date wheel
 * popup and the fund type popup each change the shared date, type or page fields and then reload.
 * GetSubTypeAsyncTask fills the app-wide fund type cache and makes its first entry the selected
 * type.
 */
package com.quarilia.gxtw.activity.service.funds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quarilia.gxtw.adapter.AdapterSubCompanyFunds;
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

@SuppressLint("SimpleDateFormat")
public class TWFragmentSubCompanyFunds extends FragmentBase implements
		ConstantsGxtw {

	private final static String TAG = Log
			.makeTag(TWFragmentGoodFaith.class, true);

	/**
	 * Shown in onCreateView; GetTotalInfoAsyncTask writes the SIN and SOUT totals into the two
	 * text views inside it.
	 */
	private LinearLayout mLayoutTotalInfo; // 资金汇总布局

	private TextView tw_tv_s_in, tw_tv_s_out; // 划入划出资金

	private PullToRefreshListView mPtlListView;
	/**
	 * Backing list handed to the adapter; it is cleared and appended to in place, so the adapter
	 * always sees the same instance and only needs notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> mListMapData;
	private AdapterSubCompanyFunds<Map<String, String>> mAdapterSubCompanyFunds;

	/**
	 * Set each time the type popup opens, so the item click handler reads the same list the popup
	 * is showing.
	 */
	private List<Map<String, String>> mListSubTypes; // 资金类型数据

	private static int mDataSize = 0;

	private TextView tw_tv_sub_type; // 选择资金的类别

	private GetSubCompanyFundsAsyncTask mGetSubCompanyFundsAsyncTask;

	private GetTotalInfoAsyncTask mGetTotalInfoAsyncTask;

	private LinearLayout layout_select_date;

	private TextView mTvSelectDate; // 选择日期

	/**
	 * Storage and request format for dates; all date fields hold strings in this form.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

	/**
	 * Display form used only for the range text in mTvSelectDate.
	 */
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

	private String mStrBeginDate; // 起始日期

	private String mStrEndDate; // 截止日期

	/**
	 * Starts as an empty string rather than null, so the first lazyLoadData runs a query with an
	 * empty SUBTYPE before any type is chosen.
	 */
	private String mStrSubType = ""; // 资金类别

	/**
	 * Number of the page last requested. Callers reset it to 0 and pre-increment, so the first
	 * page requested is 1. Result handlers decrement it when a page brings nothing, so the next
	 * pull-up asks for the same page again.
	 */
	private int mIntPage = 0;

	/**
	 * Grouping format for balances; calculateEnableMoney strips its commas again before parsing a
	 * chained balance.
	 */
	DecimalFormat dfPrice = new DecimalFormat("#,##0.00");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tw_fragment_sub_good_faith,
				container, false);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		try {
			// 默认起始日期，一周前
			mStrBeginDate = df.format(new Date(df.parse(
					ATradeApp.USER_INFO.getFdate()).getTime()
					- (7L * 1000l * 86400l)));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		try {
			// 默认截止日期为结算日期
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		layout_select_date = (LinearLayout) view
				.findViewById(R.id.layout_select_date);

		mTvSelectDate = (TextView) view.findViewById(R.id.tw_tv_select_date);
		tw_tv_sub_type = (TextView) view.findViewById(R.id.tw_tv_sub_type);
		tw_tv_sub_type.setVisibility(View.VISIBLE);
		try {
			// Both dates are parsed back from yyyyMMdd so they can be shown in the slash form,
			// joined by "~".
			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~"
					+ df1.format(df.parse(mStrEndDate)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		mLayoutTotalInfo = (LinearLayout) view
				.findViewById(R.id.layout_total_info);
		mLayoutTotalInfo.setVisibility(View.VISIBLE);
		tw_tv_s_in = (TextView) view.findViewById(R.id.tw_tv_s_in);
		tw_tv_s_out = (TextView) view.findViewById(R.id.tw_tv_s_out);
		mPtlListView = (PullToRefreshListView) view
				.findViewById(R.id.tw_funds_list);

		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterSubCompanyFunds = new AdapterSubCompanyFunds<Map<String, String>>(
				getActivity(), mListMapData); // 初始化适配器

		bindEvents(); // 绑定事件

		// Both base-class flags are set before lazyLoadData, which runs the first query directly
		// from here.
		isViewPrepared = true;
		isFragmentVisible = true;

		// The fund type request runs only when the cache is empty. If the cache already holds
		// types, the default type is not applied here and the label keeps its layout text.
		if (ATradeApp.mListSubType == null) // 如果为空，再次进行获取数据 且缓存
			getSubType();

		lazyLoadData();

		return view;
	}

	private void bindEvents() {
		mPtlListView.setAdapter(mAdapterSubCompanyFunds);
		// BOTH enables pull-down, which restarts at page 1, and pull-up, which asks for the next
		// page.
		mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPtlListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting before the pre-increment makes the request page 1, which both
						// getSubCompanyFunds and the result handler treat as a fresh list.
						mIntPage = 0;
						getSubCompanyFunds(mStrSubType, mStrBeginDate, mStrEndDate,
								++mIntPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request. If a request is still running,
						// getSubCompanyFunds takes the increment back.
						getSubCompanyFunds(mStrSubType, mStrBeginDate, mStrEndDate,
								++mIntPage);
					}
				});

		mTvSelectDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text and the layout around it open the same picker, seeded with the range
				// currently in use.
				selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
			}
		});

		layout_select_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
			}
		});

		tw_tv_sub_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupSubTypeSelect(v);
			}
		});
	}

	@Override
	protected void lazyLoadData() {
		// 如果资金类别为空，不进行查询
		mIntPage = 0;
		if (mStrSubType != null) {
			getTotalInfo(mStrSubType, mStrBeginDate, mStrEndDate);
			getSubCompanyFunds(mStrSubType, mStrBeginDate, mStrEndDate, ++mIntPage); // 获取数据
		}
	}

	/**
	 * The parameter mIntPage shadows the field. The request carries the parameter's value, while
	 * the running-task branch adjusts the field. An AsyncTask can run only once, so a finished
	 * task is always replaced by a new instance.
	 */
	private void getSubCompanyFunds(String mStrStkType, String mStrBeginDate,
			String mStrEndDate, int mIntPage) {
		if (mGetSubCompanyFundsAsyncTask == null) {
			mGetSubCompanyFundsAsyncTask = new GetSubCompanyFundsAsyncTask();
		}
		// 根据任务状态决定是否发起请求，已结束的任务重新创建
		if (mGetSubCompanyFundsAsyncTask.getStatus() == Status.PENDING) {
			mGetSubCompanyFundsAsyncTask.execute(mStrStkType, mStrBeginDate,
					mStrEndDate, mIntPage + "");
		} else if (mGetSubCompanyFundsAsyncTask.getStatus() == Status.RUNNING) {
			Log.e(TAG, "正在获取");
			// A page-1 request means the filter or range changed, so a running request for older
			// criteria is cancelled and replaced. Any later page is dropped, and the caller's
			// increment is undone. For example, pulling up while page 2 loads moves the field to
			// 3, and this branch sets it back to 2.
			if (mIntPage == 1) {
				mGetSubCompanyFundsAsyncTask.cancel(true);
				mGetSubCompanyFundsAsyncTask = new GetSubCompanyFundsAsyncTask();
				mGetSubCompanyFundsAsyncTask.execute(mStrStkType, mStrBeginDate,
						mStrEndDate, mIntPage + "");
			} else {
				this.mIntPage--;
			}
		} else if (mGetSubCompanyFundsAsyncTask.getStatus() == Status.FINISHED) {
			mGetSubCompanyFundsAsyncTask = new GetSubCompanyFundsAsyncTask();
			mGetSubCompanyFundsAsyncTask.execute(mStrStkType, mStrBeginDate,
					mStrEndDate, mIntPage + "");
		}
	}

	/**
	 * Any request still in flight is cancelled and restarted, so the totals always match the
	 * latest type and date range.
	 */
	private void getTotalInfo(String mStrStkType, String mStrBeginDate,
			String mStrEndDate) {
		if (mGetTotalInfoAsyncTask == null) {
			mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
		}
		if (mGetTotalInfoAsyncTask.getStatus() == Status.PENDING) {
			mGetTotalInfoAsyncTask.execute(mStrStkType, mStrBeginDate,
					mStrEndDate);
		} else if (mGetTotalInfoAsyncTask.getStatus() == Status.RUNNING) {
			Log.e(TAG, "正在获取");
			mGetTotalInfoAsyncTask.cancel(true);
			mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
			mGetTotalInfoAsyncTask.execute(mStrStkType, mStrBeginDate,
					mStrEndDate);
		} else if (mGetTotalInfoAsyncTask.getStatus() == Status.FINISHED) {
			mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
			mGetTotalInfoAsyncTask.execute(mStrStkType, mStrBeginDate,
					mStrEndDate);
		}

	}

	/**
	 * Builds two sets of year, month and day wheels, one for the start and one for the end. Their
	 * change listeners write mStrBeginDate and mStrEndDate directly while the wheels turn. The
	 * strBeginDate and strEndDate arguments keep the range as it was when the popup opened, so a
	 * rejected choice can be restored.
	 */
	@SuppressLint("SimpleDateFormat")
	private void selectBeginEndDate(View vContainer, final String strBeginDate,
			final String strEndDate) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.tw_select_date, null); // 加载popumwindow布局

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.layout_parent);
		// Bottom padding keeps the wheels and the OK button above an on-screen navigation bar.
		if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
			layout.setPadding(
					0,
					0,
					0,
					UtilScreen
							.getVirtualBarHeigh((getActivity())));
		}

		// 起始日期
		Calendar beginCalendar = new GregorianCalendar();
		try {
			// If parsing fails, the calendar keeps the current time, so the wheels open on today.
			beginCalendar.setTime(df.parse(strBeginDate));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		view.getBackground().setAlpha(100); // 设置弹出框图片透明度
		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		final WheelView month0 = (WheelView) view.findViewById(R.id.month0);
		final WheelView year0 = (WheelView) view.findViewById(R.id.year0);
		final WheelView day0 = (WheelView) view.findViewById(R.id.day0);

		// Any change to the year, month or day wheel recomputes the day range and rewrites
		// mStrBeginDate from all three wheels.
		OnWheelChangedListener listener0 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};

		// 年
		int startYear = Calendar.getInstance().get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR);
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		int status = 0;
		year0.setViewAdapter(new DateNumericAdapter(getActivity(), startYear,
				curYear, status));
		int curYear00 = beginCalendar.get(Calendar.YEAR);
		// Wheel items are offsets from BEGIN_YEAR: if BEGIN_YEAR is 2000, year 2005 is item 5.
		year0.setCurrentItem(curYear00 - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(listener0);

		// 月
		int vCurMonth = beginCalendar.get(Calendar.MONTH);
		String[] month = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
				"11", "12" };
		// The initial month index is passed as the highlighted item, so that month is drawn in the
		// highlight colour.
		final DateArrayAdapter monthAdapter0 = new DateArrayAdapter(
				getActivity(), month, vCurMonth);
		month0.setViewAdapter(monthAdapter0);
		month0.setCurrentItem(vCurMonth);
		month0.addChangingListener(listener0);

		// 日
		updateDays(year0, month0, day0, 0);
		day0.addChangingListener(listener0);

		// 设置默认选中当前天
		int vCurDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
		// Calendar days start at 1 and wheel items at 0, so day 15 is item 14.
		day0.setCurrentItem(vCurDay - 1);

		// 结束日期
		Calendar endCalendar = new GregorianCalendar();
		try {
			endCalendar.setTime(df.parse(strEndDate));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		final WheelView month1 = (WheelView) view.findViewById(R.id.month1);
		final WheelView year1 = (WheelView) view.findViewById(R.id.year1);
		final WheelView day1 = (WheelView) view.findViewById(R.id.day1);

		// Same as the start wheels, but writes mStrEndDate.
		OnWheelChangedListener listener1 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year1, month1, day1, 1);
			}
		};

		// 年
		int startYear1 = Calendar.getInstance().get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR);
		int curYear1 = Calendar.getInstance().get(Calendar.YEAR);
		int status1 = 0;
		year1.setViewAdapter(new DateNumericAdapter(getActivity(), startYear1,
				curYear1, status1));
		int curYear11 = endCalendar.get(Calendar.YEAR);
		year1.setCurrentItem(curYear11 - ATradeApp.BEGIN_YEAR);
		year1.addChangingListener(listener1);

		// 月
		int vCurMonth1 = endCalendar.get(Calendar.MONTH);
		String[] month1s = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
				"11", "12" };
		final DateArrayAdapter monthAdapter1 = new DateArrayAdapter(
				getActivity(), month1s, vCurMonth1);
		month1.setViewAdapter(monthAdapter1);
		month1.setCurrentItem(vCurMonth1);
		month1.addChangingListener(listener1);

		// 日
		updateDays(year1, month1, day1, 1);
		day1.addChangingListener(listener1);

		// 设置默认选中当前天
		int vCurDay1 = endCalendar.get(Calendar.DAY_OF_MONTH);
		day1.setCurrentItem(vCurDay1 - 1);

		Button button = (Button) view.findViewById(R.id.btn_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before validation, so a rejected range also closes it and the
				// user must open it again.
				pop.dismiss();
				try {
					// The check works because yyyyMMdd strings compare as integers in date order.
					// The wheel listeners have already written mStrBeginDate, so a failure puts
					// back the values saved when the popup opened.
					if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df
							.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(
								getActivity(),
								"开始日期晚于结算日期"
										+ ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
								Toast.LENGTH_LONG).show();
						mStrBeginDate = strBeginDate;
						mStrEndDate = strEndDate;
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
						Toast.makeText(
								getActivity(),
								"结束日期晚于结算日期"
										+ ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
								Toast.LENGTH_LONG).show();
						mStrBeginDate = strBeginDate;
						mStrEndDate = strEndDate;
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// This runs outside a try block, so a NumberFormatException from an unset date is
				// not caught here.
				if (Integer.valueOf(mStrBeginDate) > Integer
						.valueOf(mStrEndDate)) {
					Toast.makeText(getActivity(), "结束日期早于开始日期，请重新选择！",
							Toast.LENGTH_LONG).show();
					mStrBeginDate = strBeginDate;
					mStrEndDate = strEndDate;
					return;
				}

				// 重新进行查询
				mIntPage = 0;
				try {
					mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
							+ "~" + df1.format(df.parse(mStrEndDate)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				lazyLoadData();
			}
		});

		pop.setBackgroundDrawable(new BitmapDrawable()); // 设置弹出框背景
		// This popup is not made focusable, unlike the fund type popup, so the OK button is its
		// only way to close.
		pop.setOutsideTouchable(false);
		pop.setAnimationStyle(R.style.PopupAnimation);

		// 设置好参数之后再show
		pop.showAtLocation(vContainer, Gravity.BOTTOM, 0, 0);
		pop.update();
	}

	/**
	 * 根据年份月份，更新日期
	 *
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param i
	 *            0 更新起始日期，1 更新截止日期
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int i) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// This works out to BEGIN_YEAR plus the year wheel's index, the same mapping used when the
		// wheel was filled. Day 1 is set first so that changing the month cannot roll over. On the
		// 31st, for example, setting February would otherwise move the calendar into March.
		calendar.set(
				Calendar.YEAR,
				calendar.get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR)
								- ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// The length of the chosen month, for example 29 for February in a leap year or 30 for
		// April.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(getActivity(), 1, maxDays,
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
		// Keeps the selected day inside the new month. If the 31st was selected and the month
		// changes to a 30-day month, the day becomes 30.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		String str_month = "";
		// Month indexes are 0-based, so index 2 gives "03". Zero padding keeps the result in the
		// 8-digit yyyyMMdd form that the integer comparisons depend on.
		if ((month.getCurrentItem() + 1) < 10) {
			str_month = "0" + (month.getCurrentItem() + 1);
		} else {
			str_month = (month.getCurrentItem() + 1) + "";
		}

		String str_day = "";
		if (curDay < 10) {
			str_day = "0" + curDay;
		} else {
			str_day = curDay + "";
		}

		// Any other value of i recomputes the day wheel but writes neither date.
		if (i == 0) {
			mStrBeginDate = calendar.get(Calendar.YEAR) + "" + str_month + ""
					+ str_day;
		} else if (i == 1) {
			mStrEndDate = calendar.get(Calendar.YEAR) + "" + str_month + ""
					+ str_day;
		}
	}

	/**
	 * 弹出资金类别选项
	 */
	private void popupSubTypeSelect(View vContainer) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.tw_popup_problem_select, null); // 加载popumwindow布局

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.layout_popup_problem_select);
		if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
			layout.setPadding(
					0,
					0,
					0,
					UtilScreen
							.getVirtualBarHeigh((getActivity())));
		}
		view.getBackground().setAlpha(100); // 设置弹出框图片透明度
		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		// Reads the app-wide cache. The cache is null until the type request has succeeded, so an
		// empty list is used then.
		mListSubTypes = ATradeApp.mListSubType != null ? ATradeApp.mListSubType
				: new ArrayList<Map<String, String>>(); // 获取资金类别
		// 将数据写入listview中,使用了新的数据类型
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), mListSubTypes,
				R.layout.tw_problem_list_item, new String[] { "SUBTYPE",
						"TYPENAME" }, new int[] { R.id.tw_problem_id,
						R.id.tw_problem_title }); // 加载listview

		TextView textViewTitle = (TextView) view
				.findViewById(R.id.tw_problem_select_title);
		textViewTitle.setText("请选择资金类型");
		LinearLayout layout_container = (LinearLayout) view
				.findViewById(R.id.list_container);

		// 按屏幕宽度设置列表容器的高度
		LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (UtilScreen
						.getScreenWidth(getActivity()) * 2.0f / 3));
		layout_container.setLayoutParams(paramsListView);

		ListView problemListView = (ListView) view
				.findViewById(R.id.lview_problem_list);
		problemListView.setAdapter(adapter);

		problemListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 更新资金类型筛选的字段
				mStrSubType = mListSubTypes.get(position).get("SUBTYPE")
						.toString();

				tw_tv_sub_type.setText(mListSubTypes.get(position)
						.get("TYPENAME").toString());
				lazyLoadData(); // 重新获取资金详细
				pop.dismiss();
			}

		});

		// 取消按钮
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		pop.setBackgroundDrawable(new BitmapDrawable()); // 设置弹出框背景
		pop.setOutsideTouchable(false);
		// Focusable, unlike the date popup, so the list and the cancel button get touch and key
		// input.
		pop.setFocusable(true);

		// 设置好参数之后再show
		pop.showAtLocation(vContainer, Gravity.BOTTOM, 0, 0);
		pop.update();
	}

	@Override
	protected void childInit() {
	}

	/**
	 * Returns previous balance plus money in minus money out, formatted with grouping. Commas are
	 * stripped first because balances chained from earlier rows come back from dfPrice with
	 * commas. If any of the three values is not numeric after stripping, it returns "--".
	 */
	private String calculateEnableMoney(String yBal, String inMoney,
			String outMoney) {
		if (UtilNumber.isNumeric(yBal.replace(",", ""))
				&& UtilNumber.isNumeric(inMoney.replace(",", ""))
				&& UtilNumber.isNumeric(outMoney.replace(",", ""))) {
			return dfPrice.format(UtilArith.sub(UtilArith.add(UtilNumber
					.str2Double(yBal.replace(",", "")), UtilNumber
					.str2Double(inMoney.replace(",", ""))), UtilNumber
					.str2Double(outMoney.replace(",", ""))));
		} else {
			return "--";
		}
	}

	/**
	 * Loads one page of records. doInBackground never returns null: an empty map stands for a null
	 * or failed service call. onPostExecute reads the field mIntPage, not the page that was sent,
	 * to decide whether to replace or append.
	 */
	private class GetSubCompanyFundsAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			ServiceAdapter service = new ServiceAdapter();
			Map<String, String> param = new HashMap<String, String>();
			// Account code and password index are sent only when a user name is present.
			if (ATradeApp.USER_INFO != null
					&& ATradeApp.USER_INFO.getUserName() != null) { // 登录状态
				param.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId()); // 资金账号
				param.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			param.put("SUBTYPE", params[0]);
			param.put("BEGINDATE", params[1]);
			param.put("ENDDATE", params[2]);
			param.put("PAGE", params[3]);
			// Page size is fixed at 20 rows.
			param.put("ROWS", 20 + ""); // 获取数据的条数

			try {
				map = service.getCompanyDetailFunds(param);
				if (map != null) {
					return map;
				}
				return new HashMap<String, Object>();
			} catch (Exception e) {
				e.printStackTrace();
				return map;
			}
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (UtilCommon.isSuccessful(result)) { // 请求成功
					List<Map<String, String>> list = (List<Map<String, String>>) result
							.get("DATAS");
					if (list != null && list.size() > 0) {
						// Adds a running balance to each row. The first row starts from its own
						// YSETTLEMONEY, and each later row starts from the previous row's
						// ENABLESETMONEY. For example, 1,000.00 + 200 − 50 gives 1,150.00; a next
						// row with 0 in and 100 out gives 1,050.00. The chain restarts on every
						// page, from that page's first row.
						for (int i = 0; i < list.size(); i++) {
							if (i == 0) {
								list.get(i).put(
										"ENABLESETMONEY",
										calculateEnableMoney(
												list.get(i).get("YSETTLEMONEY"),
												list.get(i).get("INMONEY"),
												list.get(i).get("OUTMONEY")));
							} else {
								list.get(i)
										.put("ENABLESETMONEY",
												calculateEnableMoney(list.get(
														i - 1).get(
														"ENABLESETMONEY"), list
														.get(i).get("INMONEY"),
														list.get(i).get(
																"OUTMONEY")));
							}
						}
						// 当请求为第一页的时候，清空数据，再添加数据
						if (mIntPage == 1) {
							mListMapData.clear();
						}
						mListMapData.addAll(list);
						mAdapterSubCompanyFunds.notifyDataSetChanged();
					} else {
						// An empty page 1 clears the old rows so results from an earlier filter do
						// not stay on screen. An empty later page only reports that no more data
						// exists.
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterSubCompanyFunds.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}

						// Undoes the increment so the next pull-up asks for the same page again.
						mIntPage--;
					}
				} else {
					// On a failed page-1 request the list is emptied. On a failed later page the
					// rows stay, and the page count is rolled back.
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterSubCompanyFunds.notifyDataSetChanged();
					}
					mIntPage--;
					mUtilHandleErrorMsg.setCallback(null, getActivity(),
							result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Always stops the pull-to-refresh indicator, including after an exception or an
				// empty result.
				mPtlListView.onRefreshComplete();
			}
		}
	}

	/**
	 * Loads the in and out totals for the current type and range. Like the list task, it never
	 * returns null from doInBackground.
	 */
	private class GetTotalInfoAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			ServiceAdapter service = new ServiceAdapter();
			Map<String, String> param = new HashMap<String, String>();
			if (ATradeApp.USER_INFO != null
					&& ATradeApp.USER_INFO.getUserName() != null) { // 登录状态
				param.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId()); // 资金账号
				param.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			param.put("SUBTYPE", params[0]);
			param.put("BEGINDATE", params[1]);
			param.put("ENDDATE", params[2]);

			try {
				map = service.getCompanyFunds(param);
				if (map != null) {
					return map;
				}
				return new HashMap<String, Object>();
			} catch (Exception e) {
				e.printStackTrace();
				return map;
			}
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (UtilCommon.isSuccessful(result)) { // 请求成功
					List<Map<String, String>> list = (List<Map<String, String>>) result
							.get("DATAS");
					// Only the first row is read. A successful but empty result leaves the
					// previous totals on screen.
					if (list != null && list.size() > 0) {
						DecimalFormat df_price = new DecimalFormat("#,##0.00");
						// A missing or non-numeric SIN or SOUT throws here and is caught below,
						// leaving the earlier text unchanged.
						tw_tv_s_in.setText(df_price.format(Double
								.valueOf(list.get(0).get("SIN"))));
						tw_tv_s_out.setText(df_price.format(Double.valueOf(list
								.get(0).get("SOUT"))));
					}
				} else {
					// A failed request shows "--" for both totals before the error is reported.
					tw_tv_s_in.setText("--");
					tw_tv_s_out.setText("--");
					mUtilHandleErrorMsg.setCallback(null, getActivity(),
							result, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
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

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem is the index most recently passed to getItem, so this compares the item
			// being drawn with the highlighted index.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index being built before handing off to the base adapter, so
			// configureTextView can tell which item it is styling.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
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

	/**
	 * 获取资金类别
	 */
	private GetSubTypeAsyncTask mGetSubTypeAsyncTask;

	/**
	 * Unlike the other two requests, a running type request is left alone rather than restarted,
	 * since it only fills a cache.
	 */
	private void getSubType() {
		if (mGetSubTypeAsyncTask == null) {
			mGetSubTypeAsyncTask = new GetSubTypeAsyncTask();
		}
		if (mGetSubTypeAsyncTask.getStatus() == Status.PENDING) {
			mGetSubTypeAsyncTask.execute();
		} else if (mGetSubTypeAsyncTask.getStatus() == Status.RUNNING) {
			Log.e(TAG, "正在获取");
		} else if (mGetSubTypeAsyncTask.getStatus() == Status.FINISHED) {
			mGetSubTypeAsyncTask = new GetSubTypeAsyncTask();
			mGetSubTypeAsyncTask.execute();
		}
	}

	/**
	 * Fetches the fund type list with the same login parameters as the other requests and makes
	 * the first type the default.
	 */
	private class GetSubTypeAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			ServiceAdapter service = new ServiceAdapter();
			Map<String, String> param = new HashMap<String, String>();
			if (ATradeApp.USER_INFO != null
					&& ATradeApp.USER_INFO.getUserName() != null) { // 登录状态
				param.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId()); // 资金账号
				param.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			try {
				map = service.getSubType(param);
				if (map != null) {
					return map;
				}
				return new HashMap<String, Object>();
			} catch (Exception e) {
				e.printStackTrace();
				return map;
			}
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				if (UtilCommon.isSuccessful(result)) { // 请求成功
					List<Map<String, String>> list = (List<Map<String, String>>) result
							.get("DATAS");
					if (list != null && list.size() > 0) {
						// The cache is filled only once. A later request still reads the default
						// from the cached list, not from the new result.
						if (ATradeApp.mListSubType == null) {
							ATradeApp.mListSubType = (ArrayList<Map<String, String>>) list; // 缓存起来
						}
						// The first cached type is always taken as the default, which replaces any
						// type set earlier on the label.
						String subType = ATradeApp.mListSubType.get(0)
								.get("SUBTYPE");
						tw_tv_sub_type.setText(ATradeApp.mListSubType.get(0)
								.get("TYPENAME"));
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
}
