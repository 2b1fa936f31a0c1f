/*
 * A search form collects a date range and four trimmed text filters, and the search button passes
 * them as Intent extras to TWAtyOutHouseSearchResult. The range starts as the seven days ending at
 * the user's settlement date, ATradeApp.USER_INFO.getFdate(). It is held as yyyyMMdd strings in
 * mStrBeginDate and mStrEndDate. Tapping the date row opens a bottom popup with two year/month/day
 * wheel sets, and every wheel change runs updateDays, which resizes that set's day wheel and
 * rewrites the matching date field. The popup's OK button checks the range against the settlement
 * date and against itself, and restores the pair the popup opened with if a check fails.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.wheelview.OnWheelChangedListener;
import com.quarilia.third.wheelview.WheelView;
import com.quarilia.third.wheelview.adapters.ArrayWheelAdapter;
import com.quarilia.third.wheelview.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 提货单查询
 */
public class TWAtyOutHouseSearch extends TWAtyBase implements OnClickListener, ConstantsGxtw {

	private final static String TAG = Log.makeTag(TWAtyInHouseSearch.class, true);

	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private LinearLayout layout_ware_id;
	private EditText edit_bill_id_in;
	private EditText edit_depot_name;
	private EditText edit_ware_id;
	private EditText edit_brand_name;
	private TextView mTvSelectDate;
	private LinearLayout layout_select_date;
	private String mStrBeginDate;
	private String mStrEndDate;
	/**
	 * df is the eight-digit storage and transfer format used by every date field and extra, and
	 * df1 is only for the text shown in mTvSelectDate.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINA);
	/**
	 * Page index is reset to 0 on every resume and whenever a new date range is accepted.
	 */
	private int mIntPage = 0;

	private static int mDataSize = 0;

	private Button btn_tw_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_in_house_search);
		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);


		layout_ware_id = (LinearLayout) findViewById(R.id.layout_ware_id);
		layout_ware_id.setVisibility(View.VISIBLE);

		try {
			// Subtracts 7 * 24 * 3600 * 1000 = 604,800,000 ms from the parsed settlement date, so
			// the begin date is one week earlier. The product still fits in an int.
			mStrBeginDate = df.format(new Date(
					df.parse(ATradeApp.USER_INFO.getFdate()).getTime()
							- 7 * 24 * 3600 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			// Round-trips the settlement date through df so the end date has the same eight-digit
			// form as the begin date.
			mStrEndDate = df.format(df
					.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
		mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);

		try {
			// Converts both stored dates to the slash form and joins them with "~".
			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
					+ "~" + df1.format(df.parse(mStrEndDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		edit_bill_id_in = (EditText) findViewById(R.id.edit_bill_id_in);
		edit_depot_name = (EditText) findViewById(R.id.edit_depot_name);
		edit_ware_id = (EditText) findViewById(R.id.edit_ware_id);
		edit_brand_name = (EditText) findViewById(R.id.edit_brand_name);

		btn_tw_search = (Button) findViewById(R.id.btn_tw_search);
		btn_tw_search.setOnClickListener(this);

		// Runs last because the listeners it registers use mTvSelectDate and layout_select_date,
		// which must already be found.
		bindEvents();
	}

	private void bindEvents() {
		mTvSelectDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current fields are passed as the popup's starting values, and they also
				// become the values that OK restores if the chosen range is rejected.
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

	@Override
	protected void onResume() {
		super.onResume();
		mTvTitle.setText("提货单查询");
		lazyLoadData();
	}

	protected void lazyLoadData() {
		mIntPage = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		case R.id.btn_tw_search:
			// Dates go as yyyyMMdd strings. Text filters are trimmed, so an untouched field is
			// sent as an empty string, not null.
			Bundle bundle = new Bundle();
			bundle.putString("beginDate", mStrBeginDate);
			bundle.putString("endDate", mStrEndDate);
			bundle.putString("bill_id", edit_bill_id_in.getText().toString().trim());
			bundle.putString("depot_name", edit_depot_name.getText().toString().trim());
			bundle.putString("ware_id", edit_ware_id.getText().toString().trim());
			bundle.putString("brand_name", edit_brand_name.getText().toString().trim());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(TWAtyOutHouseSearch.this, TWAtyOutHouseSearchResult.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void selectBeginEndDate(View view, final String beginDate, final String endDate) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater.inflate(R.layout.tw_select_date, null);
		LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.layout_parent);
		// Bottom padding equal to the virtual bar height keeps the wheels and OK button above the
		// navigation bar.
		if (UtilScreen.checkDeviceHasNavigationBar(this)) {
			layout.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
		}

		// 设置WheelView
		// 开始日期
		Calendar c = new GregorianCalendar(); // 年月
		try {
			c.setTime(df.parse(beginDate));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Alpha 100 out of 255 makes the popup's backdrop partly see-through.
		popupView.getBackground().setAlpha(100);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		final WheelView month0 = (WheelView) popupView.findViewById(R.id.month0);
		final WheelView year0 = (WheelView) popupView.findViewById(R.id.year0);
		final WheelView day0 = (WheelView) popupView.findViewById(R.id.day0);

		OnWheelChangedListener listener0 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};

		// Calendar.MONTH is zero-based, so the wheel index 0 to 11 lines up directly with the
		// labels "1" to "12".
		int curMonth0 = c.get(Calendar.MONTH);
		// 月
		String month0ss[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"10", "11", "12" };
		month0.setViewAdapter(new DateArrayAdapter(this, month0ss, curMonth0));
		month0.setCurrentItem(curMonth0);
		month0.addChangingListener(listener0);

		int year_num = c.get(Calendar.YEAR);
		// The lower bound simplifies to ATradeApp.BEGIN_YEAR and the upper bound is the current
		// year, so wheel index i means year BEGIN_YEAR + i. Index 0 is highlighted.
		year0.setViewAdapter(new DateNumericAdapter(this, Calendar
				.getInstance().get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0));
		// Maps the year to a wheel index. For example, BEGIN_YEAR + 2 selects item 2.
		year0.setCurrentItem(year_num - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(listener0);

		// day
		updateDays(year0, month0, day0, 0);
		day0.addChangingListener(listener0);
		day0.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);

		// 结束日期
		c = new GregorianCalendar(); // 年月
		try {
			c.setTime(df.parse(endDate));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		final WheelView month1 = (WheelView) popupView.findViewById(R.id.month1);
		final WheelView year1 = (WheelView) popupView.findViewById(R.id.year1);
		final WheelView day1 = (WheelView) popupView.findViewById(R.id.day1);

		OnWheelChangedListener listener1 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year1, month1, day1, 1);
			}
		};

		int curMonth1 = c.get(Calendar.MONTH);
		// 月
		String month1ss[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"10", "11", "12" };
		month1.setViewAdapter(new DateArrayAdapter(this, month1ss, curMonth1));
		month1.setCurrentItem(curMonth1);
		month1.addChangingListener(listener1);

		year_num = c.get(Calendar.YEAR);
		year1.setViewAdapter(new DateNumericAdapter(this, Calendar
				.getInstance().get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
				Calendar.getInstance().get(Calendar.YEAR), 0));
		year1.setCurrentItem(year_num - ATradeApp.BEGIN_YEAR);
		year1.addChangingListener(listener1);

		// day
		updateDays(year1, month1, day1, 1);
		day1.addChangingListener(listener1);
		day1.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);

		popupView.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup closes before validation. A rejected range is rolled back to
						// the dates the popup was opened with.
						popupWindow.dismiss();

						try {
							// Comparing the dates as integers is valid because both are eight
							// digits with the year first, so a larger number is always a later
							// day.
							if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(
									df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
								Toast.makeText(TWAtyOutHouseSearch.this,
										"开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
										Toast.LENGTH_LONG).show();
								// updateDays has already overwritten the fields while the wheels
								// moved, so the opening values from the parameters are put back.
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
							if (Integer.valueOf(mStrEndDate) > Integer.valueOf(
									df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
								Toast.makeText(TWAtyOutHouseSearch.this,
										"结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
										Toast.LENGTH_LONG).show();
								mStrBeginDate = beginDate;
								mStrEndDate = endDate;
								return;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Runs only after both dates passed the settlement-date checks. Equal
						// dates are allowed.
						if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)) {
							Toast.makeText(TWAtyOutHouseSearch.this,
											"结束日期早于开始日期，请重新选择！",
											Toast.LENGTH_LONG).show();
							mStrBeginDate = beginDate;
							mStrEndDate = endDate;
							return;
						}

						// The label is refreshed only for an accepted range, and the page index
						// returns to 0 for the new query.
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

		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体动画效果
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 * @param which : 0 开始日期; 1 结束日期
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int which) {
		// The day is forced to 1 before the year and month change. Otherwise a day of 31 combined
		// with a 30-day month would roll into the next month before getActualMaximum reads it.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The expression reduces to BEGIN_YEAR + year.getCurrentItem(). For example, item 2 gives
		// BEGIN_YEAR + 2, matching the year wheel's adapter.
		calendar.set(Calendar.YEAR,
				Calendar.getInstance().get(Calendar.YEAR)
						- (Calendar.getInstance().get(
								Calendar.YEAR)
								- ATradeApp.BEGIN_YEAR - year
								.getCurrentItem()));
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// The day count comes from the selected month and year, for example 29 for February of a
		// leap year.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The highlighted day is today's day-of-month, taken from
		// Calendar.getInstance().
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, Calendar.getInstance()
				.get(Calendar.DAY_OF_MONTH) - 1));
		// Clamps the selected day to the new month. If item 30 (day 31) was selected and the month
		// has 30 days, curDay becomes 30 and item 29 is selected.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		String curDayS;
		String curMonthS;
		// Zero-pads the month and day so the result is always eight digits. For example, month
		// index 2 gives "03" and day 5 gives "05".
		if ((calendar.get(Calendar.MONTH) + 1) < 10) {
			curMonthS = "0" + (calendar.get(Calendar.MONTH) + 1);
		} else {
			curMonthS = "" + (calendar.get(Calendar.MONTH) + 1);
		}
		if (curDay < 10) {
			curDayS = "0" + curDay;
		} else {
			curDayS = "" + curDay;
		}
		// which = 0 writes the begin date and 1 writes the end date, and any other value leaves
		// both fields unchanged.
		if (which == 0) {
			mStrBeginDate = calendar.get(Calendar.YEAR) + curMonthS + curDayS;
		} else if (which == 1) {
			mStrEndDate = calendar.get(Calendar.YEAR) + curMonthS + curDayS;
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
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem holds the index most recently passed to getItem, so only the row whose
			// index equals currentValue is colored.
			if (currentItem == currentValue) {
				// 0xFF0000F0 is a fully opaque blue.
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating so configureTextView can compare the row being
			// built against currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Applies the same index-based highlighting as DateNumericAdapter to string labels. The month
	 * wheels pass the month they opened with, so that month is the one colored.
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
