/*
 * Shows a paged, pull-to-refresh list of pledge records filtered by a completion status and a
 * yyyyMMdd date range. The range starts as the year ending at the user's settlement date from
 * ATradeApp.USER_INFO. Every load goes through getPledgeLists, which tracks one
 * GetPledgeListsAsyncTask: its background step sends status, dates and page to ServiceAdapter, and
 * its UI-thread step replaces or extends mListMapData behind AdapterPledge. Callers reset mIntPage
 * to 0 and pre-increment it to ask for page 1, pull-up pre-increments it for the next page, and an
 * empty or failed page decrements it back. Two bottom popups edit the shared filter fields: wheel
 * pickers that rewrite mStrBeginDate and mStrEndDate live through updateDays, and a status list
 * that sets mStrStatus.
 */
package com.quarilia.gxtw.activity.service.pledge;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterPledge;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能描述：质押查询
 */
public class TWAtyPledge extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyPledge.class, true);

    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private LinearLayout layout_select_date;
    private RelativeLayout rlayout_parent;
    private TextView mTvSelectDate;

    /**
     * Both ends of the range are held as yyyyMMdd strings in the df format. They are sent
     * unchanged in the request and, while the date popup is open, the wheel listeners overwrite
     * them.
     */
    private String mStrBeginDate;
    private String mStrEndDate;

    /**
     * df parses and formats the stored and request form, yyyyMMdd; df1 only renders the visible
     * range label as yyyy/MM/dd.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    /**
     * Status choices for the popup, each a map with SUBTYPE (the value sent as ZYSTATE) and
     * TYPENAME (its label); the list is built on first use.
     */
    private ArrayList<Map<String, String>> mListSubTypes;

    private PullToRefreshListView mPtrList;
    /**
     * Backing list shared with mAdapterPledges. It is changed in place and followed by
     * notifyDataSetChanged, so it must stay the same list object.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterPledge<Map<String, String>> mAdapterPledges;

    /**
     * 用于获取任务的当前页数,每获取一页数据递增1
     */
    private int mIntPage = 0;
    /**
     * Set from the MSG entry of each successful non-empty page; being static, it is shared by
     * every instance of this activity.
     */
    private static int mDataSize = 0;

    /**
     * 完成状态请求参数，默认为1（未完成）
     */
    private String mStrStatus = "1";
    private int mCurrentPos = 0;
    /**
     * The most recently started load; getPledgeLists reads its status to decide whether to start,
     * replace or drop a request.
     */
    private GetPledgeListsAsyncTask mGetPledgeListsAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_advance_book_query);
        rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);
        // When a virtual navigation bar is present, a bottom margin equal to its height keeps the
        // root layout from being drawn under it.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            p.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            rlayout_parent.setLayoutParams(p);
        }

        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("预售查询");

        // 获取日期
        Calendar calendar_1 = Calendar.getInstance();
        try {
            // Begin date is the settlement date Fdate, parsed as yyyyMMdd, moved back one calendar
            // year; Calendar.add clamps a February 29 to February 28. If parsing fails, the field
            // stays null.
            calendar_1.setTime(df.parse(ATradeApp.USER_INFO.getFdate()));
            calendar_1.add(Calendar.YEAR, -1);

            mStrBeginDate = df.format(calendar_1.getTime());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        try {
            // End date is Fdate passed through df twice, which yields the eight-digit yyyyMMdd
            // form that the later integer comparisons rely on.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
        layout_select_date.setOnClickListener(this);

        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
        try {
            // The label shows both ends as yyyy/MM/dd joined by "~".
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTvSelectDate.setOnClickListener(this);

        tw_tv_sub_type = (TextView) findViewById(R.id.tw_tv_sub_type);

        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
        mListMapData = new ArrayList<Map<String, String>>();
        // The adapter wraps mListMapData directly, so clearing or extending that list and then
        // calling notifyDataSetChanged is how the rows refresh.
        mAdapterPledges = new AdapterPledge<Map<String, String>>(this, mListMapData);

        tw_tv_sub_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupSubTypeSelect(v);
            }
        });

        mPtrList.setAdapter(mAdapterPledges);
        // BOTH enables both gestures: pull-down reloads page 1, and pull-up asks for the following
        // page.
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting and then pre-incrementing requests page 1 and leaves mIntPage at 1,
                // which onPostExecute checks to choose between replacing and appending.
                mIntPage = 0;
                getPledgeLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter moves forward before the request. If that page comes back empty,
                // fails, or is dropped while another load runs, it is decremented so the next
                // pull-up asks for the same page.
                getPledgeLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 every time the activity comes to the foreground, which also performs the
        // first load after onCreate.
        mIntPage = 0;
        getPledgeLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                this.onBackPressed();
                break;

            case R.id.layout_select_date:
            case R.id.tw_tv_select_date:
                // The stored range is passed in so the wheels start there and the OK handler can
                // restore it if the edited range is rejected.
                selectBeginEndDate(mStrBeginDate, mStrEndDate);
                break;

            default:
                break;
        }
    }

    // 日期滚轮
    private void selectBeginEndDate(final String beginDate, final String endDate) {
        // Builds a full-screen bottom popup with two year/month/day wheel sets: the 0 wheels for
        // the begin date and the 1 wheels for the end date. Each change listener calls updateDays,
        // which writes mStrBeginDate or mStrEndDate at once. OK then validates those fields and
        // either reloads or puts back the beginDate and endDate passed in.
        View popupView;
        popupView = LayoutInflater.from(this).inflate(
                R.layout.tw_select_date, null);
        /* 如果存在虚拟按键 */
        LinearLayout layout_parent = (LinearLayout) popupView.findViewById(R.id.layout_parent);
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            layout_parent.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
        }
        GregorianCalendar calendar = new GregorianCalendar();
        try {
            // If parsing fails, the calendar keeps the current time, so the begin wheels start at
            // today.
            calendar.setTime(df.parse(beginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.MONTH is zero-based, matching the indexes of the months array, so index 0 shows
        // "1".
        int currentMonth = calendar.get(Calendar.MONTH);
        String months[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
                "11", "12"};
        // An alpha of 100 out of 255 makes the popup background partly see-through.
        popupView.getBackground().setAlpha(100);
        final PopupWindow pop = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        final WheelView month0 = (WheelView) popupView.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) popupView.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) popupView.findViewById(R.id.day0);

        // Shared by all three begin wheels: any change re-sizes the day wheel for the chosen year
        // and month and writes the resulting date into mStrBeginDate.
        OnWheelChangedListener listener0 = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year0, month0, day0, 0);
            }
        };
        // month
        month0.setViewAdapter(new DateArrayAdapter(this, months, currentMonth));
        month0.setCurrentItem(currentMonth);
        month0.addChangingListener(listener0);
        int currentYear = calendar.get(Calendar.YEAR);
        // The minimum reduces to ATradeApp.BEGIN_YEAR and the maximum is the current year, so
        // index = year - BEGIN_YEAR; a year of BEGIN_YEAR + 5 sits at index 5, as setCurrentItem
        // below expects. The last argument highlights index 0.
        year0.setViewAdapter(new DateNumericAdapter(this,
                Calendar.getInstance().get(Calendar.YEAR)
                        - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR), 0));
        year0.setCurrentItem(currentYear - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(listener0);
        // day
        updateDays(year0, month0, day0, 0);
        day0.addChangingListener(listener0);
        day0.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        GregorianCalendar calendar1 = new GregorianCalendar();

        try {
            calendar1.setTime(df.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final WheelView month1 = (WheelView) popupView.findViewById(R.id.month1);
        final WheelView year1 = (WheelView) popupView.findViewById(R.id.year1);
        final WheelView day1 = (WheelView) popupView.findViewById(R.id.day1);
        // Same wiring as the begin wheels, but with mark 1, so updateDays writes mStrEndDate.
        OnWheelChangedListener listener1 = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year1, month1, day1, 1);
            }
        };
        // month
        int currentMonth1 = calendar1.get(Calendar.MONTH);
        month1.setViewAdapter(new DateArrayAdapter(this, months, currentMonth1));
        month1.setCurrentItem(currentMonth1);
        month1.addChangingListener(listener1);
        int currentYear1 = calendar1.get(Calendar.YEAR);
        year1.setViewAdapter(new DateNumericAdapter(this,
                Calendar.getInstance().get(Calendar.YEAR)
                        - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR), 0));
        year1.setCurrentItem(currentYear1 - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(listener1);
        // day
        updateDays(year1, month1, day1, 1);
        day1.addChangingListener(listener1);
        day1.setCurrentItem(calendar1.get(Calendar.DAY_OF_MONTH) - 1);
        Button btnOK = (Button) popupView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup closes before validation, so a rejected range only shows a toast and
                // the picker must be reopened.
                pop.dismiss();

                try {
                    // Eight-digit yyyyMMdd strings compare as integers in date order. The begin
                    // date may not be later than the settlement date, and on rejection both fields
                    // revert to the range the popup opened with.
                    if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
                        Toast.makeText(TWAtyPledge.this, "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = beginDate;
                        mStrEndDate = endDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    // If a value cannot be parsed, this check is skipped and validation moves on.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    // The same settlement-date limit applies to the end date.
                    if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
                        Toast.makeText(TWAtyPledge.this, "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = beginDate;
                        mStrEndDate = endDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A begin date after the end date is rejected the same way; equal dates pass and
                // give a one-day range.
                if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)) {
                    Toast.makeText(TWAtyPledge.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
                    mStrBeginDate = beginDate;
                    mStrEndDate = endDate;
                    return;
                }
                // An accepted range restarts paging: reset the counter, refresh the label, then
                // request page 1.
                mIntPage = 0;
                try {
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                getPledgeLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });
        // 设置PopupWindow的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow是否能响应外部点击事件
        pop.setOutsideTouchable(false);
        // 设置动画
        pop.setAnimationStyle(R.style.PopupAnimation);
        // 设置好参数之后再show
        pop.showAtLocation((View) findViewById(R.id.tw_tv_select_date), Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    // 数字滚轮适配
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
     * String version of the same highlighting adapter; for the month wheels, the highlighted index
     * is the starting month.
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
     * Rebuilds the day wheel for the selections of the year and month wheels. It writes the picked
     * date as yyyyMMdd into mStrBeginDate when mark is 0 or into mStrEndDate when mark is 1; any
     * other mark only rebuilds the wheel.
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int mark) {
        Calendar calendar = Calendar.getInstance();
        // Today's day of the month from the device clock, used only to choose which day index is
        // highlighted.
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // 先置为1号，避免切换年月时日期溢出到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Y - (Y - BEGIN_YEAR - i) reduces to BEGIN_YEAR + i, so year index 3 gives BEGIN_YEAR +
        // 3.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR
                - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Month length for that year, for example 29 for February in a leap year or 30 for April.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));

        // The selected day is clamped to the new month length: day 31 (index 30) becomes 30 after
        // switching to April, and the wheel moves to index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        // Month and day are zero-padded to two digits so the result matches the yyyyMMdd form;
        // month index 2 and day 5 give "0305" after the year.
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

        if (mark == 0) {
            mStrBeginDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
        } else if (mark == 1) {
            mStrEndDate = calendar.get(Calendar.YEAR) + monthStr + dayStr;
        }
    }

    /**
     * 根据条件查询质押品历史记录
     *
     * @param status    完成状态请求参数
     * @param beginDate 开始日期，格式yyyyMMdd
     * @param endDate   结束日期，格式yyyyMMdd
     * @param page      页码
     */
    private void getPledgeLists(String status, String beginDate, String endDate, int page) {
        // Created on first call; its PENDING status lets the first request execute it directly.
        if (mGetPledgeListsAsyncTask == null) {
            mGetPledgeListsAsyncTask = new GetPledgeListsAsyncTask();
        }

        // An AsyncTask can run only once, so a finished task is replaced by a new one. While a
        // task is running, a first-page request replaces it and a later-page request is dropped
        // with its page increment undone.
        if (mGetPledgeListsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetPledgeListsAsyncTask.execute(status, beginDate, endDate, page + "");
        } else if (mGetPledgeListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取质押查询列表");
            // A later page asked for while a load runs is dropped, and the pre-incremented counter
            // is restored so the pull-up can be repeated.
            if (page > 1) {
                mIntPage--;
            } else {
                // For page 1 the running load is abandoned: its progress dialog is closed and a
                // fresh task replaces it. A cancelled AsyncTask gets onCancelled instead of
                // onPostExecute, so the old result is not applied.
                UtilDialog.dissProgressDialog();
                mGetPledgeListsAsyncTask.cancel(true);
                mGetPledgeListsAsyncTask = new GetPledgeListsAsyncTask();
                mGetPledgeListsAsyncTask.execute(status, beginDate, endDate, page + "");
            }
        } else if (mGetPledgeListsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetPledgeListsAsyncTask = new GetPledgeListsAsyncTask();
            mGetPledgeListsAsyncTask.execute(status, beginDate, endDate, page + "");
        }
    }

    /**
     * Loads one page off the UI thread. Its string params are, in order, status, begin date, end
     * date and page number, and the result map is handled back on the UI thread.
     */
    private class GetPledgeListsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            // A pull gesture shows its own refresh indicator, so the progress dialog appears only
            // for loads started without one, such as resume, a filter change or a new range.
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyPledge.this);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            Map<String, Object> result = new HashMap<String, Object>();
            // 获取ServiceAdapter对象
            ServiceAdapter sa = new ServiceAdapter();
            // The account code and password index are added only when user info and a user name
            // exist; otherwise the request carries only filter and paging keys.
            if (ATradeApp.USER_INFO != null) {
                if (ATradeApp.USER_INFO.getUserName() != null) {
                    map.put("CODE", ATradeApp.USER_INFO
                            .getCurrentTradeId());
                    map.put("PWDINDEX", ATradeApp.USER_INFO
                            .getPwdIndex());
                }
            }
            map.put("ZYSTATE", params[0]);
            map.put("BEGINDATE", params[1]);
            map.put("ENDDATE", params[2]);
            map.put("PAGE", params[3]);
            // Fixed page size of 20 rows per request.
            map.put("ROWS", "20");
            try {
                // 准备数据
                result = sa.getPledgeLists(map);

                // A null from the service becomes an empty map, and an exception leaves the empty
                // map created above, so this method never returns null.
                if (result == null) {
                    result = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // The dialog is closed first, whatever the outcome.
            UtilDialog.dissProgressDialog();

            try {
                // On success with rows, MSG is parsed into mDataSize; page 1 replaces the list and
                // later pages append. mIntPage here is the field's current value, not a copy of
                // the page this task requested.
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, String>> datas = (List<Map<String, String>>) result
                            .get("DATAS");
                    if (datas != null && datas.size() > 0) {
                        mDataSize = UtilNumber.IntegerValueOf(result
                                .get("MSG").toString());
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(datas);
                        mAdapterPledges.notifyDataSetChanged();
                    } else {
                        // An empty page 1 clears the list and shows "no data"; an empty later page
                        // keeps the rows and shows "no more data". Either way the counter steps
                        // back so the next pull-up asks for that page again.
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterPledges.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        mIntPage--;
                    }
                } else {
                    // On failure, page 1 still clears the old rows, the counter steps back, and
                    // mUtilHandleErrorMsg handles the error result.
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterPledges.notifyDataSetChanged();
                    }
                    mIntPage--;

                    mUtilHandleErrorMsg.setCallback(null, TWAtyPledge.this,
                            result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Stops the pull indicator even when reading the result throws.
                mPtrList.onRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }

    private TextView tw_tv_sub_type;

    /**
     * 弹出完成状态选择
     *
     * @param v 弹出窗口的锚点
     */
    private void popupSubTypeSelect(View v) {
        View popupView;
        popupView = LayoutInflater.from(this).inflate(
                R.layout.tw_popup_problem_select, null);
        LinearLayout layout_popup_problem_select = (LinearLayout) popupView
                .findViewById(R.id.layout_popup_problem_select);

        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            layout_popup_problem_select.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
        }
        popupView.getBackground().setAlpha(100);
        final PopupWindow pop = new PopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, false);

        // The choices are built once and reused on later openings; SUBTYPE is the ZYSTATE value
        // sent with each request.
        if (mListSubTypes == null || mListSubTypes.size() == 0) {
            mListSubTypes = new ArrayList<Map<String, String>>();
            Map<String, String> map0 = new HashMap<String, String>();
            map0.put("SUBTYPE", "1");
            map0.put("TYPENAME", "未完成");
            mListSubTypes.add(map0);

            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("SUBTYPE", "0");
            map1.put("TYPENAME", "已完成");
            mListSubTypes.add(map1);

            Map<String, String> map2 = new HashMap<String, String>();
            map2.put("SUBTYPE", "");
            map2.put("TYPENAME", "全部");
            mListSubTypes.add(map2);
        }

        // SimpleAdapter binds each map's SUBTYPE and TYPENAME to two TextViews of the row layout.
        SimpleAdapter adapter = new SimpleAdapter(this, mListSubTypes,
                R.layout.tw_advance_book_status_list_item,
                new String[]{"SUBTYPE", "TYPENAME"}, new int[]{
                R.id.tw_problem_id, R.id.tw_problem_title});
        TextView tw_problem_select_title = (TextView) popupView
                .findViewById(R.id.tw_problem_select_title);
        tw_problem_select_title.setText("请选择完成状态");
        // 列表容器宽度铺满，高度为手机屏幕宽度的2/5
        LinearLayout layout_list = (LinearLayout) popupView
                .findViewById(R.id.list_container);
        // For example, a screen 1080 pixels wide gives a list 432 pixels high.
        layout_list.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (UtilScreen.getScreenWidth(TWAtyPledge.this) * 2.0f / 5.0f)));

        ListView gd_sub_type_choice = (ListView) popupView
                .findViewById(R.id.lview_problem_list);
        gd_sub_type_choice.setAdapter(adapter);
        gd_sub_type_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes mListSubTypes directly because the adapter shows that list in
                // the same order.
                mStrStatus = mListSubTypes.get(position).get("SUBTYPE").toString();

                tw_tv_sub_type.setText(mListSubTypes.get(position).get("TYPENAME").toString());

                // A new status restarts paging, so the counter is reset and page 1 is requested
                // before the popup closes.
                mIntPage = 0;
                getPledgeLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);

                pop.dismiss();
            }
        });

        Button btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pop.dismiss();
            }
        });
        // 设置PopupWindow的背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow是否能响应外部点击事件
        pop.setOutsideTouchable(false);
        // 设置PopupWindow是否可获得焦点
        pop.setFocusable(true);
        // 设置好参数之后再show
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        pop.update();
    }

}
