/*
 * Shows a pull-to-refresh list of flat-funds summary rows for a date range, fetched 20 per page,
 * along with deposit and withdrawal totals for the same range. The range is held in mStrBeginDate
 * and mStrEndDate as yyyyMMdd strings and defaults to the seven days ending on the user's
 * settlement date. lazyLoadData resets mIntPage and starts one background task for the totals and
 * one for page 1. Pull-down reloads page 1 and pull-up asks for the next page, and the result
 * handler steps mIntPage back when a page brings nothing. A bottom popup of year, month and day
 * wheels rewrites the two date fields as the wheels move, and its OK button validates the range,
 * then either reloads or restores the previous range.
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
import com.quarilia.gxtw.adapter.AdapterFlatFundsSummary;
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
 * 随时资金平
 */
public class TWFragmentSummaryFlatFunds extends FragmentBase implements ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWFragmentGoodFaith.class, true);
    /**
     * Compact yyyyMMdd form. It is stored in the date fields, sent as BEGINDATE and ENDDATE, and
     * compared as an integer in the OK handler.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Display form used only for the begin~end range label.
     */
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    /**
     * Last page requested. Callers reset it to 0 and then pre-increment, so the first request is
     * page 1. The result handler decrements it when a page is empty or fails, so the next pull-up
     * asks for the same page again.
     */
    private int mIntPage = 0;
    private static int mDataSize = 0;
    private GetSummaryFlatFundsAsyncTask mGetSummaryFlatFundsAsyncTask;
    private LinearLayout mLayoutTotalInfo;
    private GetTotalInfoAsyncTask mGetTotalInfoAsyncTask;
    /**
     * Total deposit and withdrawal labels, filled by GetTotalInfoAsyncTask, or set to "--" when
     * that request fails.
     */
    private TextView tw_tv_s_in, tw_tv_s_out;
    private LinearLayout layout_select_date;

    private PullToRefreshListView mPtlListView;// 下拉刷新控件

    /**
     * Rows behind the list adapter. A page-1 result replaces them and later pages are appended.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterFlatFundsSummary<Map<String, String>> mAdapterSummaryFlatFunds;

    private TextView mTvSelectDate;

    // 日期
    private String mStrBeginDate;
    /**
     * Range bounds as yyyyMMdd. While the picker is open, the wheel listeners overwrite these
     * live, which is why the OK handler keeps copies to restore.
     */
    private String mStrEndDate;

    /**
     * Builds the view, derives the default range from the settlement date, wires the listeners and
     * loads data right away. The two base-class flags are set before lazyLoadData is called
     * directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_sub_good_faith, container, false);
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        // Seven days is 60*60*24*7*1000 = 604,800,000 ms, subtracted from the parsed settlement
        // date. If parsing fails, the field stays null.
        try {
            // 默认开始日期为结算日期前七天
            mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 60 * 60 * 24 * 7 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Parsing and then formatting puts the end date in the same 8-digit form as the begin
            // date.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        layout_select_date = (LinearLayout) view.findViewById(R.id.layout_select_date);
        mTvSelectDate = (TextView) view.findViewById(R.id.tw_tv_select_date);// 初始日期显示

        mLayoutTotalInfo = (LinearLayout) view.findViewById(R.id.layout_total_info);
        mLayoutTotalInfo.setVisibility(View.VISIBLE);
        tw_tv_s_in = (TextView) view.findViewById(R.id.tw_tv_s_in);
        tw_tv_s_out = (TextView) view.findViewById(R.id.tw_tv_s_out);
        // 设置起始日期
        try {
            // Shows the range as yyyy/MM/dd~yyyy/MM/dd. The broad catch also covers a null field
            // left by a failed parse above.
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<>();
        mAdapterSummaryFlatFunds = new AdapterFlatFundsSummary<>(getActivity(), mListMapData);
        // bindEvents needs the list view and adapter assigned first, so it must run after them.
        bindEvents();

        isViewPrepared = true;
        isFragmentVisible = true;
        lazyLoadData();
        return view;

    }

    /**
     * 绑定事件
     */
    private void bindEvents() {
        // 设置适配器
        mPtlListView.setAdapter(mAdapterSummaryFlatFunds);
        // 设置“下拉、上拉”刷新模式
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 为可以刷新的PulltoRefreshListView设置监听器。
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            /**
             * 重写下拉事件，用于刷新
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting before the pre-increment makes pull-down always ask for page 1, the
                // one request that getSummaryFlatFunds lets replace a running task.
                mIntPage = 0;
                getSummaryFlatFunds(mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            /**
             * 重写上拉事件，用于加载
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pre-increment asks for the next page. If a request is still running,
                // getSummaryFlatFunds drops this one and undoes the increment.
                getSummaryFlatFunds(mStrBeginDate, mStrEndDate, ++mIntPage);
            }

        });
        // The label and its surrounding layout both open the same picker, seeded with the current
        // range.
        mTvSelectDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectBeginEndDate(view, mStrBeginDate, mStrEndDate);
            }
        });

        layout_select_date.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                selectBeginEndDate(view, mStrBeginDate, mStrEndDate);
            }
        });
    }

    /**
     * Resets paging and fetches the totals and page 1 for the current range. It runs on creation
     * and again after the OK button accepts a new range.
     */
    @Override
    protected void lazyLoadData() {
        mIntPage = 0;
        getTotalInfo(mStrBeginDate, mStrEndDate);
        getSummaryFlatFunds(mStrBeginDate, mStrEndDate, ++mIntPage);
    }


    /**
     * 获取总存取款
     */
    private void getTotalInfo(String beginDate, String endDate) {
        // An AsyncTask can execute only once. A pending task is started, a running one is
        // cancelled and replaced, and a finished one is replaced by a new instance.
        if (mGetTotalInfoAsyncTask == null) {
            mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
        }
        if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetTotalInfoAsyncTask.execute(beginDate,endDate);
        } else if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
            // A cancelled AsyncTask does not get onPostExecute, so totals from the replaced
            // request never reach the labels.
            mGetTotalInfoAsyncTask.cancel(true);
            mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
            mGetTotalInfoAsyncTask.execute(beginDate,endDate);
        } else if (mGetTotalInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetTotalInfoAsyncTask = new GetTotalInfoAsyncTask();
            mGetTotalInfoAsyncTask.execute(beginDate,endDate);
        }
    }
    /**
     * 随时资金平资金查询
     */
    private void getSummaryFlatFunds(String beginDate, String endDate, int intPage) {
        // Same single-execution rule as getTotalInfo. While a task is running, a page-1 request
        // replaces it, and any other request is dropped with its page increment undone.
        if (mGetSummaryFlatFundsAsyncTask == null) {
            mGetSummaryFlatFundsAsyncTask = new GetSummaryFlatFundsAsyncTask();
        }
        if (mGetSummaryFlatFundsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetSummaryFlatFundsAsyncTask.execute(beginDate, endDate, "" + intPage);
        } else if (mGetSummaryFlatFundsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取历史成交");
            if (intPage == 1) {
                // cancel(false) lets the worker finish, but because it is cancelled its
                // onPostExecute is skipped, so the old result cannot clear or append rows after
                // the new page-1 request.
                mGetSummaryFlatFundsAsyncTask.cancel(false);
                mGetSummaryFlatFundsAsyncTask = new GetSummaryFlatFundsAsyncTask();
                mGetSummaryFlatFundsAsyncTask.execute(beginDate, endDate, "" + intPage);
            } else {
                --mIntPage;
            }
        } else if (mGetSummaryFlatFundsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetSummaryFlatFundsAsyncTask = new GetSummaryFlatFundsAsyncTask();
            mGetSummaryFlatFundsAsyncTask.execute(beginDate, endDate, "" + intPage);
        }
    }

    /**
     * 选择起始日期
     */
    private void selectBeginEndDate(View view, String beginDate, String endDate) {
        // The popup and all six wheels are built afresh each time the picker opens.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Snapshot of the range when the picker opens. The wheel listeners write straight into the
        // fields, so these are what a rejected OK restores.
        final String oldBeginDate = beginDate;
        final String oldEndDate = endDate;
        final View popupView = inflater.inflate(R.layout.tw_select_date, null);
        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.layout_parent);
        // Pads the bottom by the navigation bar height so the wheels and OK button are not
        // covered.
        if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
            layout.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(getActivity()));
        }

        // 默认起始日期
        Calendar beginCalendar = new GregorianCalendar();
        try {
            // If the saved date does not parse, the calendar keeps the current time.
            beginCalendar.setTime(df.parse(beginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Alpha runs from 0 to 255, so 100 leaves the popup background partly transparent.
        popupView.getBackground().setAlpha(100);
        // Full-screen and created not focusable.
        final PopupWindow pop = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        final WheelView month0 = (WheelView) popupView.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) popupView.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) popupView.findViewById(R.id.day0);

        final OnWheelChangedListener beginChangeListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A change on any of the three begin wheels recomputes the day range and rewrites
                // mStrBeginDate.
                updateDays(year0, month0, day0, 0);
            }
        };

        // The year wheel's lower bound simplifies to BEGIN_YEAR and the upper bound is the current
        // year, so a year's index is year minus BEGIN_YEAR; a year three after BEGIN_YEAR is item
        // 3.
        int beginYear = beginCalendar.get(Calendar.YEAR);
        // 默认起始日期年份设置
        year0.setViewAdapter(new DateNumericAdapter(getActivity(), Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar
                .getInstance().get(Calendar.YEAR), 0));
        year0.setCurrentItem(beginYear - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(beginChangeListener);

        // 默认起始日期月份设置
        int beginMonth = beginCalendar.get(Calendar.MONTH);
        // Labels 1 to 12 sit at indices 0 to 11, matching the zero-based Calendar.MONTH, so the
        // calendar month serves directly as both index and highlight.
        String[] months = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        month0.setViewAdapter(new DateArrayAdapter(getActivity(), months, beginMonth));
        month0.setCurrentItem(beginMonth);
        month0.addChangingListener(beginChangeListener);

        // 默认起始日期天数设置
        updateDays(year0, month0, day0, 0);
        // The listener is registered before the saved day is selected, so a change notification
        // from that selection runs updateDays again with the correct day.
        day0.addChangingListener(beginChangeListener);
        // DAY_OF_MONTH is 1-based and wheel items are 0-based, so the 15th is item 14.
        day0.setCurrentItem(beginCalendar.get(Calendar.DAY_OF_MONTH) - 1);

        // 默认结束日期
        Calendar endCalendar = new GregorianCalendar();
        try {
            endCalendar.setTime(df.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The end wheels mirror the begin wheels but call updateDays with position 1, so they
        // write mStrEndDate.
        final WheelView month1 = (WheelView) popupView.findViewById(R.id.month1);
        final WheelView year1 = (WheelView) popupView.findViewById(R.id.year1);
        final WheelView day1 = (WheelView) popupView.findViewById(R.id.day1);

        final OnWheelChangedListener endChangeListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year1, month1, day1, 1);
            }
        };

        int endYear = endCalendar.get(Calendar.YEAR);

        year1.setViewAdapter(new DateNumericAdapter(getActivity(), Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar
                .getInstance().get(Calendar.YEAR), 0));
        year1.setCurrentItem(endYear - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(endChangeListener);

        // 默认结束日期月份设置
        int endMonth = endCalendar.get(Calendar.MONTH);
        String[] months1 = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        month1.setViewAdapter(new DateArrayAdapter(getActivity(), months1, endMonth));
        month1.setCurrentItem(endMonth);
        month1.addChangingListener(endChangeListener);

        // 默认结束日期天数设置
        updateDays(year1, month1, day1, 1);
        day1.addChangingListener(endChangeListener);
        day1.setCurrentItem(endCalendar.get(Calendar.DAY_OF_MONTH) - 1);

        // 确定
        ((Button) popupView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissing first closes the popup whatever the outcome; a rejection is reported
                // by a toast over the fragment.
                pop.dismiss();

                // 起始日期不能晚于结算日期
                try {
                    // Fixed-width yyyyMMdd strings compare as integers in calendar order. A begin
                    // date after the settlement date reverts both fields. A number or parse error
                    // is only printed, and this check is then passed over.
                    if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
                        mStrBeginDate = oldBeginDate;
                        mStrEndDate = oldEndDate;
                        Toast.makeText(getActivity(), "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Same rule for the end date against the settlement date.
                try {
                    // 结束日期不能晚于结算日期
                    if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
                        mStrBeginDate = oldBeginDate;
                        mStrEndDate = oldEndDate;
                        Toast.makeText(getActivity(), "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 结束日期不能早于起始日期
                if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)){
                    // Reached only after both settlement checks pass. A begin later than the end
                    // also restores both values captured when the picker opened.
                    mStrBeginDate = oldBeginDate;
                    mStrEndDate = oldEndDate;
                    Toast.makeText(getActivity(), "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
                    return;
                }
                mIntPage = 0;

                try {
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reloads the totals and page 1 for the accepted range. lazyLoadData resets
                // mIntPage as well.
                lazyLoadData();
            }
        });
        // Outside touches are disabled, and the only dismiss call here is in the OK handler.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * 更新每个月总天数
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int position) {
        // Starts from now and sets day 1 first, so changing the year and month cannot roll over,
        // for example when today is the 31st and a 30-day month is chosen.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Simplifies to BEGIN_YEAR plus the year index, the inverse of the mapping used to fill
        // the year wheel.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Length of the chosen month, with leap-year February included.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The highlighted entry is today's day of month minus 1, not the selected one.
        day.setViewAdapter(new DateNumericAdapter(getActivity(), 1, maxDays, Calendar.getInstance().get(Calendar.DATE) - 1));
        // Keeps the previous day but caps it at the month's length. Day index 30 (the 31st) moved
        // to a 30-day month becomes day 30, index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        // Zero-pads the month to two digits, so index 0 gives "01" and index 11 gives "12". The
        // day is padded the same way below.
        String monthStr = "";
        if (month.getCurrentItem() + 1 < 10) {
            monthStr = "0" + (month.getCurrentItem() + 1);
        } else {
            monthStr = "" + (month.getCurrentItem() + 1);
        }

        String dayStr = "";
        if (curDay < 10) {
            dayStr = "0" + curDay;
        } else {
            dayStr = "" + curDay;
        }

        // Position 0 writes the begin field and 1 the end field, as year plus padded month and
        // day; month index 2 with day 5 gives yyyy0305.
        if (position == 0) {
            mStrBeginDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
        } else if (position == 1) {
            mStrEndDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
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
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            // current is the item index to highlight. Text size 16 applies to every item.
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // getItem stores the index before delegating, so when the base adapter styles that
            // item here, the index is compared with the highlight index and matching text turns
            // blue.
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
            // current is the zero-based month to highlight, using the same comparison as the
            // numeric adapter.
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
     * 获取随时资金平信息
     */
    private class GetSummaryFlatFundsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... strParams) {
            // strParams holds the begin date, end date and page number as strings, in the order
            // getSummaryFlatFunds passes them.
            Map<String, Object> resultMap = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> paraMap = new HashMap<>();
            // Account code and password index are added only when user info with a user name
            // exists. The dates and paging are sent either way.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                paraMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                paraMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            paraMap.put("BEGINDATE", strParams[0]);
            paraMap.put("ENDDATE", strParams[1]);
            paraMap.put("PAGE", strParams[2]);
            // Fixed page size of 20 rows.
            paraMap.put("ROWS", "" + 20);
            try {
                // A null service result becomes an empty map, and an exception leaves the initial
                // empty map, so the handler never receives null.
                resultMap = serviceAdapter.getFlatPaymentSummary(paraMap);
                if (resultMap != null) {
                    return resultMap;
                } else {
                    return new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            try {
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> listMapData = (List<Map<String, String>>) result.get("DATAS");
                    if (listMapData != null && listMapData.size() > 0) {
                        // Decided from the field mIntPage: page 1 replaces the list and later
                        // pages append.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(listMapData);
                        mAdapterSummaryFlatFunds.notifyDataSetChanged();
                    } else {
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterSummaryFlatFunds.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // An empty page undoes the increment. An empty page 3 puts mIntPage back
                        // to 2, so the next pull-up asks for 3 again; an empty page 1 drops it to
                        // 0.
                        --mIntPage;
                    }

                } else {
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterSummaryFlatFunds.notifyDataSetChanged();
                    }
                    // A failed request also undoes the increment, after clearing the list if it
                    // was page 1, and passes the result to the shared error handler.
                    --mIntPage;
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Stops the refresh indicator on every outcome, including a caught exception.
                mPtlListView.onRefreshComplete();
            }
        }
    }

    /**
     * 获取随时资金平总存取款
     */
    private class GetTotalInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> resultMap = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> paraMap = new HashMap<>();
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                paraMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                paraMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            // Only the begin and end dates are sent here, without paging fields.
            paraMap.put("BEGINDATE", strings[0]);
            paraMap.put("ENDDATE", strings[1]);

            try {
                resultMap = serviceAdapter.getFlatPayment(paraMap);
                if (resultMap != null) {
                    return resultMap;
                } else {
                    return new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            try {
                if (UtilCommon.isSuccessful(map)) {
                    List<Map<String, String>> listMapData = (List<Map<String, String>>) map.get("DATAS");
                    if (listMapData != null && listMapData.size() > 0) {
                        DecimalFormat fnum = new DecimalFormat("#,##0.00");
                        // Only the first row is read. SIN and SOUT are parsed as doubles and shown
                        // grouped with two decimals, so 1234567.5 becomes 1,234,567.50. A
                        // successful but empty answer leaves the previous text.
                        tw_tv_s_in.setText(fnum.format(Double.valueOf(listMapData.get(0).get("SIN"))));
                        tw_tv_s_out.setText(fnum.format(Double.valueOf(listMapData.get(0).get("SOUT"))));
                    }
                } else {
                    // On failure both totals show "--" before the error handler runs.
                    tw_tv_s_in.setText("--");
                    tw_tv_s_out.setText("--");
                    mUtilHandleErrorMsg.setCallback(null, getActivity(), map, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * No extra initialisation; all setup happens in onCreateView.
     */
    @Override
    protected void childInit() {

    }
}
