/*
 * Collects railway tracking search criteria and opens TWAtyRailwayTrackSearchResult with them in a
 * Bundle. The criteria are a start and an end station, picked in TWAtyStationSelect, and a date
 * range. The range defaults to the seven days ending at the settlement date from
 * ATradeApp.USER_INFO.getFdate(), held as yyyyMMdd strings in mStrBeginDate and mStrEndDate. A
 * bottom popup with year, month and day wheels for each end edits the range. updateDays writes
 * wheel values straight into those two fields, so the OK handler validates afterwards and restores
 * the old values when it rejects them. Station picks come back through onActivityResult, routed by
 * request codes 1001 and 1002.
 */
package com.quarilia.gxtw.activity.service.transfer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
 * 铁路跟踪查询
 */
public class TWAtyRailwayTrackSearch extends TWAtyBase  implements View.OnClickListener ,ConstantsGxtw{

	private static final String TAG = Log.makeTag(TWAtyRailwayTrackSearch.class,
			true);
	private ImageButton mIbtnBack;
	private TextView mTvTitle;

	/**
	 * Both dates are yyyyMMdd strings, which the OK handler compares with Integer.valueOf; numeric
	 * order equals calendar order here, e.g. ...0131 < ...0201 within one year.
	 */
	private String mStrBeginDate;
	private String mStrEndDate;
	/** 选择日期的布局 */
	private LinearLayout layout_select_date;
	/** 选择日期 */
	private TextView mTvSelectDate;
	private TextView tw_tv_start_station;
	private TextView tw_tv_end_station;
	private Button btn_tw_search;
	/**
	 * df is the internal yyyyMMdd form used for parsing and storage; df1 is only used to show
	 * dates as yyyy/MM/dd.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINA);

	/**
	 * Station names stay null until a selection returns; the search click sends "" in their place.
	 */
	private String mStrStartStation;
	private String mStrEndStation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
		setContentView(R.layout.tw_activity_railway_track_search);

		mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
		/** 获取返回按钮 */
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(this);
		/** 获取抬头 */
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		
		try {
			// The begin date is the settlement date minus 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms
			// (fits in int). If the settlement date fails to parse, the field stays null.
			mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime()-7 * 24 * 60 * 60 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			// Parsing and reformatting puts the end date into df's yyyyMMdd form.
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		/** 初始化选择查询车站A布局 */
		tw_tv_start_station = (TextView) findViewById(R.id.tw_tv_start_station);
		tw_tv_start_station.setOnClickListener(this);
		/** 初始化选择查询车站B布局 */
		tw_tv_end_station = (TextView) findViewById(R.id.tw_tv_end_station);
		tw_tv_end_station.setOnClickListener(this);
		/** 选择日期布局 */
		layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
		/** 清算日期时间 */
		mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
		try {
			// The label reads "begin~end" in yyyy/MM/dd form and is rewritten only when the OK
			// handler accepts a new range.
			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
					+ "~" + df1.format(df.parse(mStrEndDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		/** 查询 */
		btn_tw_search = (Button) findViewById(R.id.btn_tw_search);
		btn_tw_search.setOnClickListener(this);

		bindEvents();
	}

	/**
	 * The date text and the layout around it both open the same picker, seeded with the current
	 * field values.
	 */
	private void bindEvents() {
		/**
		 * 查询日期选择时间选择器的对话框
		 */
		mTvSelectDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectBeginEndDate(arg0, mStrBeginDate, mStrEndDate);
			}
		});
		layout_select_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectBeginEndDate(arg0, mStrBeginDate, mStrEndDate);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set again on every resume, not only at creation.
		mTvTitle.setText("铁路跟踪查询");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回 */
		case R.id.tw_ibtn_back:
			onBackPressed();
			break;
		// 查询车站A
		case R.id.tw_tv_start_station:
			Intent intent = new Intent();
			intent.setClass(this, TWAtyStationSelect.class);
			// TYPE "A" or "B" marks which end is being picked; the request code decides which
			// field onActivityResult fills.
			intent.putExtra("TYPE", "A");
			startActivityForResult(intent, 1001);
			break;
		// 查询车站B
		case R.id.tw_tv_end_station:
			Intent intent1 = new Intent();
			intent1.setClass(this, TWAtyStationSelect.class);
			intent1.putExtra("TYPE", "B");
			startActivityForResult(intent1, 1002);
			break;
		// 查询
		case R.id.btn_tw_search:
			// The result screen reads the keys beginDate, endDate, start_station and end_station;
			// the station values are always strings, never null.
			Bundle bundle = new Bundle();
			//开始时间
			bundle.putString("beginDate", mStrBeginDate);
			//结束时间
			bundle.putString("endDate", mStrEndDate);
			//起始车站
			if(mStrStartStation!=null){
				bundle.putString("start_station", mStrStartStation);
			}else{
				bundle.putString("start_station", "");
			}
			//查询车站
			if(mStrEndStation!=null){
				bundle.putString("end_station", mStrEndStation);
			}else{
				bundle.putString("end_station", "");
			}
			
			Intent inte = new Intent();
			inte.putExtras(bundle);
			inte.setClass(this, TWAtyRailwayTrackSearchResult.class);
			startActivity(inte);
			break;

		default:
			break;
		}
	}

	/**
	 * 选择车站startActivityForResult方法回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates a station; cancelled and other result codes leave label and field
		// unchanged. The extra key "vlaue" must match the key the selection screen puts.
		switch (requestCode) {
		case 1001:
			if (resultCode != RESULT_CANCELED) {
				if (resultCode == RESULT_OK) {
					tw_tv_start_station.setText(data
							.getStringExtra("vlaue"));
					mStrStartStation = data.getStringExtra("vlaue");
				}
			}
			break;
		case 1002:
			if (resultCode != RESULT_CANCELED) {
				if (resultCode == RESULT_OK) {
					tw_tv_end_station.setText(data
							.getStringExtra("vlaue"));
					mStrEndStation = data.getStringExtra("vlaue");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开始时间和结束时间
	 */
	private void selectBeginEndDate(View v, String startTime, String endTime) {
		View popview = LayoutInflater.from(this).inflate(
				R.layout.tw_select_date, null);

		// If startTime fails to parse, the calendar keeps the current time and the wheels open on
		// today.
		Calendar calendar = new GregorianCalendar();
		try {
			calendar.setTime(df.parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An alpha of 100 out of 255 makes the popup background partly transparent.
		popview.getBackground().setAlpha(100);
		// The popup fills the window; passing false makes it non-focusable.
		final PopupWindow popupWindow = new PopupWindow(popview,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

		@SuppressWarnings("deprecation")
		final WheelView month0 = ((WheelView) popview.findViewById(R.id.month0));
		final WheelView year0 = ((WheelView) popview.findViewById(R.id.year0));
		final WheelView day0 = ((WheelView) popview.findViewById(R.id.day0));

		// month
		OnWheelChangedListener listener0 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year0, month0, day0, 0);
			}
		};
		// Calendar.MONTH is zero-based, so it indexes the months array and the wheel directly;
		// index 0 shows "1".
		int curMonth = calendar.get(Calendar.MONTH);
		String months[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		// The third argument marks which month gets the highlight colour, here the start month.
		month0.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month0.setCurrentItem(curMonth);
		month0.addChangingListener(listener0);

		// year
		int curYear = calendar.get(Calendar.YEAR);
		// now - (now - BEGIN_YEAR) reduces to BEGIN_YEAR, so the wheel runs from BEGIN_YEAR to the
		// current year and item i stands for BEGIN_YEAR + i. The highlight index 0 marks
		// BEGIN_YEAR.
		year0.setViewAdapter(new DateNumericAdapter(this, Calendar
				.getInstance().get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar
				.getInstance().get(Calendar.YEAR), 0));
		// Month and year are positioned before their listeners are added, so updateDays does not
		// run before the day wheel has an adapter.
		year0.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
		year0.addChangingListener(listener0);

		// day
		updateDays(year0, month0, day0, 0);
		day0.addChangingListener(listener0);
		day0.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		Calendar calendar1 = new GregorianCalendar();
		try {
			calendar1.setTime(df.parse(endTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final WheelView month1 = ((WheelView) popview.findViewById(R.id.month1));
		final WheelView year1 = ((WheelView) popview.findViewById(R.id.year1));
		final WheelView day1 = ((WheelView) popview.findViewById(R.id.day1));

		// month
		OnWheelChangedListener listener1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year1, month1, day1, 1);
			}
		};
		int curMonth1 = calendar1.get(Calendar.MONTH);
		String months1[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12" };
		month1.setViewAdapter(new DateArrayAdapter(this, months1, curMonth1));
		month1.setCurrentItem(curMonth1);
		month1.addChangingListener(listener1);

		// year
		int curYear1 = calendar1.get(Calendar.YEAR);
		year1.setViewAdapter(new DateNumericAdapter(this, Calendar
				.getInstance().get(Calendar.YEAR)
				- (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar
				.getInstance().get(Calendar.YEAR), 0));
		year1.setCurrentItem(curYear1 - ATradeApp.BEGIN_YEAR);
		year1.addChangingListener(listener1);

		// day
		updateDays(year1, month1, day1, 1);
		day1.addChangingListener(listener1);
		day1.setCurrentItem(calendar1.get(Calendar.DAY_OF_MONTH) - 1);

		// These snapshots let a rejected range restore the dates held when the picker opened.
		final String oldBeginDate = startTime;
		final String oldEndDate = endTime;
		Button btn_ok = (Button) popview.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before validation. Opening the picker already wrote the wheel
				// values into mStrBeginDate/mStrEndDate through updateDays, so after a rejection
				// those fields are set back to the dates they held when the picker opened.
				popupWindow.dismiss();
				
				try {
				// Rule 1: the begin date may not be later than the settlement date. A parse or
				// number error is only printed and the check falls through to the next one.
				if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
					Toast.makeText(TWAtyRailwayTrackSearch.this,
							"开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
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
				// Rule 2: the end date may not be later than the settlement date either.
				if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
					Toast.makeText(TWAtyRailwayTrackSearch.this,
							"结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG)
							.show();
					mStrBeginDate = oldBeginDate;
					mStrEndDate = oldEndDate;
					return;
				} 
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Rule 3: the begin date must not be after the end date. Only a range that passes
				// all three rules reaches the label.
				if (Integer.valueOf(mStrBeginDate) > Integer
						.valueOf(mStrEndDate)) {
					Toast.makeText(TWAtyRailwayTrackSearch.this,
							"结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
					mStrBeginDate = oldBeginDate;
					mStrEndDate = oldEndDate;
					return;
				} else {
					try {
						mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~"
								+ df1.format(df.parse(mStrEndDate)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// The popup is shown at the bottom of the window that holds the tapped view.
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.update();

	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, int type) {
		// The device's day of the month is read before the calendar is changed. It is used only as
		// the highlight index below.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// start from the 1st so that setting a shorter month does not roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// As in the year adapter, the expression reduces to BEGIN_YEAR, so year item i becomes
		// BEGIN_YEAR + i.
		calendar.set(
				Calendar.YEAR,
				(Calendar.getInstance().get(Calendar.YEAR) - (Calendar
						.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR))
						+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// getActualMaximum applies the leap-year rule, so February gives 28 or 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The highlighted item is today's day of the month minus one, whatever year and month are
		// selected.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		// Clamping keeps the day in range: day item 30 (the 31st) moved to a 30-day month gives
		// min(30, 31) = 30, i.e. item 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		String month01;
		// Month and day are zero-padded so the result always has the eight digits yyyyMMdd, e.g.
		// month item 2 and day 5 give "0305".
		if ((month.getCurrentItem() + 1 < 10)) {
			month01 = "0" + (month.getCurrentItem() + 1);
		} else {
			month01 = "" + (month.getCurrentItem() + 1);
		}

		String day01;
		if (curDay < 10) {
			day01 = "0" + curDay;
		} else {
			day01 = "" + curDay;
		}

		// Type 0 writes the begin date and type 1 the end date; any other value writes nothing.
		if (type == 0) {
			mStrBeginDate = calendar.get(Calendar.YEAR) + month01 + day01;
		} else if (type == 1) {
			mStrEndDate = calendar.get(Calendar.YEAR) + month01 + day01;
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
			// The last argument is the index to highlight, not a value inside the min/max range.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem holds the index last passed to getItem; when it equals currentValue the
			// text is drawn in opaque blue (ARGB 0xFF0000F0).
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is recorded before delegating so that the highlight check sees the item
			// being built.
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
			super(context, items);
			// As in DateNumericAdapter, current is the item index to highlight.
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// The highlight rule is the same as in DateNumericAdapter: a match between the index
			// last built and currentValue turns the text blue.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating, for the highlight check in configureTextView.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
