/*
 * Shows the user's outgoing-goods orders for a date range as a paged pull-to-refresh list,
 * defaulting to the seven days ending on the user's Fdate. Each fetch goes through
 * getOutHouseListData, which runs one GetOutHouseListDataAsyncTask at a time. That task sends the
 * two yyyyMMdd dates, the page number and a row count of 20 to ServiceAdapter, and its
 * onPostExecute replaces or appends rows and updates the totals. mIntPage is shared: callers set
 * it before a fetch, and onPostExecute reads it and may roll it back. A bottom popup of year,
 * month and day wheels rewrites the date fields as the wheels turn, and its OK button checks the
 * range and reloads from page one.
 */
package com.quarilia.gxtw.activity.service.warehouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterOutHouseList;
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

/**
 * 出货单查询
 *
 */
public class TWAtyOutHouseList extends TWAtyBase implements OnClickListener, ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyOutHouseList.class, true);

    private static int mDataSize = 0;

    private TextView mTvTitle;
    private ImageButton mIbtnBack;
    private PullToRefreshListView mPtlListView;
    private AdapterOutHouseList<Map<String, String>> mAdapterOutHouseList;
    /**
     * Backing list handed to mAdapterOutHouseList in onCreate; onPostExecute mutates this same
     * list and then calls notifyDataSetChanged, so it must not be replaced by a new list.
     */
    private ArrayList<Map<String, String>> mListMapData;
    /**
     * Both dates are yyyyMMdd strings. They are sent as BEGINDATE/ENDDATE and are overwritten by
     * updateDays while the picker wheels move, before OK is pressed.
     */
    private String mStrBeginDate, mStrEndDate;
    private GetOutHouseListDataAsyncTask mGetOutHouseListDataAsyncTask;
    private TextView mTvSelectDate;
    private LinearLayout layout_select_date;

    /**
     * Request and state format; df1 below is only for the visible range label.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    private ImageButton btn_right;
    private TextView tw_tv_total_num;
    private TextView tw_tv_total_area_diff;
    private LinearLayout tw_list_header;
    /**
     * Page last requested, 1-based once a fetch starts, because callers pre-increment it.
     * onPostExecute treats page 1 as replace-the-list and decrements it when a page comes back
     * empty or fails.
     */
    private int mIntPage = 0;

    private RelativeLayout rlayout_parent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_in_house_list);

        rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);
        // With a virtual navigation bar present, the root layout gets a bottom margin equal to
        // that bar's height so the list ends above it.
        if(UtilScreen.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            rlayout_parent.setLayoutParams(params);
        }

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        btn_right = (ImageButton) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);

        tw_tv_total_num = (TextView) findViewById(R.id.tw_tv_total_num);
        tw_tv_total_area_diff = (TextView) findViewById(R.id.tw_tv_total_area_diff);
        tw_list_header = (LinearLayout) findViewById(R.id.tw_list_header);
        tw_list_header.setVisibility(View.GONE);

        // 设置开始日期
        try {
            // Start date is Fdate minus 7 days, expressed as 604,800,000 ms, which still fits in
            // int arithmetic; day 10 of a month yields day 3. On a ParseException the field stays
            // unset.
            mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 7 * 24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 设置结束日期
        try {
            // Parsing and re-formatting normalizes Fdate into the same yyyyMMdd form used for the
            // start date.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);

        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
        try {
            // Label shows the range as yyyy/MM/dd~yyyy/MM/dd by converting both stored yyyyMMdd
            // strings.
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<Map<String, String>>();

        mAdapterOutHouseList = new AdapterOutHouseList<Map<String, String>>(this, mListMapData);

        bindEvents();

    }

    /**
     * 温馨提示: 所有的逻辑代码绑定事件处理都建议在这个方法内完成
     */
    private void bindEvents() {

        mPtlListView.setAdapter(mAdapterOutHouseList);
        // BOTH enables pull-down (reload) and pull-up (next page) on the same list.
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Reset then pre-increment, so pull-down always requests page 1, which
                // onPostExecute handles by clearing the old rows.
                mIntPage = 0;
                getOutHouseListData(mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up is ignored while a fetch runs, so mIntPage is not advanced twice for a
                // page that has not arrived yet.
                if (mGetOutHouseListDataAsyncTask != null && mGetOutHouseListDataAsyncTask.getStatus() == Status.RUNNING)
                    return;
                getOutHouseListData(mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });

        // 选择日期
        mTvSelectDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectBeginEndDate(arg0, mStrBeginDate, mStrEndDate);
            }
        });

        // 选择日期
        layout_select_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectBeginEndDate(arg0, mStrBeginDate, mStrEndDate);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title comes from the launching intent's TITLE extra when present.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getString("TITLE") != null)
            mTvTitle.setText(getIntent().getExtras().getString("TITLE"));
        else
            mTvTitle.setText("提货单");

        // The list reloads from page 1 every time the screen resumes, including on return from the
        // search screen.
        lazyLoadData();

    }

    /**
     * Shared entry point for a fresh load: sets mIntPage to 1 and fetches with the current date
     * fields.
     */
    protected void lazyLoadData() {

        mIntPage = 0;

        getOutHouseListData(mStrBeginDate, mStrEndDate, ++mIntPage);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tw_ibtn_back: // 返回
                onBackPressed();
                break;
            case R.id.btn_right:// 搜索
                Intent i = new Intent();
                // The search button opens TWAtyOutHouseSearch; onResume reloads this list when the
                // user comes back.
                i.setClass(TWAtyOutHouseList.this, TWAtyOutHouseSearch.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /*************************************
     * 以下是辅助方法 *
     **************************************/

    /**
     * 查询出货单
     *
     * @param strBeginDate
     * @param strEndDate
     * @param page
     */
    private void getOutHouseListData(String strBeginDate, String strEndDate, int page) {

        // A single task field is reused because an AsyncTask instance can execute only once. A
        // PENDING task is run, a RUNNING one makes this request be dropped with a log line, and a
        // FINISHED one is replaced by a new instance.
        if (mGetOutHouseListDataAsyncTask == null) {
            mGetOutHouseListDataAsyncTask = new GetOutHouseListDataAsyncTask();
        }

        if (mGetOutHouseListDataAsyncTask.getStatus() == Status.PENDING) {
            // The page travels as a String because the task's parameters are String varargs: index
            // 0 is the start date, 1 the end date, 2 the page.
            mGetOutHouseListDataAsyncTask.execute(strBeginDate, strEndDate, page + "");
        } else if (mGetOutHouseListDataAsyncTask.getStatus() == Status.RUNNING) {
            Log.e(TAG, "正在获取数据");
        } else if (mGetOutHouseListDataAsyncTask.getStatus() == Status.FINISHED) {
            mGetOutHouseListDataAsyncTask = new GetOutHouseListDataAsyncTask();
            mGetOutHouseListDataAsyncTask.execute(strBeginDate, strEndDate, page + "");
        }
    }

    /**
     * Fetches one page off the main thread and applies it to the list on the main thread.
     * doInBackground never returns null: an exception leaves the initial empty map, and a null
     * service result is swapped for a new empty map.
     */
    private class GetOutHouseListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... arg0) {

            Map<String, Object> mapReturn = new HashMap<String, Object>();

            ServiceAdapter sa = new ServiceAdapter();

            Map<String, String> params = new HashMap<String, String>();
            // header
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                params.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                params.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }

            // body
            params.put("BEGINDATE", arg0[0]);
            params.put("ENDDATE", arg0[1]);
            params.put("PAGE", arg0[2]);
            // Fixed page size of 20 rows per request.
            params.put("ROWS", "20");

            try {

                mapReturn = sa.getOutHouseListData(params);
                if (mapReturn != null)
                    return mapReturn;

                return new HashMap<String, Object>();

            } catch (Exception e) {

                e.printStackTrace();

            }

            return mapReturn;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {

            super.onPostExecute(result);

            // Dismissed unconditionally, although onPreExecute shows the dialog only for fetches
            // that are not pull-to-refresh.
            UtilDialog.dissProgressDialog();

            try {

                if (UtilCommon.isSuccessful(result)) {

                    List<Map<String, String>> data = (List<Map<String, String>>) result.get("DATAS");

                    // Totals update only when the response carries them; otherwise the previous
                    // text stays.
                    if (result.containsKey("TOTAL_NUM")) {
                        tw_tv_total_num.setText(result.get("TOTAL_NUM").toString());
                    }
                    if (result.containsKey("TOTAL_AREADIFF")) {
                        tw_tv_total_area_diff.setText(result.get("TOTAL_AREADIFF").toString());
                    }

                    if (data != null && data.size() > 0) {
                        // Page 1 replaces the list, and later pages append to it.
                        if (mIntPage == 1)
                            mListMapData.clear();

                        mListMapData.addAll(data);
                        mAdapterOutHouseList.notifyDataSetChanged();

                    } else {

                        // An empty page 1 means the range has no records, so the list is cleared;
                        // an empty later page means the end was reached.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterOutHouseList.notifyDataSetChanged();
                            showToast(R.string.no_data);

                        } else
                            showToast(R.string.no_more_data);

                        // Rolling back keeps the next pull-up on the same page number: if page 3
                        // is empty, mIntPage returns to 2 and the next pull-up asks for page 3
                        // again.
                        mIntPage--;
                    }

                } else {
                    // On failure, a first-page request clears stale rows and the page is rolled
                    // back as for an empty result. The error display is left to
                    // mUtilHandleErrorMsg.
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterOutHouseList.notifyDataSetChanged();
                    }
                    mIntPage--;
                    mUtilHandleErrorMsg.setCallback(null, TWAtyOutHouseList.this, result, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if the result handling throws, so the pull indicator never stays
                // spinning.
                mPtlListView.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // A user pull already shows the list's own indicator, so the blocking progress dialog
            // appears only for loads started from code, such as onResume or a date change.
            if (!mPtlListView.isRefreshing())
                UtilDialog.showProgressDialog(TWAtyOutHouseList.this);

        }
    }

    @SuppressLint("CutPasteId")
    private void selectBeginEndDate(View v, final String beginDate, final String endDate) {
        // Builds a full-screen popup with two wheel sets, index 0 for the start date and index 1
        // for the end date. beginDate and endDate hold the values at opening time, so OK can
        // restore them after updateDays has already overwritten the fields.
        View contentView = LayoutInflater.from(this).inflate(R.layout.tw_select_date, null);
        LinearLayout layout_parent = (LinearLayout) contentView.findViewById(R.id.layout_parent);
        if(UtilScreen.checkDeviceHasNavigationBar(this)) {
            layout_parent.setPadding(0,0,0,UtilScreen.getVirtualBarHeigh(this));
        }

        // Month
        int curMonth;

        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTime(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(beginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Alpha 100 of 255 makes the popup's background translucent over the list.
        contentView.getBackground().setAlpha(100);

        final PopupWindow pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

        final WheelView month0 = (WheelView) contentView.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) contentView.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) contentView.findViewById(R.id.day0);

        OnWheelChangedListener listener0 = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year0, month0, day0, 0);
            }
        };

        // Calendar.MONTH is 0-based, which matches the index into the 1..12 labels, so month index
        // 0 shows "1".
        curMonth = calendar.get(Calendar.MONTH);
        String months[] = new String[]{"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12"};
        // The month and year wheels get their items before their listeners are attached.
        month0.setViewAdapter(new DateArrayAdapter(TWAtyOutHouseList.this, months, curMonth));
        month0.setCurrentItem(curMonth);
        month0.addChangingListener(listener0);

        // curMonth is reused here to hold the year.
        curMonth = calendar.get(Calendar.YEAR);
        // The range simplifies to BEGIN_YEAR through the current year, so a year's wheel index is
        // year minus BEGIN_YEAR; a year five after BEGIN_YEAR sits at index 5.
        year0.setViewAdapter(new DateNumericAdapter(TWAtyOutHouseList.this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        year0.setCurrentItem(curMonth - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(listener0);

        // The day wheel must get an adapter sized for the selected month before its item is set
        // below, or an index such as 30 would have no matching item.
        updateDays(year0, month0, day0, 0);

        day0.addChangingListener(listener0);
        // Unlike the year and month wheels, the day wheel has its listener attached before its
        // item is set.
        day0.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        Calendar calendar1 = new GregorianCalendar();
        try {
            calendar1.setTime(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The end-date wheels repeat the start-date setup with flag 1, so their changes write
        // mStrEndDate.
        final WheelView month1 = (WheelView) contentView.findViewById(R.id.month1);
        final WheelView year1 = (WheelView) contentView.findViewById(R.id.year1);
        final WheelView day1 = (WheelView) contentView.findViewById(R.id.day1);

        // Month
        int curMonth1;

        OnWheelChangedListener listener1 = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year1, month1, day1, 1);
            }
        };

        curMonth1 = calendar1.get(Calendar.MONTH);
        String months1[] = new String[]{"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12"};
        month1.setViewAdapter(new DateArrayAdapter(TWAtyOutHouseList.this, months1, curMonth1));
        month1.setCurrentItem(curMonth1);
        month1.addChangingListener(listener1);

        curMonth1 = calendar1.get(Calendar.YEAR);
        year1.setViewAdapter(new DateNumericAdapter(TWAtyOutHouseList.this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        year1.setCurrentItem(curMonth1 - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(listener1);

        updateDays(year1, month1, day1, 1);

        day1.addChangingListener(listener1);
        day1.setCurrentItem(calendar1.get(Calendar.DAY_OF_MONTH) - 1);

        ((Button) contentView.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup closes first, so a rejected range requires reopening the picker.
                pop.dismiss();
                try {
                    // yyyyMMdd strings compared as integers order the same way as the dates,
                    // because year outweighs month and month outweighs day. A start after the
                    // normalized Fdate restores the opening values and skips the reload.
                    if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
                        Toast.makeText(TWAtyOutHouseList.this, "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = beginDate;
                        mStrEndDate = endDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    // If a date string does not parse, that check is skipped and the next check
                    // runs.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
                        Toast.makeText(TWAtyOutHouseList.this, "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = beginDate;
                        mStrEndDate = endDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A start later than the end is rejected the same way; equal dates are allowed.
                if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)) {
                    Toast.makeText(TWAtyOutHouseList.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
                    mStrBeginDate = beginDate;
                    mStrEndDate = endDate;
                    return;
                }
                mIntPage = 0;
                try {
                    // Only a range that passed every check reaches the label update and the page-1
                    // reload.
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lazyLoadData();
            }
        });

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);
        // Anchored to the bottom of the window that holds the tapped view.
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * Numeric wheel items in 16 sp sans-serif; currentValue is the index whose item is drawn blue.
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
            // currentItem is the last index passed to getItem, so the color applies when that
            // index equals currentValue.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index being drawn before the superclass builds its view, for use by
            // configureTextView.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * String wheel items (month labels) with the same highlight rule as DateNumericAdapter.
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
            // Records the index being drawn so configureTextView can compare it with the
            // highlighted month.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView wl_year, WheelView wl_month, WheelView wl_day,
                    int flag) {
        // Rebuilds the day wheel for the selected year and month, clamps the selected day, and
        // writes the resulting yyyyMMdd into the start or end field chosen by flag.
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 before changing the month avoids roll-over: on the 31st, switching to a
        // 30-day month would otherwise move the calendar into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The expression reduces to BEGIN_YEAR plus the year wheel's index, the inverse of the
        // mapping used when the wheel was filled.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - wl_year.getCurrentItem()));
        calendar.set(Calendar.MONTH, wl_month.getCurrentItem());

        // Day count of the selected month, for example 29 for February in a leap year.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        wl_day.setViewAdapter(new DateNumericAdapter(TWAtyOutHouseList.this,
                1, maxDays, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
        // Keeps the chosen day inside the new month: day 31 becomes 30 when the month changes to
        // one with 30 days.
        int curDay = Math.min(maxDays, wl_day.getCurrentItem() + 1);
        wl_day.setCurrentItem(curDay - 1, true);

        String strmon, strday;
        // Month and day are zero-padded to two digits so the stored string keeps the fixed
        // yyyyMMdd width that the integer comparisons and df parsing rely on.
        if (calendar.get(Calendar.MONTH) + 1 < 10)
            strmon = "0" + (calendar.get(Calendar.MONTH) + 1);
        else
            strmon = "" + (calendar.get(Calendar.MONTH) + 1);

        if (curDay < 10)
            strday = "0" + curDay;
        else
            strday = "" + curDay;

        // flag 0 writes the start date and 1 writes the end date; any other value leaves both
        // unchanged.
        if (flag == 0)
            mStrBeginDate = "" + calendar.get(Calendar.YEAR) + strmon + strday;
        else if (flag == 1)
            mStrEndDate = "" + calendar.get(Calendar.YEAR) + strmon + strday;
    }
}
