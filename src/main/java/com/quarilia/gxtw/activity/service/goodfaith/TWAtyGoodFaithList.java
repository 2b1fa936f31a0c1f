/*
 * Shows a paged list of good-faith deposit records for the logged-in user, filtered by completion
 * status and by a begin/end date range, and fetches each page from ServiceAdapter on a background
 * AsyncTask. The range starts as the year ending on the user's Fdate. It is edited in a bottom
 * popup of year/month/day wheels, whose listeners write yyyyMMdd strings straight into
 * mStrBeginDate and mStrEndDate; the confirm button then checks them or puts back the previous
 * pair. A second popup sets the status. Each refresh resets mIntPage and requests page 1 through
 * getGoodFaithLists, which keeps a single current task, while pull-up asks for the next page;
 * onPostExecute replaces or appends rows and steps mIntPage back when a page brings nothing.
 */
package com.quarilia.gxtw.activity.service.goodfaith;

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
import com.quarilia.gxtw.adapter.AdapterTradeGoodFaithList;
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
 * Handles clicks for the back button and both date controls through onClick; the status label gets
 * its own anonymous listener in onCreate.
 */
public class TWAtyGoodFaithList extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWAtyGoodFaithList.class, true);

    private LinearLayout layout_select_date;
    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private PullToRefreshListView mPtrList;
    private AdapterTradeGoodFaithList<Map<String, String>> mAdapterTradeGoodFaithLists;
    private TextView mTvSelectDate;

    /**
     * df is the yyyyMMdd form used for the date fields, for the service parameters and for the
     * numeric date comparisons; df1 is only the slash-separated form shown in mTvSelectDate.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    private ArrayList<Map<String, String>> mListMapData;
    /**
     * The page most recently requested, 1-based once incremented; onPostExecute reads this field,
     * not the task's page argument, to decide whether to replace or append rows.
     */
    private int mIntPage = 0;

    /**
     * Total taken from the MSG entry of a successful, non-empty response.
     */
    private static int mDataSize = 0;
    /**
     * Both range fields hold yyyyMMdd strings, and the wheel listeners overwrite them live while
     * the date popup is open.
     */
    private String mStrBeginDate;
    private String mStrEndDate;
    private String mStrStatus = "1";//0已完成 1未完成 空为全部
    private TextView tw_tv_sub_type;
    private ArrayList<Map<String, String>> mListSubTypes;
    private int mCurrentPos = 0;
    private RelativeLayout rlayout_parent;

    /**
     * One task object is reused until it finishes or is replaced, because an AsyncTask instance
     * can be executed only once.
     */
    private GetGoodFaithListsAsyncTask mGetGoodFaithListsAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);
        this.setContentView(R.layout.tw_activity_advance_book_query);
        rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);
        // On devices with a soft navigation bar the root layout gets a bottom margin of that bar's
        // height so the list is not drawn under it.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            rlayout_parent.setLayoutParams(layoutParams);
        }
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();
        mIbtnBack = (ImageButton) this.findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) this.findViewById(R.id.tv_tw_title);
        mTvTitle.setText("诚意订金查询");

        // The default range runs from one year before the user's Fdate up to Fdate itself; if
        // Fdate does not parse, the matching field stays null.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(df.parse(ATradeApp.USER_INFO.getFdate()));
            c.add(Calendar.YEAR, -1);
            mStrBeginDate = df.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // Parsing and re-formatting makes sure the end date is stored in the same yyyyMMdd
            // form as the begin date.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
        layout_select_date.setOnClickListener(this);
        mTvSelectDate = (TextView) this.findViewById(R.id.tw_tv_select_date);
        try {
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTvSelectDate.setOnClickListener(this);

        tw_tv_sub_type = (TextView) findViewById(R.id.tw_tv_sub_type);
        mPtrList = (PullToRefreshListView) this.findViewById(R.id.tw_history_deal_list);

        mListMapData = new ArrayList<>();
        mAdapterTradeGoodFaithLists = new AdapterTradeGoodFaithList<>(this, mListMapData);
        tw_tv_sub_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupSubTypeSelect(view);
            }
        });
        mPtrList.setAdapter(mAdapterTradeGoodFaithLists);
        // BOTH lets a pull-down reload page 1 and a pull-up append the next page.
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase arg0) {
                // Resetting to 0 before the pre-increment makes the request ask for page 1, which
                // onPostExecute treats as a full replacement of the list.
                mIntPage = 0;
                getGoodFaithLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase arg0) {
                getGoodFaithLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No fetch is made in onCreate; page 1 is loaded here, so it is loaded again each time the
        // screen returns to the foreground.
        mIntPage = 0;
        getGoodFaithLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tw_ibtn_back: {
                this.onBackPressed();
                break;
            }
            case R.id.layout_select_date:
            case R.id.tw_tv_select_date: {
                // The current range is passed in so the OK handler can restore it if the new
                // choice fails validation.
                selectBeginEndDate(mStrBeginDate, mStrEndDate);
                break;
            }
        }
    }

    /**
     * 选择起止日期
     */
    private void selectBeginEndDate(final String beginDate, final String endDate) {
        LayoutInflater inflate = LayoutInflater.from(this);
        View view = inflate.inflate(R.layout.tw_select_date, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_parent);
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            layout.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
        }
        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTime(df.parse(beginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Makes the popup's backdrop partly transparent so the list stays visible behind the
        // picker.
        view.getBackground().setAlpha(100);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);

        // 开始日期
        final WheelView month0 = (WheelView) view.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) view.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) view.findViewById(R.id.day0);

        // Any change to the begin year, month or day recomputes the valid day range and rewrites
        // mStrBeginDate.
        OnWheelChangedListener listener0 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year0, month0, day0, 0);
            }
        };

        // Calendar.MONTH is 0-based, so it is used directly as the index into the labels "1" to
        // "12" and as the month to highlight.
        int month = calendar.get(Calendar.MONTH);
        String months0[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12"};
        month0.setViewAdapter(new DateArrayAdapter(this, months0, month));
        month0.setCurrentItem(month);
        month0.addChangingListener(listener0);

        int year = calendar.get(Calendar.YEAR);
        // The minimum works out to ATradeApp.BEGIN_YEAR (current year minus the gap back to
        // BEGIN_YEAR), so the wheel runs from BEGIN_YEAR to the current year and a year's index is
        // year minus BEGIN_YEAR.
        year0.setViewAdapter(new DateNumericAdapter(this, Calendar
                .getInstance().get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR), 0));
        year0.setCurrentItem(year - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(listener0);

        // Runs once before the day wheel is set, so the day adapter and its length match the start
        // month before a day index is chosen.
        updateDays(year0, month0, day0, 0);
        day0.addChangingListener(listener0);
        // Day wheels list 1 to maxDays, so day-of-month N sits at index N - 1.
        day0.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        Calendar calendar1 = new GregorianCalendar();
        try {
            calendar1.setTime(df.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final WheelView month1 = (WheelView) view.findViewById(R.id.month1);
        final WheelView year1 = (WheelView) view.findViewById(R.id.year1);
        final WheelView day1 = (WheelView) view.findViewById(R.id.day1);

        // Mirrors listener0 for the end wheels; the flag 1 makes updateDays write mStrEndDate.
        OnWheelChangedListener listener1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year1, month1, day1, 1);
            }
        };

        int endMonth = calendar1.get(Calendar.MONTH);
        String months1[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12"};
        month1.setViewAdapter(new DateArrayAdapter(this, months1, endMonth));
        month1.setCurrentItem(endMonth);
        month1.addChangingListener(listener1);

        int years1 = calendar1.get(Calendar.YEAR);
        year1.setViewAdapter(new DateNumericAdapter(this, Calendar
                .getInstance().get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR),
                Calendar.getInstance().get(Calendar.YEAR), 0));
        year1.setCurrentItem(years1 - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(listener1);

        updateDays(year1, month1, day1, 1);
        day1.addChangingListener(listener1);
        day1.setCurrentItem(calendar1.get(Calendar.DAY_OF_MONTH) - 1);

        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The popup closes before validation. On rejection the fields go back to the
                // previous range, and the user has to reopen the picker.
                pop.dismiss();

                try {
                    // yyyyMMdd strings compare correctly as integers because every field has a
                    // fixed width and the most significant comes first.
                    if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df
                            .format(df.parse(ATradeApp.USER_INFO.getFdate())))) {
                        Toast.makeText(TWAtyGoodFaithList.this,
                                "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！",
                                Toast.LENGTH_LONG).show();
                        // Restores the range the popup opened with, undoing what the wheel
                        // listeners wrote.
                        mStrBeginDate = beginDate;
                        mStrEndDate = endDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Fires when the begin date is after the end date; a begin date equal to the end
                // date passes.
                if (Integer.valueOf(mStrBeginDate) > Integer
                        .valueOf(mStrEndDate)) {
                    Toast.makeText(TWAtyGoodFaithList.this,
                            "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG)
                            .show();
                    mStrBeginDate = beginDate;
                    mStrEndDate = endDate;
                    return;
                }

                // A new range starts the list over from page 1.
                mIntPage = 0;
                try {
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate))
                            + "~" + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                getGoodFaithLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);
        // Anchored to the bottom of the window; the anchor view only supplies the window token.
        pop.showAtLocation((View) findViewById(R.id.tw_tv_select_date), Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * Rebuilds the day wheel for the chosen year and month and writes the picked date as yyyyMMdd
     * into mStrBeginDate for flag 0 or mStrEndDate for flag 1; any other flag only rebuilds the
     * wheel.
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int mFlg) {
        Calendar calendar2 = Calendar.getInstance();
        // Setting the day to 1 before moving year and month keeps the calendar from rolling over;
        // on the 31st, a switch to a 30-day month would otherwise land in the following month.
        calendar2.set(Calendar.DAY_OF_MONTH, 1);
        // Works out to BEGIN_YEAR plus the year wheel's index, matching the wheel built in
        // selectBeginEndDate; index 3 gives BEGIN_YEAR + 3.
        calendar2.set(Calendar.YEAR, calendar2.get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year
                .getCurrentItem()));
        calendar2.set(Calendar.MONTH, month.getCurrentItem());
        // The month's true length, so a leap-year February gives 29 and a common year's February
        // gives 28.
        int maxDays = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlighted day is today's day-of-month, whatever month is shown.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, Calendar.getInstance()
                .get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the old day to the new month: a day at index 30 (the 31st) becomes day 30 after a
        // switch to a 30-day month.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        String months = "";
        // Month and day are zero-padded to two digits; month index 2 and day 5 give "03" and "05",
        // so the string is the year followed by "0305".
        if (month.getCurrentItem() + 1 < 10) {
            months = "0" + (month.getCurrentItem() + 1);
        } else {
            months = (month.getCurrentItem() + 1) + "";
        }
        String days = "";
        if (curDay < 10) {
            days = "0" + curDay;
        } else {
            days = curDay + "";
        }
        if (mFlg == 0) {
            mStrBeginDate = calendar2.get(Calendar.YEAR) + months + days;
        } else if (mFlg == 1) {
            mStrEndDate = calendar2.get(Calendar.YEAR) + months + days;
        }
    }

    /**
     * 获取诚意订金列表
     */
    private void getGoodFaithLists(String cyjState, String beginDate, String endDate, int pageNo) {
        // Dispatches on the task's state: a fresh task runs at once, a running one is replaced or
        // the request dropped, and a finished one is swapped for a new instance.
        if (null == mGetGoodFaithListsAsyncTask) {
            mGetGoodFaithListsAsyncTask = new GetGoodFaithListsAsyncTask();
        }
        if (mGetGoodFaithListsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetGoodFaithListsAsyncTask.execute(cyjState, beginDate, endDate, pageNo + "");
        } else if (mGetGoodFaithListsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A page-1 request made while one is running replaces it, and the older result is
            // discarded; a later page is dropped and its page increment undone.
            Log.e(TAG, "正在获取历史成交");
            if (pageNo == 1) {
                mGetGoodFaithListsAsyncTask.cancel(true);
                UtilDialog.dissProgressDialog();
                mGetGoodFaithListsAsyncTask = new GetGoodFaithListsAsyncTask();
                mGetGoodFaithListsAsyncTask.execute(cyjState, beginDate, endDate, pageNo + "");
            } else {
                // Undoes the caller's pre-increment so the next pull-up asks for this same page
                // again.
                --mIntPage;
            }
        } else if (mGetGoodFaithListsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetGoodFaithListsAsyncTask = new GetGoodFaithListsAsyncTask();
            mGetGoodFaithListsAsyncTask.execute(cyjState, beginDate, endDate, pageNo + "");
        }
    }

    /**
     * Takes four strings (status, begin date, end date, page number) and returns the service's
     * response map to the UI thread.
     */
    private class GetGoodFaithListsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<>();
            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> mapParams = new HashMap<>();
            // The account code and password index are sent only when user info and its user name
            // are present; otherwise the request goes out without them.
            if (null != ATradeApp.USER_INFO && null != ATradeApp
            .USER_INFO.getUserName()) {
                mapParams.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mapParams.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            mapParams.put("CYJSTATE", params[0]);
            mapParams.put("BEGINDATE", params[1]);
            mapParams.put("ENDDATE", params[2]);
            mapParams.put("PAGE", params[3]);
            // Pages are requested 20 rows at a time.
            mapParams.put("ROWS", "20");
            try {
                // A null response becomes an empty map; if the call throws, the empty map made at
                // the top is returned, so onPostExecute never gets null.
                map = serviceAdapter.getGoodFaithLists(mapParams);
                if (null == map) {
                    map = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only for loads not started by a pull gesture, so a pull
            // does not show both the pull indicator and the dialog.
            if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyGoodFaithList.this);
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> mapResult) {
            UtilDialog.dissProgressDialog();
            try {
                // Success with rows: page 1 replaces the list and later pages append. No rows or
                // failure: page 1 clears the list, and mIntPage is stepped back so a retry asks
                // for the same page; with page 3 empty, mIntPage returns to 2.
                if (UtilCommon.isSuccessful(mapResult)) {
                    List<Map<String, String>> listMapResult = (List<Map<String, String>>) mapResult
                            .get("DATAS");
                    if (null != listMapResult && listMapResult.size() > 0) {
                        mDataSize = UtilNumber.IntegerValueOf(mapResult.get("MSG").toString());
                        if (mIntPage == 1) {
                            mListMapData.clear();
                        }
                        mListMapData.addAll(listMapResult);
                        mAdapterTradeGoodFaithLists.notifyDataSetChanged();
                    } else {
                        if (mIntPage == 1) {
                            mListMapData.clear();
                            mAdapterTradeGoodFaithLists.notifyDataSetChanged();
                            showToast(R.string.no_data);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                        // Without this, the next pull-up would skip past the empty page.
                        --mIntPage;
                    }
                } else {
                    if (mIntPage == 1) {
                        mListMapData.clear();
                        mAdapterTradeGoodFaithLists.notifyDataSetChanged();
                    }
                    --mIntPage;
                    // Hands the failed response to the shared error handler, which reports it on
                    // this activity.
                    mUtilHandleErrorMsg.setCallback(null, TWAtyGoodFaithList.this, mapResult,
                            true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when parsing throws, so the pull-to-refresh header always returns to
                // its idle state.
                mPtrList.onRefreshComplete();
            }
            super.onPostExecute(mapResult);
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
         * Constructor 初始化参数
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
            // Compares the index last given to getItem with currentValue, so only that row gets
            // the fixed ARGB highlight color.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Stored before the superclass builds the row so configureTextView can tell which
            // index it is styling.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Adapter for the month wheel. Highlights the current value.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] arr, int current) {
            super(context, arr);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Only the row whose index matches the month passed in gets the highlight color; the
            // rest keep the superclass styling.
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
     * 子类型选择
     */
    private void popupSubTypeSelect(View parent) {
        LayoutInflater inflate = LayoutInflater.from(this);
        View view = inflate.inflate(R.layout.tw_popup_problem_select, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_popup_problem_select);
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            layout.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
        }
        view.getBackground().setAlpha(100);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        // Built once and then reused; the SUBTYPE codes "1", "0" and "" are the values stored in
        // mStrStatus and sent as CYJSTATE.
        if (null == mListSubTypes || mListSubTypes.size() == 0) {
            mListSubTypes = new ArrayList<>();
            Map<String, String> map1 = new HashMap<>();
            map1.put("SUBTYPE", "1");
            map1.put("TYPENAME", "未完成");
            mListSubTypes.add(map1);
            Map<String, String> map2 = new HashMap<>();
            map2.put("SUBTYPE", "0");
            map2.put("TYPENAME", "已完成");
            mListSubTypes.add(map2);
            Map<String, String> map3 = new HashMap<>();
            map3.put("SUBTYPE", "");
            map3.put("TYPENAME", "全部");
            mListSubTypes.add(map3);
        }
        SimpleAdapter subTypeListAdapter = new SimpleAdapter(this, mListSubTypes,
                R.layout.tw_advance_book_status_list_item,
                new String[]{"SUBTYPE", "TYPENAME"}, new int[]{
                R.id.tw_problem_id, R.id.tw_problem_title});
        TextView tvTitle = (TextView) view.findViewById(R.id.tw_problem_select_title);
        tvTitle.setText("请选择完成状态");
        LinearLayout layout_list_container = (LinearLayout) view
                .findViewById(R.id.list_container);
        // The list area is fixed at two-fifths of the screen width in height, whatever the number
        // of entries.
        layout_list_container
                .setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (UtilScreen
                        .getScreenWidth(this) * 2 / 5f)));
        ListView lviewCaptial = (ListView) view.findViewById(R.id.lview_problem_list);
        lviewCaptial.setAdapter(subTypeListAdapter);
        lviewCaptial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes mListSubTypes directly, since the list shows those entries
                // in the same order.
                mStrStatus = mListSubTypes.get(position).get("SUBTYPE").toString();
                tw_tv_sub_type.setText(mListSubTypes.get(position).get("TYPENAME").toString());
                mIntPage = 0;
                getGoodFaithLists(mStrStatus, mStrBeginDate, mStrEndDate, ++mIntPage);
                pop.dismiss();
            }
        });

        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        // Unlike the date picker, this popup is focusable, so it takes input focus while it is
        // shown.
        pop.setFocusable(true);
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        pop.update();
    }
}
