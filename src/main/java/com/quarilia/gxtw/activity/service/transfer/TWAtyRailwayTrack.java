/*
 * Shows a paged, pull-to-refresh list of railway tracking rows for a date range, loaded in the
 * background through ServiceAdapter 20 rows at a time. The range lives in mStrBeginDate and
 * mStrEndDate as yyyyMMdd strings. It starts as the seven days ending on the user's Fdate. The
 * page counter mIntPage is shared by onResume, both pull gestures, the date picker's OK button and
 * the task's onPostExecute. getRailwayTrackListData keeps a single task field and replaces it once
 * that task has finished. The date picker's wheels write the range fields directly through
 * updateDays whenever they move, and OK then validates those fields or restores the range the
 * picker opened with.
 */
package com.quarilia.gxtw.activity.service.transfer;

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
import com.quarilia.gxtw.adapter.AdapterRailwayTrack;
import com.quarilia.gxtw.commons.TWAtyBase;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;
import com.quarilia.third.pulltorefresh.PullToRefreshBase;
import com.quarilia.third.pulltorefresh.PullToRefreshBase.Mode;
import com.quarilia.third.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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
 * 铁路运单跟踪列表
 */
public class TWAtyRailwayTrack extends TWAtyBase implements OnClickListener, ConstantsGxtw {

   /** 日志标签 */
   private static final String TAG = Log.makeTag(TWAtyRailwayTrack.class, true);

   /** 返回按钮 */
   private ImageButton mIbtnBack;

   /** 标题 */
   private TextView mTvTitle;

   /**
    * Opens TWAtyRailwayTrackSearch, see onClick.
    */
   private ImageButton btn_right;
   /**
    * Hidden in initView and not shown again by this class.
    */
   private LinearLayout tw_list_header;

   /** 车次信息列表 */
   private PullToRefreshListView mPtlListView;
   /**
    * Holds the current or most recent load task; an AsyncTask can execute only once, so
    * getRailwayTrackListData swaps in a new instance once it is FINISHED.
    */
   private GetRailwayTrackListDataAsyncTask mGetRailwayTrackListDataAsyncTask;

   /** 车次信息数据大小 */
   private static int mDataSize = 0;

   /**
    * df is the yyyyMMdd form used for the range fields and request parameters; df1 is the
    * yyyy/MM/dd form shown in mTvSelectDate.
    */
   SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);// 设置日期格式
   SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);// 设置日期格式
   /**
    * Eight-digit yyyyMMdd strings, sent as ENDDATE/BEGINDATE and compared with Integer.valueOf in
    * the OK handler; that fixed-width form orders numerically the same way the dates do.
    */
   private String mStrEndDate;
   private String mStrBeginDate;
   private TextView mTvDateSelectTip;
   private TextView mTvSelectDate;
   private AdapterRailwayTrack<Map<String, String>> mAdapterRailwayTrack;
   private ArrayList<Map<String, String>> mListMapData;
   /**
    * Page of the latest request; callers reset it to 0 and pre-increment, and onPostExecute steps
    * it back when a page brings no rows or fails, so the next pull-up asks for that page again.
    */
   private int mIntPage = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      ATradeApp.getInstance().addActivity(this);
      setContentView(R.layout.tw_activity_railway_track_search_result);

      // Must exist before the first load, because onPostExecute hands failed results to it.
      mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

      initView();
   }

   private void initView() {
      mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
      mIbtnBack.setOnClickListener(this);
      btn_right = (ImageButton) findViewById(R.id.btn_right);
      btn_right.setOnClickListener(this);
      mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
      tw_list_header = (LinearLayout) findViewById(R.id.tw_list_header);
      tw_list_header.setVisibility(View.GONE);
      
      try
      {
           // Begin is Fdate minus 7*(3600*24*1000) = 604,800,000 ms, so an Fdate on the 10th gives
           // the 3rd; the product fits in int. On a parse failure the field stays null.
           mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 7*(3600*24*1000)));
      }
      catch (ParseException e)
      {
           e.printStackTrace();
      }    
      try
      {
           // Parsing and re-formatting normalizes Fdate to yyyyMMdd; the parser is lenient by
           // default, so an out-of-range day such as 32 rolls into the next month.
           mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
      }
      catch (ParseException e)
      {
           e.printStackTrace();
      }        

      mTvDateSelectTip = (TextView) findViewById(R.id.tw_tv_date_select_tip);
      mTvDateSelectTip.setText("发车日期");
      mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
      try
      {
           mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
      }
      catch (ParseException e)
      {
           e.printStackTrace();
      }        
 
      mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);

      // 铁路跟踪列表数据
      mListMapData = new ArrayList<Map<String, String>>();
      // The adapter is given this same list, so onPostExecute changes rows by editing mListMapData
      // in place and calling notifyDataSetChanged.
      mAdapterRailwayTrack = new AdapterRailwayTrack<Map<String, String>>(this, mListMapData);
      
      bindEvents();
   }

   private void bindEvents() {
      // 为listview设置适配器
      mPtlListView.setAdapter(mAdapterRailwayTrack);

      // 上拉加载 下拉刷新
      mPtlListView.setMode(Mode.BOTH);
      // Pull-down restarts at page 1 and pull-up asks for the next page; both go through
      // getRailwayTrackListData, which may step mIntPage back if a load is already running.
      mPtlListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
      {
         @Override
         public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
         {
            // 下拉刷新
            mIntPage = 0;
            getRailwayTrackListData(mStrBeginDate, mStrEndDate, ++mIntPage);
         }

         @Override
         public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
         {
            // 上拉加载
            getRailwayTrackListData(mStrBeginDate, mStrEndDate, ++mIntPage);
         }
      });
      
      // The date label and its tip open the same picker, seeded with the range currently in
      // effect.
      mTvSelectDate.setOnClickListener(new OnClickListener()
      {

         @Override
         public void onClick(View v) {
        	 selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
         }
      });
      
      mTvDateSelectTip.setOnClickListener(new OnClickListener()
      {

         @Override
         public void onClick(View v) {
            selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
         }
      });
   }

   @Override
   protected void onResume() {
      super.onResume();

      if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("TITLE") != null) {
         mTvTitle.setText(getIntent().getExtras().getString("TITLE"));
      } else {
         mTvTitle.setText("铁路跟踪");
      }

      // Reloads page 1 on every resume, so coming back from another screen drops any later pages
      // already loaded.
      lazyLoadData();
   }

   /**
    * 懒加载数据
    */
   protected void lazyLoadData() {
      // Pre-incrementing from 0 always requests page 1, so onPostExecute sees mIntPage == 1 and
      // replaces the list instead of appending.
      mIntPage = 0;
      getRailwayTrackListData(mStrBeginDate, mStrEndDate, ++mIntPage);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.tw_ibtn_back:
            onBackPressed();
            break;
         case R.id.btn_right:
            // 打开铁路跟踪查询页面
            Intent intent = new Intent();
            intent.setClass(this, TWAtyRailwayTrackSearch.class);
            startActivity(intent);
            break;
         default:
            break;
      }
   }

   /**
    * Runs one page request off the UI thread and merges its rows on the UI thread; onPostExecute
    * decides replace versus append from mIntPage as it is at completion, not from the page that
    * was sent.
    */
   private class GetRailwayTrackListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

      @Override
      protected Map<String, Object> doInBackground(String... params) {
         Map<String, Object> mapReturn = new HashMap<String, Object>();
         ServiceAdapter mServiceAdapter = new ServiceAdapter();
         Map<String, String> reqParams = new HashMap<String, String>();

         // Account code and password index are only added when a user with a name is loaded;
         // otherwise the request carries just dates and paging.
         if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
            reqParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
            reqParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
         }

         reqParams.put("BEGINDATE", params[0]);
         reqParams.put("ENDDATE", params[1]);
         // params[2] is the page number as a decimal string; ROWS fixes the page size at 20.
         reqParams.put("PAGE", params[2]);
         reqParams.put("ROWS", "20");

         try {
            // A null from the service becomes an empty map; if the call throws, mapReturn keeps
            // the empty map created above because the assignment never completed, so onPostExecute
            // always gets a map.
            mapReturn = mServiceAdapter.getRailwayTrackListData(reqParams);

            if (mapReturn != null) {
               return mapReturn;
            } else {
               return new HashMap<String, Object>();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         return mapReturn;
      }

      @Override
      protected void onPostExecute(Map<String, Object> result) {
         super.onPostExecute(result);
         // Dismissed on every completion, including pull-triggered loads where onPreExecute showed
         // no dialog.
         UtilDialog.dissProgressDialog();

         try {
            if (UtilCommon.isSuccessful(result)) {
               List<Map<String, String>> datas = (List<Map<String, String>>) result.get("DATAS");
               if (datas != null && datas.size() > 0) {
                  // Page 1 replaces the rows and later pages append: pull-down gets 20 rows for
                  // page 1, pull-up gets 20 more for page 2, leaving 40.
                  if (mIntPage == 1) {
                     mListMapData.clear();
                  }
                  mListMapData.addAll(datas);
                  mAdapterRailwayTrack.notifyDataSetChanged();
               } else {
                  if (mIntPage == 1) {
                     mListMapData.clear();
                     mAdapterRailwayTrack.notifyDataSetChanged();
                     showToast(R.string.no_data);
                  } else {
                     showToast(R.string.no_more_data);
                  }
                  // An empty page is not kept: if page 3 returns nothing, mIntPage goes back to 2
                  // and the next pull-up requests 3 again.
                  mIntPage--;
               }
            } else {
               // A failed first page also empties the list, so rows from an earlier range are not
               // left on screen.
               if (mIntPage == 1) {
                  mListMapData.clear();
                  mAdapterRailwayTrack.notifyDataSetChanged();
               }
               mIntPage--;
               mUtilHandleErrorMsg.setCallback(null, TWAtyRailwayTrack.this, result, true);
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }finally{
        	 // Runs in every outcome, including a failed cast of DATAS, so the pull header never
        	 // stays spinning.
        	 mPtlListView.onRefreshComplete();
         }
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         // Pull gestures show their own refresh header, so the blocking progress dialog is only
         // used for loads started some other way.
         if (!mPtlListView.isRefreshing())
            UtilDialog.showProgressDialog(TWAtyRailwayTrack.this);
      }
   }

   /**
    * 获取铁路跟踪列表数据
    * 
    * @param strBeginDate 开始日期
    * @param strEndDate 结束日期
    * @param intPage 页码
    */
   private void getRailwayTrackListData(String strBeginDate, String strEndDate, int intPage) {
      if (mGetRailwayTrackListDataAsyncTask == null) {
         mGetRailwayTrackListDataAsyncTask = new GetRailwayTrackListDataAsyncTask();
      }

      // Only one request runs at a time. A page-1 call made while one is RUNNING cancels it and
      // starts a new one; a later page is not sent and the page counter steps back.
      if (mGetRailwayTrackListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
         // My AsyncTask has not started yet
         mGetRailwayTrackListDataAsyncTask.execute(strBeginDate, strEndDate, intPage + "");
      } else if (mGetRailwayTrackListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
         // My AsyncTask is currently doing work in doInBackground()
         Log.e(TAG, "正在获取数据");
         // The caller already pre-incremented, so this undoes it: with page 2 running, a pull-up
         // makes 3 and this returns it to 2.
         if (intPage > 1) {
            mIntPage--;
         } else {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the old page's
            // rows never reach the list and only the new task's completion ends the refresh.
            mGetRailwayTrackListDataAsyncTask.cancel(true);
            mGetRailwayTrackListDataAsyncTask = new GetRailwayTrackListDataAsyncTask();
            mGetRailwayTrackListDataAsyncTask.execute(strBeginDate, strEndDate, intPage + "");
         }
      } else if (mGetRailwayTrackListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
         // My AsyncTask is done and onPostExecute was called
         mGetRailwayTrackListDataAsyncTask = new GetRailwayTrackListDataAsyncTask();
         mGetRailwayTrackListDataAsyncTask.execute(strBeginDate, strEndDate, intPage + "");
      }
   }
   /**
    * Numeric wheel entries in size-16 sans-serif text; the entry whose index equals currentValue
    * is drawn in opaque blue, judged by the index most recently passed to getItem.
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
    * Same styling as DateNumericAdapter for string entries; used for the month wheels with the
    * current month index highlighted.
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
   /**
    * The final parameters are the range when the picker opened; the wheels overwrite mStrBeginDate
    * and mStrEndDate as they move, and OK restores these values when it rejects a range.
    */
   private void selectBeginEndDate(View parent, final String strBeginDate, final String strEndDate)
   {
      View popView = LayoutInflater.from(this).inflate(R.layout.tw_select_date, null);

      LinearLayout parentLayout = (LinearLayout) popView.findViewById(R.id.layout_parent);
      // Pads the bottom by the navigation bar's height so the wheels and OK button are not drawn
      // under it.
      if (UtilScreen.checkDeviceHasNavigationBar(this))
         parentLayout.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));

      Calendar currCalendar = new GregorianCalendar();
      try
      {
         // If the start string cannot be parsed, the calendar keeps the current time, so the
         // wheels open on today.
         currCalendar.setTime(df.parse(strBeginDate));
      }
      catch (ParseException e)
      {
         e.printStackTrace();
      }

      // 弹出一个窗口
      popView.getBackground().setAlpha(100); // 设置透明度
      // Covers the whole screen and is created not focusable; it closes only through OK.
      final PopupWindow pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

      // 开始日期
      // month
      final WheelView month0 = (WheelView) popView.findViewById(R.id.month0);
      final WheelView year0 = (WheelView) popView.findViewById(R.id.year0);
      final WheelView day0 = (WheelView) popView.findViewById(R.id.day0);
      OnWheelChangedListener listener0 = new OnWheelChangedListener()
      {
         public void onChanged(WheelView wheel, int oldValue, int newValue)
         {
            updateDays(year0, month0, day0, 0);
         }
      };

      // Calendar.MONTH is 0-based, matching the index into months0: March gives 2, which shows
      // "3".
      int curMonth0 = currCalendar.get(Calendar.MONTH);
      String months0[] = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
      month0.setViewAdapter(new DateArrayAdapter(this, months0, curMonth0));
      month0.setCurrentItem(curMonth0);
      month0.addChangingListener(listener0);

      // year
      int curYear0 = currCalendar.get(Calendar.YEAR);
      // The minimum works out to Y - (Y - BEGIN_YEAR) = BEGIN_YEAR, so the wheel spans BEGIN_YEAR
      // to the current year and a year's index is year - BEGIN_YEAR, as set below.
      year0.setViewAdapter(new DateNumericAdapter(this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
      year0.setCurrentItem(curYear0 - ATradeApp.BEGIN_YEAR);
      year0.addChangingListener(listener0);

      // day
      updateDays(year0, month0, day0, 0);
      // The listener is attached before the day is seeded, so if the wheel reports that change,
      // updateDays runs again and the range field picks up the seeded day.
      day0.addChangingListener(listener0);
      // DATE is 1-based and the wheel index 0-based: the 15th is index 14.
      int curDate0 = currCalendar.get(Calendar.DATE) - 1;
      day0.setCurrentItem(curDate0);

      
      // 结束日期
      Calendar currEndCalendar = new GregorianCalendar();
      try
      {
         currEndCalendar.setTime(df.parse(strEndDate));
      }
      catch (ParseException e)
      {
         e.printStackTrace();
      }
      // month
      final WheelView month1 = (WheelView) popView.findViewById(R.id.month1);
      final WheelView year1 = (WheelView) popView.findViewById(R.id.year1);
      final WheelView day1 = (WheelView) popView.findViewById(R.id.day1);
      OnWheelChangedListener listener1 = new OnWheelChangedListener()
      {
         public void onChanged(WheelView wheel, int oldValue, int newValue)
         {
            updateDays(year1, month1, day1, 1);
         }
      };

      int curMonth1 = currEndCalendar.get(Calendar.MONTH);
      String months1[] = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
      month1.setViewAdapter(new DateArrayAdapter(this, months1, curMonth1));
      month1.setCurrentItem(curMonth1);
      month1.addChangingListener(listener1);

      // year
      int curYear1 = currEndCalendar.get(Calendar.YEAR);
      // Same year mapping and seeding order as the start wheels, writing mStrEndDate through type
      // 1.
      year1.setViewAdapter(new DateNumericAdapter(this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
      year1.setCurrentItem(curYear1 - ATradeApp.BEGIN_YEAR);
      year1.addChangingListener(listener1);

      // day
      updateDays(year1, month1, day1, 1);
      day1.addChangingListener(listener1);
      int curDate1 = currEndCalendar.get(Calendar.DATE) - 1;
      day1.setCurrentItem(curDate1);

      Button btnOk = (Button) popView.findViewById(R.id.btn_ok);
      btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup closes before validation, so a rejected range needs the picker
				// reopened. A rejected range restores the fields to their previous values.
				pop.dismiss();
				// 比较开始日期是否晚于结算日期
		  		try {
		  			// Fdate is parsed again and normalized to yyyyMMdd so both sides are
		  			// eight-digit integers; a start after Fdate is refused.
		  			if(Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))){
		  				Toast.makeText(TWAtyRailwayTrack.this, "开始日期晚于结算日期"+ATradeApp.USER_INFO.getFdate()+"？请重新选择！", Toast.LENGTH_LONG).show();;
		  				// Restores the range the picker opened with, undoing what the wheels
		  				// wrote.
		  				mStrBeginDate = strBeginDate;
		  				mStrEndDate = strEndDate;
		  				return;
		  			}
		  		} catch (NumberFormatException e) {
		  			e.printStackTrace();
		  		} catch (ParseException e) {
		  			e.printStackTrace();
		  		}
		  		
		  		// 比较结束日期是否晚于结算日期
		  		try {
		  			// The end date is held to the same Fdate bound as the start.
		  			if(Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))){
		  				Toast.makeText(TWAtyRailwayTrack.this, "结束日期晚于结算日期"+ATradeApp.USER_INFO.getFdate()+"？请重新选择！", Toast.LENGTH_LONG).show();;
		  				mStrBeginDate = strBeginDate;
		  				mStrEndDate = strEndDate;
		  				return;
		  			}
		  		} catch (NumberFormatException e) {
		  			e.printStackTrace();
		  		} catch (ParseException e) {
		  			e.printStackTrace();
		  		}
				
		  		// 比较日期
		  		if(Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)){
		  			Toast.makeText(TWAtyRailwayTrack.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
		  			mStrBeginDate = strBeginDate;
		  			mStrEndDate = strEndDate;
		  			return;
		  		}
		  		mIntPage = 0;
		  		try {
		  			mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
		  		} catch (ParseException e) {
		  			e.printStackTrace();
		  		}
		  		// Reloads page 1 for the accepted range; the label above now shows the new bounds.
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
    * Updates day wheel. Sets max days according to selected month and year
    */
   void updateDays(WheelView year, WheelView month, WheelView day, int type)
   {
      // Starts from the current time; todayOfMonth is read before the day is changed.
      Calendar calendar = Calendar.getInstance();
      int todayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
      // Setting the day to 1 first keeps a later month change from rolling over: on the 31st,
      // switching to April would otherwise land on May 1.
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      // The expression works out to BEGIN_YEAR + year index: index 3 gives the year three after
      // BEGIN_YEAR, matching the year wheel's range.
      calendar.set(Calendar.YEAR,
            calendar.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
      // The month wheel index is 0-based, the same as Calendar.MONTH.
      calendar.set(Calendar.MONTH, month.getCurrentItem());

      // Days in the chosen month: 30 for April, 29 or 28 for February depending on leap year.
      int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      // The highlighted entry is today's day of month, taken before the day was set to 1.
      day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, todayOfMonth - 1));
      // Clamps the kept day: index 30 (the 31st) moved to a 28-day February gives min(28, 31) =
      // 28, so index 27.
      int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
      day.setCurrentItem(curDay - 1, true);
      
      // Zero-pads to two digits: month index 2 gives "03" and day 5 gives "05", so the field
      // becomes the year followed by "0305".
      String temp_mon = (month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1) + "";
      String temp_day = curDay < 10 ? "0" + curDay : curDay + "";
      // Type 0 writes the start field and type 1 the end field; any other value writes neither.
      if (type == 0)
      {
         mStrBeginDate = calendar.get(Calendar.YEAR)+ temp_mon + temp_day;
      }
      else if (type == 1)
      {
          mStrEndDate = calendar.get(Calendar.YEAR) + temp_mon + temp_day;          
         
      }
   }
}
