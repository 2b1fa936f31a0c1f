/*
 * Shows a paged, pull-to-refresh list of inbound warehouse records for a date range, with a total
 * count and an area-difference total. onCreate sets the default range to the seven days ending on
 * the user's settlement date, and onResume loads page 1 on every return to the screen. Pull-down,
 * pull-up and a confirmed range from the wheel popup all go through getInHouseListData, whose
 * background task replaces or appends rows in mListMapData. The wheel listeners overwrite
 * mStrBeginDate and mStrEndDate as they turn, so the confirm handler validates those fields and
 * restores the earlier pair when it rejects a range.
 */
package com.quarilia.gxtw.activity.service.warehouse;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.quarilia.gxtw.adapter.AdapterInHouseList;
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
 * Handles the back and search buttons through onClick; the other views get their own listeners in
 * bindEvents.
 */
public class TWAtyInHouseList extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {

    private final static String TAG = Log.makeTag(TWAtyInHouseList.class, true);
    /**
     * Dates are kept in this fixed-width year-month-day digit form, both for the request
     * parameters and in mStrBeginDate and mStrEndDate. Fixed width lets two dates be compared as
     * integers, because numeric order then matches calendar order.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Display form, used only for the range label in mTvSelectDate.
     */
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    //<editor-fold defaultstate="collapsed" desc="控件定义">
    private PullToRefreshListView mPtlListView;
    /**
     * Opens the search screen.
     */
    private ImageButton btn_right;
    //回退键
    private ImageButton mIbtnBack;
    //查询
    private LinearLayout layout_select_date;
    //标题
    private TextView mTvTitle;

    //查询开始日期
    private String mStrBeginDate;
    //查询结束日期
    private String mStrEndDate;

    /**
     * Filled from TOTAL_NUM and TOTAL_AREADIFF in a successful response.
     */
    private TextView tw_tv_total_num, tw_tv_total_area_diff;
    private LinearLayout tw_list_header;

    private RelativeLayout rlayout_parent;
    //</editor-fold>

    private int mIntPage = 0;
    //数据
    private ArrayList<Map<String, String>> mListMapData;
    /**
     * Wraps mListMapData itself, so the list is changed in place and the adapter is then notified
     * instead of being rebuilt.
     */
    private AdapterInHouseList<Map<String, String>> mAdapterInHouseList;

    // <editor-fold defaultstate=collapsed desc="异步任务">
    //获取入库列表数据
    private GetInHouseListDataAsyncTask mGetInHouseListDataAsyncTask;
    // </editor-fold>

    private static int mDataSize = 0;
    /**
     * Shows the current range as "begin~end" in the df1 form.
     */
    private TextView mTvSelectDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加至栈
        ATradeApp.getInstance().addActivity(this);

        setContentView(R.layout.tw_activity_in_house_list);

        rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);

        // Lifts the whole layout by the virtual navigation bar height so that the bar does not
        // cover the list bottom.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            rlayout_parent.setLayoutParams(params);
        }

        // Used in onPostExecute to report a failed response.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        //初始化报表/查询按钮
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        btn_right = (ImageButton) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);

        tw_tv_total_num = (TextView) findViewById(R.id.tw_tv_total_num);
        tw_tv_total_area_diff = (TextView) findViewById(R.id.tw_tv_total_area_diff);
        tw_list_header = (LinearLayout) findViewById(R.id.tw_list_header);
        tw_list_header.setVisibility(View.GONE);

        try {
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int, so the begin
            // date is the settlement date minus seven days. If the settlement date fails to parse,
            // mStrBeginDate stays null.
            mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - (7 * 24 * 60 * 60 * 1000)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The parse and format round trip rewrites the settlement date in the df form.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
        try {
            // Builds the label as two df1 dates joined by "~".
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<>();
        // Created before bindEvents, which attaches it to the list view.
        mAdapterInHouseList = new AdapterInHouseList<>(this, mListMapData);

        bindEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the "TITLE" extra when the intent carries one and otherwise falls back to a default
        // title.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("TITLE") != null) {
            mTvTitle.setText(getIntent().getExtras().getString("TITLE"));
        } else {
            mTvTitle.setText("入库单");
        }

        // Reloading page 1 here also refreshes the list after returning from the search screen.
        lazyLoadData();
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterInHouseList);

        // BOTH enables pull-down for a reload and pull-up for the next page.
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset, then pre-increment, so the request is for page 1 and mIntPage already
                // reads 1 when onPostExecute checks it to decide whether to clear the list.
                mIntPage = 0;
                getInHouseListData(mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page. If it returns nothing or fails, onPostExecute decrements
                // mIntPage again.
                getInHouseListData(mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });

        // The label and the layout both open the popup with the current range, which the confirm
        // handler restores if the new range is rejected.
        mTvSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择时间
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
            }
        });
        layout_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择时间
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
            }
        });
    }

    //======查询开始

    protected void lazyLoadData() {
        //请求入库列表数据
        mIntPage = 0;
        // Same reset-then-increment pattern as pull-down, so this is always a page-1 request.
        getInHouseListData(mStrBeginDate, mStrEndDate, ++mIntPage);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.btn_right:
                Intent intent = new Intent();
                intent.setClass(TWAtyInHouseList.this, TWAtyInHouseSearch.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Only one request runs at a time. A page-1 request made while one is running replaces it; a
     * later page is dropped and the page counter steps back. A finished AsyncTask cannot be
     * executed again, so a new instance is created.
     */
    private void getInHouseListData(String beginDate, String endDate, int page) {
        // A new task stays PENDING until its first execute, so this branch runs the first request.
        if (mGetInHouseListDataAsyncTask == null)
            mGetInHouseListDataAsyncTask = new GetInHouseListDataAsyncTask();
        if (mGetInHouseListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetInHouseListDataAsyncTask.execute(beginDate, endDate, page + "");
        } else if (mGetInHouseListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取数据");
            // The caller has already incremented mIntPage, so stepping back undoes it. For
            // example, a pull-up that asked for page 3 during a running request leaves the counter
            // at 2.
            if (page > 1) {
                mIntPage--;
            } else {
                // cancel(true) makes AsyncTask skip the old task's onPostExecute, so stale rows
                // never reach the list.
                mGetInHouseListDataAsyncTask.cancel(true);
                mGetInHouseListDataAsyncTask = new GetInHouseListDataAsyncTask();
                mGetInHouseListDataAsyncTask.execute(beginDate, endDate, page + "");
            }
        } else if (mGetInHouseListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetInHouseListDataAsyncTask = new GetInHouseListDataAsyncTask();
            mGetInHouseListDataAsyncTask.execute(beginDate, endDate, page + "");
        }
    }

    //========= 期限选择数据 ==========================

    //选择起止日期
    private void selectBeginEndDate(View parent, final String strBeginDate, final String strEndDate) {

        View contentView = LayoutInflater.from(TWAtyInHouseList.this).inflate(
                R.layout.tw_select_date, null);

        LinearLayout layoutParent = (LinearLayout) contentView
                .findViewById(R.id.layout_parent);

        // Pads the popup content by the navigation bar height, as onCreate does for the main
        // layout.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            layoutParent.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
        }

        //起始日期
        Calendar c0 = new GregorianCalendar();
        try {
            // If the begin date does not parse, c0 keeps the current date and the wheels start
            // there.
            c0.setTime(df.parse(strBeginDate));
        } catch (ParseException e2) {
            e2.printStackTrace();
        }

        // Alpha 100 out of 255 makes the popup background partly transparent.
        contentView.getBackground().setAlpha(100);
        // Full-screen and not focusable. The confirm button below is the dismissal set up in this
        // method.
        final PopupWindow pop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        //月控件
        final WheelView month0 = (WheelView) contentView
                .findViewById(R.id.month0);
        //年控件
        final WheelView year0 = (WheelView) contentView.findViewById(R.id.year0);
        //日控件
        final WheelView day0 = (WheelView) contentView.findViewById(R.id.day0);
        // Every turn of a begin wheel resizes the day wheel and rewrites mStrBeginDate (type 0).
        OnWheelChangedListener dateChangedListener0 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year0, month0, day0, 0);
            }
        };

        //开始时间
        int curMonth = c0.get(Calendar.MONTH);
        // Index 0 is "1", so wheel indexes line up with the zero-based Calendar.MONTH.
        String months[] = new String[]{"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12"};
        month0.setViewAdapter(new DateArrayAdapter(TWAtyInHouseList.this, months, curMonth));
        month0.setCurrentItem(curMonth);
        month0.addChangingListener(dateChangedListener0);

        //选择的日期
        int curYear = c0.get(Calendar.YEAR);

        // The min value now - (now - BEGIN_YEAR) reduces to BEGIN_YEAR, so the wheel runs from
        // BEGIN_YEAR to the current year and index i means BEGIN_YEAR + i. The last argument
        // highlights index 0.
        year0.setViewAdapter(new DateNumericAdapter(TWAtyInHouseList.this,
                Calendar.getInstance().get(Calendar.YEAR)
                        - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR), 0));
        // Converts the year back to a wheel index under the BEGIN_YEAR + i mapping.
        year0.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(dateChangedListener0);

        // The day wheel is sized to the chosen month before a day is selected, so a date on the
        // 31st finds an item at index 30.
        updateDays(year0, month0, day0, 0);
        day0.addChangingListener(dateChangedListener0);
        // Day indexes are zero-based, so day N is index N - 1.
        day0.setCurrentItem(c0.get(Calendar.DAY_OF_MONTH) - 1);

        //结束日期c1
        Calendar c1 = new GregorianCalendar();
        try {
            c1.setTime(df.parse(strEndDate));
        } catch (ParseException e2) {
            e2.printStackTrace();
        }

        //月控件month1
        final WheelView month1 = (WheelView) contentView
                .findViewById(R.id.month1);
        //年控件
        final WheelView year1 = (WheelView) contentView.findViewById(R.id.year1);
        //日控件
        final WheelView day1 = (WheelView) contentView.findViewById(R.id.day1);
        // Mirrors dateChangedListener0 for the end wheels and writes mStrEndDate (type 1).
        OnWheelChangedListener dateChangedListener1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year1, month1, day1, 1);
            }
        };

        //月控件
        curMonth = c1.get(Calendar.MONTH);
        String months1[] = new String[]{"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12"};
        month1.setViewAdapter(new DateArrayAdapter(TWAtyInHouseList.this, months1, curMonth));
        month1.setCurrentItem(curMonth);
        month1.addChangingListener(dateChangedListener1);

        //年控件
        curYear = c1.get(Calendar.YEAR);

        year1.setViewAdapter(new DateNumericAdapter(TWAtyInHouseList.this,
                Calendar.getInstance().get(Calendar.YEAR)
                        - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR), 0));
        year1.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(dateChangedListener1);

        // Sizes the end day wheel before day1 gets its selection, for the same reason as the begin
        // wheels.
        updateDays(year1, month1, day1, 1);
        day1.addChangingListener(dateChangedListener1);
        day1.setCurrentItem(c1.get(Calendar.DAY_OF_MONTH) - 1);

        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes before validation, so a rejected range also closes it and the
                // user reopens it to choose again.
                pop.dismiss();
                //判断所选时间不能晚于结算日
                try {
                    // The picked begin date and the settlement date are both in the df form, so
                    // comparing them as integers compares them as dates.
                    if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO
                            .getFdate())))) {
                        Toast.makeText(TWAtyInHouseList.this, "开始日期晚于结算日期"
                                + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        // The wheel listeners have already overwritten the fields, so the values
                        // captured when the popup opened are put back.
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
                    // Same settlement-date check, applied to the end date.
                    if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO
                            .getFdate())))) {
                        Toast.makeText(TWAtyInHouseList.this, "结束日期晚于结算日期"
                                + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = strBeginDate;
                        mStrEndDate = strEndDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //判断起始日期必须早于或等于结束日期
                if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)) {

                    Toast.makeText(TWAtyInHouseList.this, "结束日期早于开始日期，请重新选择！",
                            Toast.LENGTH_LONG).show();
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
                // Reloads page 1 with the accepted range after the label is updated.
                lazyLoadData();
            }
        });

        // The empty drawable gives the popup a background, and setOutsideTouchable(false) keeps
        // touches outside it from closing it.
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
    void updateDays(WheelView year, WheelView month, WheelView day, int type) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set first so the month change cannot roll over. For example, if today is the
        // 31st, setting February would otherwise land in March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // now - (now - BEGIN_YEAR - index) reduces to BEGIN_YEAR + index, matching the year
        // wheel's mapping.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Days in the chosen month, for example 29 for February in a leap year or 30 for April.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The new adapter highlights today's day of the month (index = day - 1).
        day.setViewAdapter(new DateNumericAdapter(TWAtyInHouseList.this, 1, maxDays, Calendar.getInstance()
                .get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the selection to the month length: day 31 becomes day 30 when the month changes
        // to April.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        String months = "";
        String days = "";
        // Calendar.MONTH is zero-based, so it gets +1 and is zero-padded: index 2 becomes "03".
        if (calendar.get(Calendar.MONTH) + 1 < 10)
            months = "0" + (calendar.get(Calendar.MONTH) + 1);
        else
            months = "" + (calendar.get(Calendar.MONTH) + 1);
        if (curDay < 10)
            days = "0" + curDay;
        else
            days = "" + curDay;
        // Type 0 writes the begin date and type 1 the end date; any other type only updates the
        // wheel.
        if (type == 0)
            mStrBeginDate = calendar.get(Calendar.YEAR) + "" + months + "" + days;
        else if (type == 1)
            mStrEndDate = calendar.get(Calendar.YEAR) + "" + months + "" + days;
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
            // current is the index drawn in the highlight colour.
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // getItem records the index just before delegating, and the matching entry is coloured
            // opaque blue.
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
     * Adapter for string wheels. Highlights the current value.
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
            // current is the highlighted index; the month wheels pass the starting month here.
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Same highlight rule as DateNumericAdapter, compared against the item index that
            // getItem records.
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

    //========= 接口回调的数据 ==========================

    private class GetInHouseListDataAsyncTask extends
            AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> mapResult = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();

            //参数
            Map<String, String> mapParam = new HashMap<>();

            // User code and password index are sent only when user info with a user name is
            // present.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mapParam.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParam.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            mapParam.put("BEGINDATE", params[0]);
            mapParam.put("ENDDATE", params[1]);
            mapParam.put("PAGE", params[2]);
            // Pages hold 20 rows each.
            mapParam.put("ROWS", "20");

            try {
                mapResult = serviceAdapter
                        .getInHouseListData(mapParam);
                // A null result or an exception both fall through to an empty map, so
                // onPostExecute never receives null from this method.
                if (mapResult != null) return mapResult;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mapResult = new HashMap<>();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapResult;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // Closes the dialog that onPreExecute may have opened.
            UtilDialog.dissProgressDialog();

            try {
                // UtilCommon.isSuccessful decides between the data branch and the error branch.
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> listResult = (List<Map<String, String>>) result.
                            get("DATAS");

                    // A total whose key is missing keeps the text it already shows.
                    if (result.containsKey("TOTAL_NUM"))
                        tw_tv_total_num.setText(result.get("TOTAL_NUM").toString());
                    if (result.containsKey("TOTAL_AREADIFF"))
                        tw_tv_total_area_diff.setText(result.get("TOTAL_AREADIFF").toString());

                    // Page 1 replaces the list and later pages append to it.
                    if (listResult != null && listResult.size() > 0) {
                        if (mIntPage == 1)
                            mListMapData.clear();
                        mListMapData.addAll(listResult);
                        mAdapterInHouseList.notifyDataSetChanged();
                    } else {
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterInHouseList.notifyDataSetChanged();

                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // An empty page steps the counter back. For example, an empty page 3
                        // leaves mIntPage at 2, so the next pull-up asks for page 3 again.
                        mIntPage--;
                    }
                } else {
                    // On failure, page 1 clears the list, the counter steps back as for an empty
                    // page, and the result goes to the error handler.
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterInHouseList.notifyDataSetChanged();
                    }
                    mIntPage--;

                    mUtilHandleErrorMsg.setCallback(null, TWAtyInHouseList.this, result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ends the pull indicator whether the result was handled or an exception was
                // thrown.
                mPtlListView.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pull gesture already shows its own indicator, so the progress dialog is shown only
            // for loads that did not start from a pull.
            if (!mPtlListView.isRefreshing())
                UtilDialog.showProgressDialog(TWAtyInHouseList.this);
        }
    }
}
