/*
 * Shows a breakdown of good-faith funds for one end date. When the view is created, it queries the
 * service for the account's settlement date and fills a list with labelled, formatted amounts. A
 * bottom popup of year, month and day wheels lets the user pick another date, and each wheel
 * change writes that date into mStrEndDate as yyyyMMdd. The OK button rejects a date later than
 * the settlement date by restoring the earlier value; otherwise it updates the label and runs the
 * query again. Queries run in an AsyncTask: its background step calls ServiceAdapter, and its UI
 * step rewrites mListMapData, the list the adapter displays.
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
import com.quarilia.gxtw.adapter.AdapterFundsDetail;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 资金详情
 */
public class TWFragmentSubGoodFaith extends FragmentBase {
	private static final String TAG = Log
			.makeTag(TWFragmentGoodFaith.class, true);
	private PullToRefreshListView mPtlListView;
	private ArrayList<Map<String, String>> mListMapData;
	private AdapterFundsDetail<Map<String, String>> mAdapterFundsDetail;
	private GetGoodFaithAsyncTask mGetGoodFaithAsyncTask;
	private TextView mTvSelectDate;

	/**
	 * df is the yyyyMMdd form used for mStrEndDate and for the request, and df1 is the yyyy/MM/dd
	 * form shown in mTvSelectDate; the constructor sets both.
	 */
	SimpleDateFormat df;
	SimpleDateFormat df1;
	// 结束日期
	private String mStrEndDate;
	private LinearLayout layout_select_date;

	public TWFragmentSubGoodFaith() {
		df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewGF = inflater.inflate(R.layout.tw_fragment_sub_good_faith,
				container, false);

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		// 结算日期
		try {
			// The parse-and-format round trip puts the settlement date into yyyyMMdd form; if the
			// date does not parse, mStrEndDate is left unchanged.
			mStrEndDate = df.format(df
					.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		layout_select_date =(LinearLayout)viewGF.findViewById(R.id.layout_select_date);
		mTvSelectDate = (TextView) viewGF.findViewById(R.id.tw_tv_select_date);
		try {
			mTvSelectDate.setText(df1.format(df.parse(mStrEndDate)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPtlListView = (PullToRefreshListView) viewGF
				.findViewById(R.id.tw_funds_list);
		// This list belongs to the adapter. onPostExecute clears and refills it in place and then
		// calls notifyDataSetChanged, so the field must not be replaced with another list.
		mListMapData = new ArrayList<Map<String, String>>();
		mAdapterFundsDetail = new AdapterFundsDetail<Map<String, String>>(
				getActivity(), mListMapData);

		bindEvents();

		isViewPrepared = true; // 初始化完成
		isFragmentVisible = true;
		lazyLoadData(); // 初始化后开始加载数据
		return viewGF;
	}

	@Override
	protected void childInit() {
	}

	private void bindEvents() {
		mPtlListView.setAdapter(mAdapterFundsDetail);
		// Pull-to-refresh is turned off, so new queries come only from the first load and from the
		// date popup's OK button.
		mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mTvSelectDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the label and its enclosing layout open the same picker, starting from the
				// current end date.
				selectBeginEndDate(v, mStrEndDate);
			}
		});
		layout_select_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectBeginEndDate(v, mStrEndDate);
			}
		});
	}

	@Override
	protected void lazyLoadData() {
		// The end date queried is the settlement date until a picked date is accepted.
		getGoodFaith(mStrEndDate);
	}

	/**
	 * 获取资金详情
	 * 
	 * @param mStrEndDate
	 */
	private void getGoodFaith(String mStrEndDate) {
		// The task is created only here on the first call; later calls read its status to decide
		// whether a new task is needed.
		if (mGetGoodFaithAsyncTask == null) {
			mGetGoodFaithAsyncTask = new GetGoodFaithAsyncTask();
		}

		// A request made while a task is RUNNING cancels that task and starts a new one for the
		// requested date.
		if (mGetGoodFaithAsyncTask.getStatus() == AsyncTask.Status.PENDING) { // 第一次
			mGetGoodFaithAsyncTask.execute(mStrEndDate);
		} else if (mGetGoodFaithAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e(TAG, "正在获取历史成交");
			// With cancel(false), the old doInBackground runs to the end, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so a superseded response never overwrites the
			// list.
			mGetGoodFaithAsyncTask.cancel(false);
			mGetGoodFaithAsyncTask = new GetGoodFaithAsyncTask();
			mGetGoodFaithAsyncTask.execute(mStrEndDate);
		} else if (mGetGoodFaithAsyncTask.getStatus() == AsyncTask.Status.FINISHED) { // 执行完后，再次查询
			// 如果不重新new一个，则会抛出异常，因为一条AsyncTask只能被执行一次
			mGetGoodFaithAsyncTask = new GetGoodFaithAsyncTask();
			mGetGoodFaithAsyncTask.execute(mStrEndDate);
		}
	}

	private void selectBeginEndDate(View v, String mStrEndDate) {
		final View menuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.tw_single_select_date, null);
		LinearLayout layout_parent = (LinearLayout) menuView
				.findViewById(R.id.layout_parent);
		// Bottom padding keeps the wheels and the OK button clear of a virtual navigation bar.
		if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
			layout_parent.setPadding(0, 0, 0,
					UtilScreen.getVirtualBarHeigh(getActivity()));
		}
		Calendar c = new GregorianCalendar();
		try {
			// The wheels start from the current end date; if it fails to parse, the calendar keeps
			// the current time.
			c.setTime(df.parse(mStrEndDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 背景透明
		menuView.getBackground().setAlpha(100);
		// 透明不覆盖actionbar
		final PopupWindow menuWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
		final WheelView month = (WheelView) menuView.findViewById(R.id.month0);
		final WheelView year = (WheelView) menuView.findViewById(R.id.year0);
		final WheelView day = (WheelView) menuView.findViewById(R.id.day0);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day, 0);
			}
		};

		int curYear = c.get(Calendar.YEAR);
		// The minimum works out to BEGIN_YEAR and the maximum to the current year, so a wheel
		// index equals the year minus BEGIN_YEAR. If BEGIN_YEAR is four years back, the wheel has
		// five entries and index 2 is BEGIN_YEAR + 2. The highlight value 0 marks the first entry.
		year.setViewAdapter(new DateNumericAdapter(getActivity(), Calendar
				.getInstance().get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR)
						- ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(
				Calendar.YEAR), 0));
		year.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
		year.addChangingListener(listener);

		int curMonth = c.get(Calendar.MONTH);
		String months[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		// Month indexes 0 to 11 match Calendar.MONTH while the labels read 1 to 12, and the
		// starting month is highlighted.
		month.setViewAdapter(new DateArrayAdapter(getActivity(), months,
				curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		// day
		updateDays(year, month, day, 0);
		day.addChangingListener(listener);
		// The day listener is already attached, so if restoring the day raises a change event,
		// updateDays rewrites mStrEndDate with that day.
		day.setCurrentItem(c.get(Calendar.DATE) - 1);

		// Scrolling the wheels overwrites the field directly, so this copy of the date at popup
		// time is what a rejected pick falls back to.
		final String strPrevEndDate = mStrEndDate;
		Button btn_ok = (Button) menuView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				try {
					// Eight-digit yyyyMMdd values compare as integers in date order, because year,
					// month and day run from the most to the least significant digits. A later
					// pick gets a toast, the field is restored and no query runs.
					if (Integer.valueOf(TWFragmentSubGoodFaith.this.mStrEndDate) > Integer
							.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
						Toast.makeText(
								getActivity(),
								"结束日期晚于结算日期"
										+ ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
								Toast.LENGTH_LONG).show();
						TWFragmentSubGoodFaith.this.mStrEndDate = strPrevEndDate;
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					mTvSelectDate.setText(df1.format(df
							.parse(TWFragmentSubGoodFaith.this.mStrEndDate)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// An accepted pick first updates the label and then starts the query through the
				// usual task handling.
				getGoodFaith(TWFragmentSubGoodFaith.this.mStrEndDate);
			}
		});
		// 设置弹出窗体的背景
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		// 弹出式窗口外部不可点击
		menuWindow.setOutsideTouchable(false);
		// 设置弹出窗体动画效果
		menuWindow.setAnimationStyle(R.style.PopupAnimation);
		// 从底部弹出
		menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		menuWindow.update();
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int i) {
		// Starts from the current time, and today's day of month is used only to highlight a day.
		// DAY_OF_MONTH is set to 1 before the year and month, so a day of 31 does not roll into
		// the next month when a 30-day month is set.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The expression reduces to BEGIN_YEAR plus the year wheel's index, matching the index
		// rule of the year adapter.
		calendar.set(
				Calendar.YEAR,
				calendar.get(Calendar.YEAR)
						- (Calendar.getInstance().get(Calendar.YEAR)
								- ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(getActivity(), 1, maxDays,
				today - 1));
		// The selected day is clamped to the new month's length: a day wheel on 31 (index 30)
		// moved to a 30-day month gives min(30, 31) = 30, which is index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		// Pads to two digits, so month index 2 becomes "03" and day 7 becomes "07".
		String curMonth = month.getCurrentItem() + 1 < 10 ? ("0" + (month
				.getCurrentItem() + 1))
				: ("" + (month.getCurrentItem() + 1));
		String curDayStr = curDay < 10 ? ("0" + curDay) : ("" + curDay);

		// Both branches write the same yyyyMMdd string, and every call in this class passes 0.
		if (i == 0) {
			mStrEndDate = calendar.get(Calendar.YEAR) + curMonth + curDayStr;
		} else if (i == 1) {
			mStrEndDate = calendar.get(Calendar.YEAR) + curMonth + curDayStr;
		}
	}

	/**
	 * 自定义适配器
	 * 
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * currentValue is the index to highlight, and every item uses text size 16.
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
			// Only the item whose index equals currentValue gets the opaque highlight colour; all
			// items get the sans-serif typeface.
			if (currentItem == currentValue) {
				view.setTextColor(0XFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is stored before delegating, so any configureTextView call made while this
			// item is built sees its own index.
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
		public DateArrayAdapter(Context context, String[] items,
				int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0XFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is recorded the same way as in the numeric adapter so the matching month
			// can be highlighted.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	// 存在内部类，会出现内存泄漏
	private class GetGoodFaithAsyncTask extends
			AsyncTask<String, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Starting with an empty map means an exception thrown by the service call returns an
			// empty map instead of null.
			Map<String, Object> mapRsp = new HashMap<String, Object>();

			ServiceAdapter goodFaith = new ServiceAdapter();
			Map<String, String> map = new HashMap<String, String>();
			// The account code and password index are sent only when user info with a user name
			// exists; FDATE is always sent.
			if (ATradeApp.USER_INFO != null
					&& ATradeApp.USER_INFO.getUserName() != null) {
				// 客户号
				map.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
				map.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
			}
			// 结束日期
			map.put("FDATE", params[0]);
			try {
				mapRsp = goodFaith.getGoodFaith(map);
				// A null response is replaced so that onPostExecute always receives a map.
				if (mapRsp == null) {
					mapRsp = new HashMap<String, Object>();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return mapRsp;
			}
			return mapRsp;
		}

		@Override
		protected void onPostExecute(Map<String, Object> rspMap) {
			super.onPostExecute(rspMap);
			try {
				// On failure, the list is emptied and the whole response goes to the error
				// handler; an empty DATAS list shows a toast instead.
				if (UtilCommon.isSuccessful(rspMap)) {
					@SuppressWarnings("unchecked")
					List<Map<String, String>> mListMapInfo = (List<Map<String, String>>) rspMap
							.get("DATAS");
					if (mListMapInfo != null && mListMapInfo.size() > 0) {
						mListMapData.clear();
						// 根据key值获取需要的值，并添加到数组中
						List<Map<String, String>> listOfMaps = new ArrayList<Map<String, String>>();
						// Only the first record in DATAS is read, and each of its fields becomes
						// one row.
						Map<String, String> maps = mListMapInfo.get(0);
						for (Iterator i = maps.entrySet().iterator(); i
								.hasNext();) {
							Map<String, String> resultMap = new HashMap<String, String>();
							Map.Entry entry = (Map.Entry) i.next();
							// Each known field key gets a display label and a fixed INDEX from 0
							// to 16; any other key is skipped by the continue below.
							if ("YESMONEY".equals(entry.getKey().toString())) {
								resultMap.put("NAME", "上日诚意金余额");
								resultMap.put("INDEX", "0");
							} else if ("INMONEY".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "转入诚意金");
								resultMap.put("INDEX", "1");
							} else if ("OUTMONEY".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "转出诚意金");
								resultMap.put("INDEX", "2");
							} else if ("PAYMENT".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "预计当日补偿金总额");
								resultMap.put("INDEX", "3");
							} else if ("CH_FLATLOSS".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "预计当日补偿金（正常）");
								resultMap.put("INDEX", "4");
							} else if ("CH_OTHERMONEY".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "预计当日补偿金（违约）");
								resultMap.put("INDEX", "5");
							} else if ("YSTRADECOMM".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "应收交易服务费");
								resultMap.put("INDEX", "6");
							} else if ("TYHFLATCOMM".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "减免交易服务费");
								resultMap.put("INDEX", "7");
							} else if ("TRADECOMM".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "实收交易服务费");
								resultMap.put("INDEX", "8");
							} else if ("BAILEMONEY".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "基本担保履约资金");
								resultMap.put("INDEX", "9");
							} else if ("SETBAILE".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "基本担保履约资金（现货）");
								resultMap.put("INDEX", "10");
							} else if ("CH_BSLOSS".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "补充担保履约资金");
								resultMap.put("INDEX", "11");
							} else if ("FITLOSE".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "补充担保履约资金（到期交收）");
								resultMap.put("INDEX", "12");
							} else if ("ENABLEMONEY".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "可用诚意金");
								resultMap.put("INDEX", "13");
							} else if ("CH_SAFEMONEY".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "冻结诚意金");
								resultMap.put("INDEX", "14");
							} else if ("M_OUT".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "可支取诚意金");
								resultMap.put("INDEX", "15");
							} else if ("BSETLOSS".equals(entry.getKey()
									.toString())) {
								resultMap.put("NAME", "补充担保履约资金（提前交收）");
								resultMap.put("INDEX", "16");
							} else {
								continue;
							}
							// Values are formatted with grouping and two decimals, so "1234.5"
							// becomes "1,234.50". A non-numeric value makes Double.valueOf throw;
							// the list was already cleared, so the catch shows an empty list.
							resultMap.put("VALUE", new DecimalFormat(
									"#,##0.00").format(Double.valueOf(entry
									.getValue().toString())));
							listOfMaps.add(resultMap);
						}

						// 按INDEX顺序加入显示列表
						for (int i = 0; i <= 16; i++) {
							for (int j = 0; j < listOfMaps.size(); j++) {
								if (i == Integer.valueOf(listOfMaps.get(j)
										.get("INDEX"))) {
									mListMapData.add(listOfMaps.get(j));
								}
							}
						}
						mAdapterFundsDetail.notifyDataSetChanged();
					} else {
						mListMapData.clear();
						mAdapterFundsDetail.notifyDataSetChanged();
						showToast("暂无数据");
					}
				} else {
					mListMapData.clear();
					mAdapterFundsDetail.notifyDataSetChanged();
					mUtilHandleErrorMsg.setCallback(null, getActivity(),
							rspMap, true);
				}
			} catch (Exception e) {
				// Whatever mListMapData holds when the exception occurs is redrawn, so the view
				// matches the backing list.
				e.printStackTrace();
				mAdapterFundsDetail.notifyDataSetChanged();
			}
		}
	}
}
