/*
 * Collects search criteria for warehouse inbound orders (a date range plus bill number, depot name
 * and brand name text) and hands them to TWAtyInHouseSearchResult through Intent extras. The dates
 * live in mStrBeginDate and mStrEndDate as yyyyMMdd strings, and they default to the week that
 * ends on the user's Fdate. A bottom popup with two sets of year, month and day wheels edits them.
 * Every wheel change goes through updateDays, which rebuilds the day wheel and rewrites the
 * matching field at once. The popup's OK button then checks the range against Fdate and against
 * itself, and either restores the range captured when the popup opened or refreshes the label and
 * resets the page counter.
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
 * 
 * 入库单查询
 * 
 */
public class TWAtyInHouseSearch extends TWAtyBase implements
		OnClickListener, ConstantsGxtw {
	private static final String TAG = Log.makeTag(TWAtyInHouseSearch.class, true);

	private static int mDataSize = 0;

	private ImageButton mIbtnBack;
	private TextView mTvTitle;
	private Button btn_tw_search;
	private LinearLayout layout_select_date;
	private TextView mTvSelectDate;	//日期范围  
	/**
	 * df (yyyyMMdd) is the format of mStrBeginDate, mStrEndDate and the extras sent to the result
	 * screen, while df1 only renders the label, so both fields are parsed with df before they are
	 * shown.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
	/**
	 * Both fields are set by onCreate, rewritten by updateDays while any wheel moves, and put back
	 * by the OK handler when a range is rejected.
	 */
	private String mStrBeginDate;
	private String mStrEndDate;
	/**
	 * Reset to 0 both by lazyLoadData and by an accepted date range.
	 */
	private int mIntPage = 0;   //页码
	private EditText edit_bill_id_in;		//单据
	private EditText edit_depot_name;		//仓库
	private EditText edit_brand_name;		//品名
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(TWAtyInHouseSearch.this);
		this.setContentView(R.layout.tw_activity_in_house_search);
		
		// 返回
		mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
		mIbtnBack.setOnClickListener(TWAtyInHouseSearch.this);

		// 活动标题
		mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
		
		try {
			// The default start is one week before Fdate: 7*24*60*60*1000 = 604,800,000 ms, which
			// fits in an int, is subtracted from the parsed instant, and the result is formatted
			// back with df. If Fdate does not parse, the field keeps its null value.
			mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime()-7*24*60*60*1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			// Parsing and reformatting puts Fdate into the same yyyyMMdd form as the start date.
			mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		

		// 时间筛选
		layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
		mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
		try {
			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))+"~"+df1.format(df.parse(mStrEndDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		edit_bill_id_in = (EditText)findViewById(R.id.edit_bill_id_in);
		edit_depot_name = (EditText)findViewById(R.id.edit_depot_name);
		edit_brand_name = (EditText)findViewById(R.id.edit_brand_name);
		
		btn_tw_search = (Button)findViewById(R.id.btn_tw_search);
		btn_tw_search.setOnClickListener(TWAtyInHouseSearch.this);
		
		bindEvents();
	}
	
	/**
	 * 
	 * 绑定各种控件事件
	 */
	private void bindEvents() {

		// 选择日期
		this.mTvSelectDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current fields are passed by value, so the popup keeps a snapshot of the
				// range it opened with and can restore it after a rejected OK.
				selectBeginEndDate(v , mStrBeginDate , mStrEndDate);
			}
		});
		
		// 选择日期
		this.layout_select_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBeginEndDate(v , mStrBeginDate , mStrEndDate);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置标题
		this.mTvTitle.setText("入库单查询");
		
		// Each return to the foreground resets the page counter.
		lazyLoadData();
	}
	
	/**
	 * 
	 * 重置页码
	 */
	protected void lazyLoadData(){
		// Only the page counter is reset here; no data is fetched.
		this.mIntPage = 0;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_tw_search) {
			Bundle mBunInHouseSearch = new Bundle();
			//开始日期
			mBunInHouseSearch.putString("beginDate", mStrBeginDate);
			//结束日期
			mBunInHouseSearch.putString("endDate", mStrEndDate);
			//单据编号
			mBunInHouseSearch.putString("bill_id", edit_bill_id_in.getText().toString().trim());
			//仓库名称
			mBunInHouseSearch.putString("depot_name", edit_depot_name.getText().toString().trim());
			//品名名称
			mBunInHouseSearch.putString("brand_name", edit_brand_name.getText().toString().trim());
			
			Intent mitIntent = new Intent();
			mitIntent.putExtras(mBunInHouseSearch);
			mitIntent.setClass(TWAtyInHouseSearch.this, TWAtyInHouseSearchResult.class);
			startActivity(mitIntent);
			
		} 
		else if (id == R.id.tw_ibtn_back) {
			this.onBackPressed();
		} 
	}
	
	/**
	 * 
	 * 选择起止日期
	 */
	private void selectBeginEndDate(View view , final String beginDate , final String endDate){
		//正文布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.tw_select_date, null); 
		LinearLayout parent = (LinearLayout)contentView.findViewById(R.id.layout_parent);
		
		//有虚拟导航键时，底部留出导航键高度
		if(UtilScreen.checkDeviceHasNavigationBar(this)){
			//虚拟导航键高度
	    	int heightNaviBar = UtilScreen.getVirtualBarHeigh(this);
	    	parent.setPadding(0, 0, 0, heightNaviBar);
		}
		
		// The start wheels are placed from beginDate; if it fails to parse, the calendar keeps the
		// current time.
		Calendar calendar = new GregorianCalendar();
    	try {
			calendar.setTime(df.parse(beginDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// An alpha of 100 out of 255 makes the popup's backdrop partly transparent.
		contentView.getBackground().setAlpha(100);
		// false keeps the popup non-focusable.
		final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		final WheelView month0 = (WheelView) contentView.findViewById(R.id.month0);
		final WheelView year0 = (WheelView) contentView.findViewById(R.id.year0);
		final WheelView day0 = (WheelView) contentView.findViewById(R.id.day0);
		
    	// Moving any of the three start wheels recomputes the day wheel and rewrites mStrBeginDate
    	// (type 0).
    	OnWheelChangedListener listener0 = new OnWheelChangedListener() {
    		public void onChanged(WheelView wheel, int oldValue, int newValue) {
    			updateDays(year0, month0, day0 , 0);
    		}
    	};
    	
    	//月份
    	int curMonth = calendar.get(Calendar.MONTH);
    	String months0[] = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    	// The highlight marks curMonth, the month of the date the popup opened with; index 0 is
    	// January, as in Calendar.MONTH.
    	month0.setViewAdapter(new DateArrayAdapter(this, months0, curMonth));
    	month0.setCurrentItem(curMonth);
    	month0.addChangingListener(listener0);

    	//年份
    	int curYear = calendar.get(Calendar.YEAR);
    	// The minimum simplifies to BEGIN_YEAR and the maximum is the current year, so index =
    	// year − BEGIN_YEAR. If BEGIN_YEAR is three years back, the wheel has four entries and the
    	// current year is index 3. Highlight index 0 marks BEGIN_YEAR.
    	year0.setViewAdapter(new DateNumericAdapter(this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR)-ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
    	year0.setCurrentItem(curYear-ATradeApp.BEGIN_YEAR);
    	year0.addChangingListener(listener0);

    	//日期
    	updateDays(year0, month0, day0, 0);
    	day0.addChangingListener(listener0);
    	// The day index is the day of the month minus one, because the day adapter starts at 1.
    	day0.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH)-1);
    	
    	
// ****************************************************************************************
    	
    	/** 结束日期 **/
    	Calendar calendar1 = new GregorianCalendar();
		try {
			calendar1.setTime(df.parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		final WheelView month1 = (WheelView) contentView.findViewById(R.id.month1);
		final WheelView year1 = (WheelView) contentView.findViewById(R.id.year1);
		final WheelView day1 = (WheelView) contentView.findViewById(R.id.day1);
		
    	// Mirrors the start listener with type 1, so the end wheels rewrite mStrEndDate.
    	OnWheelChangedListener listener1 = new OnWheelChangedListener() {
    		public void onChanged(WheelView wheel, int oldValue, int newValue) {
    			updateDays(year1, month1, day1 , 1);
    		}
    	};
    	
    	//月份
    	curMonth = calendar1.get(Calendar.MONTH);
    	String months1[] = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    	month1.setViewAdapter(new DateArrayAdapter(this, months1, curMonth));
    	month1.setCurrentItem(curMonth);
    	month1.addChangingListener(listener1);

    	//年份
    	curYear = calendar1.get(Calendar.YEAR);
    	year1.setViewAdapter(new DateNumericAdapter(this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR)-ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
    	year1.setCurrentItem(curYear-ATradeApp.BEGIN_YEAR);
    	year1.addChangingListener(listener1);

    	//日期
    	updateDays(year1, month1, day1, 1);
    	day1.addChangingListener(listener1);
    	day1.setCurrentItem(calendar1.get(Calendar.DAY_OF_MONTH)-1);
    	
    	Button btn_ok = (Button)contentView.findViewById(R.id.btn_ok);
    	btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The popup closes before validation; a rejected range puts back the range the
				// popup opened with.
				pop.dismiss();
	    		try {
					// yyyyMMdd strings have a fixed width, so comparing them as integers follows
					// date order; Fdate goes through df first so both sides share that form. A
					// ParseException or NumberFormatException is only logged, and this check is
					// then skipped.
					if((Integer.valueOf(mStrBeginDate))>(Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))))){
						Toast.makeText(TWAtyInHouseSearch.this, "开始日期晚于结算日期"+ATradeApp.USER_INFO.getFdate()+"？请重新选择！", Toast.LENGTH_LONG).show();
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
					// Same check for the end date against Fdate, with the same restore and early
					// return on failure.
					if((Integer.valueOf(mStrEndDate))>(Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))))){
						Toast.makeText(TWAtyInHouseSearch.this, "结束日期晚于结算日期"+ATradeApp.USER_INFO.getFdate()+"？请重新选择！", Toast.LENGTH_LONG).show();
						mStrBeginDate = beginDate;
						mStrEndDate = endDate;
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
	    			// Reached only when both Fdate checks pass or are skipped. Equal start and end
	    			// dates are accepted, giving a one-day range.
	    			if((Integer.valueOf(mStrBeginDate)) > (Integer.valueOf(mStrEndDate)) ){
						Toast.makeText(TWAtyInHouseSearch.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
						mStrBeginDate = beginDate;
						mStrEndDate = endDate;
						return;
					}else{
						// The label is refreshed only for an accepted range, so it always shows
						// what the search button will send.
						mIntPage = 0;    //页码置为0
						try {
							mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))+"~"+df1.format(df.parse(mStrEndDate)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						lazyLoadData();
				}
			}
		});
    	
    	pop.setBackgroundDrawable(new BitmapDrawable());
	    pop.setOutsideTouchable(false);

	    pop.setAnimationStyle(R.style.PopupAnimation);
	    // The popup fills the window and slides in from the bottom of the window that holds the
	    // tapped view.
	    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	    pop.update();
	}
	
	/**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int type) {
    	// A fresh Calendar supplies today's day of the month for the highlight, and then it is
    	// reused to build the selected month.
    	Calendar calendar = Calendar.getInstance();
    	int today = calendar.get(Calendar.DAY_OF_MONTH);
    	// 先置为1日，避免切换月份时日期溢出到下个月
    	calendar.set(Calendar.DAY_OF_MONTH, 1);
    	// This expands to BEGIN_YEAR + year index, that is current − (current − BEGIN_YEAR −
    	// index), matching the year adapter's range.
    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR)-ATradeApp.BEGIN_YEAR-year.getCurrentItem()));
    	calendar.set(Calendar.MONTH, month.getCurrentItem());
		
    	// For example, month index 1 in a non-leap year gives 28.
    	int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	// The highlighted index is today's day of the month minus one, not the selected day.
    	day.setViewAdapter(new DateNumericAdapter(TWAtyInHouseSearch.this, 1, maxDays, today - 1));
    	// Keeps the selected day but clamps it: a wheel on the 31st (index 30) switched to a
    	// 30-day month becomes the 30th, index 29.
    	int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
    	day.setCurrentItem(curDay-1, true);

    	// Zero-padding the month and day keeps the result at eight digits, which the OK handler's
    	// integer comparison relies on; month index 2 and day 5 become "03" and "05".
    	String m = (calendar.get(Calendar.MONTH)+1)<10?"0"+(calendar.get(Calendar.MONTH)+1):""+(calendar.get(Calendar.MONTH)+1);
    	String d = curDay<10?"0"+curDay:""+curDay;
    	// Type 0 writes the start field and type 1 the end field; any other value only refreshes
    	// the wheel.
    	if(type==0){
    		mStrBeginDate = calendar.get(Calendar.YEAR)+m+d;
    	}else if(type==1){
    		mStrEndDate = calendar.get(Calendar.YEAR)+m+d;
    	}
    }
    
    /**
     * 月数组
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
            // currentValue is the index the adapter colours; the month wheels pass the opened
            // month here.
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
            // Records the index before delegating, so configureTextView, when it is reached during
            // that call, can compare it with currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
    /**
     * 数字滚轮适配器（年、日）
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
            // The year wheels pass 0 here and the day wheels pass today's index, so those are the
            // entries that get coloured.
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
            // Same bookkeeping as the month adapter: the index is stored before the base class
            // builds the item view.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
