/*
 * Shows the company's fund inflow and outflow records for a chosen date range, with the range's
 * inflow and outflow totals above a pull-to-refresh list. The range is kept as two yyyyMMdd
 * strings, mStrBeginDate and mStrEndDate, which start as the week before the user's settlement
 * date. lazyLoadData resets the page counter and starts two AsyncTasks: one fetches the totals and
 * one fetches page 1 of the records. Pulling the list down reloads page 1, and pulling it up loads
 * the next page. A popup of year/month/day wheels rewrites the two date strings as the wheels
 * turn, and its confirm button checks the range before reloading.
 */
package com.quarilia.gxtw.activity.service.funds;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterCompanyFundsSummary;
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

/**
 * 公司入金/出金 流水
 **/
public class TWFragmentSummaryCompanyFunds extends FragmentBase implements ConstantsGxtw{

	/** 日志输出标志 */
	private static final String TAG = Log.makeTag(TWFragmentGoodFaith.class, true);

	/**
	 * Backing list shared with the adapter. Page 1 results replace its contents, and later pages
	 * are appended to it.
	 */
	private ArrayList<Map<String, String>> mListMapData;

	private static int mDataSize = 0;

	private GetTotalInfoAsyncTask mGetTotalInfoAsyncTask;

	private GetSummaryCompanyFundsAsyncTask mGetSummaryCompanyFundsAsyncTask;

	private AdapterCompanyFundsSummary<Map<String, String>> mAdapterSummaryCompanyFunds;

	private PullToRefreshListView mPtlListView = null;

	private TextView mTvSelectDate;

	private LinearLayout mLayoutTotalInfo;

	private TextView tw_tv_s_out;
	private TextView tw_tv_s_in;

	private String mStrBeginDate;
    private String mStrEndDate;
	private LinearLayout layout_select_date;

    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
	/**
	 * Last page requested. Callers reset it to 0 and then pre-increment it, so the first request
	 * is page 1. It is decremented when a page is dropped, is empty or fails, so the next pull-up
	 * asks for the same page again.
	 */
	private int mIntPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tw_fragment_sub_good_faith,
				container, false);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        try {
            // Subtracts seven days in milliseconds from the settlement date, so 20151225 gives
            // 20151218. If the settlement date does not parse, the field stays null.
            mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 7 * 24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

		layout_select_date = (LinearLayout) view.findViewById(R.id.layout_select_date);
		mTvSelectDate = (TextView) view.findViewById(R.id.tw_tv_select_date);
		mLayoutTotalInfo = (LinearLayout) view.findViewById(R.id.layout_total_info);
		mLayoutTotalInfo.setVisibility(View.VISIBLE);
		tw_tv_s_in = (TextView) view.findViewById(R.id.tw_tv_s_in);
		tw_tv_s_out = (TextView) view.findViewById(R.id.tw_tv_s_out);
		// 20151225——》2015/12/25
        try {
            // Shows the range in yyyy/MM/dd form, for example 2015/12/18~2015/12/25.
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }

		mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);
		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterSummaryCompanyFunds = new AdapterCompanyFundsSummary<Map<String, String>>(getActivity(), mListMapData);

		bindEvents();

		// Both flags are set before lazyLoadData is called here, so the first load starts as soon
		// as the view is built.
		isViewPrepared = true;
		isFragmentVisible = true;
		lazyLoadData();

		return view;
	}

	/**
	 * 绑定数据和控件
	 * */
	private void bindEvents() {
		// 加载适配器、设置属性
		mPtlListView.setAdapter(mAdapterSummaryCompanyFunds);

		// BOTH enables pull-down, which restarts at page 1, and pull-up, which asks for the next
		// page.
		mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置上下拉刷新的监听事件
		mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			/*****
			 * 下拉刷新时 调用
			 */

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				mIntPage = 0;
				// Resets to 0 and pre-increments, so a refresh always sends page 1. The page-1
				// branch of getSummaryCompanyFunds then cancels any running load.
				getSummaryCompanyFunds(mStrBeginDate, mStrEndDate, ++mIntPage);
			}

			/*****
			 * 上拉加载更多数据 调用
			 */

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				getSummaryCompanyFunds(mStrBeginDate, mStrEndDate, ++mIntPage);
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
	protected void childInit() {

	}

	@Override
	protected void lazyLoadData() {
		// Totals cover the whole range and are not paged, so only the record request carries a
		// page number.
		mIntPage = 0;
		getTotalInfo(mStrBeginDate, mStrEndDate);
		getSummaryCompanyFunds(mStrBeginDate, mStrEndDate, ++mIntPage);
	}

	/**
	 * 获取总流水信息
	 * @param beginDate
	 * @param endDate
	 */
	private void getTotalInfo(String beginDate, String endDate) {

		if (mGetTotalInfoAsyncTask == null) {
			mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
		}

		// An AsyncTask can execute only once, so a FINISHED task is replaced by a new one. A
		// request made while one is RUNNING cancels it and is sent instead.
		if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetTotalInfoAsyncTask.execute(beginDate, endDate);
		} else if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
			Log.e(TAG, "正在获取");
			mGetTotalInfoAsyncTask.cancel(true);
			mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
			mGetTotalInfoAsyncTask.execute(beginDate, endDate);
		} else if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {

			mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
			mGetTotalInfoAsyncTask.execute(beginDate, endDate);
		}
	}

	/**
	 * 获取公司出入金流水
	 * @param beginDate
	 * @param endDate
	 * @param page
	 */
	private void getSummaryCompanyFunds(String beginDate, String endDate, int page) {

		if (mGetSummaryCompanyFundsAsyncTask == null) {
			mGetSummaryCompanyFundsAsyncTask = new GetSummaryCompanyFundsAsyncTask();
		}

		// A refresh (page 1) cancels a running load and replaces it. A later page requested while
		// a load runs is dropped, and mIntPage is decremented to undo the caller's increment. A
		// finished task cannot run again, so a new one is created.
		if (mGetSummaryCompanyFundsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetSummaryCompanyFundsAsyncTask.execute(beginDate, endDate, page + "");
		} else if (mGetSummaryCompanyFundsAsyncTask.getStatus() == AsyncTask.Status.RUNNING && page == 1) {
			mGetSummaryCompanyFundsAsyncTask.cancel(true);
			mGetSummaryCompanyFundsAsyncTask = new GetSummaryCompanyFundsAsyncTask();
			mGetSummaryCompanyFundsAsyncTask.execute(beginDate, endDate, page + "");
		} else if (mGetSummaryCompanyFundsAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
			Log.e(TAG, "正在获取数据");
			mIntPage--;
		} else if (mGetSummaryCompanyFundsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {

			mGetSummaryCompanyFundsAsyncTask = new GetSummaryCompanyFundsAsyncTask();
			mGetSummaryCompanyFundsAsyncTask.execute(beginDate, endDate, page + "");
		}
	}

	/**
	 * Builds and shows the date-range popup. Each set of wheels is set from the current yyyyMMdd
	 * string, and its change listener calls updateDays, which writes the new date straight into
	 * mStrBeginDate (which 0) or mStrEndDate (which 1). The previous values are captured in
	 * oldBeginDate and oldEndDate so that a rejected range can be restored.
	 */
	private void selectBeginEndDate(View v, String beginDate, String endDate) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tw_select_date, null);

		LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layout_parent);
		if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
			// Adds bottom padding the height of the navigation bar, so the wheels and button sit
			// above it.
			layoutBackground.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(getActivity()));
		}

        Calendar beginCalendar = new GregorianCalendar();
        try {
            // If beginDate does not parse, the calendar keeps the current date.
            beginCalendar.setTime(df.parse(beginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

		final Button btnSure = (Button) view.findViewById(R.id.btn_ok);
		final String oldBeginDate = beginDate;
		final String oldEndDate = endDate;

		// Alpha 100 out of 255 makes the popup's backdrop partly see-through.
		view.getBackground().setAlpha(100);

		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);

		final WheelView month0 = (WheelView) view.findViewById(R.id.month0);
		final WheelView year0 = (WheelView) view.findViewById(R.id.year0);
		final WheelView day0 = (WheelView) view.findViewById(R.id.day0);

		OnWheelChangedListener beginListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};

		// year
		int beginYear = beginCalendar.get(Calendar.YEAR);
		// The minimum works out to ATradeApp.BEGIN_YEAR and the maximum to the current year. Wheel
		// index i therefore means year BEGIN_YEAR + i, which is why the current item is beginYear
		// - BEGIN_YEAR.
		year0.setViewAdapter(new DateNumericAdapter(getActivity(), Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
		year0.setCurrentItem(beginYear - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(beginListener);

		int beginMonth = beginCalendar.get(Calendar.MONTH);
		String month0Data[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9","10", "11", "12" };
		// Wheel index 0 to 11 matches Calendar.MONTH, which is zero-based. Passing beginMonth
		// highlights the starting month.
		month0.setViewAdapter(new DateArrayAdapter(getActivity(),month0Data, beginMonth));
		month0.setCurrentItem(beginMonth);
		month0.addChangingListener(beginListener);

		// Fills the day wheel for the chosen year and month before its saved day is selected, so
		// that the day index is in range.
		updateDays(year0, month0, day0, 0);
		day0.addChangingListener(beginListener);
		day0.setCurrentItem(beginCalendar.get(Calendar.DAY_OF_MONTH) - 1);



		Calendar endCalendar = new GregorianCalendar();
        try {
            endCalendar.setTime(df.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

		final WheelView month1 = (WheelView) view.findViewById(R.id.month1);
		final WheelView year1 = (WheelView) view.findViewById(R.id.year1);
		final WheelView day1 = (WheelView) view.findViewById(R.id.day1);

		OnWheelChangedListener endListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year1, month1, day1, 1);
			}
		};

		// year
		int endYear = endCalendar.get(Calendar.YEAR);
		// Same year range and index mapping as the begin-year wheel.
		year1.setViewAdapter(new DateNumericAdapter(getActivity(), Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
		year1.setCurrentItem(endYear - ATradeApp.BEGIN_YEAR);
		year1.addChangingListener(endListener);

		int endMonth = endCalendar.get(Calendar.MONTH);
		String month1Data[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9","10", "11", "12" };
		month1.setViewAdapter(new DateArrayAdapter(getActivity(),month1Data, endMonth));
		month1.setCurrentItem(endMonth);
		month1.addChangingListener(endListener);

		updateDays(year1, month1, day1, 1);
		day1.addChangingListener(endListener);
		day1.setCurrentItem(endCalendar.get(Calendar.DAY_OF_MONTH) - 1);



		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes first, so if the range is rejected the user reopens it to
				// choose again.
				pop.dismiss();

                try {
                    // yyyyMMdd strings compare as integers in date order, for example 20151218 <
                    // 20151225. A begin date after the settlement date is rejected, and the range
                    // from before the popup is restored.
                    if (Integer.valueOf(mStrBeginDate).intValue() > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))).intValue()) {
                        Toast.makeText(getActivity(), "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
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
                    // The end date gets the same check against the settlement date as the begin
                    // date.
                    if (Integer.valueOf(mStrEndDate).intValue() > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))).intValue()) {
                        Toast.makeText(getActivity(), "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = oldBeginDate;
                        mStrEndDate = oldEndDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
				// If begin > end, for example 20151226 > 20151225, the range is rejected and the
				// old range is restored.
				if (Integer.valueOf(mStrBeginDate).intValue() > Integer.valueOf(mStrEndDate).intValue()) {
					Toast.makeText(getActivity(), "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
					mStrBeginDate = oldBeginDate;
					mStrEndDate = oldEndDate;
					return;
				}
				mIntPage = 0;
                try {
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
				// Reloads the totals and page 1 for the accepted range.
				lazyLoadData();

			}
		});

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(false);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		pop.update();
	}

	/**
	 * Rebuilds the day wheel for the year and month shown on the wheels, then writes the chosen
	 * date as yyyyMMdd into the field picked by which. Any value of which other than 0 or 1
	 * updates the wheel only.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int which) {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The calendar starts at the current year, so this sets it to BEGIN_YEAR plus the year
		// wheel's index.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) -  (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// The calendar starts on day 1, so only year and month come from the wheels. The day
		// count is for that year and month, for example 29 for February 2016.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The last argument is today's day-of-month minus one, so the highlighted day is today's
		// number in every month.
		day.setViewAdapter(new DateNumericAdapter(getActivity(), 1, maxDays,Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
		// Clamps the selected day to the new month's length. If day 31 was chosen and February
		// 2015 is selected, maxDays is 28, so curDay becomes 28.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

        String monthStr = "";
        // Zero-pads month and day to two digits. Month index 2 and day 5 give "03" and "05", and
        // the year is prepended to form, for example, 20150305.
        if (month.getCurrentItem() + 1 < 10) {
            monthStr = "0" + (month.getCurrentItem() + 1);
        } else {
            monthStr = (month.getCurrentItem() + 1) + "";
        }
        String dayStr = "";
        if (curDay < 10) {
            dayStr = "0" + curDay;
        } else {
            dayStr = curDay + "";
        }

        //赋值
        if (which == 0) {
            mStrBeginDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
        } else if (which == 1) {
            mStrEndDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
        }
	}

	private class GetTotalInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... strings) {

			// Starts as an empty map, so onPostExecute receives a non-null map even when the
			// service returns null or throws.
			Map<String, Object> mapResult = new HashMap<String, Object>();
			ServiceAdapter adapter = new ServiceAdapter();
			Map<String, String> request = new HashMap<String, String>();

			// The trade id and password index are added only when user info and a user name are
			// present. The dates are always sent.
			if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
				request.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				request.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}

			request.put("BEGINDATE", strings[0]);
			request.put("ENDDATE", strings[1]);

			try {
				mapResult = adapter.getCompanyFunds(request);
				if (mapResult != null) {
					return mapResult;
				} else {
					mapResult = new HashMap<String, Object>();
					return mapResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mapResult;
		}

		@Override
		protected void onPostExecute(Map<String, Object> objectMap) {
			super.onPostExecute(objectMap);
			try {
				if (UtilCommon.isSuccessful(objectMap)) {
					// Totals are read from the first row of DATAS, in its SIN and SOUT keys.
					List<Map<String, String>> list = (List<Map<String, String>>) objectMap.get("DATAS");
					if (list != null && list.size() > 0) {
						// Formats with thousands separators and two decimals, so 12345.6 becomes
						// 12,345.60. If the value is not numeric, the exception is caught and the
						// labels keep their previous text.
						DecimalFormat format = new DecimalFormat("#,##0.00");
						tw_tv_s_in.setText(format.format(Double.valueOf(list.get(0).get("SIN"))));
						tw_tv_s_out.setText(format.format(Double.valueOf(list.get(0).get("SOUT"))));
					}
				} else {
					// On a failed response, both totals show "--" before the error is handed to
					// the shared error handler.
					tw_tv_s_in.setText("--");
					tw_tv_s_out.setText("--");
					mUtilHandleErrorMsg.setCallback(null, getActivity(), objectMap, true);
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

	/**
	 * 查看公司出入金流水
	 */
	private class GetSummaryCompanyFundsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... strings) {

			Map<String, Object> mapResult = new HashMap<String, Object>();
			ServiceAdapter adapter = new ServiceAdapter();
			Map<String, String> request = new HashMap<String, String>();

			if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
				request.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				request.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}

			request.put("BEGINDATE", strings[0]);
			request.put("ENDDATE", strings[1]);
			request.put("PAGE", strings[2]);
			// Each page holds at most 20 rows.
			request.put("ROWS", "20");

			try {
				mapResult = adapter.getCompanySummaryFunds(request);
				if (mapResult != null) {
					return mapResult;
				} else {
					mapResult = new HashMap<String, Object>();
					return mapResult;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mapResult;
		}

		@Override
		protected void onPostExecute(Map<String, Object> objectMap) {
			super.onPostExecute(objectMap);
			try {
				if (UtilCommon.isSuccessful(objectMap)) {
					List<Map<String, String>> list = (List<Map<String, String>>) objectMap.get("DATAS");
					if (list != null && list.size() > 0) {
						// mIntPage is read when the result arrives. Page 1 replaces the list, and
						// any other page is appended.
						if (mIntPage == 1) {
							mListMapData.clear();
						}

						mListMapData.addAll(list);
						mAdapterSummaryCompanyFunds.notifyDataSetChanged();

					} else {

						// An empty page 1 clears the list and shows "no data". An empty later page
						// keeps the list and shows "no more data". In both cases the counter goes
						// back by one.
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterSummaryCompanyFunds.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}

						mIntPage--;
					}
				} else {
					// On failure, page 1 also clears the list. The counter is rolled back so that
					// a retry asks for the same page.
					if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterSummaryCompanyFunds.notifyDataSetChanged();
					}
					mIntPage--;
					mUtilHandleErrorMsg.setCallback(null, getActivity(), objectMap, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Always stops the pull-to-refresh indicator, even after an exception.
				mPtlListView.onRefreshComplete();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
			// The current argument is the index to highlight, not a value in the wheel's range.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// getItem records the index before super.getItem builds the view, and here that index
			// is compared with the one to highlight, which is drawn in blue.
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
	 * Adapter for string based wheel. Highlights the current value.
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
			// The current argument is the array index to highlight in blue.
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
