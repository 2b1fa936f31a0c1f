/*
 * Queries the received and paid totals for a date range and hosts one of two detail fragments,
 * chosen by a pair of radio buttons. The range is kept as yyyyMMdd strings in mStrBeginDate and
 * mStrEndDate. By default it is the seven days ending at the settlement date from
 * ATradeApp.USER_INFO. A bottom popup with two sets of year, month and day wheels rewrites those
 * fields live through updateDays, and its OK button checks the range against the settlement date
 * and against itself. Each refresh goes through setTabSelection, which starts the background
 * request through getSSSFInfo and replaces the fragment with a new one built from the current
 * dates; onPostExecute then fills the two summary views.
 */
package com.quarilia.gxtw.activity.service.trusteeship;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilHandleErrorMsg;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.commons.TWFragmentActivity;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;
import com.quarilia.third.wheelview.OnWheelChangedListener;
import com.quarilia.third.wheelview.WheelView;
import com.quarilia.third.wheelview.adapters.ArrayWheelAdapter;
import com.quarilia.third.wheelview.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 收付明细查询
 */

public class TWAtyPayableDetails extends TWFragmentActivity implements View.OnClickListener, ConstantsResult {

    private static final String TAG = Log.makeTag(TWAtyPayableDetails.class, true);
    public static final String KEY_ID = "keyId";

    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private RadioButton tw_radio_left;
    private RadioButton tw_radio_right;
    private GetSSSFInfoAsyncTask mGetSSSFInfoAsyncTask;
    private UtilHandleErrorMsg mUtilHandleErrorMsg;

    private int mCurrentPos = 0;
    private String mStrKeyId;

    private TextView tw_tv_top_tip;
    private TextView tw_tv_left_tip;
    private TextView tw_tv_right_tip;
    private TextView tw_tv_yf;
    private TextView tw_tv_ys;

    /**
     * The compact yyyyMMdd form is used for the range fields, the request parameters and the
     * settlement date; df1 renders the same dates with slashes for the date label.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    private TextView mTvSelectDate;
    /**
     * These 8-digit yyyyMMdd bounds are shared by the label, the fragments and the request, and
     * updateDays overwrites them while the popup wheels move.
     */
    private String mStrBeginDate;
    private String mStrEndDate;
    private LinearLayout layout_date_select;
    private LinearLayout layout_select_date;

    /**
     * Resets the configuration to defaults on every call, which puts the font scale back to 1.0 so
     * app text ignores the system font-size setting; the color lookups in onClick also go through
     * here.
     */
    @Override
    public Resources getResources() {//-- resources in APP can not modified
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics() );
        return res;
    }

    private Fragment mFragment;
    private LinearLayout layout_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent window flags are added before super.onCreate and setContentView, so the
        // layout is built with them already in effect.
        initState();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_activity_payable_info);

        layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
        // With a translucent navigation bar the layout can draw beneath it, so a bottom margin
        // equal to the bar height keeps the content above the bar.
        if(UtilScreen.checkDeviceHasNavigationBar(this)){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,0,UtilScreen.getVirtualBarHeigh(this));
            layout_parent.setLayoutParams(params);
        }

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("收付明细查询");

        tw_radio_left = (RadioButton) findViewById(R.id.tw_radio_left);
        tw_radio_left.setText("实收信息");
        tw_radio_left.setOnClickListener(this);
        tw_radio_right = (RadioButton) findViewById(R.id.tw_radio_right);
        tw_radio_right.setText("实付信息");
        tw_radio_right.setOnClickListener(this);

        tw_tv_top_tip = (TextView) findViewById(R.id.tw_tv_top_tip);
        tw_tv_top_tip.setText("收付明细查询");
        tw_tv_left_tip = (TextView) findViewById(R.id.tw_tv_left_tip);
        tw_tv_left_tip.setText("实付数量");
        tw_tv_right_tip = (TextView) findViewById(R.id.tw_tv_right_tip);
        tw_tv_right_tip.setText("实收数量");
        tw_tv_yf = (TextView) findViewById(R.id.tw_tv_yf);
        tw_tv_ys = (TextView) findViewById(R.id.tw_tv_ys);

        try {
            // The default begin date is Fdate minus 7 * 24 * 3600 * 1000 = 604,800,000 ms, exactly
            // seven days earlier; this product still fits in an int.
            Date date = new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 7 * 24 * 3600 * 1000);
            mStrBeginDate = df.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // Parsing and reformatting normalizes Fdate into the same yyyyMMdd form that df
            // produces for the begin bound.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        layout_date_select = (LinearLayout) findViewById(R.id.layout_date_select);
        layout_date_select.setVisibility(View.VISIBLE);
        layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
        try {
            // The label shows the range as two slash-formatted dates joined by a tilde.
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))+"~"+df1.format(df.parse(mStrEndDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both the label and its enclosing row open the picker, each time seeded with the range as
        // it stands at that moment.
        mTvSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBeginEndDate(view,mStrBeginDate,mStrEndDate);
            }
        });
        layout_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBeginEndDate(view,mStrBeginDate,mStrEndDate);
            }
        });
    }

    private void initState() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setTabSelection queries again right after this. The second call cancels this task and
        // starts a new one for the same range.
        getSSSFInfo(mStrBeginDate,mStrEndDate);
        setTabSelection();
    }

    @Override
    public void onClick(View view) {
        // Every click, the back button included, ends in setTabSelection below, so switching tabs
        // re-queries the totals and rebuilds the fragment for the current range.
        switch (view.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;

            case R.id.tw_radio_left:
                tw_radio_left.setTextColor(getResources().getColor(R.color.white));
                tw_radio_right.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                // Position 0 makes getFragment build the received (SS) fragment, and position 1
                // builds the paid (SF) one.
                mCurrentPos = 0;
                break;

            case R.id.tw_radio_right:
                tw_radio_left.setTextColor(getResources().getColor(R.color.tw_sub_bg));
                tw_radio_right.setTextColor(getResources().getColor(R.color.white));
                mCurrentPos = 1;
                break;
        }
        setTabSelection();
    }

    /**
     * The fragment receives the range only through its constructor, so replacing it with a fresh
     * instance is how a changed range reaches the detail list; replace also removes the previous
     * fragment from the container.
     */
    private void setTabSelection() {
        getSSSFInfo(mStrBeginDate,mStrEndDate);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.tw_fragment_funds_content, getFragment()).commit();
    }

    /**
     * A new fragment is built on every call; mCurrentPos is only ever set to 0 or 1, so one of the
     * two cases always assigns mFragment.
     */
    private Fragment getFragment() {
        switch (mCurrentPos) {
            case 0:
                mFragment = new TWFragmentSSPayableDetails(mStrBeginDate,mStrEndDate);
                break;
            case 1:
                mFragment = new TWFragmentSFPayableDetails(mStrBeginDate,mStrEndDate);
                break;
        }
        return mFragment;
    }

    /**
     * An AsyncTask can execute only once, so a finished task is replaced with a new instance. A
     * call made while a request is running cancels it and sends the new dates.
     */
    private void getSSSFInfo(String strBeginDate,String strEndDate) {
        // The task is created lazily, so the very first call finds it PENDING and simply executes
        // it.
        if (mGetSSSFInfoAsyncTask == null) {
            mGetSSSFInfoAsyncTask = new GetSSSFInfoAsyncTask();
        }

        //0：pending，1：running，2：finished
        if (mGetSSSFInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetSSSFInfoAsyncTask.execute(strBeginDate,strEndDate);
        } else if (mGetSSSFInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
            // cancel(true) interrupts the worker thread, and AsyncTask then skips onPostExecute
            // for the cancelled task, so an older result cannot overwrite the summary views after
            // a newer request starts.
            mGetSSSFInfoAsyncTask.cancel(true);
            mGetSSSFInfoAsyncTask = new GetSSSFInfoAsyncTask();
            mGetSSSFInfoAsyncTask.execute(strBeginDate,strEndDate);
        } else if (mGetSSSFInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetSSSFInfoAsyncTask = new GetSSSFInfoAsyncTask();
            mGetSSSFInfoAsyncTask.execute(strBeginDate,strEndDate);
        }
    }

    /**
     * Builds the range popup: two wheel groups seeded from defaultBeginDate and defaultEndDate and
     * wired to updateDays with which set to 0 and 1. The defaults are the field values at the
     * moment the popup opened and act as the fallback when OK rejects a range.
     */
    private void selectBeginEndDate(View v,String defaultBeginDate,String defaultEndDate){
        View view = LayoutInflater.from(this).inflate(R.layout.tw_select_date, null);

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_parent);
        if(UtilScreen.checkDeviceHasNavigationBar(this)){
            // The popup layout gets bottom padding of the navigation bar height for the same
            // reason as the activity margin in onCreate.
            layout.setPadding(0,0,0,UtilScreen.getVirtualBarHeigh(this));
        }

        //获取 开始日期 默认值
        Calendar c = new GregorianCalendar();
        try {
            // c holds the default begin date; its month, year and day seed the first wheel group.
            c.setTime(df.parse(defaultBeginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //设置弹出框背景色的透明色
        view.getBackground().setAlpha(100);
        //新建popupwindow
        final PopupWindow pop = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        WheelView month = (WheelView) view.findViewById(R.id.month0);
        WheelView year = (WheelView) view.findViewById(R.id.year0);
        WheelView day = (WheelView) view.findViewById(R.id.day0);
        // month
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A change to any wheel of the begin group recomputes the month length and
                // rewrites mStrBeginDate.
                updateDays(year, month, day,0);
            }
        };
        // Calendar.MONTH is 0-based, which matches the index into months, so index 0 shows "1".
        int curMonth = c.get(Calendar.MONTH);
        String months[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12" };
        month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listener);
        // year
        int curYear = c.get(Calendar.YEAR);
        // The bounds simplify to BEGIN_YEAR through the current year, and the last argument
        // highlights row 0. Row i therefore means BEGIN_YEAR + i, which is why the current item is
        // curYear - BEGIN_YEAR.
        year.setViewAdapter(new DateNumericAdapter(this, (Calendar.getInstance().get(Calendar.YEAR)) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR),0));
        year.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
        year.addChangingListener(listener);
        // day
        updateDays(year, month, day,0);
        day.addChangingListener(listener);
        // Day rows are 0-based, so day 15 of the month is row 14.
        day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);

        Calendar c1 = new GregorianCalendar();
        try {
            c1.setTime(df.parse(defaultEndDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        WheelView month1 = (WheelView) view.findViewById(R.id.month1);
        WheelView year1 = (WheelView) view.findViewById(R.id.year1);
        WheelView day1 = (WheelView) view.findViewById(R.id.day1);
        // month
        OnWheelChangedListener listener1 = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A change to any wheel of the end group recomputes the month length and rewrites
                // mStrEndDate.
                updateDays(year1, month1, day1,1);
            }
        };
        int curMonth1 = c1.get(Calendar.MONTH);
        String months1[] = new String[] { "1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12" };
        month1.setViewAdapter(new DateArrayAdapter(this, months1, curMonth1));
        month1.setCurrentItem(curMonth1);
        month1.addChangingListener(listener1);

        int curYear1 = c1.get(Calendar.YEAR);
        year1.setViewAdapter(new DateNumericAdapter(this, (Calendar.getInstance().get(Calendar.YEAR)) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR),0));
        // The end group uses the same BEGIN_YEAR-based row mapping as the begin year wheel.
        year1.setCurrentItem(curYear1 - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(listener1);
        // day
        updateDays(year1, month1, day1,1);
        day1.addChangingListener(listener1);
        day1.setCurrentItem(c1.get(Calendar.DAY_OF_MONTH) - 1);
        //确定按钮的点击事件
        Button btnok = (Button)view.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By now the wheels have already stored the chosen dates in the fields. A rejected
                // range restores the previous dates before returning.
                pop.dismiss();
                try {
                    // Comparing yyyyMMdd strings as integers follows date order because every
                    // value has the same fixed-width layout; Fdate is normalized through df first.
                    // Format exceptions are only logged, and the next check still runs.
                    if(Integer.valueOf(mStrBeginDate)>Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))){
                        Toast.makeText(TWAtyPayableDetails.this,"开始日期晚于结算日期"+ATradeApp.USER_INFO.getFdate()+"？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = defaultBeginDate;
                        mStrEndDate = defaultEndDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    if(Integer.valueOf(mStrEndDate)>Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))){
                        Toast.makeText(TWAtyPayableDetails.this,"结束日期晚于结算日期"+ATradeApp.USER_INFO.getFdate()+"？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = defaultBeginDate;
                        mStrEndDate = defaultEndDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only a begin date after the end date is rejected; equal dates pass and give a
                // one-day range.
                if(Integer.valueOf(mStrBeginDate)>Integer.valueOf(mStrEndDate)){
                    Toast.makeText(TWAtyPayableDetails.this,"结束日期早于开始日期，请重新选择！",Toast.LENGTH_LONG).show();
                    mStrBeginDate = defaultBeginDate;
                    mStrEndDate = defaultEndDate;
                    return;
                }
                try {
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))+"~"+df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only an accepted range reaches this point, updating the label and then reloading
                // both the totals and the fragment.
                setTabSelection();
            }
        });
        //设置popwindow的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        //设置动画效果
        pop.setAnimationStyle(R.style.PopupAnimation);
        // The full-screen popup is anchored to the bottom of the window that holds v.
        pop.showAtLocation(v,Gravity.BOTTOM,0,0);
        pop.update();
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView year, WheelView month, WheelView day,int which) {
        // today is read before the calendar is moved, and it decides which day row is highlighted,
        // whatever month is selected.
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // The day is pinned to 1 before year and month are set, so a current day such as 31 cannot
        // roll the date into the next month when the chosen month is shorter.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // This simplifies to BEGIN_YEAR + year.getCurrentItem(), the inverse of the year wheel's
        // row mapping.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)- ( Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // For example, month index 1 gives 29 in a leap year and 28 in other years.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays,today-1));
        // The kept day is clamped to the new month length: a wheel resting on day 31 moved to a
        // 30-day month lands on day 30.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        // Month and day are zero-padded, so month index 2 becomes "03" and day 7 becomes "07",
        // which keeps the yyyyMMdd width that the OK checks compare as integers.
        String strCurMonth = month.getCurrentItem()+1<10?"0"+(month.getCurrentItem()+1):""+(month.getCurrentItem()+1);
        String strCurDay = curDay<10?"0"+curDay:""+curDay;
        // which selects the field to write: 0 for the begin wheels and 1 for the end wheels; any
        // other value only refreshes the day wheel.
        if(which == 0){
            mStrBeginDate = calendar.get(Calendar.YEAR)+strCurMonth+strCurDay;
        }else if(which == 1){
            mStrEndDate = calendar.get(Calendar.YEAR)+strCurMonth+strCurDay;
        }

    }
    /**
     * 下拉框显示的字体样式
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
            // current is the 0-based row to highlight; for the month wheels it is the month of the
            // default date.
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // currentItem holds the row being built, recorded by getItem, so only the row equal to
            // currentValue gets the highlight colour.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The index is recorded before super.getItem builds the row view, so configureTextView
            // can compare it with currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    /**
     * wheelview 日期显示的adapter
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue,int current) {
            // The year wheels pass 0 here, highlighting the BEGIN_YEAR row, and the day wheel
            // passes today-1, highlighting today's day number.
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // The same index comparison as in DateArrayAdapter decides which numeric row is
            // tinted.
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

    private class GetSSSFInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // The request carries CODE and PWDINDEX from the logged-in user only when a user name
            // is present, plus BEGINDATE and ENDDATE in yyyyMMdd form from params[0] and
            // params[1].
            Map<String, Object> mapResult = new HashMap<String, Object>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String,String> reqMap = new HashMap<String, String>();
            if(ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null){
                reqMap.put("CODE",ATradeApp.USER_INFO.getCurrentTradeId());
                reqMap.put("PWDINDEX",ATradeApp.USER_INFO.getPwdIndex());
            }
            reqMap.put("BEGINDATE", params[0]);
            reqMap.put("ENDDATE",params[1]);
            // Exceptions are only logged, and a null result is replaced by an empty map, so
            // onPostExecute always receives a non-null map.
            try {
                mapResult = serviceAdapter.getSSSFInfo(reqMap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mapResult == null) {
                    mapResult = new HashMap<String, Object>();
                }
            }
            return mapResult;
        }

        @Override
        protected void onPostExecute(Map<String, Object> mapResult) {
            super.onPostExecute(mapResult);
            try {
                // On success the first DATAS row supplies the SS and SF counts; a missing or empty
                // list leaves the previous text in place.
                boolean b = UtilCommon.isSuccessful(mapResult);
                if (b) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) mapResult.get("DATAS");
                    if (list != null && list.size() > 0) {
                        // The values are cast to CharSequence, and any exception raised in this
                        // block is caught and logged below.
                        tw_tv_ys.setText((CharSequence) list.get(0).get("SS"));
                        tw_tv_yf.setText((CharSequence) list.get(0).get("SF"));
                    }
                } else {
                    // Failures are passed to the shared error handler, with this activity as the
                    // context.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyPayableDetails.this, mapResult, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
