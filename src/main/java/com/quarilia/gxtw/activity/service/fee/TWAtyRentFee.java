/*
 * Lists rent fees for a date range, twenty rows per page, in a pull-to-refresh list. onCreate sets
 * the range to the seven days ending on the user's settlement date (USER_INFO.getFdate()) and
 * builds the adapter over mListMapData. onResume and pull-down load page 1 and pull-up loads the
 * next page, all through getRentFeeListData, which reuses or replaces the single
 * GetRentFeeListDataAsyncTask field. The task queries ServiceAdapter off the UI thread; its
 * onPostExecute replaces or extends mListMapData and steps mIntPage back when a page is empty or
 * fails. A bottom popup of year, month and day wheels edits the range, and its OK button checks
 * the range against the settlement date before reloading.
 */
package com.quarilia.gxtw.activity.service.fee;

import android.content.Context;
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
import com.quarilia.gxtw.adapter.AdapterRentFee;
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
 * <h1>仓租费用查询</h1>
 */
public class TWAtyRentFee extends TWAtyBase implements View.OnClickListener, ConstantsGxtw
{

    private static final String TAG = Log.makeTag(TWAtyRentFee.class, true);

    private TextView mTvTitle;

    private ImageButton mIbtnBack;

    private LinearLayout layout_select_date;

    private LinearLayout tw_list_header;

    /**
     * Single task slot; getRentFeeListData decides whether it is started, replaced or left
     * running.
     */
    private GetRentFeeListDataAsyncTask mGetRentFeeListDataAsyncTask;

    private AdapterRentFee<Map<String, String>> mAdapterRentFee;

    private PullToRefreshListView mPtlListView;

    /**
     * Rows shown by mAdapterRentFee. onPostExecute clears the list for page 1, appends later
     * pages, and then notifies the adapter.
     */
    private ArrayList<Map<String, String>> mListMapData;

    private static int mDataSize = 0;

    /**
     * Last page requested, counted from 1. It is 0 only between a reset and the pre-increment that
     * follows. onPostExecute reads it to tell a first page from a later one.
     */
    private int mIntPage = 0;

    /**
     * The range ends are yyyyMMdd strings. They are sent as request parameters and compared as
     * integers on OK, and the date wheels overwrite them while the popup is open.
     */
    private String mStrBeginDate;

    private String mStrEndDate;

    private TextView mTvSelectDate;

    /**
     * df is the yyyyMMdd form sent to the server and stored in the range fields; df1 formats the
     * same dates with slashes for the label.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    /**
     * <p>Description: Called when the activity is first created.</p>
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ATradeApp.getInstance().addActivity(this);

        this.setContentView(R.layout.tw_activity_invoice_list);

        // mUtilHandleErrorMsg is not declared in this class. onPostExecute passes failed results
        // to it, so it has to be set before the first load, which runs from onResume.
        this.mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mIbtnBack = (ImageButton) this.findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mTvTitle = (TextView) this.findViewById(R.id.tv_tw_title);
        tw_list_header = (LinearLayout) this.findViewById(R.id.tw_list_header);
        tw_list_header.setVisibility(View.GONE);
        mTvTitle.setText("仓租费用查询");

        // 默认显示一周时间
        //获取7天之前的时间
        try
        {
            // Seven days are 7 × 86,400,000 = 604,800,000 ms, which still fits in an int; this is
            // subtracted from midnight of the parsed settlement date. If parsing fails,
            // mStrBeginDate stays null.
            mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 7 * 1000 * 60 * 60 * 24));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        try
        {
            // The end of the default range is the settlement date itself, written back through df
            // into yyyyMMdd form.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        layout_select_date = (LinearLayout) this.findViewById(R.id.layout_select_date);
        mTvSelectDate = (TextView) this.findViewById(R.id.tw_tv_select_date);
        try
        {
            // NullPointerException is caught alongside ParseException because either range end may
            // still be null if parsing failed above; in that case the label keeps its layout text.
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        mPtlListView = (PullToRefreshListView) this.findViewById(R.id.tw_funds_list);

        mListMapData = new ArrayList<Map<String, String>>();

        mAdapterRentFee = new AdapterRentFee<Map<String, String>>(this, mListMapData);

        // bindEvents needs the list view, the date label and the adapter set up above, so it runs
        // last.
        this.bindEvents();

    }

    private void bindEvents()
    {
        mPtlListView.setAdapter(mAdapterRentFee);
        mPtlListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down restarts paging: the page is set to 0 and then pre-incremented, so
                // page 1 is requested and onPostExecute replaces the list.
                mIntPage = 0;
                getRentFeeListData(mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-up asks for the next page. If that request is dropped or comes back empty,
                // the counter is stepped back, so the next pull-up asks for the same page again.
                getRentFeeListData(mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });
        mTvSelectDate.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Both the label and its surrounding layout open the same picker, seeded with the
                // range currently in effect.
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
            }
        });
        layout_select_date.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectBeginEndDate(v, mStrBeginDate, mStrEndDate);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each return to the foreground reloads page 1 with the current range; this also covers
        // the first display after onCreate.
        this.lazyLoadData();
    }

    protected void lazyLoadData()
    {
        mIntPage = 0;
        this.getRentFeeListData(mStrBeginDate, mStrEndDate, ++mIntPage);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tw_ibtn_back)
        {
            this.onBackPressed();
        }
    }

    private void getRentFeeListData(String strBeginDate, String strEndDate, int intPage)
    {
        // An AsyncTask runs only once, so a finished task is replaced with a new one. A request
        // made while one is running replaces it if it asks for page 1; a later page is dropped
        // and its counter step undone.
        if (mGetRentFeeListDataAsyncTask == null)
        {
            mGetRentFeeListDataAsyncTask = new GetRentFeeListDataAsyncTask();
        }
        // AsyncTask.execute is allowed only on a PENDING task, which is why the status is checked
        // first; a newly created task is always PENDING.
        if (mGetRentFeeListDataAsyncTask.getStatus() == AsyncTask.Status.PENDING)
        {
            // Task parameters are all strings, so the page is passed as text in the third slot.
            mGetRentFeeListDataAsyncTask.execute(strBeginDate, strEndDate, intPage + "");
        }
        else if (mGetRentFeeListDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Log.e(TAG, "正在获取仓租费用");
            if (intPage == 1)
            {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old
                // request's result cannot overwrite the new page-1 list.
                mGetRentFeeListDataAsyncTask.cancel(true);
                mGetRentFeeListDataAsyncTask = new GetRentFeeListDataAsyncTask();
                mGetRentFeeListDataAsyncTask.execute(strBeginDate, strEndDate, intPage + "");
            }
            else
            {
                mIntPage--;
            }
        }
        else if (mGetRentFeeListDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            mGetRentFeeListDataAsyncTask = new GetRentFeeListDataAsyncTask();
            mGetRentFeeListDataAsyncTask.execute(strBeginDate, strEndDate, intPage + "");
        }
    }

    /**
     * Takes begin date, end date and page, in that order, and returns the service's result map.
     */
    private class GetRentFeeListDataAsyncTask extends AsyncTask<String, Void, Map<String, Object>>
    {
        @Override
        protected Map<String, Object> doInBackground(String... params)
        {
            Map<String, Object> mapResult = new HashMap<String, Object>();
            ServiceAdapter obj = new ServiceAdapter();
            Map<String, String> param = new HashMap<String, String>();
            // The account code and password index are added only when USER_INFO exists and has a
            // user name; otherwise the request carries only the range and paging fields.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null)
            {
                param.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                param.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            param.put("BEGINDATE", params[0]);  //开始日期
            param.put("ENDDATE", params[1]);//结束日期
            param.put("PAGE", params[2]); //页码
            // Twenty rows per page.
            param.put("ROWS", "20");
            try
            {
                // If the call throws, mapResult keeps the empty map created above, and a null
                // return is replaced below, so onPostExecute always receives a non-null map.
                mapResult = obj.getRentFeeListData(param);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (mapResult == null)
            {
                try
                {
                    mapResult = new HashMap<String, Object>();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

            return mapResult;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result)
        {
            super.onPostExecute(result);
            // The dialog is dismissed every time, including when onPreExecute skipped showing it
            // because a pull gesture was refreshing.
            UtilDialog.dissProgressDialog();

            try
            {
                if (UtilCommon.isSuccessful(result))
                {
                    // DATAS holds the page's rows as string maps.
                    List<Map<String, String>> listMap = (List<Map<String, String>>) result.get("DATAS");
                    if (listMap != null && listMap.size() > 0)
                    {
                        // At this point mIntPage is the page of the latest request, so page 1
                        // replaces the list and any later page is appended.
                        if (mIntPage == 1)
                        {
                            mListMapData.clear();
                        }

                        mListMapData.addAll(listMap);

                        mAdapterRentFee.notifyDataSetChanged();
                    }
                    else
                    {
                        if (mIntPage == 1)
                        {
                            mListMapData.clear();
                            mAdapterRentFee.notifyDataSetChanged();

                            TWAtyRentFee.this.showToast(R.string.no_data);
                        }
                        else
                        {
                            TWAtyRentFee.this.showToast(R.string.no_more_data);
                        }
                        // An empty page steps the counter back. For example, if page 3 comes back
                        // empty, mIntPage returns to 2 and the next pull-up requests page 3 again.
                        mIntPage--;
                    }
                }
                else
                {
                    // On failure, page 1 also empties the list so rows from an earlier range are
                    // not left showing. The counter is stepped back as for an empty page, and the
                    // result goes to the shared error handler.
                    if (mIntPage == 1)
                    {
                        mListMapData.clear();
                        mAdapterRentFee.notifyDataSetChanged();
                    }
                    mIntPage--;
                    mUtilHandleErrorMsg.setCallback(null, TWAtyRentFee.this, result, true);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs after success, failure or an exception, so the pull indicator is stopped in
                // every case.
                mPtlListView.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // A pull gesture already shows its own indicator, so the progress dialog appears only
            // for loads started through lazyLoadData.
            if (!mPtlListView.isRefreshing())
            {
                UtilDialog.showProgressDialog(TWAtyRentFee.this);
            }
        }
    }

    /**
     * The wheels write mStrBeginDate and mStrEndDate through updateDays on every change, before OK
     * is pressed; OK validates, restores the range the popup opened with if it is rejected, and
     * otherwise updates the label and reloads.
     */
    private void selectBeginEndDate(View c, final String beginTime, final String endTime)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.tw_select_date, null);
        LinearLayout layoutParent = (LinearLayout) view.findViewById(R.id.layout_parent);
        // On devices with an on-screen navigation bar, the layout is padded by that bar's height
        // so the bottom of the popup stays above it.
        if (UtilScreen.checkDeviceHasNavigationBar(this))
        {
            layoutParent.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
        }
        // 设置弹窗的透明度
        view.getBackground().setAlpha(100);
        // An alpha of 100 out of 255 leaves the popup background about 39% opaque. The popup fills
        // the screen, and the last argument makes it non-focusable.
        final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
        // If beginTime cannot be parsed, the calendar keeps the current date, so the begin wheels
        // start at today.
        Calendar calendar = new GregorianCalendar();
        try
        {
            calendar.setTime(df.parse(beginTime));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        final WheelView month0 = (WheelView) view.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) view.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) view.findViewById(R.id.day0);
        // Any change on the begin wheels rebuilds the day wheel and writes mStrBeginDate (type 0).
        OnWheelChangedListener listener0 = new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                updateDays(year0, month0, day0, 0);
            }
        };

        int currentYear = calendar.get(Calendar.YEAR);
        // The range works out to BEGIN_YEAR through the current year, so wheel index i stands for
        // year BEGIN_YEAR + i; the last argument highlights index 0.
        year0.setViewAdapter(new DateNumericAdapter(this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        year0.setCurrentItem(currentYear - ATradeApp.BEGIN_YEAR);

        year0.addChangingListener(listener0);
        int curMonth = calendar.get(Calendar.MONTH);
        String months[] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        // Month indexes 0 to 11 match Calendar.MONTH directly, and the start date's month is the
        // highlighted entry.
        month0.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
        month0.setCurrentItem(curMonth);

        month0.addChangingListener(listener0);
        // Runs before the day index is set and before the day listener is attached. This gives the
        // day wheel an adapter sized for the chosen month first, and also seeds mStrBeginDate from
        // the wheels.
        updateDays(year0, month0, day0, 0);
        day0.addChangingListener(listener0);
        // Calendar days count from 1 and wheel indexes from 0, hence the minus one.
        day0.setCurrentItem(calendar.get(Calendar.DATE) - 1);

        Calendar calendar1 = new GregorianCalendar();
        try
        {
            calendar1.setTime(df.parse(endTime));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        final WheelView month1 = (WheelView) view.findViewById(R.id.month1);
        final WheelView year1 = (WheelView) view.findViewById(R.id.year1);
        final WheelView day1 = (WheelView) view.findViewById(R.id.day1);
        // The end wheels mirror the begin wheels but write mStrEndDate (type 1).
        OnWheelChangedListener listener1 = new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                updateDays(year1, month1, day1, 1);
            }
        };

        int currentYear1 = calendar1.get(Calendar.YEAR);
        year1.setViewAdapter(new DateNumericAdapter(this, Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        year1.setCurrentItem(currentYear1 - ATradeApp.BEGIN_YEAR);

        year1.addChangingListener(listener1);
        int curMonth1 = calendar1.get(Calendar.MONTH);
        String months1[] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        month1.setViewAdapter(new DateArrayAdapter(this, months1, curMonth1));
        month1.setCurrentItem(curMonth1);

        month1.addChangingListener(listener1);
        updateDays(year1, month1, day1, 1);
        day1.addChangingListener(listener1);
        day1.setCurrentItem(calendar1.get(Calendar.DATE) - 1);

        Button btnOK = (Button) view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup closes before validation, so after a rejected range the picker has to
                // be opened again.
                pop.dismiss();
                try
                {
                    // yyyyMMdd has fixed-width fields running from year down to day, so comparing
                    // the strings as integers gives date order. The settlement date goes through
                    // df to reach the same form.
                    if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))))
                    {
                        Toast.makeText(TWAtyRentFee.this, "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        // A rejection restores the range the popup was opened with, undoing what
                        // the wheels wrote.
                        mStrBeginDate = beginTime;
                        mStrEndDate = endTime;
                        return;
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate()))))
                    {
                        Toast.makeText(TWAtyRentFee.this, "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        mStrBeginDate = beginTime;
                        mStrEndDate = endTime;
                        return;
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                // Equal begin and end dates pass this check and give a one-day range.
                if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate))
                {
                    Toast.makeText(TWAtyRentFee.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
                    mStrBeginDate = beginTime;
                    mStrEndDate = endTime;
                }
                else
                {
                    // Paging is reset and the label updated; lazyLoadData then reloads page 1 for
                    // the new range.
                    mIntPage = 0;
                    try
                    {
                        mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    lazyLoadData();
                }
            }
        });

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.showAtLocation(c, Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * Rebuilds the day wheel for the year and month shown on the given wheels and clamps the
     * chosen day to that month. It then writes the picked date as yyyyMMdd to mStrBeginDate when
     * strType is 0, or to mStrEndDate when it is 1; any other value writes nothing.
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int strType)
    {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month so the lenient Calendar cannot roll over. For example, if
        // today is the 31st and month index 1 (February) were set first, the date would spill into
        // March and maxDays would be 31.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The expression reduces to BEGIN_YEAR plus the year wheel's index; index 3, for example,
        // gives BEGIN_YEAR + 3.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Each call installs a new adapter covering 1 to maxDays, which highlights the index of
        // today's day of month whichever month is shown.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
        // Clamps the previous day to the new month: day index 30 (the 31st) moved into a 30-day
        // month becomes day 30, index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        String mm;
        String dd;
        // Month and day are zero-padded to two digits, so month index 2 and day 5 give 03 and 05.
        // This keeps the string at eight characters for the integer comparisons on OK.
        if (month.getCurrentItem() + 1 < 10)
        {
            mm = "0" + (month.getCurrentItem() + 1);
        }
        else
        {
            mm = "" + (month.getCurrentItem() + 1);
        }
        if (curDay < 10)
        {
            dd = "0" + curDay;
        }
        else
        {
            dd = "" + curDay;
        }
        if (strType == 0)
        {
            mStrBeginDate = calendar.get(Calendar.YEAR) + mm + dd;
        }
        else if (strType == 1)
        {
            mStrEndDate = calendar.get(Calendar.YEAR) + mm + dd;
        }
    }

    /**
     * Numeric wheel adapter with text size 16 and sans-serif text, drawing the entry whose index
     * equals currentValue in opaque blue (0xFF0000F0).
     */
    private class DateNumericAdapter extends NumericWheelAdapter
    {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current)
        {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
            if (currentItem == currentValue)
            {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            // The index is stored before super.getItem so that configureTextView, when it is
            // invoked for this item, compares the right index with currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Uses the same highlighting scheme as DateNumericAdapter over a fixed string array; the month
     * wheels use it with the start or end month highlighted.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String>
    {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current)
        {
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
            if (currentItem == currentValue)
            {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
