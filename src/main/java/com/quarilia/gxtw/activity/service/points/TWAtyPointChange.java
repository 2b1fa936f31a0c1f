/*
 * Shows points-exchange records for a date range in a pull-to-refresh list. onCreate builds a
 * default range from the user's settlement date (Fdate): the week before it through Fdate itself.
 * onResume then loads page 1 through lazyLoadData. getPointChangeListData keeps a single AsyncTask
 * field, and its onPostExecute either replaces or appends rows and steps the page counter back
 * when a page brings nothing. The date popup's wheels write mStrBeginDate and mStrEndDate through
 * updateDays as they move. Its OK button then either reloads with the new range or restores the
 * dates the popup opened with.
 */
package com.quarilia.gxtw.activity.service.points;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterPointChange;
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
 * Handles only the back button through this listener; the date row and the list register their own
 * anonymous listeners in bindEvents.
 */
public class TWAtyPointChange extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyPointChange.class, true);

    private ImageButton mIbtnBack;
    private TextView mTvTitle;

    private PullToRefreshListView mPtlListView;

    private ArrayList<Map<String, String>> mListMapData;
    private AdapterPointChange<Map<String, String>> mAdapterPointChange;

    private getPointChangeListDataAsyncTask mgetPointChangeListDataAsyncTask;

    private static int mDataSize = 0;

    private LinearLayout layout_select_date;
    /**
     * Begin and end of the query range as eight-digit yyyyMMdd strings, parsed and formatted with
     * df. The popup wheels overwrite them as they move, before OK is pressed.
     */
    private String mStrBeginDate;
    private String mStrEndDate;
    /**
     * df is the request and storage format, df1 the display format. Because yyyyMMdd puts year,
     * month and day in descending weight, comparing these strings as integers gives chronological
     * order.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    private TextView mTvSelectDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_point_change);

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("积分兑换查询");

        // Default range: one week before the settlement date
        try {
            // 604800000 ms is 7 × 24 × 3600 × 1000, one week. Since df.parse yields midnight of
            // Fdate, the begin date is the same weekday one week earlier. If Fdate fails to parse,
            // mStrBeginDate stays null.
            this.mStrBeginDate = this.df.format(new Date(this.df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 604800000L));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Parsing then formatting brings Fdate into the yyyyMMdd form used by the requests and
            // by the comparisons in the OK handler.
            this.mStrEndDate = this.df.format(this.df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.layout_select_date = ((LinearLayout) findViewById(R.id.layout_select_date));
        this.mTvSelectDate = ((TextView) findViewById(R.id.tw_tv_select_date));
        try {
            // Renders the range as "begin~end" in df1 form; the OK handler rewrites this text
            // after a range is accepted.
            this.mTvSelectDate.setText(this.df1.format(this.df.parse(this.mStrBeginDate)) + "~" + this.df1.format(this.df.parse(this.mStrEndDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        mPtlListView = (PullToRefreshListView)findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<>();

        mAdapterPointChange = new AdapterPointChange<>(this, mListMapData);

        bindEvents();
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterPointChange);
        // BOTH enables pull-down, which restarts from page 1, and pull-up, which asks for the page
        // after mIntPage.
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Zeroing before the pre-increment makes the request page 1, so onPostExecute
                // clears the old rows instead of appending.
                mIntPage = 0;
                getPointChangeListData(mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // mIntPage advances even if the request is dropped because a task is still
                // running; that running task's onPostExecute then sets mIntPage back to the page
                // it actually fetched.
                getPointChangeListData(mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });

        this.mTvSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);

            }

        });

        this.layout_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start, right after onCreate, and again each time the screen returns to the
        // foreground, always restarting at page 1 with the current range.
        lazyLoadData();
    }


    protected void lazyLoadData() {
        mIntPage = 0;
        getPointChangeListData(mStrBeginDate, mStrEndDate, ++mIntPage);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 1-based number of the last page whose rows are in the list; 0 means none requested yet. It
     * is pre-incremented to form each request.
     */
    private int mIntPage = 0;

    /**
     * An AsyncTask instance can execute only once, so a FINISHED task is replaced by a new one. A
     * call made while a task is RUNNING is dropped with only a log line, so at most one request is
     * in flight.
     */
    private void getPointChangeListData(String beginDate, String endDate, int page) {
        if (mgetPointChangeListDataAsyncTask == null) {
            mgetPointChangeListDataAsyncTask = new getPointChangeListDataAsyncTask();
        }
        if (AsyncTask.Status.PENDING == mgetPointChangeListDataAsyncTask.getStatus()) {
            mgetPointChangeListDataAsyncTask.execute(beginDate, endDate, page + "");
        } else if (AsyncTask.Status.RUNNING == mgetPointChangeListDataAsyncTask.getStatus()) {
            Log.e(TAG, "正在获取数据");
        } else if (AsyncTask.Status.FINISHED == mgetPointChangeListDataAsyncTask.getStatus()) {
            mgetPointChangeListDataAsyncTask = new getPointChangeListDataAsyncTask();
            mgetPointChangeListDataAsyncTask.execute(beginDate, endDate, page + "");
        }
    }

    /**
     * Takes begin date, end date and page number as strings, in that order, and returns the
     * service's result map.
     */
    private class getPointChangeListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        private int mPage;

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            // Remembers the requested page so onPostExecute can tell whether to replace or append,
            // whatever mIntPage became in the meantime.
            mPage = Integer.parseInt(strings[2]);
            Map<String, Object> resultMap = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> reqMap = new HashMap<>();
            // The account fields are sent only when a logged-in user with a name exists; otherwise
            // the request carries just the range and paging.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                reqMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                reqMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            reqMap.put("BEGINDATE", strings[0]);
            reqMap.put("ENDDATE", strings[1]);
            reqMap.put("PAGE", strings[2]);
            // ROWS is the page size, so page n asks for rows (n−1)·PAGE_COUNT+1 through
            // n·PAGE_COUNT.
            reqMap.put("ROWS", PAGE_COUNT + "");
            // A null result is swapped for an empty map, and an exception leaves the initial empty
            // map in place, so onPostExecute never receives null.
            try {
                resultMap = serviceAdapter.getPointChangeListData(reqMap);
                if (resultMap != null) {
                } else {
                    resultMap = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {
            super.onPostExecute(resultMap);
            // The page this task actually requested is the one its result belongs to.
            mIntPage = mPage;
            // Closes the dialog onPreExecute may have opened; when it wasn't opened, this call
            // runs anyway.
            UtilDialog.dissProgressDialog();
            try {
                if (UtilCommon.isSuccessful(resultMap)) {
                    List<Map<String, String>> listMapData = ((List<Map<String, String>>) resultMap.get("DATAS"));

                    if (listMapData != null && listMapData.size() > 0) {
                        // Page 1 replaces the list and later pages append. For example, ten rows
                        // from page 2 land after page 1's rows.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(listMapData);


                        mAdapterPointChange.notifyDataSetChanged();
                    } else {
                        // An empty page 1 clears the stale rows from the previous range and shows
                        // "no data"; an empty later page keeps the list and shows "no more data".
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterPointChange.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Steps back so the next pull-up asks for the same page again. For
                        // example, an empty page 3 leaves mIntPage at 2, and the next pull-up
                        // requests 3.
                        mIntPage--;
                    }
                } else {
                    // On failure, page 1 also clears the old rows. The page is stepped back as in
                    // the empty case, and the result map goes to the shared error handler.
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterPointChange.notifyDataSetChanged();
                    }
                    mIntPage--;
                    mUtilHandleErrorMsg.setCallback(null, TWAtyPointChange.this, resultMap, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whatever the outcome, so the pull indicator always stops even if handling
                // the result threw.
                mPtlListView.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pull gesture already shows the list's own indicator, so the modal progress dialog
            // appears only for loads started by onResume or the OK button.
            if (!mPtlListView.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyPointChange.this);
            }
        }
    }

    /**
     * Builds a bottom popup with two year/month/day wheel sets, one for the begin date and one for
     * the end date, each initialised from the given yyyyMMdd strings. Those initial strings are
     * captured so a rejected choice can be restored.
     */
    private void selectBeginEndDate(View v, final String initBeginDateStr, final String initEndDateStr) {

        final View view = LayoutInflater.from(TWAtyPointChange.this)
                .inflate(R.layout.tw_select_date, null);

        final Calendar beginCalendar = new GregorianCalendar();
        try {
            beginCalendar.setTime(this.df.parse(initBeginDateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Alpha 100 of 255 makes the popup backdrop semi-transparent over the list.
        view.getBackground().setAlpha(100);
        final PopupWindow pop = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);

        final WheelView month0 = (WheelView) view.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) view.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) view.findViewById(R.id.day0);


        OnWheelChangedListener listener0 = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year0, month0, day0, 0);
            }
        };
        int curYear0 = beginCalendar.get(Calendar.YEAR);
        // The lower bound simplifies to ATradeApp.BEGIN_YEAR, so the wheel runs from BEGIN_YEAR to
        // the current year and item i is year BEGIN_YEAR+i. A year two above BEGIN_YEAR is
        // therefore item 2.
        year0.setViewAdapter(new DateNumericAdapter(TWAtyPointChange.this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        year0.setCurrentItem(curYear0 - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(listener0);

        int curMonth0 = beginCalendar.get(Calendar.MONTH);
        String months0[] = new String[]{"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12"};
        // Item indices 0–11 match Calendar.MONTH, so the current month index doubles as the
        // highlighted item.
        month0.setViewAdapter(new DateArrayAdapter(TWAtyPointChange.this, months0, curMonth0));
        month0.setCurrentItem(curMonth0);
        month0.addChangingListener(listener0);

        // Sizes the day wheel to the begin month's length before the begin day is selected on it.
        updateDays(year0, month0, day0, 0);
        day0.addChangingListener(listener0);
        day0.setCurrentItem(beginCalendar.get(Calendar.DAY_OF_MONTH) - 1);


        final Calendar endCalendar = new GregorianCalendar();
        try {
            endCalendar.setTime(this.df.parse(initEndDateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        final WheelView month = (WheelView) view.findViewById(R.id.month1);
        final WheelView year = (WheelView) view.findViewById(R.id.year1);
        final WheelView day = (WheelView) view.findViewById(R.id.day1);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day, 1);
            }
        };
        int curYear = endCalendar.get(Calendar.YEAR);
        // Same year range as the begin wheel, so the same index rule, year minus BEGIN_YEAR,
        // applies.
        year.setViewAdapter(new DateNumericAdapter(TWAtyPointChange.this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        year.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
        year.addChangingListener(listener);

        int curMonth = endCalendar.get(Calendar.MONTH);
        String months[] = new String[]{"1", "2", "3", "4", "5", "6", "7",
                "8", "9", "10", "11", "12"};
        month.setViewAdapter(new DateArrayAdapter(TWAtyPointChange.this, months, curMonth));
        month.setCurrentItem(curMonth);
        month.addChangingListener(listener);

        // Sizes the end day wheel to the end month's length before selecting the end day.
        updateDays(year, month, day, 1);
        day.addChangingListener(listener);

        day.setCurrentItem(endCalendar.get(Calendar.DAY_OF_MONTH) - 1);

        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before validation, and the wheels have already written
                // mStrBeginDate and mStrEndDate. A rejected range is put back to the dates the
                // popup opened with.
                pop.dismiss();

                try {
                    // Begin later than the settlement date is rejected. If Fdate cannot be parsed,
                    // the exception is caught and this check is skipped.
                    if (Integer.valueOf(mStrBeginDate).intValue() > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))).intValue()) {
                        Toast.makeText(TWAtyPointChange.this, "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = initBeginDateStr;
                        mStrEndDate = initEndDateStr;
                        return;
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                try {
                    // The same check for the end date. The begin-after-end check below then runs
                    // only when neither date exceeds the settlement date.
                    if (Integer.valueOf(mStrEndDate).intValue() > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))).intValue()) {
                        Toast.makeText(TWAtyPointChange.this, "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = initBeginDateStr;
                        mStrEndDate = initEndDateStr;
                        return;
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }


                // Equal dates pass, so a single-day range is allowed.
                if (Integer.valueOf(mStrBeginDate).intValue() > Integer.valueOf(mStrEndDate).intValue()) {
                    Toast.makeText(TWAtyPointChange.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
                    mStrBeginDate = initBeginDateStr;
                    mStrEndDate = initEndDateStr;
                    return;
                }

                mIntPage = 0;
                try {
                    TWAtyPointChange.this.mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reloads from page 1 with the accepted range; the text shown above is already
                // updated.
                lazyLoadData();


            }
        });
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup are not delivered to it, so the OK button is its only way to
        // close.
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.showAtLocation(v,
                Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * 根据开始年、月更新日
     *
     * @param year
     * @param month
     * @param day
     * @param tag 0 sets the begin date, 1 sets the end date
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int tag) {
        // Day of month is set to 1 before the year and month change, so the date cannot roll over.
        // For example, on day 31, switching to a 30-day month would otherwise spill into the
        // following month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The expression reduces to BEGIN_YEAR plus the year wheel's item, the same index rule the
        // year adapters use.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Gives the length of the chosen month, for example 29 for February of a leap year.
        int maxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The highlighted day is today's day of month, not the day selected on the wheel.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxday, Calendar.getInstance()
                .get(Calendar.DAY_OF_MONTH) - 1));
        // Keeps the selected day within the new month. Day 31 becomes 30 when moving to a 30-day
        // month, and an earlier day is kept as is.
        int curDay = Math.min(maxday, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        String curMonth = null;
        // Zero-pads month and day to two digits so the result is always yyyyMMdd: month item 2
        // gives "03" and day 7 gives "07".
        if (month.getCurrentItem() + 1 < 10) {
            curMonth = "0" + (month.getCurrentItem() + 1);
        } else {
            curMonth = (month.getCurrentItem() + 1) + "";
        }
        String curDayStr = null;
        if (curDay < 10) {
            curDayStr = "0" + curDay;
        } else {
            curDayStr = curDay + "";
        }

        // Tag 0 writes the begin date and tag 1 the end date; any other tag computes the date but
        // stores nothing.
        if (tag == 0) {
            mStrBeginDate = calendar.get(Calendar.YEAR) + curMonth
                    + curDayStr;
        } else if (tag == 1) {
            mStrEndDate = calendar.get(Calendar.YEAR) + curMonth + curDayStr;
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
         * current is the index shown highlighted; callers pass the item matching today or the
         * initial value, not the wheel's live selection.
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
            // currentItem is the index stored by getItem just before the base class builds the
            // row, so only the row at currentValue turns blue.
            if (currentItem == currentValue) {
                view.setTextColor(Color.rgb(0, 0, 240));
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Must be stored before delegating, because configureTextView reads it while the base
            // class builds this row's view.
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
         * current is the month index to highlight, matching the initial month passed in by
         * selectBeginEndDate.
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Compares the row being built, recorded by getItem, with the month given at
            // construction.
            if (currentItem == currentValue) {
                view.setTextColor(Color.rgb(0, 0, 240));
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Stored first for the same reason as in DateNumericAdapter: configureTextView runs
            // inside the base getItem.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
