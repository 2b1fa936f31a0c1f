/*
 * Shows a single-record summary of good-faith funds for a chosen date range. onCreateView sets a
 * default range that ends on the settlement date from ATradeApp.USER_INFO.getFdate() and starts
 * seven days earlier. lazyLoadData passes the range to GetSummaryGoodFaithAsyncTask, which queries
 * ServiceAdapter in the background and then, on the UI thread, turns the known fields of the first
 * record into labelled, formatted rows in a fixed order. mStrBeginDate and mStrEndDate are shared
 * state: the popup's wheels overwrite them through updateDays as they move, and the OK button
 * validates them, updates the label and reloads.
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
 * 功能：综合诚意金 简述
 */
public class TWFragmentSummaryGoodFaith extends FragmentBase implements
        ConstantsGxtw {

    private static final String TAG = Log.makeTag(
            TWFragmentGoodFaith.class, true);

    private LinearLayout layout_select_date;
    private TextView mTvSelectDate;
    private PullToRefreshListView mPtlListView;
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterFundsDetail<Map<String, String>> mAdapterFundsDetail;
    // 开始日期结束日期
    private String mStrBeginDate, mStrEndDate;
    /**
     * Parses and produces the eight-digit yyyyMMdd strings held in mStrBeginDate and mStrEndDate
     * and sent to the service. The year digits outrank the month and day digits, so
     * Integer.valueOf on these strings orders them by calendar date, and the OK handler relies on
     * that.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Display format only, used for the "begin~end" label.
     */
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tw_fragment_sub_good_faith, container, false);
        // 初始化
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        // 起始日期：结算日期前一周
        try {
            // Subtracts 604,800,000 ms (7×24×60×60×1000, within int range) from midnight of the
            // settlement date and formats the result; on a ParseException mStrBeginDate stays
            // null.
            mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 7 * 24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // Parsing and re-formatting normalizes the settlement date into yyyyMMdd; on failure
            // mStrEndDate stays null.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        layout_select_date = (LinearLayout) view.findViewById(R.id.layout_select_date);
        mTvSelectDate = (TextView) view.findViewById(R.id.tw_tv_select_date);
        try {
            // Catches any Exception, not only ParseException, so a failure formatting either date
            // leaves the label as inflated instead of ending view creation.
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPtlListView = (PullToRefreshListView) view.findViewById(R.id.tw_funds_list);
        mListMapData = new ArrayList<Map<String, String>>();
        // The adapter is built over mListMapData itself, so onPostExecute refills that list in
        // place and then only has to call notifyDataSetChanged.
        mAdapterFundsDetail = new AdapterFundsDetail<Map<String, String>>(getActivity(), mListMapData);

        /**
         * 绑定事件
         */
        bindEvents();

        /**
         * 设置 view 初始化完成
         */
        isViewPrepared = true;

        // Both inherited flags are set before the first load, although lazyLoadData here fetches
        // directly without checking them.
        isFragmentVisible = true;

        // Starts the first query with the default seven-day range.
        lazyLoadData();

        return view;
    }

    /**
     * 功能：绑定事件
     */
    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterFundsDetail);
        // Pull gestures are off, so a reload happens only through the date picker's OK button.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Passes the current fields, so the picker opens on the range last stored, which may
        // already include wheel moves from an earlier popup.
        mTvSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择日期
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
            }
        });

        // The container and its text open the same picker, which widens the tap target.
        layout_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择日期
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
            }
        });
    }

    /**
     * Reads the two fields at call time, so a caller only has to store new dates before calling
     * it.
     */
    @Override
    protected void lazyLoadData() {
        // 综合诚意金 简述
        getSummaryGoodFaith(mStrBeginDate, mStrEndDate);
    }

    @Override
    protected void childInit() {

    }

    /**
     * 功能：综合诚意金 简述
     */
    private void getSummaryGoodFaith(String beginDate, String endDate) {
        // An AsyncTask instance can execute only once. A pending task is started, a finished one
        // is replaced, and a running one is cancelled and replaced so the latest dates are
        // fetched.
        if (mGetSummaryGoodFaithAsyncTask == null) {
            mGetSummaryGoodFaithAsyncTask = new GetSummaryGoodFaithAsyncTask();
        }
        if (mGetSummaryGoodFaithAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetSummaryGoodFaithAsyncTask.execute(beginDate, endDate);
        } else if (mGetSummaryGoodFaithAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取历史成交");
            // A cancelled AsyncTask does not receive onPostExecute, so a slower earlier response
            // cannot overwrite the rows for the newer range.
            mGetSummaryGoodFaithAsyncTask.cancel(true);
            mGetSummaryGoodFaithAsyncTask = new GetSummaryGoodFaithAsyncTask();
            mGetSummaryGoodFaithAsyncTask.execute(beginDate, endDate);
        } else if (mGetSummaryGoodFaithAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetSummaryGoodFaithAsyncTask = new GetSummaryGoodFaithAsyncTask();
            mGetSummaryGoodFaithAsyncTask.execute(beginDate, endDate);
        }
    }

    /**
     * 综合诚意金 简述
     */
    private class GetSummaryGoodFaithAsyncTask extends
            AsyncTask<String, Void, Map<String, Object>> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> resultMap = new HashMap<String, Object>();

            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> mapRequestParams = new HashMap<String, String>();
            // CODE and PWDINDEX are sent only when user info and a user name exist; the two dates
            // are always sent, even when null.
            if ((ATradeApp.USER_INFO != null)
                    && (ATradeApp.USER_INFO.getUserName() != null)) {
                mapRequestParams.put("CODE",
                        ATradeApp.USER_INFO.getCurrentTradeId());
                mapRequestParams.put("PWDINDEX",
                        ATradeApp.USER_INFO.getPwdIndex());

            }
            mapRequestParams.put("BEGINDATE", params[0]);
            mapRequestParams.put("ENDDATE", params[1]);

            try {
                // The method never returns null. A null service result becomes an empty map, and
                // if the call throws, resultMap still holds the empty map created above.
                resultMap = serviceAdapter.getSummaryGoodFaith(mapRequestParams);
                if (resultMap != null) {
                    return resultMap;
                }
                return new HashMap<String, Object>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            try {
                // Success is decided by UtilCommon on the whole result map; any other outcome
                // clears the rows and hands the map to the error handler.
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("DATAS");
                    List<Map<String, String>> newDatas = new ArrayList<Map<String, String>>();
                    // An absent or empty DATAS list leaves the previous rows on screen, because
                    // the list is cleared only once there is a record to show.
                    if (datas != null && datas.size() > 0) {
                        mListMapData.clear();
                        // 只取第一条记录的各项资金
                        Map<String, Object> firstRecord = datas.get(0);
                        // Each of thirteen known keys gets a label and an INDEX from 0 to 12; any
                        // other key reaches continue and produces no row.
                        for (Map.Entry<String, Object> entry : firstRecord
                                .entrySet()) {
                            Map<String, String> newData = new HashMap<String, String>();
                            if ("YESMONEY".equals(entry.getKey().toString())) {
                                newData.put("NAME", "期初诚意金余额");
                                newData.put("INDEX", "0");
                            } else if ("INMONEY".equals(entry.getKey().toString())) {
                                newData.put("NAME", "总计转入诚意金");
                                newData.put("INDEX", "1");
                            } else if ("OUTMONEY".equals(entry.getKey().toString())) {
                                newData.put("NAME", "总计转出诚意金");
                                newData.put("INDEX", "2");
                            } else if ("PAYMENT".equals(entry.getKey().toString())) {
                                newData.put("NAME", "预计补偿金");
                                newData.put("INDEX", "3");
                            } else if ("TRADECOMM".equals(entry.getKey().toString())) {
                                newData.put("NAME", "交易服务费");
                                newData.put("INDEX", "4");
                            } else if ("BAILEMONEY".equals(entry.getKey().toString())) {
                                newData.put("NAME", "基本担保履约资金");
                                newData.put("INDEX", "5");
                            } else if ("CH_BSLOSS".equals(entry.getKey().toString())) {
                                newData.put("NAME", "补充担保履约资金");
                                newData.put("INDEX", "6");
                            } else if ("DEFMONEY".equals(entry.getKey().toString())) {
                                newData.put("NAME", "基本担保履约资金（交收）");
                                newData.put("INDEX", "7");
                            } else if ("FITLOSE".equals(entry.getKey().toString())) {
                                newData.put("NAME", "补充担保履约资金（到期交收）");
                                newData.put("INDEX", "8");
                            } else if ("ENABLEMONEY".equals(entry.getKey().toString())) {
                                newData.put("NAME", "可用诚意金");
                                newData.put("INDEX", "9");
                            } else if ("CH_SAFEMONEY".equals(entry.getKey().toString())) {
                                newData.put("NAME", "冻结诚意金");
                                newData.put("INDEX", "10");
                            } else if ("M_OUT".equals(entry.getKey().toString())) {
                                newData.put("NAME", "可支取诚意金");
                                newData.put("INDEX", "11");
                            } else if ("BSETLOSS".equals(entry.getKey().toString())) {
                                newData.put("NAME", "补充担保履约资金（提前交收）");
                                newData.put("INDEX", "12");
                            } else {
                                continue;
                            }
                            // The pattern groups thousands and keeps exactly two decimals, e.g.
                            // 1234567.5 becomes "1,234,567.50" and -3 becomes "-3.00". This local
                            // df shadows the date-format field df inside the loop.
                            DecimalFormat df = new DecimalFormat("#,##0.00");
                            try {
                                // A null value becomes the text "null", and that or any
                                // non-numeric value makes Double.valueOf throw
                                // NumberFormatException. The key is then skipped, so a field can
                                // be missing from the list.
                                newData.put("VALUE", df.format(Double.valueOf(String.valueOf(entry.getValue()))));
                            } catch (NumberFormatException e) {
                                continue;
                            }

                            newDatas.add(newData);
                        }
                        // Rows are built from a HashMap, whose order is unspecified, so this loop
                        // orders them by INDEX. Pass i adds every row whose INDEX equals i. Passes
                        // run over all thirteen INDEX values 0 to 12, so any subset of keys
                        // present is placed in order.
                        for (int i = 0; i < 13; i++) {
                            for (int j = 0; j < newDatas.size(); j++) {
                                // Every row received an INDEX above, so this parse never sees
                                // null; with n rows the ordering does 13×n comparisons, at most
                                // 169.
                                if (i == Integer.valueOf(newDatas.get(j).get("INDEX"))) {
                                    mListMapData.add(newDatas.get(j));
                                }
                            }
                        }

                        mAdapterFundsDetail.notifyDataSetChanged();
                    }
                } else {
                    mListMapData.clear();
                    mAdapterFundsDetail.notifyDataSetChanged();

                    // Rows are cleared before the error is reported, so stale figures are not
                    // shown beside the message.
                    mUtilHandleErrorMsg.setCallback(null, getActivity(),
                            result, true);
                }
            } catch (Exception e) {
                // Also catches a ClassCastException when DATAS is not a List, leaving the rows as
                // they were.
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the last task so getSummaryGoodFaith can inspect its status; it starts null and is
     * created on first use.
     */
    private GetSummaryGoodFaithAsyncTask mGetSummaryGoodFaithAsyncTask;
    private static int mDataSize = 0;

    /* 选择日期 */
    private void selectBeginEndDate(View view, String beginDate, String endDate) {
        // Rebuilds the whole picker each time it opens; nothing from a previous popup is reused.
        View selectDate = LayoutInflater.from(getActivity()).inflate(
                R.layout.tw_select_date, null);

        LinearLayout layout_parent = (LinearLayout) selectDate.findViewById(R.id.layout_parent);
        if (UtilScreen.checkDeviceHasNavigationBar(getActivity())) {
            // Bottom padding equal to the virtual bar height keeps the OK button above an
            // on-screen navigation bar.
            layout_parent.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(getActivity()));
        }

        // If beginDate cannot be parsed, the calendar keeps the current date and the wheels start
        // there.
        Calendar beginCalendar = new GregorianCalendar();
        try {
            beginCalendar.setTime(df.parse(beginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Alpha 100 of 255 makes the full-screen backdrop translucent.
        selectDate.getBackground().setAlpha(100);
        // Fills the screen in both directions and is created non-focusable; the only dismiss call
        // here is in the OK handler.
        final PopupWindow pop = new PopupWindow(selectDate,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);

        final WheelView month = (WheelView) selectDate.findViewById(R.id.month0);
        final WheelView year = (WheelView) selectDate.findViewById(R.id.year0);
        final WheelView day = (WheelView) selectDate.findViewById(R.id.day0);
        // Every wheel of the begin group shares this listener, so moving the year, month or day
        // recomputes the day range and rewrites mStrBeginDate immediately, before OK is pressed.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 更新开始日期
                updateDays(year, month, day, 0);
            }
        };

        // year
        int curYear = beginCalendar.get(Calendar.YEAR);
        int cur_year = Calendar.getInstance().get(Calendar.YEAR);
        // The minimum simplifies to ATradeApp.BEGIN_YEAR and the maximum is the current year, so
        // item i means year BEGIN_YEAR + i; the highlight value 0 marks the first year.
        year.setViewAdapter(new DateNumericAdapter(getActivity(), cur_year
                - (cur_year - ATradeApp.BEGIN_YEAR), cur_year, 0));
        // Reverses that mapping, e.g. a begin year of BEGIN_YEAR + 3 selects item 3.
        year.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
        year.addChangingListener(listener);

        // month
        final int curMonth = beginCalendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so it serves as both the wheel index and the index of its
        // label in this array, e.g. 0 shows "1".
        String months[] = new String[]{"1", "2", "3", "4", "5",
                "6", "7", "8", "9", "10", "11", "12"};
        // The month the group opened on is highlighted.
        month.setViewAdapter(new DateArrayAdapter(getActivity(), months,
                curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listener);

        // Sizes the day wheel for the chosen year and month before a day is selected; this call
        // also writes mStrBeginDate from the wheels' current items.
        updateDays(year, month, day, 0);
        // The listener is attached before the day is set, so any change event from setCurrentItem
        // reaches updateDays and stores the chosen day.
        day.addChangingListener(listener);
        // Calendar.DATE is one-based and the day wheel is zero-based, hence the minus one.
        day.setCurrentItem(beginCalendar.get(Calendar.DATE) - 1);

        // 结束日期
        Calendar endCalendar = new GregorianCalendar();
        try {
            endCalendar.setTime(df.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final WheelView month1 = (WheelView) selectDate.findViewById(R.id.month1);
        final WheelView year1 = (WheelView) selectDate.findViewById(R.id.year1);
        final WheelView day1 = (WheelView) selectDate.findViewById(R.id.day1);
        // Mirrors the begin group but passes index 1, so these wheels write mStrEndDate.
        OnWheelChangedListener listener1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year1, month1, day1, 1);
            }
        };

        // year1
        int curYear1 = endCalendar.get(Calendar.YEAR);
        int cur_year1 = Calendar.getInstance().get(Calendar.YEAR);
        year1.setViewAdapter(new DateNumericAdapter(getActivity(), cur_year1
                - (cur_year1 - ATradeApp.BEGIN_YEAR), cur_year1, 0));
        year1.setCurrentItem(curYear1 - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(listener1);

        // month1
        final int curMonth1 = endCalendar.get(Calendar.MONTH);
        String months1[] = new String[]{"1", "2", "3", "4", "5",
                "6", "7", "8", "9", "10", "11", "12"};
        month1.setViewAdapter(new DateArrayAdapter(getActivity(), months1,
                curMonth1));
        month1.setCurrentItem(curMonth1);
        month1.addChangingListener(listener1);

        updateDays(year1, month1, day1, 1);
        day1.addChangingListener(listener1);
        day1.setCurrentItem(endCalendar.get(Calendar.DATE) - 1);

        Button bt_ok = (Button) selectDate.findViewById(R.id.btn_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed before validation, so the popup closes even when a check fails and a
                // toast is shown.
                pop.dismiss();

                /*
                 * 选择的开始日期不可晚于结算日期
                 */
                try {
                    // Compares against the settlement date normalized to yyyyMMdd. A
                    // NumberFormatException from a null or non-numeric field, or a ParseException
                    // from the settlement date, skips this check and moves on.
                    if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df
                            .format(df.parse(ATradeApp.USER_INFO
                                    .getFdate())))) {
                        Toast.makeText(getActivity(),
                                "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
                                Toast.LENGTH_LONG).show();

                        // Returning leaves the label and the rows unchanged, while the fields keep
                        // the dates the wheels wrote.
                        return;
                    }
                } catch (NumberFormatException e0) {
                    e0.printStackTrace();
                } catch (ParseException e0) {
                    e0.printStackTrace();
                }

                try {
                    if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df
                            .format(df.parse(ATradeApp.USER_INFO
                                    .getFdate())))) {
                        Toast.makeText(getActivity(),
                                "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
                                Toast.LENGTH_LONG).show();

                        return;
                    }
                } catch (NumberFormatException e0) {
                    e0.printStackTrace();
                } catch (ParseException e0) {
                    e0.printStackTrace();
                }

                /*
                 * 选择的开始日期不可晚于结束日期结束日期不可早于开始日期
                 */
                if (Integer.valueOf(mStrBeginDate) > Integer
                        .valueOf(mStrEndDate)) {

                    Toast.makeText(getActivity(), "结束日期早于开始日期，请重新选择！",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // The label changes only after every check has passed.
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Reloads with the fields just validated, cancelling any query still running.
                lazyLoadData();
            }
        });

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);

        // The clicked view supplies only the window; Gravity.BOTTOM with zero offsets pins the
        // full-screen popup to the bottom.
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        pop.update();
    }

    /**
     * Numeric wheel adapter that draws in blue the item whose index equals the value given at
     * construction, using sans-serif text at size 16.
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
            // currentItem is the index being built, set in getItem, so this compares positions,
            // not displayed numbers; on the day wheel a value of 4 highlights the label 5.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Recorded before delegating, so that configureTextView, when the base adapter calls
            // it while building this item, compares the right index.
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
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Same position comparison as in the numeric adapter; on a month wheel the highlighted
            // item is the month the group opened on.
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
     * Derives the date shown by one group of wheels and rebuilds its day wheel to the month's
     * length. It then stores the result as yyyyMMdd in mStrBeginDate when index is 0 or in
     * mStrEndDate when index is 1; any other index stores nothing.
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int index) {

        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month, so a day such as the 31st cannot roll into the next month
        // when a shorter month is set, which would skew getActualMaximum.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int cur_year = Calendar.getInstance().get(Calendar.YEAR);
        // The expression simplifies to BEGIN_YEAR plus the year item, the inverse of the mapping
        // used when the year wheel was filled.
        calendar.set(Calendar.YEAR, cur_year
                - (cur_year - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Accounts for month length and leap years, e.g. February gives 29 in a leap year and 28
        // otherwise.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The new adapter highlights today's day of the month, not the selected day.
        day.setViewAdapter(new DateNumericAdapter(getActivity(), 1, maxDays,
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the kept day to the new month, e.g. day item 30 (the 31st) in a 30-day month
        // becomes day 30.
        int currentDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(currentDay - 1, true);

        // Zero-pads to two digits so the stored string is always eight characters, e.g. month item
        // 2 and day 5 give "03" and "05".
        String month_i = (month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1) + "";
        String day_i = currentDay < 10 ? "0" + currentDay : currentDay + "";

        if (index == 0) {
            // 获取开始日期
            mStrBeginDate = calendar.get(Calendar.YEAR) + month_i + day_i;
        } else if (index == 1) {
            // 获取结束日期
            mStrEndDate = calendar.get(Calendar.YEAR) + month_i + day_i;
        }
    }
}
