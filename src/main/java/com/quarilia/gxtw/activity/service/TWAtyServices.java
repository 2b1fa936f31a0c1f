/*
 * Builds the service home screen: a grid of menu tiles, a header with the current trading account
 * and its summary figures, and a flashing news line. initTask checks that a user is logged in and,
 * when the screen is entered from outside, asks for a pattern or password check. It then picks the
 * current trade ID and starts two background tasks: one loads the account summary for today into
 * the header, the other loads one news item into the flashing line. Results from the login and
 * check screens come back through onActivityResult, which sets mIntConfirmed and
 * ATradeApp.isActive. Choosing another trade ID in the popup loads the summary again.
 */
package com.quarilia.gxtw.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.gxtw.commons.MyGridView;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.mine.TWAtyLogin;
import com.quarilia.gxtw.activity.mine.TWAtySugarCalculator;
import com.quarilia.gxtw.activity.mine.TWAtySugarIndex;
import com.quarilia.gxtw.activity.mine.patternlock.util.PatternLockUtils;
import com.quarilia.gxtw.activity.news.NewsAdapter;
import com.quarilia.gxtw.activity.news.TWAtyKangChen;
import com.quarilia.gxtw.activity.service.fee.TWAtyFee;
import com.quarilia.gxtw.activity.service.funds.TWAtyFunds;
import com.quarilia.gxtw.activity.service.points.TWAtyPoints;
import com.quarilia.gxtw.activity.service.trade.TWAtyTrade;
import com.quarilia.gxtw.activity.service.transfer.TWAtyTransfer;
import com.quarilia.gxtw.activity.service.trusteeship.TWAtyTrusteeship;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyWareHouse;
import com.quarilia.gxtw.commons.AtyBaseMenu;
import com.quarilia.gxtw.commons.DialogExit;
import com.quarilia.gxtw.commons.UtilTwHandleErrorMsg;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TWAtyServices extends AtyBaseMenu {
    /**
     * Intent extra read in initTask; when it is true, the pattern or password check is skipped.
     */
    public static final String IS_FROM_INNER_PAGE = "isFromInnerPage";
    /**
     * Request code used for both the login screen and the password check screen, so
     * onActivityResult handles both the same way.
     */
    private static final int LOGIN_SYSTEM = 10001;
    /**
     * Request code for the pattern check; onActivityResult tells it apart from LOGIN_SYSTEM.
     */
    private static final int CONFIRM_PATTERN = 10002;
    private static final String TAG = "TWAtyServices";
    /**
     * -1 means not confirmed since the last pause and is the only value that lets initTask ask for
     * a check. 0 is set after a check succeeds; 1 is set when the user leaves the pattern screen
     * for the password screen.
     */
    private int mIntConfirmed = -1;
    private boolean isVerify;
    /**
     * Formats today's date as the eight-digit FDDATE value sent with the summary request.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * dfDate parses the eight-digit FDATE string and dfDateShow shows it again with dashes between
     * year, month and day.
     */
    SimpleDateFormat dfDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    SimpleDateFormat dfDateShow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private MyGridView mGvMenuList;
    private TextView mTvTitle, tw_tv_enable_money, tw_tv_cj_num, tw_tv_dh_num, tw_tv_trade_id,tw_tv_trade_f_date;
    private ImageView image_search, image_trend,image_calculator;
    private TextView tw_tv_yf,tw_tv_ys,tw_tv_kc_z_money,tw_tv_kc_js_num ,tw_tv_tw_tw_z_money ,tw_tv_tw_js_num , tw_tv_enable_set_money ,tw_tv_m_enable_money ;
    /**
     * Kept in a field so getServiceTotalInfo can check its status. An AsyncTask runs only once, so
     * a finished one is replaced, never run again.
     */
    private GetServiceTotalInfoAsyncTask mGetServiceTotalInfoAsyncTask;
    /**
     * Stays null until a summary with at least one row has loaded, and initTask only starts a
     * fetch while it is null.
     */
    private String mStrEnableMoney;//可用资金
    private String mStrCJNum;//成交手数
    private String mStrDHNum;//订货手数

    /**
     * Rows for the trade ID popup, kept in a field so the list click listener can read the chosen
     * row by position.
     */
    private List<Map<String, Object>> mListTradeIds;

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.tw_service;
    }

    @Override
    public int getButtonType() {
        return 1;
    }

    @Override
    protected void initView() {

    }

    private TextView tv_risk_informed;

    @Override
    protected void onCreatOverride(Bundle savedInstanceState) {
        // Used by GetServiceTotalInfoAsyncTask.onPostExecute when a summary response is not
        // successful.
        this.mUtilHandleErrorMsg = new UtilTwHandleErrorMsg();

        mTvTitle = (TextView) findViewById(R.id.tv_tw_title);
        mTvTitle.setText("服务");

        mGvMenuList = (MyGridView) findViewById(R.id.gv_menu_list);

        tv_risk_informed = (TextView) findViewById(R.id.tv_risk_informed);
        // Starts empty until GetNewsListsAsyncTask writes the first news item into it.
        tv_risk_informed.setText("");
        tv_risk_informed.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                forward(TWAtyKangChen.class, false);
            }});
        // Starts the colour flash on the news line; its timer is cancelled in onDestroy.
        shark(tv_risk_informed);
        tw_tv_trade_id = (TextView) findViewById(R.id.tw_tv_trade_id);
        tw_tv_trade_f_date = (TextView) findViewById(R.id.tw_tv_trade_f_date);
        tw_tv_enable_money = (TextView) findViewById(R.id.tw_tv_enable_money);
        tw_tv_cj_num = (TextView) findViewById(R.id.tw_tv_cj_num);
        tw_tv_dh_num = (TextView) findViewById(R.id.tw_tv_dh_num);

        image_search = (ImageView) findViewById(R.id.image_search);
        image_search.setVisibility(View.GONE);
        image_trend = (ImageView) findViewById(R.id.image_trend);
        image_trend.setOnClickListener(this);

        image_calculator = (ImageView) findViewById(R.id.image_calculator);
        image_calculator.setOnClickListener(this);

        // Binds the "title" and "img" keys of each getData map, in that order, to the tile's text
        // and image views.
        SimpleAdapter dataAdapter = new SimpleAdapter(this, getData(), R.layout.tw_service_menu_grid_list_item,
                new String[]{"title",
                        "img"}
                , new int[]{R.id.tw_grid_view_title,R.id.tw_grid_view_img});
        mGvMenuList.setAdapter(dataAdapter);

        mGvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position is the index in the list built by getData, so each case must match that
                // list's order: 0 trade, 1 funds, 2 transport, 3 phone enquiry.
                switch (position) {
                    case 0:
                        forward(TWAtyTrade.class, false);
                        break;

                    case 1:
                        forward(TWAtyFunds.class, false);
                        break;

                    case 2:
                        forward(TWAtyTransfer.class, false);
                        break;

                    case 3:
                        // ACTION_CALL needs the call permission. If startActivity throws
                        // SecurityException, the same intent is switched to ACTION_DIAL, which
                        // only opens the dialer with the number filled in.
                        Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                        try {
                            startActivity(intentPhone);
                        } catch (SecurityException e) {
                            intentPhone.setAction(Intent.ACTION_DIAL);
                            startActivity(intentPhone);
                        }

                        break;

                    case 4:
                        //仓单｜质押
                        forward(TWAtyWareHouse.class, false);
                        break;

                    case 5:
                        //入出金
                        forward(TWAtyTransfer.class, false);
                        break;

                    case 6:
                        //委托管理
                        forward(TWAtyTrusteeship.class, false);

                        break;

                    case 7:
                        //费用
                        forward(TWAtyFee.class, false);
                        break;

                    case 8:
                        //服务积分
                        forward(TWAtyPoints.class, false);
                        break;
                }
            }
        });

    }

    /**
     * Flash state shared across timer ticks: 0 means the next tick paints red, 1 means it paints
     * black.
     */
    private int clo = 0;
    private Timer mTimerShark;
    private void shark(final TextView textview) {
        //用定时器来改变文字的颜色
        mTimerShark = new Timer();
        // The first tick comes after 3000 ms, then one every 3000 ms, so a full red-and-black
        // cycle takes 6 s. The ticks run on the Timer thread, so the colour change is posted to
        // the UI thread, the only thread that may touch views.
        mTimerShark.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (clo==0) {
                            //红
                            clo = 1;
                            textview.setTextColor(Color.rgb(255, 0, 0));
                        }else if(clo == 1){
                            //黑
                            clo = 0;
                            textview.setTextColor(Color.rgb(0, 0, 0));
                        }
                    }
                });
            }
        }, 3000, 3000);//间隔 3 秒改变一次
    }

    @Override
    protected void initTask() {
        // Returns here, so the rest of initTask does not run while the login screen is open.
        if (ATradeApp.USER_INFO == null ||
                ATradeApp.USER_INFO.getUserName() == null){
            Intent intent = new Intent(this, TWAtyLogin.class);
            startActivityForResult(intent, LOGIN_SYSTEM);
            return;
        }

        // 没有验证过不是正常情况，跳转到登录
        if (getIntent() != null &&
                !getIntent().getBooleanExtra(IS_FROM_INNER_PAGE,
                        false) && mIntConfirmed == -1 && !ATradeApp.isActive) {
            if (ATradeApp.USER_INFO != null &&
                    ATradeApp.USER_INFO.getUserName() != null) {

                // A user with no trade ID bound is sent to the binding screen and gets no check.
                if(ATradeApp.USER_INFO.getTradeId() == null || "".equals(ATradeApp.USER_INFO.getTradeId())) {
                    forward(TWAtyNonBindAccount.class, true);
                } else{

                    // With a saved pattern, the result comes back as CONFIRM_PATTERN; without one,
                    // the password screen replies as LOGIN_SYSTEM.
                    if (PatternLockUtils.hasPattern(this)) {
                        PatternLockUtils.confirmPattern(this, CONFIRM_PATTERN,
                                1, "服务");
                    } else {

                        Intent intent = new Intent(this,
                                TWAtyVerifyPswd.class);
                        startActivityForResult(intent, LOGIN_SYSTEM);
                    }
                }

            } else {
                Intent intent = new Intent(this, TWAtyLogin.class);
                startActivityForResult(intent, LOGIN_SYSTEM);
            }
        }

        // There is no return after starting a check screen, so the header setup and the fetches
        // below still run behind it.
        if(ATradeApp.USER_INFO.getTradeId() != null) {
            //初始化
            if(ATradeApp.USER_INFO.getTradeId().contains(",")){
                tw_tv_trade_id.setOnClickListener(this);
            }

            // On the first visit the first ID becomes current: "A,B" shows "A(交易账号)" and stores A.
            // Later visits keep whatever ID the user picked in the popup.
            if(ATradeApp.USER_INFO.getCurrentTradeId() == null){
                if(ATradeApp.USER_INFO.getTradeId().contains(",")){
                    tw_tv_trade_id.setText(ATradeApp.USER_INFO.getTradeId().split(",")[0]+"(交易账号)");
                    ATradeApp.USER_INFO.setCurrentTradeId(ATradeApp.USER_INFO.getTradeId().split(",")[0]);
                    tw_tv_trade_id.setOnClickListener(this);
                }else {
                    tw_tv_trade_id.setText(ATradeApp.USER_INFO.getTradeId()+"(交易账号)");
                    ATradeApp.USER_INFO.setCurrentTradeId(ATradeApp.USER_INFO.getTradeId());
                }

                if(ATradeApp.USER_INFO.getFdate() != null) {
                    try {
                        // Shows the stored date with dashes; a parse failure only logs and leaves
                        // the label as it was.
                        tw_tv_trade_f_date.setText(dfDateShow.format(dfDate.parse(ATradeApp.USER_INFO.getFdate())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }else {
                tw_tv_trade_id.setText(ATradeApp.USER_INFO.getCurrentTradeId()+"(交易账号)");
            }

            if (mStrEnableMoney == null) {
                // Fetches only while nothing has loaded. A change of account fetches again through
                // the popup, not here.
                getServiceTotalInfo(df.format(new Date()));
            }

            // Unlike the summary, the news item is fetched again on each initTask call.
            new GetNewsListsAsyncTask().execute();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult() is called ");

        switch (requestCode) {
            case CONFIRM_PATTERN:
                // Cancelling the pattern check closes this screen. Success marks the screen
                // confirmed and the app active. RESULT_FIRST_USER means the user asked for a
                // password instead, so the password screen is opened under LOGIN_SYSTEM.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    mIntConfirmed = 0;
                    ATradeApp.isActive = true;
                } else if (resultCode == RESULT_FIRST_USER) {
                    mIntConfirmed = 1;
                    Intent intent = new Intent(this,
                            TWAtyVerifyPswd.class);
                    startActivityForResult(intent, LOGIN_SYSTEM);
                }
                break;

            case LOGIN_SYSTEM:
                // Cancelling login or the password check closes this screen; success sets the same
                // flags as a passed pattern check.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    mIntConfirmed = 0;
                    ATradeApp.isActive = true;
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset so the check branch in initTask can fire again, as long as ATradeApp.isActive is
        // false by then.
        mIntConfirmed = -1;
    }

    @Override
    protected void onDestroy() {
        if (mTimerShark != null) {
            // Stops the timer thread; without this it would keep posting colour changes for a
            // destroyed activity.
            mTimerShark.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One intent shared by the two image buttons; the trade ID case does not use it.
        Intent intent = new Intent();

        switch (v.getId()){

            case R.id.tw_tv_trade_id:
                popupTradeIdSelect(v);
                break;

            case R.id.image_calculator:
                intent.setClass(TWAtyServices.this, TWAtySugarCalculator.class);
                startActivity(intent);
                break;

            case R.id.image_trend:
                intent.setClass(TWAtyServices.this, TWAtySugarIndex.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * Builds the four grid tiles. Their order sets the positions that the item click switch relies
     * on.
     */
    private List<Map<String, Object>> getData(){

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "购销");
        map.put("img", R.drawable.jiaoyi);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "资金");
        map.put("img", R.drawable.zijin);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "运输");
        map.put("img", R.drawable.yunshu);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "咨询");
        map.put("img", R.drawable.phone);
        list.add(map);

        return list;
    }

    /**
     * Starts a summary fetch for the given date. A PENDING task is run; a RUNNING one only logs,
     * and this request is dropped, so a fetch started for an older account finishes alone. A
     * FINISHED one is replaced by a new task and run.
     */
    private void getServiceTotalInfo(String mFdate){
        if (mGetServiceTotalInfoAsyncTask == null) {
            mGetServiceTotalInfoAsyncTask = new GetServiceTotalInfoAsyncTask();
        }
        if (mGetServiceTotalInfoAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGetServiceTotalInfoAsyncTask.execute(mFdate);
        } else if (mGetServiceTotalInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e(TAG, "正在获取");
        } else if (mGetServiceTotalInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetServiceTotalInfoAsyncTask = new GetServiceTotalInfoAsyncTask();
            mGetServiceTotalInfoAsyncTask.execute(mFdate);
        }
    }

    private class GetServiceTotalInfoAsyncTask extends AsyncTask<String, Void, Map<String, Object>>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            // Starts empty so the method still returns a map when the adapter throws or returns
            // null.
            Map<String, Object> mMapRet = new HashMap<String, Object>();

            ServiceAdapter mServiceAdapter = new ServiceAdapter();
            Map<String, String> mMapHead = new HashMap<String, String>();

            // Account fields are added only while a user is logged in; CODE carries the current
            // trade ID, not the full comma list. FDDATE is always sent.
            if(ATradeApp.USER_INFO != null && ATradeApp.USER_INFO.getUserName() != null) {
                mMapHead.put("CODE", ATradeApp.USER_INFO.getCurrentTradeId());
                mMapHead.put("USERNAME", ATradeApp.USER_INFO.getUserName());
                mMapHead.put("PWDINDEX", ATradeApp.USER_INFO.getPwdIndex());
            }

            mMapHead.put("FDDATE", params[0]);

            try {
                mMapRet = mServiceAdapter.getServiceTotalInfo(mMapHead);
                if (mMapRet == null) {
                    mMapRet = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mMapRet;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            try{
                // A failed response goes to the error handler and the header keeps its old values.
                if (UtilCommon.isSuccessful(result)) {

                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> mListData = (List<Map<String, Object>>) result.get("DATAS");

                    if (mListData != null && mListData.size() > 0) {

                        // "#,##0.00" turns "1234567.5" into "1,234,567.50". This local df hides
                        // the activity's date formatter inside this method.
                        DecimalFormat df = new DecimalFormat("#,##0.00");
                        DecimalFormat dfyf = new DecimalFormat("#,##0");
                        // Only the first row of DATAS is used.
                        Map<String, Object> mMapInfo = mListData.get(0);

                        mStrEnableMoney = (String) mMapInfo.get("ENABLEMONEY");
                        mStrCJNum = (String) mMapInfo.get("CJNUM");
                        mStrDHNum = (String) mMapInfo.get("DHNUM");

                        // Double.valueOf throws when ENABLEMONEY is null or not a number. The
                        // outer catch then only logs, so the lot counts below are not updated.
                        tw_tv_enable_money.setText(df.format(Double.valueOf(mStrEnableMoney)));
                        tw_tv_cj_num.setText(mStrCJNum + "手");
                        tw_tv_dh_num.setText(mStrDHNum + "手");

                        // FDATE is a top-level key, not part of the row. It is stored in USER_INFO
                        // so initTask can show it on later visits without a fetch.
                        if (result.containsKey("FDATE")){
                            ATradeApp.USER_INFO.setFdate(result.get("FDATE").toString());
                            tw_tv_trade_f_date.setText(dfDateShow.format(dfDate.parse(result.get("FDATE").toString())));
                        }
                    }
                } else {
                    mUtilHandleErrorMsg.setCallback(null, TWAtyServices.this, result,
                            true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen.
        DialogExit.showExitDialog(this);
    }

    private void popupTradeIdSelect(View parent){
        //获取自定义布局文件tw_popup_problem_select的视图
        View customView = LayoutInflater.from(TWAtyServices.this).inflate(
                R.layout.tw_popup_problem_select, null);


        LinearLayout mLlayout = (LinearLayout)customView.findViewById(R.id.layout_popup_problem_select) ;

        // Adds bottom padding equal to the navigation bar height so the bar does not cover the
        // list's bottom rows.
        if (UtilScreen.checkDeviceHasNavigationBar(this)) {
            int height = UtilScreen.getVirtualBarHeigh(this);
            mLlayout.setPadding(0, 0, 0, height);
        }

        // An alpha of 100 out of 255 makes the full-screen backdrop see-through.
        customView.getBackground().setAlpha(100);
        //创建PopupWindow实例,宽度和高度都充满父布局
        final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,false);

        // Rebuilt from USER_INFO each time the popup opens, so it shows the current comma list.
        mListTradeIds = getTradeIdData();
        SimpleAdapter mAdapter = new SimpleAdapter(TWAtyServices.this, mListTradeIds, R.layout.tw_trade_id_list_item, new String[]{
                "id","title"}, new int[]{R.id.tw_problem_id,R.id.tw_problem_title});

        TextView mProblemTitle = (TextView)customView.findViewById(R.id.tw_problem_select_title);
        mProblemTitle.setText("切换交易账号");

        ListView mLvProblems = (ListView)customView.findViewById(R.id.lview_problem_list);
        mLvProblems.setAdapter(mAdapter);
        mLvProblems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // "title" holds the trade ID itself. It becomes the current ID, and the summary
                // for today is fetched again with it as CODE.
                tw_tv_trade_id.setText(mListTradeIds.get(position).get("title").toString() + " (交易账号)");
                ATradeApp.USER_INFO.setCurrentTradeId(mListTradeIds.get(position).get("title").toString());
                getServiceTotalInfo(df.format(new Date()));
                popupWindow.dismiss();
            }
        });

        Button mBtnCancel = (Button)customView.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        //设置可以获得焦点
        popupWindow.setFocusable(true);
        //在指定位置显示
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.update();


    }

    /**
     * Splits the stored trade IDs into numbered rows: "A,B,C" gives (1,A), (2,B), (3,C). An ID
     * with no comma gives a single row.
     */
    private List<Map<String, Object>> getTradeIdData(){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        String[] split = ATradeApp.USER_INFO.getTradeId().split(",");
        for(int i = 0; i < split.length; i++){
            map = new HashMap<String, Object>();
            map.put("id", i+1);
            map.put("title", split[i]);
            list.add(map);
        }
        return list;
    }




    /*
    获取资讯
     */
    private class GetNewsListsAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            // Starts empty so the method still returns a map when the adapter throws or returns
            // null.
            Map<String, Object> mMapRes = new HashMap<String, Object>();

            NewsAdapter mNewsAdapter = new NewsAdapter();

            Map<String, String> mMapHead = new HashMap<String, String>();
            // Asks for page 1 with two rows from the VIP source.
            mMapHead.put("DL_KEY", "301414");
            mMapHead.put("PAGE", "1");
            mMapHead.put("SOURCE", "VIP");
            mMapHead.put("ROWS", "2");

            try {
                mMapRes = mNewsAdapter.getNewsLists(mMapHead);
                if (mMapRes == null) {
                    mMapRes = new HashMap<String, Object>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mMapRes;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            try {
                if (UtilCommon.isSuccessful(result)) {
                    List<Map<String, Object>> mListData = (List<Map<String, Object>>) result.get("DATAS");
                    if (mListData != null && mListData.size() > 0) {

                        Log.e(TAG, "请求示例资讯列表失败" + mListData.size());

                        // Only the first item is shown, as "TYPENAME:CONTENT". If either key is
                        // missing, the line stays empty as set in onCreatOverride.
                        Map<String, Object> mMapInfo = mListData.get(0);

                        if (mMapInfo.containsKey("TYPENAME") && mMapInfo.containsKey("CONTENT"))
                        tv_risk_informed.setText((String) mMapInfo.get("TYPENAME") + ":"+ (String) mMapInfo.get("CONTENT"));
                    }
                } else {
                    // A failed news request is only logged, and the news line keeps its current
                    // text.
                    Log.e(TAG, "请求示例资讯列表失败" + result);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);

        }

    }
}
