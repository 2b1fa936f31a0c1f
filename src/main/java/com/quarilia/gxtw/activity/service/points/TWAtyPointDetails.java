/*
 * Shows a list of points details up to a chosen end date, and lets the user pick that date from a
 * popup with year, month and day wheels. The end date is held in mStrEndDate as a yyyyMMdd string.
 * onCreate fills it from the user's settlement date, every wheel change rewrites it through
 * updateDays, and the OK button checks it against the settlement date before it queries. Each
 * onResume and each accepted pick call getPointDetails, which runs a getPointDetailsAsyncTask.
 * That task sends the trade id, password index and date through ServiceAdapter, then replaces the
 * rows in mListMapData and updates the total label.
 */
package com.quarilia.gxtw.activity.service.points;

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
import com.quarilia.gxtw.activity.service.invoice.TWAtyInvoiceList;
import com.quarilia.gxtw.adapter.AdapterPointDetails;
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
 * 积分明细查询
 */
public class TWAtyPointDetails extends TWAtyBase implements View.OnClickListener, ConstantsGxtw {

    private static final String TAG = Log.makeTag(TWAtyInvoiceList.class, true);


    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private LinearLayout layout_select_date;
    private TextView mTvSelectDate;
    private TextView tw_tv_total_num;

    private PullToRefreshListView mPtlListView;
    private AdapterPointDetails<Map<String, String>> mAdapterPointDetails;
    /**
     * Backing list passed to the adapter in onCreate. Results are written into this same instance
     * with clear and addAll, followed by notifyDataSetChanged.
     */
    private ArrayList<Map<String, String>> mListMapData;
    private static int mDataSize = 0;


    /**
     * 查询的结束日期
     */
    private String mStrEndDate;

    // 获取积分明细的异步对象
    private getPointDetailsAsyncTask mgetPointDetailsAsyncTask;

    /**
     * df is the yyyyMMdd form used for mStrEndDate and for the FDATE request field; df1 is the
     * yyyy/MM/dd form shown on the date label.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将当前页面添加到管理类中
        ATradeApp.getInstance().addActivity(this);
        setContentView(R.layout.tw_activity_point_details);


        mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        // 初始化控件
        mIbtnBack = (ImageButton) findViewById(R.id.tw_ibtn_back);
        mIbtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("积分明细");

        try {
            // Parsing and formatting again with df puts the settlement date into yyyyMMdd form. If
            // it cannot be parsed, the exception is only logged and mStrEndDate stays null.
            mStrEndDate = df.format(df.parse(ATradeApp.USER_INFO.getFdate()));//结束日期默认为结算日日期
        } catch (ParseException e) {
            e.printStackTrace();
        }

        layout_select_date = (LinearLayout) findViewById(R.id.layout_select_date);
        mTvSelectDate = (TextView) findViewById(R.id.tw_tv_select_date);

        try {
            mTvSelectDate.setText(df1.format(df.parse(mStrEndDate)));//显示结算日日期
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tw_tv_total_num = (TextView) findViewById(R.id.tw_tv_total_num);
        mPtlListView = (PullToRefreshListView) findViewById(R.id.tw_funds_list);

        // 添加适配器
        mListMapData = new ArrayList<>();
        mAdapterPointDetails = new AdapterPointDetails<>(this, mListMapData);

        bindEvents();// 绑定事件
    }

    private void bindEvents() {
        mPtlListView.setAdapter(mAdapterPointDetails);
        // With pull-to-refresh disabled, the list reloads only through onResume or an accepted
        // date pick.
        mPtlListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 绑定点击事件
        // 点击事件
        mTvSelectDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBeginEndDate(v, mStrEndDate);
            }
        });
        // 点击事件
        layout_select_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBeginEndDate(v, mStrEndDate);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list is fetched again for whatever
        // mStrEndDate holds at that moment.
        lazyLoadData();
    }

    /**
     * 查询初始化数据
     */
    protected void lazyLoadData() {
        getPointDetails(mStrEndDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_ibtn_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }


    /**
     * 获取积分明细请求
     *
     * @param end_date 本次查询结束的日期
     */
    private void getPointDetails(String end_date) {
        // An AsyncTask instance can execute only once, so a finished one is replaced. A request
        // made while one is running cancels it and queries the new end date.
        if (mgetPointDetailsAsyncTask == null) {
            mgetPointDetailsAsyncTask = new getPointDetailsAsyncTask();
        }
        if (mgetPointDetailsAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mgetPointDetailsAsyncTask.execute(end_date);
        } else if (mgetPointDetailsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取数据");
            // With cancel(true), AsyncTask skips onPostExecute for the old task, so its late
            // result cannot overwrite the rows for the new date. Its progress dialog is dismissed
            // here, because its own onPostExecute will not run to do it.
            mgetPointDetailsAsyncTask.cancel(true);
            UtilDialog.dissProgressDialog();
            mgetPointDetailsAsyncTask = new getPointDetailsAsyncTask();
            mgetPointDetailsAsyncTask.execute(end_date);
        } else if (mgetPointDetailsAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mgetPointDetailsAsyncTask = new getPointDetailsAsyncTask();
            mgetPointDetailsAsyncTask.execute(end_date);
        }
    }

    /*****
     * 选择日期
     */
    private void selectBeginEndDate(View view, final String pointDate) {
        // Builds a full-screen popup whose wheels start at pointDate. Every wheel change calls
        // updateDays, which writes mStrEndDate at once, so pointDate is kept as the value to
        // restore if the OK check rejects the pick.
        View popupView = LayoutInflater.from(TWAtyPointDetails.this).inflate(R.layout.tw_single_select_date, null);
        Calendar c = new GregorianCalendar();
        try {
            // If pointDate does not parse, c keeps the current time and the wheels open on today.
            c.setTime(df.parse(pointDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //设置背景
        popupView.getBackground().setAlpha(100);

        final PopupWindow pop = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
        /*******************************
         * Date Select
         */
        final WheelView month0 = (WheelView) popupView.findViewById(R.id.month0);
        final WheelView year0 = (WheelView) popupView.findViewById(R.id.year0);
        final WheelView day0 = (WheelView) popupView.findViewById(R.id.day0);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year0, month0, day0, 0);
            }
        };
        // 月
        int curMonth = c.get(Calendar.MONTH);
        String months0[] = new String[]{"1", "2", "3",
                "4", "5", "6", "7", "8",
                "9", "10", "11", "12"};
        month0.setViewAdapter(new DateArrayAdapter(TWAtyPointDetails.this, months0, curMonth));
        month0.setCurrentItem(curMonth);
        month0.addChangingListener(listener);

        // 年
        int curYear = c.get(Calendar.YEAR);
        // The range reduces to BEGIN_YEAR through the current year. The highlight index 0 marks
        // BEGIN_YEAR.
        year0.setViewAdapter(new DateNumericAdapter(TWAtyPointDetails.this, Calendar.getInstance().get(Calendar.YEAR)
                - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR), Calendar.getInstance().get(Calendar.YEAR), 0));
        // The wheel index is the year minus BEGIN_YEAR; a year three after BEGIN_YEAR sits at
        // index 3. updateDays reverses this mapping.
        year0.setCurrentItem(curYear - ATradeApp.BEGIN_YEAR);
        year0.addChangingListener(listener);
        // 日
        updateDays(year0, month0, day0, 0);
        day0.addChangingListener(listener);
        day0.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);

        ((Button) popupView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes first, whether or not the pick is accepted.
                pop.dismiss();

                //结束日期不能晚于结算日
                try {
                    // Both values are eight fixed-width digits, so comparing them as integers
                    // orders them by calendar date. A later end date is rolled back to pointDate
                    // and no query is made. If either value fails to parse, the exception is only
                    // logged and the pick goes ahead.
                    Integer endDate = Integer.valueOf(mStrEndDate);
                    Integer userInfoDate = Integer.valueOf(df.format(df.parse(ATradeApp.USER_INFO.getFdate())));//获取用户登录后返回的服务器日期(交易日)
                    if (endDate > userInfoDate) {
                        mStrEndDate = pointDate;
                        Toast.makeText(TWAtyPointDetails.this, "结束日期晚于结算日期" + ATradeApp.USER_INFO.getFdate() + "？请重新选择！", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                try {
                    // Reached only for an accepted date. The label is updated before the query
                    // starts.
                    mTvSelectDate.setText(df1.format(df.parse(mStrEndDate)));//显示结算日日期
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                getPointDetails(mStrEndDate);
            }
        });
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.showAtLocation((View) findViewById(R.id.tw_tv_select_date), Gravity.BOTTOM, 0, 0);
        pop.update();
    }

    /**
     * 更新日
     */
    void updateDays(WheelView year, WheelView month, WheelView day, int pattern) {
        // Rebuilds the day wheel for the selected year and month, then writes the picked date into
        // mStrEndDate as yyyyMMdd. Both pattern values produce the same string.
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the year and month change. Otherwise a lenient Calendar
        // sitting on the 31st would roll into the next month when set to a shorter one, and
        // maxDays would be read from the wrong month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The expression reduces to BEGIN_YEAR plus the year wheel index.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - ATradeApp.BEGIN_YEAR - year.getCurrentItem()));
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // getActualMaximum accounts for month length and leap years, so February gives 28 or 29.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Days run from 1 to maxDays. The highlighted item is today's day of month minus
        // one.
        day.setViewAdapter(new DateNumericAdapter(TWAtyPointDetails.this, 1, maxDays, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
        // Keeps the chosen day inside the new month. Day 31, chosen before switching to a 30-day
        // month, becomes 30.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        String MMStr = "";
        String ddStr = "";
        // Wheel indices are zero-based: index 1 gives month 2, padded to "02", and curDay 5
        // becomes "05". Padding keeps the string fixed-width for the integer comparison in the OK
        // handler.
        if ((month.getCurrentItem() + 1) < 10) {
            MMStr = "0" + (month.getCurrentItem() + 1);
        } else {
            MMStr = "" + (month.getCurrentItem() + 1);
        }

        if (curDay < 10) {
            ddStr = "0" + curDay;
        } else {
            ddStr = "" + curDay;
        }

        if (pattern == 0) {
            mStrEndDate = calendar.get(Calendar.YEAR) + MMStr + ddStr;
        } else if (pattern == 1) {
            mStrEndDate = calendar.get(Calendar.YEAR) + MMStr + ddStr;
        }
    }

    /**
     * 时间适配器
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
            // current is the zero-based index of the item to highlight, not a numeric value.
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Only the item whose recorded index equals currentValue gets the opaque blue ARGB
            // colour; the others keep the colour set by super.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the requested index before delegating, so configureTextView can compare it
            // with currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * 月份适配器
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
            // Uses the same highlight scheme as DateNumericAdapter, applied to the fixed month
            // labels.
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
     * 获取积分明细的工作线程
     */
    private class getPointDetailsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //防止刷新时进度条干扰
            if (!mPtlListView.isRefreshing())
                UtilDialog.showProgressDialog(TWAtyPointDetails.this);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<>();
            ServiceAdapter serviceAdpter = new ServiceAdapter();
            Map<String, String> requestMap = new HashMap<>();
            // CODE and PWDINDEX are added only when user info with a user name exists. FDATE is
            // always sent, taken from params[0], the yyyyMMdd end date.
            if (ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                requestMap.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                requestMap.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }

            requestMap.put("FDATE", params[0]);

            // A null result and an exception both leave an empty map, so onPostExecute never
            // receives null.
            try {
                Map<String, Object> temMap;
                temMap = serviceAdpter.getPointDetails(requestMap);
                if (temMap != null) {
                    map = temMap;
                } else {
                    map = new HashMap<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            UtilDialog.dissProgressDialog();
            try {
                if (UtilCommon.isSuccessful(result)) {
                    // TOTALNUM is optional; when it is absent, the label keeps its earlier text.
                    if (result.containsKey("TOTALNUM")) {
                        tw_tv_total_num.setText("积分合计：" + result.get("TOTALNUM"));
                    }

                    List<Map<String, String>> list = (List<Map<String, String>>) result.get("DATAS");
                    // An empty result clears the rows already shown and shows a toast.
                    if (list != null && list.size() > 0) {
                        mListMapData.clear();
                        mListMapData.addAll(list);
                        mAdapterPointDetails.notifyDataSetChanged();
                    } else {
                        mListMapData.clear();
                        mAdapterPointDetails.notifyDataSetChanged();
                        showToast(R.string.no_data);
                    }
                } else {
                    // On failure the rows are cleared before the error handler runs, so rows for
                    // another date are not left on screen.
                    mListMapData.clear();
                    mAdapterPointDetails.notifyDataSetChanged();
                    mUtilHandleErrorMsg.setCallback(null, TWAtyPointDetails.this, result, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when a cast or lookup throws, ending any refresh indicator.
                mPtlListView.onRefreshComplete();
            }

        }
    }

}
