/*
 * Shows a paged list of past trades, buy or sell, for a date range, with totals above the list.
 * The range starts as the seven days ending on the user's Fdate. onResume, the buy/sell toggle,
 * the pull gestures and the date popup's OK button each set or advance mIntPage and call
 * getHistoryDeals. That call runs a GetHistoryDealsAsyncTask, which calls ServiceAdapter off the
 * main thread and, in onPostExecute, replaces or extends the shared row list and fills the totals.
 * The popup's wheel listeners write mStrBeginDate and mStrEndDate directly through updateDays, so
 * OK checks those fields and puts back the old range if it rejects them.
 */
package com.quarilia.gxtw.activity.service.trade;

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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.UtilDialog;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.ServiceAdapter;
import com.quarilia.gxtw.adapter.AdapterHistoryDeal;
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
 * 历史成交
 */
public class TWAtyHisDeal extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {
    private static final String TAG = Log.makeTag(TWAtyHisDeal.class, true);

    private ImageButton mIbtnBack;
    private TextView mTvTitle;

    /**
     * Kept as eight digits because the OK handler compares dates with Integer.valueOf, and numeric
     * order equals calendar order only in yyyyMMdd form.
     */
    private String mStrBeginDate; // 开始时间（格式：yyyymmdd）
    private String mStrEndDate; // 结束时间（格式：yyyymmdd）
    /**
     * "B" while the toggle is off and "S" while it is on; sent as BUYORSAL and also handed to the
     * adapter.
     */
    private String mStrBuyOrSal = "B"; // 买卖标志
    private LinearLayout layout_select_date;
    private TextView mTvSelectDate;
    private ToggleButton mTgbBuyOrSale;
    private TextView mTvTotalSetNum;
    private TextView mTvTotalTransNum;
    private TextView mTvTotalContSum;
    private PullToRefreshListView mPtrList;
    /**
     * The adapter holds this same list, so it is changed in place: cleared when page 1 arrives and
     * appended to for later pages, never reassigned.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private AdapterHistoryDeal<Map<String, String>> mAdapterHistoryDeals;
    /**
     * Reused while PENDING; replaced by a new instance after it finishes, or when a page-1 request
     * cancels it.
     */
    private GetHistoryDealsAsyncTask mGetHistoryDealsAsyncTask;
    private RelativeLayout rlayout_parent;

    // 日期格式数据模型
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Display-only format, used to show the range as "yyyy/MM/dd~yyyy/MM/dd" in mTvSelectDate.
     */
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    /**
     * Last page asked for. Callers reset it to 0 and pre-increment it, so 1 means a fresh load. It
     * is stepped back when a page is empty, fails or cannot be sent, so the next pull-up asks for
     * the same page again.
     */
    private int mIntPage = 0; // 页数
    /**
     * Set from the MSG entry of a successful non-empty response; being static, its value is shared
     * by every instance of this screen.
     */
    private static int mDataSize = 0; // 数据大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将此Activity入栈
        ATradeApp.getInstance().addActivity(this);

        setContentView(R.layout.tw_activity_trade_his_deal);

        // Used in onPostExecute to report a failed response.
        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        rlayout_parent = (RelativeLayout) findViewById(R.id.rlayout_parent);

        // 判断设备是否有NavigationBar，并根据高度设置margin
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            // Bottom margin equals the navigation bar height, so the bar does not cover the bottom
            // of the content on devices that have one.
            FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            parentLayoutParams.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
            rlayout_parent.setLayoutParams(parentLayoutParams);
        }

        // 返回按钮
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);

        // 标题
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("历史成交");

        try {
            // Seven days back in milliseconds; the L suffix keeps the product in long arithmetic.
            // For example, a Fdate on day 10 of a month gives day 3. If Fdate does not parse, the
            // exception is only printed and mStrBeginDate stays null.
            mStrBeginDate = df.format(new Date(df.parse(ATradeApp.USER_INFO.getFdate()).getTime() - 7 * 86400000L));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Parsing and formatting again puts Fdate into the same yyyyMMdd form used for the
            // other date fields.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 选择历史成交日期
        layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
        layout_select_date.setOnClickListener(this);
        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);
        try {
            mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~" + df1.format(df.parse(mStrEndDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTvSelectDate.setOnClickListener(this);

        // 买卖标志
        mTgbBuyOrSale = (ToggleButton) findViewById(R.id.tw_buy_or_sale);
        mTgbBuyOrSale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// 当买卖标志切换时，重新加载数据
                if (isChecked) {// ON:S
                	mStrBuyOrSal = "S";
                } else {// OFF:B
                	mStrBuyOrSal = "B";
                }
                // The adapter gets the new flag before the reload, so the rows it draws from then
                // on are shown for the matching side.
                mAdapterHistoryDeals.setmStrBuyOrSal(mStrBuyOrSal);
                // Resetting to 0 and then pre-incrementing sends page 1, which makes onPostExecute
                // clear the old side's rows instead of appending to them.
                mIntPage = 0;
                getHistoryDeals(mStrBuyOrSal, mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });

        // 合计
        mTvTotalSetNum = (TextView) findViewById(R.id.tw_tv_total_set_num);
        mTvTotalTransNum = (TextView) findViewById(R.id.tw_tv_total_trans_num);
        mTvTotalContSum = (TextView) findViewById(R.id.tw_tv_total_cont_sum);

        // 历史成交数据列表
        mPtrList = (PullToRefreshListView) findViewById(R.id.tw_history_deal_list);
        mListMapData = new ArrayList<Map<String, String>>();
        mAdapterHistoryDeals = new AdapterHistoryDeal<Map<String, String>>(this, mListMapData);
        mAdapterHistoryDeals.setmStrBuyOrSal(mStrBuyOrSal);
        mPtrList.setAdapter(mAdapterHistoryDeals);

        // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
        // page.
        mPtrList.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                mIntPage = 0;
                getHistoryDeals(mStrBuyOrSal, mStrBeginDate, mStrEndDate, ++mIntPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // If a request is still running, getHistoryDeals sends nothing and undoes this
                // increment.
                getHistoryDeals(mStrBuyOrSal, mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first display right after onCreate and again each time the screen comes back,
        // always reloading from page 1.
        mIntPage = 0;
        getHistoryDeals(mStrBuyOrSal, mStrBeginDate, mStrEndDate, ++mIntPage);

    }

    // ----------------------------------------------------------------------------------------
    // Active Method
    // ----------------------------------------------------------------------------------------

    /**
     * 点击事件接口实现
     */
    @Override
    public void onClick(View v) {
        // The date row and its text both open the popup with the range currently in use, which the
        // OK handler puts back if the new choice is rejected.
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            case R.id.layout_select_date:
                selectBeginEndDate(mStrBeginDate, mStrEndDate);
                break;
            case R.id.tw_tv_select_date:
                selectBeginEndDate(mStrBeginDate, mStrEndDate);
                break;
            default:
                break;
        }
    }

    /**
     * 在窗体视图底部弹出滚轮控件显示并选择开始日期和结束日期
     *
     * @param strBeginDate
     * @param strEndDate
     */
    private void selectBeginEndDate(String strBeginDate, String strEndDate) {

        // Builds a bottom popup with two sets of year, month and day wheels. Its listeners
        // overwrite mStrBeginDate and mStrEndDate while the user scrolls, and the OK button either
        // keeps those values and reloads, or puts back the strBeginDate and strEndDate passed in.
        final View popupwindow_view = LayoutInflater.from(this).inflate(R.layout.tw_select_date, null);

        LinearLayout layout = (LinearLayout) popupwindow_view.findViewById(R.id.layout_parent);

        // 判断设备是否有NavigationBar，并根据高度设置padding
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            layout.setPadding(0, 0, 0, UtilScreen.getVirtualBarHeigh(this));
        }

        // 起始日期
        final Calendar calendar1 = new GregorianCalendar();
        try {
            calendar1.setTime(df.parse(strBeginDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An alpha of 100 out of 255 makes the popup's background partly see-through over the
        // list.
        popupwindow_view.getBackground().setAlpha(100);
        // Fills the window. The last argument, false, makes the popup not focusable.
        final PopupWindow pop = new PopupWindow(popupwindow_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                false);

        final WheelView month1 = (WheelView) popupwindow_view.findViewById(R.id.month0);
        final WheelView day1 = (WheelView) popupwindow_view.findViewById(R.id.day0);
        final WheelView year1 = (WheelView) popupwindow_view.findViewById(R.id.year0);
        // Any change to the year, month or day wheel resizes the day wheel and rewrites
        // mStrBeginDate (flag 0).
        OnWheelChangedListener listener1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year1, month1, day1, 0);
            }
        };
        // Calendar.MONTH is zero-based, so wheel index i shows the label i+1, and the index is
        // used directly as the current item.
        int curMonth1 = calendar1.get(Calendar.MONTH);
        String months1[] = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        month1.setViewAdapter(new DateArrayAdapter(this, months1, curMonth1));
        month1.setCurrentItem(curMonth1);
        month1.addChangingListener(listener1);

        int year_num1 = calendar1.get(Calendar.YEAR);
        // The lower bound simplifies to BEGIN_YEAR and the upper bound is this year, so wheel
        // index = year − BEGIN_YEAR; a year two after BEGIN_YEAR sits at index 2. Passing 0
        // highlights the BEGIN_YEAR entry.
        year1.setViewAdapter(new DateNumericAdapter(this,
                Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR 
                		) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        year1.setCurrentItem(year_num1 - ATradeApp.BEGIN_YEAR);
        year1.addChangingListener(listener1);

        // The day wheel is sized for the chosen month before its index is set; this call also
        // writes mStrBeginDate from the wheels as soon as the popup opens.
        updateDays(year1, month1, day1, 0);
        day1.addChangingListener(listener1);
        day1.setCurrentItem(calendar1.get(Calendar.DAY_OF_MONTH) - 1);

        // 结束日期
        final Calendar calendar2 = new GregorianCalendar();
        try {
            calendar2.setTime(df.parse(strEndDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final WheelView month2 = (WheelView) popupwindow_view.findViewById(R.id.month1);
        final WheelView year2 = (WheelView) popupwindow_view.findViewById(R.id.year1);
        final WheelView day2 = (WheelView) popupwindow_view.findViewById(R.id.day1);
        OnWheelChangedListener listener2 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year2, month2, day2, 1);
            }
        };
        int curMonth2 = calendar2.get(Calendar.MONTH);
        String months2[] = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        month2.setViewAdapter(new DateArrayAdapter(this, months2, curMonth2));
        month2.setCurrentItem(curMonth2);
        month2.addChangingListener(listener2);

        int year_num2 = calendar2.get(Calendar.YEAR);
        year2.setViewAdapter(new DateNumericAdapter(this,
                Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR 
                		) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        year2.setCurrentItem(year_num2 - ATradeApp.BEGIN_YEAR);
        year2.addChangingListener(listener2);

        updateDays(year2, month2, day2, 1);
        day2.addChangingListener(listener2);

        day2.setCurrentItem(calendar2.get(Calendar.DAY_OF_MONTH) - 1);

        Button btnOk = (Button) popupwindow_view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes first. Each rejected case below shows a toast and puts back the
                // range from when the popup opened, because the wheel listeners have already
                // changed the fields.
                pop.dismiss();

                try {
                    // A begin date after the settlement date Fdate is rejected. If the begin date
                    // or Fdate does not parse, the exception is only printed and this check is
                    // skipped.
                    if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO
                            .getFdate())))) {
                        Toast.makeText(TWAtyHisDeal.this,
                                "开始日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG)
                                .show();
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
                    // Same rule for the end date: nothing after Fdate is accepted.
                    if (Integer.valueOf(mStrEndDate) > Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO
                            .getFdate())))) {
                        Toast.makeText(TWAtyHisDeal.this,
                                "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG)
                                .show();
                        mStrBeginDate = strBeginDate;
                        mStrEndDate = strEndDate;
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A range whose begin is later than its end is rejected. Equal dates pass, so a
                // one-day range is allowed.
                if (Integer.valueOf(mStrBeginDate) > Integer.valueOf(mStrEndDate)) {
                    Toast.makeText(TWAtyHisDeal.this, "结束日期早于开始日期，请重新选择！", Toast.LENGTH_LONG).show();
                    mStrBeginDate = strBeginDate;
                    mStrEndDate = strEndDate;
                    return;
                }

                // An accepted range updates the shown text and reloads from page 1.
                mIntPage = 0;
                try {
                    mTvSelectDate.setText(df1.format(df.parse(mStrBeginDate)) + "~"
                            + df1.format(df.parse(mStrEndDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                getHistoryDeals(mStrBuyOrSal, mStrBeginDate, mStrEndDate, ++mIntPage);
            }
        });

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);
        // The date text view only supplies the window to attach to; Gravity.BOTTOM places the
        // popup at the bottom of that window.
        pop.showAtLocation((View) findViewById(R.id.tw_tv_select_date), Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * 更新天数
     *
     * @param year    年
     * @param month   月
     * @param day     日
     * @param intFlag 标志位：开始日期设置为0，结束日期设置为1
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int intFlag) {
        // The year expression simplifies to BEGIN_YEAR + year index. The day is set to 1 before
        // the month so that a today of day 31 cannot roll over into the next month when, say,
        // February is chosen. With February of a leap year, maxDays is 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,
                calendar.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A fresh adapter runs from 1 to maxDays; the highlighted index is today's day minus 1,
        // whatever month is shown.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));

        // Clamps the old day to the new month: index 30 (day 31) in a 30-day month becomes day 30,
        // index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        String strMonth = null;
        // Month index 2 becomes "03"; days below 10 get the same zero pad, so the result is always
        // eight digits.
        if ((month.getCurrentItem() + 1) < 10) {
            strMonth = "0" + (month.getCurrentItem() + 1);
        } else {
            strMonth = "" + (month.getCurrentItem() + 1);
        }
        String strDay = null;
        if (curDay < 10) {
            strDay = "0" + curDay;
        } else {
            strDay = "" + curDay;
        }
        // Flag 0 writes the begin date, flag 1 the end date; any other flag only updates the
        // wheel. Year, "03" and "05" join into yyyy0305.
        if (intFlag == 0) {
            mStrBeginDate = calendar.get(Calendar.YEAR) + strMonth + strDay;
        } else if (intFlag == 1) {
            mStrEndDate = calendar.get(Calendar.YEAR) + strMonth + strDay;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Date Access Method
    // ----------------------------------------------------------------------------------------

    /**
     * 获取历史成交
     *
     * @param strBuyOrSal
     * @param strBeginDate
     * @param strEndDate
     */
    private void getHistoryDeals(String strBuyOrSal, String strBeginDate, String strEndDate, int page) {
        // An AsyncTask can be executed only once, so a FINISHED task is replaced by a new
        // instance. A new page 1 made while one is RUNNING cancels that task and starts a new one;
        // a next page asked for meanwhile is not sent and the counter steps back.
        if (mGetHistoryDealsAsyncTask == null) {
            // Created lazily on the first call, so the PENDING branch below sends that first
            // request.
            mGetHistoryDealsAsyncTask = new GetHistoryDealsAsyncTask();
        }

        // Request for accessing netDate
        if (mGetHistoryDealsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetHistoryDealsAsyncTask.execute(strBuyOrSal, strBeginDate, strEndDate, page + "");
        } else if (mGetHistoryDealsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取历史成交");
            if (page > 1) {
                // For example, with page 1 shown, a pull-up during a running load makes mIntPage
                // 2, and this puts it back to 1.
                mIntPage--;
            } else {
                // cancel(true) may interrupt the background call. A cancelled AsyncTask gets
                // onCancelled rather than onPostExecute, so the stale result never reaches the
                // list.
                mGetHistoryDealsAsyncTask.cancel(true);
                mGetHistoryDealsAsyncTask = new GetHistoryDealsAsyncTask();
                mGetHistoryDealsAsyncTask.execute(strBuyOrSal, strBeginDate, strEndDate, page + "");
            }
        } else if (mGetHistoryDealsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetHistoryDealsAsyncTask = new GetHistoryDealsAsyncTask();
            mGetHistoryDealsAsyncTask.execute(strBuyOrSal, strBeginDate, strEndDate, page + "");
        }
    }

    /**
     * 获取历史成交任务
     */
    private class GetHistoryDealsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // The params arrive in the order getHistoryDeals passes them: flag, begin date, end
            // date and page as a string.
            Map<String, Object> result = new HashMap<String, Object>();

            ServiceAdapter serviceAdapter = new ServiceAdapter();
            Map<String, String> paramMap = new HashMap<String, String>();
            // CODE and PWDINDEX are sent only when user info and a user name are present;
            // otherwise the request goes out without them.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {// 已取到用户时
                paramMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                paramMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }
            paramMap.put("BUYORSAL", params[0]);// B:买;S:卖
            paramMap.put("BEGINDATE", params[1]);// 开始日期
            paramMap.put("ENDDATE", params[2]);// 结束日期
            paramMap.put("PAGE", params[3]);// 页数
            // Page size comes from PAGE_COUNT in ConstantsGxtw.
            paramMap.put("ROWS", PAGE_COUNT + "");// 每页显示的最大条数

            // A null result is replaced by an empty map, and if the call throws, the empty map
            // made above is returned, so onPostExecute never gets null.
            try {
                result = serviceAdapter.getHistoryDeals(paramMap);
                if (result == null) {
                	return new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
        	// A pull gesture shows its own refresh indicator, so the progress dialog is shown only
        	// for loads that were not started by a pull.
        	if (!mPtrList.isRefreshing()) {
                UtilDialog.showProgressDialog(TWAtyHisDeal.this);
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            UtilDialog.dissProgressDialog();

            try {
	            // Only a result that UtilCommon.isSuccessful accepts fills the list. DATAS holds
	            // the rows, and each total label changes only if its key is present; otherwise it
	            // keeps its old text.
	            if (UtilCommon.isSuccessful(result)) {
	                List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
	
	                if (result.containsKey("TOTAL_SET_NUM")) {
	                    mTvTotalSetNum.setText(result.get("TOTAL_SET_NUM").toString());
	                }
	                if (result.containsKey("TOTAL_TRANS_NUM")) {
	                    mTvTotalTransNum.setText(result.get("TOTAL_TRANS_NUM").toString());
	                }
	                if (result.containsKey("TOTAL_CONTSUM")) {
	                    mTvTotalContSum.setText(result.get("TOTAL_CONTSUM").toString());
	                }
					if (list != null && list.size() > 0) {// 当获取的数据有效时
	                    mDataSize = UtilNumber.IntegerValueOf(result.get("MSG").toString());
	
	                    // Checks the field mIntPage, not the page sent with the task, so page 1
	                    // replaces the rows and any later page appends.
	                    if (mIntPage == 1) {
	                        mListMapData.clear();
	                    }
						mListMapData.addAll(list);
	                    mAdapterHistoryDeals.notifyDataSetChanged();
					} else {// 否则
						if (mIntPage == 1) {
							mListMapData.clear();
							mAdapterHistoryDeals.notifyDataSetChanged();
							showToast(R.string.no_data);
						} else {
							showToast(R.string.no_more_data);
						}
						// An empty page steps the counter back: page 3 empty gives 2, so the next
						// pull-up asks for 3 again. An empty page 1 leaves it at 0.
						mIntPage--;
					}
	            } else {
	            	// On failure, page 1 also clears the old rows, the counter steps back, and the
	            	// error handler shows the message from the result.
	            	if (mIntPage == 1) {
						mListMapData.clear();
						mAdapterHistoryDeals.notifyDataSetChanged();
					}
					mIntPage--;
					mUtilHandleErrorMsg.setCallback(null, TWAtyHisDeal.this, result, true);
	            }
            } catch (Exception e) {
            	e.printStackTrace();
			} finally {
				// In the finally block, so the pull indicator always stops, whatever the result.
				mPtrList.onRefreshComplete();
			}

            super.onPostExecute(result);
        }
    }

    // ----------------------------------------------------------------------------------------
    // <Nested Class> DateArrayAdapter
    // ----------------------------------------------------------------------------------------
    /**
     * DateArrayAdapter：字符串滚轮适配器，高亮当前值
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        /**
         * getItem stores the index being drawn so that configureTextView, when called for that
         * item, can compare it with currentValue and color the starting entry blue (ARGB
         * 0xFF0000F0). currentValue is a wheel index; for months that is the zero-based Calendar
         * month.
         */
        int currentItem;
        int currentValue;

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

    // ----------------------------------------------------------------------------------------
    // <Nested Class> DateNumericAdapter
    // ----------------------------------------------------------------------------------------
    /**
     * DateNumericAdapter：数字滚轮适配器，高亮当前值
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        /**
         * Same highlight logic, but currentValue is also compared with an index, not the number
         * shown. The year wheels pass 0, so the BEGIN_YEAR row is highlighted; the day wheels pass
         * today's day minus 1.
         */
        int currentItem;
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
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
}
