/*
 * Shows the current user's settlement records for a date range as a paged list, with pull-down
 * reloading page 1 and pull-up appending the next page of up to 20 rows. The range is kept as two
 * yyyyMMdd strings, which onCreate sets to the seven days ending at the user's Fdate and which a
 * bottom popup of two year/month/day wheel sets rewrites through updateDays. getSettleListData
 * starts a GetSettleListDataAsyncTask for the range and the page in mIntPage. The task calls
 * ServiceAdapter in the background, then replaces or appends rows in mListMapData. mIntPage is
 * raised before each request and lowered again when a page comes back empty or fails, so the next
 * pull-up asks for that page again.
 */
package com.quarilia.gxtw.activity.service.settle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.quarilia.gxtw.activity.service.TWAtyServices;
import com.quarilia.gxtw.adapter.AdapterSettleList;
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

public class TWAtySettleList extends TWAtyBase
        implements View.OnClickListener, ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtySettleList.class, true);
    private static int mDataSize = 0;
    private LinearLayout layout_select_date;
    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    /**
     * Begin and end of the range as yyyyMMdd strings, e.g. "20180103". updateDays overwrites them
     * live while the wheels turn, and the OK handler restores them when a choice is rejected.
     */
    private String mStrBeginDate;
    private String mStrEndDate;
    private TextView mTvSelectDate;
    private PullToRefreshListView mPtlListView;
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterSettleList<Map<String, String>> mAdapterSettleList;
    private GetSettleListDataAsyncTask mGetSettleListDataAsyncTask;
    /**
     * df is the yyyyMMdd form used for requests and numeric comparisons; df1 is only for display,
     * e.g. 2018/01/03.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    /**
     * 1-based number of the last page requested; 0 means nothing requested yet.
     */
    private int mIntPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_settle_list);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("交收办理");
        try {
            Date dt1 = df.parse(ATradeApp.USER_INFO.getFdate());
            // 7 days in milliseconds is 604,800,000, which still fits in an int. Example: Fdate
            // 20180110 gives a begin date of 20180103. A parse failure is only printed.
            long lTime = dt1.getTime() - 7 * 24 * 60 * 60 * 1000;
            mStrBeginDate = df.format(new Date(lTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // Parsing and formatting again puts Fdate into df's form; with the default lenient
            // parsing an out-of-range day rolls over, e.g. 20180132 becomes 20180201.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
        try {
            // Example label: 2018/01/03~2018/01/10.
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<>();
        // onPostExecute fills mListMapData and then calls notifyDataSetChanged on this adapter, so
        // the two are meant to stay paired.
        mAdapterSettleList = new AdapterSettleList<>(TWAtySettleList.this, mListMapData);
        bindEvents();
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterSettleList);
        // BOTH enables pull-down and pull-up, mapped to the two callbacks below.
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Reset then increment, so a pull-down always asks for page 1 and the result
                // replaces the list.
                mIntPage = 0;
                mIntPage++;
                getSettleListData(mStrBeginDate, mStrEndDate, mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Example: with pages 1 and 2 shown, a pull-up requests page 3.
                mIntPage++;
                getSettleListData(mStrBeginDate, mStrEndDate, mIntPage);
            }
        });

        // The label and its enclosing layout both open the picker, passing the current range so a
        // rejected choice can be undone.
        mTvSelectDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectBeginEndDate(view, mStrBeginDate, mStrEndDate);
            }
        });

        layout_select_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectBeginEndDate(view, mStrBeginDate, mStrEndDate);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display after onCreate and again on every return to the foreground, each
        // time reloading page 1.
        lazyLoadData();
    }

    /**
     * 加载数据
     */
    protected void lazyLoadData() {
        // Also called by the picker's OK button after a valid range change.
        mIntPage = 0;
        mIntPage++;
        getSettleListData(mStrBeginDate, mStrEndDate, mIntPage);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tw_ibtn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, then TWAtyServices is started with isFromInnerPage set.
        // The back image button routes here through onClick.
        super.onBackPressed();
        Intent mIntent = new Intent();
        mIntent.putExtra("isFromInnerPage", true);
        mIntent.setClass(TWAtySettleList.this, TWAtyServices.class);
        startActivity(mIntent);
    }

    /**
     * 获取交收单据列表数据
     *
     * @param strBeginDate
     * @param strEndData
     * @param page
     */
    private void getSettleListData(String strBeginDate, String strEndData, int page) {
        if (mGetSettleListDataAsyncTask == null) {
            mGetSettleListDataAsyncTask = new GetSettleListDataAsyncTask();
        }

        // An AsyncTask can only execute once, so a finished task is replaced by a new one. While a
        // task is running, a new page 1 (new range, refresh) cancels it and loads instead; a next
        // page asked for meanwhile is not sent and the page counter steps back.
        if (mGetSettleListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetSettleListDataAsyncTask.execute(strBeginDate, strEndData, "" + page);
        } else if (mGetSettleListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取数据");
            // Example: page 3 is loading and the user pulls up again. mIntPage becomes 4, no
            // request is sent, and mIntPage goes back to 3.
            if (page > 1) {
                this.mIntPage--;
            } else {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old
                // request's rows cannot be mixed into the new page-1 list.
                mGetSettleListDataAsyncTask.cancel(true);
                mGetSettleListDataAsyncTask = new GetSettleListDataAsyncTask();
                mGetSettleListDataAsyncTask.execute(strBeginDate, strEndData, "" + page);
            }
        } else if (mGetSettleListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetSettleListDataAsyncTask = new GetSettleListDataAsyncTask();
            mGetSettleListDataAsyncTask.execute(strBeginDate, strEndData, "" + page);
        }
    }

    /**
     * 获取交收单据列表数据异步任务
     */
    private class GetSettleListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... strParams) {
            // Stays an empty map if the call throws, so onPostExecute always gets a non-null map
            // from this method.
            Map<String, Object> returnMap = new HashMap<>();
            ServiceAdapter mServiceAdapter = new ServiceAdapter();
            Map<String, String> mapParams = new HashMap<>();
            // The account code and password index are sent only when user info with a user name
            // exists; otherwise the request carries only the range and paging fields.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }

            // Parameter order follows the execute calls: begin date, end date, page number as
            // text.
            mapParams.put("BEGINDATE", strParams[0]);
            mapParams.put("ENDDATE", strParams[1]);
            mapParams.put("PAGE", strParams[2]);
            mapParams.put("ROWS", "20");

            try {
                returnMap = mServiceAdapter.getSettleListData(mapParams);
                if (returnMap != null) {
                    return returnMap;
                }
                // A null service result is replaced by an empty map for the same reason as the
                // default above.
                returnMap = new HashMap<>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            UtilDialog.dissProgressDialog();
            try {
                if (UtilCommon.isSuccessful(map)) {
                    List list = (List) map.get("DATAS");
                    if (null != list && list.size() > 0) {
                        // Page 1 replaces the list; later pages are appended below it.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(list);
                        mAdapterSettleList.notifyDataSetChanged();
                    } else {
                        // An empty page 1 clears the list and reports no data; an empty later page
                        // keeps the rows and reports no more data.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterSettleList.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Rolls the counter back so the next pull-up asks for the same page.
                        // Example: page 3 empty gives mIntPage 2.
                        mIntPage--;
                    }

                } else {
                    // On failure, page 1 still clears stale rows, the counter is rolled back and
                    // the error map goes to the shared handler.
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterSettleList.notifyDataSetChanged();
                    }
                    mIntPage--;
                    mUtilHandleErrorMsg.setCallback(null, TWAtySettleList.this, map, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally so the pull indicator always stops, even if reading the map throws.
                mPtlListView.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pull gesture already shows its own indicator, so the modal progress dialog appears
            // only for loads from onResume and the OK button.
            if (!mPtlListView.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtySettleList.this);
            }
        }
    }

    /*
    日期控件选择开始和结束日期
    beginDay,endDay格式20180101
     */
    private void selectBeginEndDate(View v, final String beginDay, final String endDay) {

        Calendar beginCalendar = null;
        View pupupview = LayoutInflater.from(this).inflate(R.layout.tw_select_date, null);
        final PopupWindow pop;
        LinearLayout layout = (LinearLayout) pupupview.findViewById(R.id.layout_parent);
        // Bottom padding equal to the virtual bar height keeps the wheels and OK button above the
        // navigation bar.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            layout.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
        }

        beginCalendar = new GregorianCalendar();
        try {
            beginCalendar.setTime(df.parse(beginDay));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Alpha 100 out of 255 gives a translucent dimmed backdrop.
        pupupview.getBackground().setAlpha(100);
        pop = new PopupWindow(pupupview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);

        final WheelView month0 = (WheelView) pupupview.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) pupupview.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) pupupview.findViewById(R.id.day0);
        OnWheelChangedListener listener0 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                // Any change to one of the three begin wheels rebuilds the day wheel and rewrites
                // mStrBeginDate through updateDays.
                updateDays(year0, month0, day0, 0);
            }
        };
        //选择起始月份
        int curMonth = beginCalendar.get(Calendar.MONTH);
        int curYear = beginCalendar.get(Calendar.YEAR);
        String[] str_month = {"1",
                "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        // Month wheel index 0–11 matches Calendar.MONTH, so the saved month is selected and
        // highlighted directly.
        DateArrayAdapter month_adapter = new DateArrayAdapter(this, str_month, curMonth);
        month0.setViewAdapter(month_adapter);
        month0.setCurrentItem(curMonth);
        month0.addChangingListener(listener0);

        //选择起始年份
        int year = curYear;
        // The minimum simplifies to ATradeApp.BEGIN_YEAR, so the wheel runs from BEGIN_YEAR to the
        // current year and item index equals year minus BEGIN_YEAR.
        DateNumericAdapter date_adapter = new DateNumericAdapter(this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR),
                0);
        year0.setViewAdapter(date_adapter);
        year0.setCurrentItem(year - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(listener0);

        //选择起始日期
        int curDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
        // Fills the day wheel for the chosen month before a day is selected; the listener is
        // attached before the saved day is set, so any change notification from that selection
        // also passes through updateDays.
        updateDays(year0, month0, day0, 0);
        day0.addChangingListener(listener0);
        // Day wheel items start at 1, so day N is item N−1.
        day0.setCurrentItem(curDay - 1);

        Calendar endCalendar = null;
        endCalendar = new GregorianCalendar();
        try {
            endCalendar.setTime(df.parse(endDay));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        final WheelView month1 = (WheelView) pupupview.findViewById(R.id.month1);
        final WheelView year1 = (WheelView) pupupview.findViewById(R.id.year1);
        final WheelView day1 = (WheelView) pupupview.findViewById(R.id.day1);
        OnWheelChangedListener listener1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                // Same as the begin wheels, but flag 1 makes updateDays write mStrEndDate.
                updateDays(year1, month1, day1, 1);
            }
        };
        //选择结束月份
        int curMonth_1 = endCalendar.get(Calendar.MONTH);
        int curYear_1 = endCalendar.get(Calendar.YEAR);
        String[] str_month1 = {"1",
                "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        DateArrayAdapter month_adapter_1 = new DateArrayAdapter(this, str_month1, curMonth_1);
        month1.setViewAdapter(month_adapter_1);
        month1.setCurrentItem(curMonth_1);
        month1.addChangingListener(listener1);

        //选择结束年份
        int year_1 = curYear_1;
        DateNumericAdapter date_adapter_1 = new DateNumericAdapter(this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR),
                0);
        year1.setViewAdapter(date_adapter_1);
        year1.setCurrentItem(year_1 - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(listener1);

        //选择结束日期
        int curDay_1 = endCalendar.get(Calendar.DAY_OF_MONTH);
        updateDays(year1, month1, day1, 1);
        day1.addChangingListener(listener1);
        day1.setCurrentItem(curDay_1 - 1);
        Button ok = (Button) pupupview.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires after the wheels have already written mStrBeginDate and mStrEndDate;
                // beginDay and endDay still hold the range from when the popup opened.
                pop.dismiss();

                try {
                    // Comparing yyyyMMdd strings as integers matches date order because every
                    // value has eight fixed-width digits. Example: 20180112 > 20180110 rejects a
                    // begin date after Fdate.
                    if (Integer.valueOf(mStrBeginDate).intValue() > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))).intValue()) {
                        Toast.makeText(TWAtySettleList.this, "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        // Restoring the opening range discards the wheel choice. The label is
                        // untouched, so it still matches these restored values.
                        mStrBeginDate = beginDay;
                        mStrEndDate = endDay;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    if (Integer.valueOf(mStrEndDate).intValue() > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))).intValue()) {
                        Toast.makeText(TWAtySettleList.this, "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = beginDay;
                        mStrEndDate = endDay;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Example: begin 20180110 and end 20180103 is rejected and the previous range
                // restored.
                if (Integer.valueOf(mStrBeginDate).intValue() > Integer.valueOf(mStrEndDate).intValue()) {
                    Toast.makeText(TWAtySettleList.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
                    mStrBeginDate = beginDay;
                    mStrEndDate = endDay;
                    return;
                }
                mIntPage = 0;
                //设置文本内容
                try {
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
                            + "~" + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reloads page 1 for the new range; a page-1 request also cancels any load still
                // running.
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
     * Builds the day wheel for the year and month on the wheels, clamps the selected day to that
     * month, and writes the result as yyyyMMdd into the begin date (flag 0) or end date (flag 1).
     * Other flags write nothing.
     */
    void updateDays(WheelView wvYear, WheelView wMonth, WheelView wDay, int flag) {
        Calendar cld = Calendar.getInstance();
        // Today's day of month from the device clock decides which day item is highlighted,
        // whatever month is shown.
        int today = cld.get(Calendar.DAY_OF_MONTH);
        // start from the 1st so a shorter month does not roll over into the next one
        cld.set(cld.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - wvYear.getCurrentItem()), wMonth.getCurrentItem(), 1);
        // Days in the shown month. Example: February 2020 gives 29.
        int maxDays = cld.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateNumericAdapter date_adapter = new DateNumericAdapter(this, 1, maxDays, today - 1);
        wDay.setViewAdapter(date_adapter);
        // Clamping keeps the day valid when the month shrinks. Example: day 31 selected, then
        // April chosen, gives day 30.
        int curDay = Math.min(maxDays, wDay.getCurrentItem() + 1);
        wDay.setCurrentItem(curDay - 1, true);
        String tempm = "";
        String tempd = "";
        // Zero-padding keeps eight digits. Example: year 2018, month item 2, day 5 gives
        // "20180305".
        if (wMonth.getCurrentItem() + 1 < 10) {
            tempm = "0" + (wMonth.getCurrentItem() + 1);
        } else {
            tempm = "" + (wMonth.getCurrentItem() + 1);
        }
        if (curDay < 10) {
            tempd = "0" + curDay;
        } else {
            tempd = "" + curDay;
        }
        String fullDate = "";
        if (flag == 0) {
            // cld's year is BEGIN_YEAR plus the year wheel item, i.e. the year shown on the wheel.
            fullDate = cld.get(Calendar.YEAR) + tempm + tempd;
            mStrBeginDate = fullDate;
        } else if (flag == 1) {
            fullDate = cld.get(Calendar.YEAR) + tempm + tempd;
            mStrEndDate = fullDate;
        }
    }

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
            // Index to highlight: today's day minus one for day wheels, and 0 (the BEGIN_YEAR
            // entry) for year wheels.
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                // Only the item whose index equals currentValue is drawn in the highlight color;
                // the others keep the base adapter's color.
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
            super(context, items);
            // The month of the date the popup opened with stays highlighted even after the wheel
            // moves.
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
