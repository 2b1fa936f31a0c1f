/*
 * Shows one ware's quote screen: a time-sharing chart when tab position 0 is selected, a paged
 * K-line chart for the other tabs, three-level buy and sell rows, and a header of price fields.
 * Requests go out through a TimesharingHelper that is handed mHandler, and mHandler's messages are
 * handled on the main thread by handleMsg, which fills the two MyGraphicalView charts (mChartView
 * and mNumberView) with the same data. onResume binds BackService, registers the local receiver
 * and starts a 2000 ms timer that repeats the chart request; onPause undoes all three. Pushed
 * price broadcasts for the current ware refresh the header and the depth rows. The current ware
 * id, its index and the selected tab live in ATradeApp.mAppMode, while K-line paging state sits in
 * static fields that the pan listener and the K-line reply update together; findView must run
 * before viewAnimation and initKlinedata, which use the lists and views it sets up.
 */
package com.quarilia.gxtw.activity.market;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.quarilia.commons.base.activity.AtyBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.socket.service.BackService;
import com.quarilia.commons.socket.service.IBackService;
import com.quarilia.commons.util.UtilAnimationRo3;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.commons.widget.WidgetSlidingTab;
import com.quarilia.commons.widget.pricelistview.entity.EntyMarket;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.trade.TWAtyTrade;
import com.quarilia.gxtw.activity.trade.TWAtyTradeLogin;
import com.quarilia.gxtw.adapter.AdapterTimesharingKLine;
import com.quarilia.gxtw.commons.constants.ConstantsJqTrade;
import com.quarilia.third.achartengine.Constant;
import com.quarilia.third.achartengine.MyGraphicalView;
import com.quarilia.third.achartengine.renderer.XYSeriesRenderer;
import com.quarilia.third.achartengine.tools.PanListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 分时和K线界面
 */
public class AtyTimesharingKLine extends AtyBase implements View.OnTouchListener, ConstantsJqTrade,
        View.OnClickListener {

    private static final String TAG = Log.makeTag(AtyTimesharingKLine.class, true);

    /**
     * Period of the refresh timer in milliseconds. startTimerTask uses it both as the first delay
     * and as the interval, so the first timed request comes 2000 ms after the immediate one made
     * in onResume.
     */
    private static final int mTimeRefresh = 2000;
    /**
     * K-line page in use, 1 being the page requested on a tab or ware change. The pan listener
     * raises or lowers it by one, and refreshTimeOrKLine repeats requests only while it is 1.
     * Being static, it is shared by every instance of this activity.
     */
    private static int mKlinePage = 1;
    /**
     * First visible x key that last triggered an older-page request. The pan listener will not ask
     * again for the same key, and each drawn or skipped page resets it to 0 so the same edge can
     * trigger again.
     */
    private static int mOldFirst = 0;
    /**
     * Same guard as mOldFirst, for the last visible x key that triggered a newer-page request.
     */
    private static int mOldLast = 0;
    /**
     * Raw SIZE value of the latest non-empty K-line reply. The pan listener parses it as the upper
     * bound for numSpa times the page count before asking for an older page.
     */
    private static String kLineSize;
    /**
     * Index into mAppMode's ware id and name lists; refreshData moves it by one with wrap-around
     * and writes it back with setPositions.
     */
    private static int mWareIDPosition;

    private ImageButton mIbtnHideBuySaleDetails, mIbtnShowBuySaleDetails;
    private LinearLayout mMyView, mLayoutMarketInfo;
    private TextView mDelOpt, mAddOpt;
    private TextView mTitleView, mTxtName, mNewpriceTxtView, mRaiseloseTxtView, mTxtBuyPrice1, mTxtSalPrice1,
            mTxtHighPrice, mTxtLowPrice, mOpenpriceTxtView, mSetpriceTxtview, mZDFTxtView;
    private TextView mTxtMiContNum, mTxtMiHodeNum, mTxtMiSalQty1, mTxtMiBuyQty1, mTxtMiSalPrice1,
            mTxtMiBuyPrice1;

    private TextView mTvTipMessage;
    private TextView mTvPlaceOrder;
    private MyGraphicalView mChartView, mNumberView;
    private ProgressBar proLoadding;
    private ImageView mImgViewRight, mImgViewLeft;
    private LinearLayout mTimeLineLayout;
    private WidgetSlidingTab mTab;
    private ImageView mLeft;
    private ImageView mRight;
    private View mIbtnBack;
    private View mIbtnSet, mOptBack;
    /**
     * Static, so startTimerTask and onPause can cancel a timer left by another instance;
     * cancelling the Timer also drops its scheduled task.
     */
    private static Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Created in onCreate on the main thread, so messages posted to it run on the UI thread, where
     * views may be changed.
     */
    private Handler mHandler;
    // 分时辅助函数辅助
    private TimesharingHelper mTimeKlineHelper;

    /**
     * Explicit intent for BackService carrying the push server host; the same intent is reused for
     * every bind.
     */
    private Intent mServiceIntent;
    /**
     * True while mReciver is registered and the service is bound. onPause undoes both only when it
     * is true, and onResume redoes them only when it is false, so a pause followed by a resume
     * without onStart still ends with exactly one registration.
     */
    private boolean mIsBound = false;

    private ListView mLviewSellFiveSpeed, mLviewBuyFiveSpeed;

    private LinearLayout mKline_Detail_llyt;
    private View mView5;
    private RelativeLayout mViewMx;
    private Button btnSpeed1, btnSpeed2;
    private Button btnDetail1, btnDetail2;

    // 动画实现
    // 五档行情和成交明细切换变量
    private int miCurrAni;
    private int miDuration;
    /**
     * Holds the depth and trade-detail panels; its in and out animations are picked from the
     * arrays below by miCurrAni.
     */
    private ViewAnimator mvaFiveMx;
    /**
     * Three animations indexed by miCurrAni; each slot holds the same object for in and out.
     */
    private Animation[] maniIn;
    private Animation[] maniOut;

    // 保存五档信息
    private ArrayList<Map<String, Object>> mListMapSell;
    /**
     * With mListMapSell, the rows shown by the depth adapters. refreshStock5records and
     * set5SpeedNotNull clear and refill these same list objects instead of assigning new ones,
     * then notify the adapters.
     */
    private ArrayList<Map<String, Object>> mListMapBuy;

    /**
     * First DATAS row of the last successful min/max reply that had a WAREID. The time-sharing
     * draw passes it to the charts only when its WAREID equals the current ware id, so a map left
     * over from another ware is ignored.
     */
    private Map<String, String> mMapMinMaxPrice;

    // 5档行情listview的适配器
    private AdapterTimesharingKLine mAdapterSellFiveSpeed;
    private AdapterTimesharingKLine mAdapterBuyFiveSpeed;

    /**
     * Empty row used as the single entry of mTimeLists when a failed time-sharing reply would
     * otherwise leave the charts with an empty list.
     */
    private Map<String, String> mInitTimeMap;

    // 保存分时K线信息
    private ArrayList<Map<String, String>> mTimeLists;
    /**
     * With mTimeLists, the rows last drawn. When a new K-line page is merged in, this list is
     * capped at Constant.numSpa + 150 rows.
     */
    private ArrayList<Map<String, String>> mKLineLists;

    /**
     * Direction passed to setKlineList: set true when an older page is requested and whenever page
     * 1 is drawn, false when a newer page is requested.
     */
    private static boolean isAscending = true; // 判断左右滑动
    /**
     * Index in the merged K-line list where the previously shown range begins or ends. The K-line
     * reply uses it to place the x-axis window after a page load.
     */
    private int miCount;

    /**
     * elapsedRealtime of the last page request, or of onCreate. The pan listener ignores pans
     * within 1000 ms of it.
     */
    private long mlOprTime;

    /**
     * While true, the K-line reply leaves the x-axis window where the chart puts it. The pan
     * listener sets it false when it requests a page, which turns on the repositioning after later
     * loads.
     */
    private boolean mbIsClickKLine = true;

    /**
     * Whether the depth panel is expanded. The time-sharing reply reapplies it, because
     * initKlinedata hides the panel and both toggle buttons.
     */
    private boolean isShowFiveSpeed;

    /**
     * Reference price as a string, "0" when the reply lacks a usable SETPRICE. It is used for
     * chart drawing, text colors and the depth adapters.
     */
    private String mStrSetPrice;

    // 根布局
    private LinearLayout layout_parent;
    /**
     * Receiver for pushed quotes. It is registered with mIntentFilter through the local broadcast
     * manager, so only broadcasts sent inside this app reach it.
     */
    private MessageBackReciver mReciver;

    private IntentFilter mIntentFilter;

    /**
     * Remote interface of BackService. It is null until onServiceConnected and again after a
     * disconnect, and every sender checks for null first.
     */
    private IBackService iBackService;

    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.ThemeDay);
        // Orientation chooses both the layout and Constant.numSpa, the width of the visible K-line
        // window in points; the K-line reply sets the x-axis from miCount + 1 to miCount + numSpa.
        // It is a shared static, so the activity created last sets it for every chart.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "分时K线横屏");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Constant.numSpa = 70;
            setContentView(R.layout.timesharingkline_horscreen);
            layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
        } else {
            Constant.numSpa = 50;
            Log.e(TAG, "分时K线竖屏");
            setContentView(R.layout.timesharingkline);
            layout_parent = (LinearLayout) findViewById(R.id.layout_parent);

            if (UtilScreen.checkDeviceHasNavigationBar(AtyTimesharingKLine.this)) {
                // 有虚拟导航栏时，底部留出导航栏的高度
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, UtilScreen.getVirtualBarHeigh(AtyTimesharingKLine.this));
                layout_parent.setLayoutParams(params);
            }

        }

        mMapMinMaxPrice = new HashMap<>();
        mInitTimeMap = new HashMap<>();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }

        };
        mTimeKlineHelper = new TimesharingHelper(mHandler);
        // Starting the clock here makes the pan listener ignore pans during the first second.
        mlOprTime = SystemClock.elapsedRealtime();

        // 初始化控件
        findView();

        tabListener();

        // The depth panel starts expanded. This only sets the flag; the views follow it on the
        // first time-sharing reply.
        isShowFiveSpeed = true;

        // 后台服务service相关初始化
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Only the objects are built here. Registering and binding happen in onStart and onResume
        // so that onPause can undo them.
        mReciver = new MessageBackReciver();
        mServiceIntent = new Intent(this, BackService.class);
        mServiceIntent.putExtra("HOST", ATradeApp.PUSH_SERVER);
        mIntentFilter = new IntentFilter();
        // Two actions are listened for; MessageBackReciver acts only on the message action and
        // logs the other.
        mIntentFilter.addAction("com.quarilia.heart_beat_ACTION");
        mIntentFilter.addAction("com.quarilia.message_ACTION");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the receiver and the service, so they are taken again here when no
        // onStart came in between.
        if (!mIsBound) {
            mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
            bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
        // Runs only when mAppMode holds a non-empty ware id list. The header is first filled from
        // the EntyMarket passed under ListArray, before fresh data arrives.
        if (getIntent() != null && ATradeApp.mAppMode != null && ATradeApp.mAppMode.getWareIDs() != null
                && ATradeApp.mAppMode.getWareIDs().size() > 0) {
            EntyMarket data = (EntyMarket) getIntent().getParcelableExtra("ListArray");
            mWareIDPosition = ATradeApp.mAppMode.getPositions();
            // getPositions picks both the current id and the current name, so the two lists must
            // stay index-aligned.
            ATradeApp.mAppMode.setmCurrentWareId(ATradeApp.mAppMode.getWareIDs().get(mWareIDPosition));
            ATradeApp.mAppMode.setmCurrentWareName(ATradeApp.mAppMode.getWareNames().get(mWareIDPosition));
            giveTextView2Value(data);
        }

        // viewAnimation rebuilds the depth adapters on every resume, so it has to run before any
        // depth reply is handled.
        viewAnimation();

        // 开始定时器
        startTimerTask();

        // 初始化Kline数据
        initKlinedata();

        // Requests chart data at once; the timer's first tick only comes after mTimeRefresh.
        refreshTimeOrKLine();

        // Depth rows and header fields are requested for the ware that was just made current
        // above.
        mTimeKlineHelper.getWare5SpeedSingleWareDetail(ATradeApp.mAppMode.getmCurrentWareId());
        mTimeKlineHelper.getSingleWareInfo(ATradeApp.mAppMode.getmCurrentWareId());
    }

    /**
     * Opens the quotation screen explicitly and finishes this one, instead of returning to
     * whatever lies below in the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, TWAtyQuotation.class);
        AtyTimesharingKLine.this.startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgViewLeft:
                // Previous ware, wrapping to the last one. initKlinedata resets paging before the
                // chart request, so the new ware starts on page 1.
                isShowFiveSpeed = true;
                // 切换到上一个品种
                refreshData(-1);
                // 回到K线显示的第一页，并初始化KLine数据
                initKlinedata();
                refreshTimeOrKLine();
                break;
            case R.id.imgViewRight:
                isShowFiveSpeed = true;
                refreshData(1);
                // 回到K线显示的第一页，并初始化KLine数据
                initKlinedata();
                refreshTimeOrKLine();
                break;
            case R.id.ibtnBack:
                this.onBackPressed();
                break;
            // Reload. It shows the progress bar and repeats the onResume sequence, except the
            // service binding, which is still held.
            case R.id.ibtnSet:
                proLoadding.setVisibility(View.VISIBLE);
                mTimeLineLayout.setVisibility(View.GONE);

                // 各种View动画

                viewAnimation();
                // 开始定时器
                startTimerTask();
                // 初始化Kline数据
                initKlinedata();
                refreshTimeOrKLine();
                mTimeKlineHelper.getWare5SpeedSingleWareDetail(ATradeApp.mAppMode.getmCurrentWareId());
                mTimeKlineHelper.getSingleWareInfo(ATradeApp.mAppMode.getmCurrentWareId());
                break;
            case R.id.optBack:
                this.onBackPressed();
                break;
            // The flag keeps the choice, so later time-sharing replies do not undo it.
            case R.id.ibtn_hide_buy_sale_details:
                isShowFiveSpeed = false;
                mIbtnHideBuySaleDetails.setVisibility(View.GONE);
                mIbtnShowBuySaleDetails.setVisibility(View.VISIBLE);
                mMyView.setVisibility(View.GONE);
                break;
            case R.id.ibtn_show_buy_sale_details:
                isShowFiveSpeed = true;
                mIbtnHideBuySaleDetails.setVisibility(View.VISIBLE);
                mIbtnShowBuySaleDetails.setVisibility(View.GONE);
                mMyView.setVisibility(View.VISIBLE);
                break;
            case R.id.left:
                mTab.toLeft();
                break;
            case R.id.right:
                mTab.toRight();
                break;
            // fiveSpeed1 and detail1 both show the detail panel mViewMx, while detail2 and
            // fiveSpeed2 both bring back the depth panel mView5. The two panels are swapped with
            // GONE, so only one takes space.
            case R.id.fiveSpeed1:
                mViewMx.setVisibility(View.VISIBLE);
                mView5.setVisibility(View.GONE);
                break;
            case R.id.detail1:
                mViewMx.setVisibility(View.VISIBLE);
                mView5.setVisibility(View.GONE);
                break;
            case R.id.detail2:
                mViewMx.setVisibility(View.GONE);
                mView5.setVisibility(View.VISIBLE);
                break;
            case R.id.fiveSpeed2:
                mViewMx.setVisibility(View.GONE);
                mView5.setVisibility(View.VISIBLE);
                break;
            // When TRADE_USER_INFO has both a user name and a password index, the trade screen
            // opens; otherwise the login screen opens. This screen finishes in both cases.
            case R.id.tv_place_order:
                Intent intent = new Intent();
                if (ATradeApp.TRADE_USER_INFO != null && ATradeApp.TRADE_USER_INFO.getUserName() != null
                        && ATradeApp.TRADE_USER_INFO.getPwdIndex() != null) {
                    intent.setClass(this, TWAtyTrade.class);
                } else {
                    intent.setClass(this, TWAtyTradeLogin.class);
                }
                AtyTimesharingKLine.this.startActivity(intent);
                finish();
                break;
            case R.id.tv_tip_message:
                showToast("此功能尚未开通，敬请期待");
                break;

        }
    }

    /**
     * A touch on either chart is fed to both, so the price chart and the number chart move
     * together. Because this listener returns true, Android does not call the touched view's own
     * onTouchEvent, which is why both are called here by hand.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.chart:
                if (mNumberView != null && mChartView != null) {
                    mNumberView.onTouchEvent(event);
                    mChartView.onTouchEvent(event);
                }
                break;
            case R.id.chartNum:
                if (mNumberView != null && mChartView != null) {
                    mNumberView.onTouchEvent(event);
                    mChartView.onTouchEvent(event);
                }
                break;
            // On ACTION_DOWN, touching either depth list switches to the detail panel, and
            // touching the market info row switches back. Later events of the same gesture change
            // nothing.
            case R.id.listViewBFiveSpeed:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mViewMx.setVisibility(View.VISIBLE);
                    mView5.setVisibility(View.GONE);
                }
                break;
            case R.id.listViewSFiveSpeed:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mViewMx.setVisibility(View.VISIBLE);
                    mView5.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_market_info:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mViewMx.setVisibility(View.GONE);
                    mView5.setVisibility(View.VISIBLE);
                }
                break;
        }
        return true;
    }

    /**
     * function : ServiceConnection 对象 作用：如果客户端需要与Service通信
     * 就需要实现该对象这个对象回调一些关于连接状态的函数
     */
    private ServiceConnection conn = new ServiceConnection() {
        /**
         * 当与服务的连接断开时调用这个方法
         *
         * @param name 组件名称
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A dropped connection clears iBackService, so onStart and refreshData skip the
            // subscription send and only log.
            Log.e(TAG, "后台服务断开");
            iBackService = null;
        }

        /**
         * 当连接到服务的时候就会调用这个方法
         *
         * @param name    组件名称
         * @param service 后台回掉形参
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "后台服务连接建立");
            // Binding completes asynchronously, so this runs after onStart has returned. On
            // connect a message is sent at once, and a RemoteException is only logged.
            iBackService = IBackService.Stub.asInterface(service);
            try {
                iBackService.sendMessage("");
            } catch (RemoteException e) {
                Log.i(TAG, "2、行情订阅品种异常========>");
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onStart() {
        // Registers and binds unconditionally and marks mIsBound, so the onResume that follows
        // skips its own registration. The ware id is sent only when iBackService is already set,
        // which on the very first start it is not, since binding completes later.
        super.onStart();
        Log.i(TAG, "6、分时k线===注册Receiver和绑定Service=====>onStart");
        mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
        bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        try {
            if (iBackService != null) {
                iBackService.sendMessage(ATradeApp.mAppMode.getmCurrentWareId());
            } else {
                Log.i(TAG, "订阅服务没初始化===" + iBackService);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Unbinds and unregisters only when onStart or onResume did so. It also cancels the
        // refresh timer, so no requests go out while the screen is paused.
        Log.i(TAG, "6、分时k线===解除Service绑定和注销Receiver=====>onStop()");
        super.onPause();

        if (conn != null && mReciver != null && mLocalBroadcastManager != null && mIsBound) {
            //安全退出
            unbindService(conn);
            mLocalBroadcastManager.unregisterReceiver(mReciver);
            mIsBound = false;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 处理分时、K线、五档、品种信息和最大最小值的返回消息
     *
     * @param msg
     */
    private void handleMsg(Message msg) {
        // msg.what selects the reply kind. Each branch checks that the reply still matches the
        // current ware or tab before drawing, since replies can arrive after the user has moved
        // on.
        switch (msg.what) {
            // 1,获取分时数据
            case TIMETREND_MSG:
                // Time-sharing replies are used only while the selected tab's type is "EE". A late
                // reply after switching to a K-line tab is dropped without touching the views.
                int i = ATradeApp.mAppMode.getmTypePosition();
                if ("EE".equals(TimesharingHelper.mKType[i])) {
                    if (msg.obj != null) {
                        try {
                            Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                            if (UtilCommon.isSuccessful(resultMap)) {
                                // 1.1、保存分时数据
                                mTimeLists = (ArrayList<Map<String, String>>) resultMap.get("DATAS");
                                // The overload that takes mMapMinMaxPrice is used only when that
                                // map exists and belongs to the current ware. mChartView always
                                // gets "0" and mNumberView "1" as the fourth argument.
                                if (mMapMinMaxPrice.size() > 0
                                        && mMapMinMaxPrice.get("WAREID").equals(ATradeApp.mAppMode.getmCurrentWareId())) {
                                    mChartView.setTimeList(mTimeLists, ATradeApp.mAppMode.getmTimeTradeingDay(), mStrSetPrice,
                                            "0", ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList(),
                                            mMapMinMaxPrice);
                                    mNumberView.setTimeList(mTimeLists, ATradeApp.mAppMode.getmTimeTradeingDay(),
                                            mStrSetPrice, "1", ATradeApp.ATRADE_PATTERN.toString(),
                                            ATradeApp.mAppMode.getValueNamesList(), mMapMinMaxPrice);
                                } else {
                                    mChartView.setTimeList(mTimeLists, ATradeApp.mAppMode.getmTimeTradeingDay(), mStrSetPrice,
                                            "0", ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());
                                    mNumberView.setTimeList(mTimeLists, ATradeApp.mAppMode.getmTimeTradeingDay(),
                                            mStrSetPrice, "1", ATradeApp.ATRADE_PATTERN.toString(),
                                            ATradeApp.mAppMode.getValueNamesList());
                                }
                            } else {
                                // On a failed reply the previous rows stay. If there are none, the
                                // placeholder row from mInitTimeMap is added, so both charts still
                                // receive a one-row list.
                                Log.e(TAG, "获取分时数据结果失败：" + resultMap);
                                if (mTimeLists == null) {
                                    mTimeLists = new ArrayList<Map<String, String>>();
                                }
                                if (mTimeLists.isEmpty()) {
                                    mTimeLists.add(mInitTimeMap);
                                }
                                mChartView.setTimeList(mTimeLists, ATradeApp.mAppMode.getmTimeTradeingDay(), mStrSetPrice, "0",
                                        ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());
                                mNumberView.setTimeList(mTimeLists, ATradeApp.mAppMode.getmTimeTradeingDay(), mStrSetPrice, "1",
                                        ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "解析分时数据异常:" + e.getMessage());
                        }
                        // The chart area is shown even if parsing threw. Only a null reply hides
                        // it, with INVISIBLE, so the layout keeps its size.
                        mTimeLineLayout.setVisibility(View.VISIBLE);
                    } else {
                        Log.e(TAG, "获取分时数据为空");
                        mTimeLineLayout.setVisibility(View.INVISIBLE);
                    }
                    // initKlinedata hid the panel and both toggles, so they are restored here from
                    // isShowFiveSpeed.
                    if (isShowFiveSpeed) {
                        mIbtnHideBuySaleDetails.setVisibility(View.VISIBLE);
                        mIbtnShowBuySaleDetails.setVisibility(View.GONE);
                        mMyView.setVisibility(View.VISIBLE);
                    } else {
                        mIbtnHideBuySaleDetails.setVisibility(View.GONE);
                        mIbtnShowBuySaleDetails.setVisibility(View.VISIBLE);
                        mMyView.setVisibility(View.GONE);
                    }

                    proLoadding.setVisibility(View.GONE);
                    // refreshData disabled the ware arrows; this reply re-enables them.
                    mImgViewLeft.setEnabled(true);
                    mImgViewRight.setEnabled(true);
                }
                break;
            // 2,处理k线数据
            case KLINE_MSG:
                // K-line replies are dropped when the stored line type no longer matches the tab
                // position; tabListener sets both together.
                int lintType = ATradeApp.mAppMode.getmTypePosition();
                if (!TimesharingHelper.mKType[lintType].equals(ATradeApp.mAppMode.getLineType()))
                    return;

                // 处理K线数据
                if (msg.obj != null) {
                    try {
                        Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                        // 判断返回结果是否错误
                        if (UtilCommon.isSuccessful(resultMap)) {
                            ArrayList<Map<String, String>> lineList = new ArrayList<Map<String, String>>();
                            lineList = (ArrayList<Map<String, String>>) resultMap.get("DATAS");
                            // An empty page resets paging to 1, draws empty charts and
                            // reinitialises both chart views.
                            if (UtilList.isEmpty(lineList)) {
                                mKlinePage = 1;
                                mKLineLists.clear();
                                mChartView.setKlineList(mKLineLists, "2", Constant.numSpa, isAscending, mKlinePage,
                                        ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());
                                mNumberView.setKlineList(mKLineLists, "3", Constant.numSpa, isAscending, mKlinePage,
                                        ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());

                                mChartView.initDataView();
                                mNumberView.initDataView();
                                Log.i(TAG, "3、返回DATAS列表为空====>");
                            } else {
                                // msg.arg1 carries the tab position of the request. A reply for a
                                // different tab re-enables the controls and returns without
                                // drawing.
                                kLineSize = resultMap.get("SIZE").toString();
                                // 返回的K线类型和当前K线类型不一致
                                if (ATradeApp.mAppMode.getmTypePosition() != msg.arg1) {
                                    Log.e(TAG, "K线类型发生了变化");
                                    mChartView.setEnabled(true);
                                    mImgViewLeft.setEnabled(true);
                                    mImgViewRight.setEnabled(true);
                                    return;
                                }
                                Log.e(TAG, "K线类型没有发生变化");
                                // 获得数据的首尾HQTIME
                                Long lNewDataFirst = 0l;
                                Long lNewDataLast = 0l;
                                // HQTIME values are compared as numbers after dropping their first
                                // three characters and parsing the rest with
                                // UtilNumber.IntegerValueOf. A missing or empty value leaves 0;
                                // for example, "XYZ1530" gives 1530.
                                String szNewFirstHQTIME = lineList.get(0).get("HQTIME");
                                String szNewLastHQTIME = lineList.get(lineList.size() - 1).get("HQTIME");
                                if (szNewFirstHQTIME != null && !szNewFirstHQTIME.equals("")) {
                                    szNewFirstHQTIME = szNewFirstHQTIME.substring(3);
                                    lNewDataFirst = Long.valueOf(UtilNumber.IntegerValueOf(szNewFirstHQTIME));
                                }
                                if (szNewLastHQTIME != null && !szNewLastHQTIME.equals("")) {
                                    szNewLastHQTIME = szNewLastHQTIME.substring(3);
                                    lNewDataLast = Long.valueOf(UtilNumber.IntegerValueOf(szNewLastHQTIME));
                                }

                                long lStart = System.currentTimeMillis();
                                Long lLastDataLast = 0l;
                                // Merging only happens beyond page 1 and when rows are already
                                // held. Page 1 simply replaces the list further down.
                                if (mKLineLists != null && mKLineLists.size() > 0 && mKlinePage != 1) {
                                    Log.i(TAG, "3、K线目前的个数==================>" + mKLineLists.size());
                                    Long lLastDataFirst = 0l;

                                    String szLastFirstHQTIME = mKLineLists.get(0).get("HQTIME");
                                    String szLastLastHQTIME = mKLineLists.get(mKLineLists.size() - 1)
                                            .get("HQTIME");
                                    if (szLastFirstHQTIME != null && !szLastFirstHQTIME.equals("")) {
                                        szLastFirstHQTIME = szLastFirstHQTIME.substring(3);
                                        lLastDataFirst = Long.valueOf(UtilNumber.IntegerValueOf(szLastFirstHQTIME));
                                    }
                                    if (szLastLastHQTIME != null && !szLastLastHQTIME.equals("")) {
                                        szLastLastHQTIME = szLastLastHQTIME.substring(3);
                                        lLastDataLast = Long.valueOf(UtilNumber.IntegerValueOf(szLastLastHQTIME));
                                    }

                                    Log.e(TAG, "lLastDataFirst:" + lLastDataFirst + ";lNewDataFirst:" + lNewDataFirst
                                            + ";lLastDataLast:" + lLastDataLast + ";lNewDataLast:" + lNewDataLast);

                                    // The new page lies wholly within what is already held, so
                                    // nothing is redrawn. The guards are reset and the controls
                                    // re-enabled.
                                    if (lLastDataFirst <= lNewDataFirst && lLastDataLast >= lNewDataLast) {// 当前数据之前的数据包含所需数据
                                        mChartView.setEnabled(true);
                                        proLoadding.setVisibility(View.GONE);
                                        mTimeLineLayout.setVisibility(View.VISIBLE);

                                        mOldFirst = 0;
                                        mOldLast = 0;
                                        if (mKlinePage == 1) {
                                            isAscending = true;
                                        }
                                        mImgViewLeft.setEnabled(true);
                                        mImgViewRight.setEnabled(true);
                                        return;
                                    } else if (lLastDataLast > lNewDataLast) {// 当前的最大时间小于之前的最大时间
                                        // Older page. Held rows newer than the new page's last
                                        // time are appended after it, then only the first
                                        // Constant.numSpa + 150 rows are kept, which drops the
                                        // newest. With numSpa 50, a 50-row page plus 180 newer
                                        // rows gives 230, and 200 are kept. miCount then becomes
                                        // the first index whose time is at least the old first
                                        // time, where the previous view began.
                                        Log.i(TAG, "3、++@@@记录上次显示位置==================>" + mKLineLists.size());
                                        for (int k = 0; k < mKLineLists.size(); k++) {
                                            String strHQTIME = mKLineLists.get(k).get("HQTIME");
                                            if (strHQTIME != null && !strHQTIME.equals("")
                                                    && UtilNumber.IntegerValueOf(strHQTIME.substring(3)) > lNewDataLast) {
                                                lineList.add(mKLineLists.get(k));
                                            }
                                        }
                                        mKLineLists.clear();
                                        for (int k = 0; k < Constant.numSpa + 150; k++) {
                                            if (k < lineList.size())
                                                mKLineLists.add(lineList.get(k));
                                        }
                                        // 记录上次显示位置
                                        for (int k = 0; k < mKLineLists.size(); k++) {
                                            String strHQTIME = mKLineLists.get(k).get("HQTIME");
                                            if (strHQTIME != null && !strHQTIME.equals("")
                                                    && UtilNumber.IntegerValueOf(strHQTIME.substring(3)) >= lLastDataFirst) {
                                                miCount = k;
                                                break;
                                            }
                                        }
                                    } else {
                                        // Newer or overlapping page. lLastFirstCurr equals
                                        // lNewDataFirst, since both come from the new page's first
                                        // row. When the pages overlap, held rows older than that
                                        // time are put in front in their original order; without
                                        // overlap, the held rows are dropped.
                                        String szLastFirstCurrHQTIME = lineList.get(0).get("HQTIME");
                                        if (szLastFirstCurrHQTIME != null && !szLastFirstCurrHQTIME.equals("")) {
                                            szLastFirstCurrHQTIME = szLastFirstCurrHQTIME.substring(3);
                                            long lLastFirstCurr = Long.valueOf(UtilNumber.IntegerValueOf(szLastFirstCurrHQTIME));

                                            if (lNewDataFirst <= lLastDataLast) {// 当前数据的最小时间不大于之前的最大时间
                                                for (int k = 0; k < mKLineLists.size(); k++) {
                                                    String strHQTIME = mKLineLists.get(k).get("HQTIME");
                                                    if (strHQTIME != null && !strHQTIME.equals("")
                                                            && UtilNumber.IntegerValueOf(strHQTIME.substring(3)) >= lLastFirstCurr) {
                                                        for (int nFmtRel = k - 1; nFmtRel >= 0; nFmtRel--) {
                                                            lineList.add(0, mKLineLists.get(nFmtRel));
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            mKLineLists.clear();

                                            // Keeps at most Constant.numSpa + 150 rows and drops
                                            // the oldest. Example: held times 1..100 and a page of
                                            // 80..150 merge into 1..150, which fits under 200 for
                                            // numSpa 50. The loop below then sets miCount to 100,
                                            // one past the row with time 100.
                                            if (lineList.size() <= 150 + Constant.numSpa) {
                                                mKLineLists = lineList;
                                            } else {
                                                for (int p = lineList.size() - 150 - Constant.numSpa; p < lineList.size(); p++) {
                                                    mKLineLists.add(lineList.get(p));
                                                }
                                            }

                                            // 记录上次显示位置
                                            for (int i1 = 0; i1 < mKLineLists.size(); i1++) {
                                                String strHQTIME = mKLineLists.get(i1).get("HQTIME");
                                                if (strHQTIME != null && !strHQTIME.equals("")
                                                        && UtilNumber.IntegerValueOf(strHQTIME.substring(3)) >= lLastDataLast) {
                                                    miCount = i1 + 1;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // On page 1, or when nothing is held yet, the reply's rows
                                    // become the list as they are.
                                    mKLineLists = lineList;
                                }

                                // An empty result after merging steps the page back by one, but
                                // not below 1.
                                if (mKLineLists.size() == 0) {
                                    if (mKlinePage > 1)
                                        mKlinePage--;
                                    mChartView.setKlineList(mKLineLists, "2", Constant.numSpa, isAscending, mKlinePage,
                                            ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());
                                    mNumberView.setKlineList(mKLineLists, "3", Constant.numSpa, isAscending, mKlinePage,
                                            ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());
                                } else if (mKLineLists.size() > 0) {
                                    // The guards are cleared after each drawn page, so the next
                                    // pan at the same edge can request again.
                                    mOldFirst = 0;
                                    mOldLast = 0;
                                    Log.i(TAG, "3、绘制k线=========>" + mKLineLists.size());
                                    mChartView.setKlineList(mKLineLists, "2", Constant.numSpa, isAscending, mKlinePage,
                                            ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());
                                    mNumberView.setKlineList(mKLineLists, "3", Constant.numSpa, isAscending, mKlinePage,
                                            ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList());

                                    // 翻页后定位到上次显示的位置
                                    if (lLastDataLast != 0 && lNewDataLast != 0 && lLastDataLast >= lNewDataLast
                                            && !mbIsClickKLine) {
                                        // After a pan-triggered load with both last times known,
                                        // the window is set to numSpa points starting just after
                                        // miCount; with miCount 100 and numSpa 50 that is 101 to
                                        // 150. On page 1, lLastDataLast stays 0, so no window is
                                        // forced.
                                        mChartView.mRenderer.setXAxisMax(miCount + Constant.numSpa);
                                        mChartView.mRenderer.setXAxisMin(miCount + 1);
                                        mNumberView.mRenderer.setXAxisMax(miCount + Constant.numSpa);
                                        mNumberView.mRenderer.setXAxisMin(miCount + 1);
                                        Log.e(TAG, "1 write miCount + 1  min:" + (miCount + 1) + "max"
                                                + (miCount + Constant.numSpa));
                                        mChartView.initDataView();
                                        mNumberView.initDataView();
                                    } else if (lLastDataLast != 0 && lNewDataLast != 0 && lLastDataLast < lNewDataLast
                                            && !mbIsClickKLine) {
                                        mChartView.mRenderer.setXAxisMax(miCount + Constant.numSpa);
                                        mChartView.mRenderer.setXAxisMin(miCount + 1);
                                        mNumberView.mRenderer.setXAxisMax(miCount + Constant.numSpa);
                                        mNumberView.mRenderer.setXAxisMin(miCount + 1);
                                        Log.e(TAG, "1 write miCount + 1  min:" + (miCount + 1) + "max"
                                                + (miCount + Constant.numSpa));
                                        mChartView.initDataView();
                                        mNumberView.initDataView();
                                    } else if (lLastDataLast != 0 && lNewDataLast != 0 && !mbIsClickKLine) {
                                        mChartView.mRenderer.setXAxisMax(miCount);
                                        mChartView.mRenderer.setXAxisMin(miCount - Constant.numSpa + 1);

                                        mNumberView.mRenderer.setXAxisMax(miCount);
                                        mNumberView.mRenderer.setXAxisMin(miCount - Constant.numSpa + 1);
                                        mChartView.initDataView();
                                        mNumberView.initDataView();
                                    }
                                    proLoadding.setVisibility(View.GONE);
                                    mTimeLineLayout.setVisibility(View.VISIBLE);
                                    if (mKlinePage == 1) {
                                        isAscending = true;
                                    }
                                    long lEnd = System.currentTimeMillis();
                                    Log.i(TAG, "3、K线==================>绘制图形所需时间" + (lEnd - lStart));
                                    chartViewAddPanListener();// 增加左右拖动事件
                                }
                                mChartView.setEnabled(true);
                            }
                        } else {
                            Log.i(TAG, "3、====>获取K线失败" + resultMap);
                        }

                        Log.i(TAG, "K线==================>绘制图形完成");
                        // The chart was disabled when the pan listener asked for this page. It is
                        // re-enabled on every outcome, including failed replies and parse errors.
                        mChartView.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "3、====>解析K线数据发生异常");
                        mTimeLineLayout.setVisibility(View.VISIBLE);
                        mChartView.setEnabled(true);
                    }
                } else {
                    Log.i(TAG, "3、====>获取K线发生异常");
                }
                // Arrows and progress bar are reset whatever the outcome, including a null reply.
                mImgViewLeft.setEnabled(true);
                mImgViewRight.setEnabled(true);
                proLoadding.setVisibility(View.GONE);
                break;
            // 五档行情
            case SEARCH_5Speed_LIST:
                try {
                    Map<String, Object> mMap = (Map<String, Object>) msg.obj;
                    Log.e(TAG, "收到品种五档行情：" + mMap.toString() + ",当前品种：" + ATradeApp.mAppMode.getmCurrentWareId());
                    // 判断返回结果是否错误
                    if (UtilCommon.isSuccessful(mMap)) {
                        // 判断是当前品种
                        if (mMap.get("WAREID").equals(ATradeApp.mAppMode.getmCurrentWareId())) {
                            // A missing SETPRICE falls back to "0", and only the first DATAS row
                            // is used for the depth rows.
                            if (mMap.containsKey("SETPRICE")) {
                                mStrSetPrice = mMap.get("SETPRICE").toString();
                            } else {
                                mStrSetPrice = "0";
                            }
                            refreshStock5records(((ArrayList<Map<String, String>>) mMap.get("DATAS")).get(0),
                                    mStrSetPrice);
                        } else {
                            Log.i(TAG, "4.1、不是当前品种====>" + mMap);
                            // Replies for another ware and failed replies blank the depth rows
                            // rather than keep stale ones; a thrown exception does the same.
                            set5SpeedNotNull();
                        }
                    } else {
                        set5SpeedNotNull();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    set5SpeedNotNull();
                }
                break;
            // 单个品种信息
            case SEARCH_SINGLE_WARE_INFO:
                try {
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    if (UtilCommon.isSuccessful(resultMap)) {
                        ArrayList<Map<String, String>> mLists = (ArrayList<Map<String, String>>) resultMap
                                .get("DATAS");
                        // Only the first DATAS row fills the header; an empty list leaves it
                        // unchanged.
                        if (!UtilList.isEmpty(mLists)) {
                            // 3.4、获取单个品种信息
                            refreshWareWinfo(mLists.get(0));
                        }
                    } else {
                        Log.i(TAG, "4.2 获取单个品种发生异常====>");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "4.2 获取单个品种发生异常====>");
                }
                // Like the chart replies, this one re-enables the ware arrows that refreshData
                // disabled.
                mImgViewLeft.setEnabled(true);
                mImgViewRight.setEnabled(true);
                break;
            // 分时的最大最小价格
            case SEARCH_SINGLE_TRADE_WARE_INFO:
                if (msg.obj != null) {
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    if (UtilCommon.isSuccessful(resultMap)
                            && !UtilList.isEmpty((ArrayList<Map<String, String>>) resultMap.get("DATAS"))
                            && ((ArrayList<Map<String, String>>) resultMap.get("DATAS")).get(0).get("WAREID") != null) {
                        // The map is stored whenever it has a WAREID, even for another ware. The
                        // charts are redrawn with it at once only when it matches the current
                        // ware, the tab is "EE" and time-sharing rows are held; otherwise the next
                        // time-sharing reply uses it if the ware matches.
                        mMapMinMaxPrice = ((ArrayList<Map<String, String>>) resultMap.get("DATAS")).get(0);
                        if (ATradeApp.mAppMode.getmCurrentWareId() != null
                                && mMapMinMaxPrice.get("WAREID").equals(ATradeApp.mAppMode.getmCurrentWareId())
                                && "EE".equals(TimesharingHelper.mKType[ATradeApp.mAppMode.getmTypePosition()])
                                && mTimeLists.size() > 0) {
                            mChartView.setTimeList(mTimeLists, ATradeApp.mAppMode.getmTimeTradeingDay(), mStrSetPrice,
                                    "0", ATradeApp.ATRADE_PATTERN.toString(), ATradeApp.mAppMode.getValueNamesList(),
                                    mMapMinMaxPrice);
                            mNumberView.setTimeList(mTimeLists, ATradeApp.mAppMode.getmTimeTradeingDay(),
                                    mStrSetPrice, "1", ATradeApp.ATRADE_PATTERN.toString(),
                                    ATradeApp.mAppMode.getValueNamesList(), mMapMinMaxPrice);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * K线数据数据左右滑动监听事件
     */
    private void chartViewAddPanListener() {
        // Runs after every pan of mChartView. It decides whether the visible edge has reached the
        // end of the loaded data and, if so, asks for the next older or newer page.
        mChartView.addPanListener(new PanListener() {

            @Override
            public void panApplied() {
                if (mChartView != null
                        && mChartView.mRenderer != null
                        && mChartView.mChart != null
                        && mChartView.mChart.mDataset != null
                        && mChartView.mListMap != null
                        && mChartView.mListMap.size() > 0) {
                    String lastKey = "";
                    String firstKey = "";

                    double xMin = mChartView.mRenderer.getXAxisMin();
                    double xMax = mChartView.mRenderer.getXAxisMax();

                    // These are the points of the first series inside the visible x range; their
                    // first and last keys are the visible ends.
                    SortedMap<Double, Double> values = mChartView.mChart.mDataset.getSeriesAt(0).getRange(xMin, xMax,
                            ((XYSeriesRenderer) mChartView.mRenderer.getSeriesRendererAt(0))
                                    .isDisplayBoundingPoints());
                    lastKey = values.lastKey().toString();
                    firstKey = values.firstKey().toString();
                    // Keys are doubles, and only the text before the decimal point is parsed, so a
                    // key of 3.0 becomes 3.
                    int ilastKey = UtilNumber.IntegerValueOf(lastKey.substring(0, lastKey.indexOf(".")));
                    int ifirstKey = UtilNumber.IntegerValueOf(firstKey.substring(0, firstKey.indexOf(".")));
                    int nMaxCount = UtilNumber.IntegerValueOf(kLineSize);
                    // nNowCount is the number of points loaded so far by paging: with numSpa 50 on
                    // page 3 it is 150, and an older page is requested only while it does not
                    // exceed SIZE.
                    int nNowCount = Constant.numSpa * mKlinePage;

                    // Pans within a second of the last page request are ignored, which keeps one
                    // drag from requesting several pages.
                    if (Math.abs(SystemClock.elapsedRealtime() - mlOprTime) < 1000l) {
                        mImgViewLeft.setEnabled(true);
                        mImgViewRight.setEnabled(true);
                        return;
                    }

                    // Older page. The first visible key must be 2 or less and differ from the key
                    // that last triggered, and the chart's recorded touch coordinates must compare
                    // as written. The page then goes up by one, the request is sent, and the chart
                    // stays disabled until the reply re-enables it.
                    if (ifirstKey <= 2 && mOldFirst != ifirstKey // 起始坐标不同
                            && nNowCount <= nMaxCount // 当前的个数小于最大个数
                            && (mChartView.mOldY < mChartView.oldY // 手指上下移动
                            || (mChartView.isMove && mChartView.mOldX < mChartView.oldX))) {// 左右移动
                        mOldFirst = ifirstKey;
                        mKlinePage++;
                        isAscending = true;
                        Log.i(TAG, "3、向左移动标示===================>" + mKlinePage);
                        mTimeKlineHelper.getKLine2SendMsg(ATradeApp.mAppMode.getmCurrentWareId(),
                                ATradeApp.mAppMode.getmTypePosition(), mKlinePage + "");
                        mbIsClickKLine = false;
                        mlOprTime = SystemClock.elapsedRealtime();
                        mChartView.setEnabled(false);
                        Log.e(TAG, "页增加" + mKlinePage);
                    } else if (mKlinePage > 1
                            && (mChartView.mListMap.size() - ilastKey) < 2
                            && (mChartView.mListMap.size() - ilastKey) >= 0
                            && mOldLast != ilastKey
                            && (mChartView.mOldY > mChartView.oldY
                            || (mChartView.isMove && mChartView.mOldX > mChartView.oldX))) {
                        // Newer page. This happens only beyond page 1, when the last visible key
                        // is 0 or 1 below the size of mChartView.mListMap and differs from
                        // mOldLast. With 200 entries, a last key of 199 or 200 triggers and 198
                        // does not.
                        mOldLast = ilastKey;
                        isAscending = false;
                        mKlinePage--;
                        Log.i(TAG, "3、向右移动标示===================>" + mKlinePage);
                        mTimeKlineHelper.getKLine2SendMsg(ATradeApp.mAppMode.getmCurrentWareId(),
                                ATradeApp.mAppMode.getmTypePosition(), mKlinePage + "");
                        mbIsClickKLine = false;
                        mlOprTime = SystemClock.elapsedRealtime();
                        Log.e(TAG, "页减少" + mKlinePage);
                        mChartView.setEnabled(false);
                    }
                }
            }
        });
    }


    /**
     * 品种Tab异步控件的监听事件
     */
    private void tabListener() {
        // A tab click stores the line type from TimesharingHelper.mKType and the position in
        // mAppMode before requesting, because replies are checked against both. Position 0
        // requests time-sharing data; any other position first resets K-line paging and asks for
        // page 1.
        mTab.setOnTabItemClickListener(new WidgetSlidingTab.OnTabItemClickListener() {
            @Override
            public void onClick(String tag, int position) {
                Log.i(TAG, "1、====>tabListener===>onClick");
                proLoadding.setVisibility(View.VISIBLE);
                mTimeLineLayout.setVisibility(View.GONE);

                ATradeApp.mAppMode.setLineType(TimesharingHelper.mKType[position]);
                ATradeApp.mAppMode.setmTypePosition(position);
                if (position != 0) {
                    initKlinedata();
                    mTimeKlineHelper.getKLine2SendMsg(ATradeApp.mAppMode.getmCurrentWareId(), position,
                            mKlinePage + "");
                } else {
                    mTimeKlineHelper.getTimeShar(ATradeApp.mAppMode.getmCurrentWareId());
                }
            }
        });
        // Scroll callbacks gate the arrow buttons. At the start the left arrow is disabled, at the
        // end the right one, and in between both are enabled.
        mTab.setOnTabScrollListener(new WidgetSlidingTab.OnTabScrollListener() {
            @Override
            public void onScrollStart() {
                mLeft.setEnabled(false);
            }

            @Override
            public void onScrollEnd() {
                mRight.setEnabled(false);
            }

            @Override
            public void onScrollMiddle() {
                mLeft.setEnabled(true);
                mRight.setEnabled(true);
            }
        });

    }

    /**
     * 开始定时器
     */
    private void startTimerTask() {
        // 先停止之前的定时器，避免重复刷新
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread; refreshTimeOrKLine itself
                // changes no view.
                refreshTimeOrKLine();
            }
        };
        mTimer.schedule(mTimerTask, mTimeRefresh, mTimeRefresh);
    }


    /**
     * 当从一个品种切换到另一个品种时的数据、k线类型页码初始化
     */
    private void initKlinedata() {
        // Resets paging to page 1 and clears both guards and the held K-line rows. The depth panel
        // and its two toggles are hidden; among the handleMsg branches, only the time-sharing one
        // shows them again.
        mKlinePage = 1;
        mOldFirst = 0;
        mOldLast = 0;

        mKLineLists.clear();

        mIbtnHideBuySaleDetails.setVisibility(View.GONE);
        mIbtnShowBuySaleDetails.setVisibility(View.GONE);
        mMyView.setVisibility(View.GONE);

    }

    /**
     * 将获取品种数据赋值给TextView标签
     */
    private void giveTextView2Value(EntyMarket mCurrentMar) {
        // Fills the header from the market map passed in by the list screen. The new-price and
        // open-price colors come from comparing each price with SETPRICE.
        mTitleView.setText((CharSequence) mCurrentMar.getMarketMap().get("WARENAME"));

        mTxtName.setText((CharSequence) mCurrentMar.getMarketMap().get("WAREID"));


        String szSetPrice = mCurrentMar.getMarketMap().get("SETPRICE");
        int color = UtilCommon.getColorByCompare(this, mCurrentMar.getMarketMap().get("NEWPRICE"), szSetPrice);
        mNewpriceTxtView.setTextColor(color);
        mRaiseloseTxtView.setTextColor(color);
        mZDFTxtView.setTextColor(color);
        // When the one-decimal formatter gives "--", that is shown alone; otherwise "%" is
        // appended.
        if ("--".equals(UtilNumber.numBigDecimaStr(mCurrentMar.getMarketMap().get("ZDF"), 1))) {
            mZDFTxtView.setText("--");
        } else {
            mZDFTxtView.setText(UtilNumber.numBigDecimaStr(mCurrentMar.getMarketMap().get("ZDF"), 1) + "%");
        }
        color = UtilCommon.getColorByCompare(this, mCurrentMar.getMarketMap().get("OPENPRICE"),
                szSetPrice);
        mOpenpriceTxtView.setTextColor(color);
        countAndHodeView(mCurrentMar.getMarketMap());

        // Stores the ware on the user held under the "GT" pattern.
        UserInfo user = ATradeApp.mAppMode.getPatternMode("GT");
        user.setCurrentWareId(mCurrentMar.getWareID());
        user.setCurrentWareName(mCurrentMar.getMarketMap().get("WARENAME"));
        // Both layouts have ibtnSet. Landscape has optBack and portrait has ibtnBack, and onClick
        // routes both to onBackPressed.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIbtnSet = (ImageButton) findViewById(R.id.ibtnSet);
            mIbtnSet.setOnClickListener(this);
            mOptBack = (Button) findViewById(R.id.optBack);
            mOptBack.setOnClickListener(this);
        } else {
            mIbtnSet = (ImageButton) findViewById(R.id.ibtnSet);
            mIbtnSet.setOnClickListener(this);
            mIbtnBack = (ImageButton) findViewById(R.id.ibtnBack);
            mIbtnBack.setOnClickListener(this);
        }

    }

    /**
     * 合约和持仓（目前只读取品种名称和取值列表，不做其他处理）
     *
     * @param mapDistance
     */
    private void countAndHodeView(Map<String, String> mapDistance) {
        ATradeApp.mAppMode.getmWareName();
        ATradeApp.mAppMode.getmWareValues();
    }

    /**
     * 刷新五档
     *
     * @param mapFiveSpeeds
     */
    private void refreshStock5records(Map<String, String> mapFiveSpeeds, String strSetPrice) {
        // 获取卖价
        mListMapSell.clear();
        // Three sell rows are built in the order 3, 2, 1. Only level 1 carries a price, from
        // SALPRICE1, and every quantity is "--"; the buy rows below run 1, 2, 3 the same way.
        for (int i = 3; i >= 1; i--) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", i);
            if (i == 1) {
                map.put("PRICE", mapFiveSpeeds.get("SALPRICE" + i));
                map.put("QTY", "--");
            } else {
                map.put("PRICE", "--");
                map.put("QTY", "--");
            }

            mListMapSell.add(map);
        }
        // 成交明细信息，不是null，赋值
        if (!mapFiveSpeeds.get("SALPRICE1").contains("-")
                && !mapFiveSpeeds.get("SALPRICE1").startsWith("0")) {
            // The sell price fields are filled only when SALPRICE1 has no "-" and does not start
            // with "0". For example, "12.5" is shown and colored against mStrSetPrice, while "--"
            // or "0.00" shows "--". A missing key throws, and both callers catch the exception.
            mTxtSalPrice1.setTextColor(UtilCommon.getColorByCompare(AtyTimesharingKLine.this, mapFiveSpeeds.get("SALPRICE1").toString(),
                    mStrSetPrice));
            mTxtSalPrice1.setText(mapFiveSpeeds.get("SALPRICE1").toString());
            mTxtMiSalPrice1.setTextColor(UtilCommon.getColorByCompare(AtyTimesharingKLine.this,
                    mapFiveSpeeds.get("SALPRICE1").toString(), mStrSetPrice));
            mTxtMiSalPrice1.setText(mapFiveSpeeds.get("SALPRICE1").toString());
        } else {
            mTxtSalPrice1.setText("--");
            mTxtMiSalPrice1.setText("--");
        }

        // The adapter gets the reference price passed in and is told that its rows changed.
        synchronized (mAdapterSellFiveSpeed) {
            mAdapterSellFiveSpeed.setMfPriYestoday(strSetPrice);
            mAdapterSellFiveSpeed.notifyDataSetChanged();
        }

        // 获取买价
        mListMapBuy.clear();
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", i);
            if (i == 1) {
                map.put("PRICE", mapFiveSpeeds.get("BUYPRICE" + i));
                map.put("QTY", "--");
            } else {
                map.put("PRICE", "--");
                map.put("QTY", "--");
            }
            mListMapBuy.add(map);
        }
        // 成交明细信息，不是null，赋值
        if (!mapFiveSpeeds.get("BUYPRICE1").contains("-")
                && !mapFiveSpeeds.get("BUYPRICE1").startsWith("0")) {
            // Same rule as the sell side, applied to BUYPRICE1.
            mTxtBuyPrice1.setTextColor(UtilCommon.getColorByCompare(AtyTimesharingKLine.this, mapFiveSpeeds.get("BUYPRICE1").toString(),
                    mStrSetPrice));
            mTxtBuyPrice1.setText(mapFiveSpeeds.get("BUYPRICE1").toString());
            mTxtMiBuyPrice1.setTextColor(UtilCommon.getColorByCompare(AtyTimesharingKLine.this,
                    mapFiveSpeeds.get("BUYPRICE1").toString(), mStrSetPrice));
            mTxtMiBuyPrice1.setText(mapFiveSpeeds.get("BUYPRICE1").toString());
        } else {
            mTxtBuyPrice1.setText("--");
            mTxtMiBuyPrice1.setText("--");
        }

        synchronized (mAdapterBuyFiveSpeed) {
            mAdapterBuyFiveSpeed.setMfPriYestoday(strSetPrice);
            mAdapterBuyFiveSpeed.notifyDataSetChanged();
        }
    }

    /**
     * 当获取不到正确的五档数据，置五档为空
     */
    private void set5SpeedNotNull() {
        // Rebuilds the same six rows as refreshStock5records, in the same order, with every price
        // and quantity set to "--". The single-price text fields keep what they showed.
        mListMapSell.clear();
        mListMapBuy.clear();
        for (int i = 3; i >= 1; i--) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", i);
            map.put("PRICE", "--");
            map.put("QTY", "--");
            mListMapSell.add(map);
        }
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("NAME", i);
            map.put("PRICE", "--");
            map.put("QTY", "--");
            mListMapBuy.add(map);
        }

        synchronized (mAdapterSellFiveSpeed) {
            mAdapterSellFiveSpeed.notifyDataSetChanged();
        }

        synchronized (mAdapterBuyFiveSpeed) {
            mAdapterBuyFiveSpeed.notifyDataSetChanged();
        }
    }

    /**
     * 从一个品种切换到另一个品种，单个品种信息的赋值
     */
    private void refreshWareWinfo(Map<String, String> mapTem) {


        // SETPRICE is taken only when it is present and free of "-", and it is then passed to both
        // adapters; otherwise mStrSetPrice becomes "0". MessageBackReciver calls this before
        // refreshStock5records, so the depth rows get the updated mStrSetPrice.
        if (mapTem.containsKey("SETPRICE") && !mapTem.get("SETPRICE").contains("-")) {
            mStrSetPrice = mapTem.get("SETPRICE");
            synchronized (mAdapterSellFiveSpeed) {
                mAdapterSellFiveSpeed.setMfPriYestoday(mStrSetPrice);
                mAdapterSellFiveSpeed.notifyDataSetChanged();
            }
            synchronized (mAdapterBuyFiveSpeed) {
                mAdapterBuyFiveSpeed.setMfPriYestoday(mStrSetPrice);
                mAdapterBuyFiveSpeed.notifyDataSetChanged();
            }
        } else {
            mStrSetPrice = "0";
        }
        mTitleView.setText(mapTem.get("WARENAME"));
        mTxtName.setText(mapTem.get("WAREID"));
        // Text colors compare with the map's raw SETPRICE, not with mStrSetPrice. The same color
        // is reused for new price, raise/lose and ZDF.
        int color = UtilCommon.getColorByCompare(AtyTimesharingKLine.this, mapTem.get("NEWPRICE"), mapTem.get("SETPRICE"));
        mNewpriceTxtView.setTextColor(color);
        // Prices are formatted by parseStrHasZero with one decimal. ZDF follows the same "--" or
        // "%" rule as giveTextView2Value.
        mNewpriceTxtView.setText(UtilNumber.parseStrHasZero(mapTem.get("NEWPRICE"), 1));


        mTxtHighPrice.setTextColor(UtilCommon.getColorByCompare(AtyTimesharingKLine.this, mapTem.get("HIGHPRICE"), mapTem.get("SETPRICE")));
        mTxtHighPrice.setText(UtilNumber.parseStrHasZero(mapTem.get("HIGHPRICE"), 1));

        mTxtLowPrice.setTextColor(UtilCommon.getColorByCompare(AtyTimesharingKLine.this, mapTem.get("LOWPRICE"), mapTem.get("SETPRICE")));
        mTxtLowPrice.setText(UtilNumber.parseStrHasZero(mapTem.get("LOWPRICE"), 1));

        mRaiseloseTxtView.setTextColor(color);
        mRaiseloseTxtView.setText(UtilNumber.numBigDecimaStr(mapTem.get("RAISELOSE"), 1));

        mZDFTxtView.setTextColor(color);
        if ("--".equals(UtilNumber.numBigDecimaStr(mapTem.get("ZDF"), 1))) {
            mZDFTxtView.setText("--");
        } else {
            mZDFTxtView.setText(UtilNumber.numBigDecimaStr(mapTem.get("ZDF"), 1) + "%");
        }

        mOpenpriceTxtView.setTextColor(UtilCommon.getColorByCompare(AtyTimesharingKLine.this, mapTem.get("OPENPRICE"),
                mapTem.get("SETPRICE")));
        mOpenpriceTxtView.setText(UtilNumber.parseStrHasZero(mapTem.get("OPENPRICE"), 1));
        mSetpriceTxtview.setText(UtilNumber.parseStrHasZero(mapTem.get("SETPRICE"), 1));

        // 获取持仓和买卖价格
        mTxtMiContNum.setText(UtilNumber.parseStrHasZero(mapTem.get("CONTNUM"), 1));
        mTxtMiHodeNum.setText(UtilNumber.parseStrHasZero(mapTem.get("HODENUM"), 1));

        countAndHodeView(mapTem);
        // 保存当前品种
        UserInfo user = ATradeApp.mAppMode.getPatternMode(ATradeApp.ATRADE_PATTERN);
        // The ware is stored on the user for the current ATRADE_PATTERN.
        user.setCurrentWareId(mapTem.get("WAREID"));
        user.setCurrentWareName(mapTem.get("WARENAME"));
    }

    /**
     * 刷新分时或k线
     */
    private void refreshTimeOrKLine() {
        // Tab 0 requests time-sharing data. Other tabs request K-lines only on page 1, so the
        // 2-second timer does not replace an older page the user has paged to.
        if (ATradeApp.mAppMode.getmTypePosition() != 0) {
            if (mKlinePage == 1) {
                mTimeKlineHelper.getKLine2SendMsg(ATradeApp.mAppMode.getmCurrentWareId(),
                        ATradeApp.mAppMode.getmTypePosition(), mKlinePage + "");
            } else {
                Log.i(TAG, "k线不在第一页时，停止刷新=========>" + mKlinePage);
            }
        } else {
            mTimeKlineHelper.getTimeShar(ATradeApp.mAppMode.getmCurrentWareId());
        }
    }

    /**
     * 点击“左边、右边”按钮进行品种切换时的数据刷新
     */
    private void refreshData(int direction) {
        List<String> wareIds = ATradeApp.mAppMode.getWareIDs();
        List<String> wareNames = ATradeApp.mAppMode.getWareNames();
        ATradeApp.mAppMode.getWareModes();
        // With no wares nothing changes, not even the arrows.
        if (UtilList.isEmpty(wareIds)) {
            return;
        }
        mWareIDPosition = ATradeApp.mAppMode.getPositions();
        // Moves one step with wrap-around: with 5 wares, -1 from index 0 goes to 4, and +1 from
        // index 4 goes to 0. Any other direction keeps the index.
        if (direction == -1) {
            if (!UtilList.isEmpty(wareIds) && mWareIDPosition > 0) {
                mWareIDPosition--;
            } else {
                mWareIDPosition = wareIds.size() - 1;
            }
        } else if (direction == 1) {
            if (!UtilList.isEmpty(wareIds) && mWareIDPosition < wareIds.size() - 1) {
                mWareIDPosition++;
            } else {
                mWareIDPosition = 0;
            }
        }
        // The arrows stay disabled until a chart or ware-info reply re-enables them, so a second
        // click cannot start another switch in the meantime.
        mImgViewLeft.setEnabled(false);
        mImgViewRight.setEnabled(false);
        proLoadding.setVisibility(View.VISIBLE);
        mTimeLineLayout.setVisibility(View.GONE);
        // Index, id and name are written to mAppMode before the requests, since replies are
        // matched against the current ware id. Chart data is not requested here; the click handler
        // does that after initKlinedata.
        ATradeApp.mAppMode.setPositions(mWareIDPosition);
        ATradeApp.mAppMode.setmCurrentWareId(wareIds.get(mWareIDPosition));
        ATradeApp.mAppMode.setmCurrentWareName(wareNames.get(mWareIDPosition));
        mTimeKlineHelper.getWare5SpeedSingleWareDetail(ATradeApp.mAppMode.getmCurrentWareId());
        mTimeKlineHelper.getSingleWareInfo(ATradeApp.mAppMode.getmCurrentWareId());
        try {
            // Subscribes the service to the new ware when it is connected; otherwise this only
            // logs.
            if (iBackService != null) {
                iBackService.sendMessage(ATradeApp.mAppMode.getmCurrentWareId());
            } else {
                Log.i(TAG, "订阅服务没初始化===" + iBackService);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 各种View执行动画
     */
    private void viewAnimation() {
        // Looks up the panel views and wires their clicks. It runs on each resume and reload, so
        // the listeners are set again each time.
        mKline_Detail_llyt = (LinearLayout) findViewById(R.id.kline_Detail_llyt);

        mView5 = (RelativeLayout) findViewById(R.id.chartRight1);
        mView5.setOnClickListener(this);

        btnSpeed1 = (Button) findViewById(R.id.fiveSpeed1);
        btnSpeed1.setOnClickListener(this);
        btnDetail1 = (Button) findViewById(R.id.detail1);
        btnDetail1.setOnClickListener(this);

        mViewMx = (RelativeLayout) findViewById(R.id.chartRight2);
        mViewMx.setOnClickListener(this);
        btnDetail2 = (Button) findViewById(R.id.detail2);
        btnDetail2.setOnClickListener(this);
        btnSpeed2 = (Button) findViewById(R.id.fiveSpeed2);
        btnSpeed2.setOnClickListener(this);

        mvaFiveMx = (ViewAnimator) findViewById(R.id.viewaniFiveMx);
        // Slot 1, the UtilAnimationRo3 animation, is the one given to the ViewAnimator.
        miCurrAni = 1;

        // 动画变量
        miDuration = 390;
        maniIn = new Animation[3];
        maniOut = new Animation[3];

        // 缩放动画
        maniIn[0] = new ScaleAnimation(0.1f, 1.0f, 1.0f, 1.0f);
        // Scales x from 0.1 to 1 with y fixed at 1, over miDuration (390 ms).
        maniOut[0] = maniIn[0];
        maniIn[0].setDuration(miDuration);
        maniIn[0].setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.accelerate_interpolator));

        // 翻滚动画
        maniIn[1] = new UtilAnimationRo3(10.0f);
        maniOut[1] = maniIn[1];
        maniIn[1].setDuration(miDuration);

        // 平移动画
        maniIn[2] = new TranslateAnimation(0, 100, 0, 0);
        // Moves 100 pixels along x.
        maniIn[2].setDuration(miDuration);
        maniOut[2] = maniIn[2];
        maniIn[2].setRepeatMode(-1);
        maniIn[2].setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.accelerate_decelerate_interpolator));

        mvaFiveMx.setInAnimation(maniIn[miCurrAni]);
        mvaFiveMx.setOutAnimation(maniOut[miCurrAni]);

        mLviewSellFiveSpeed = (ListView) findViewById(R.id.listViewSFiveSpeed);

        mLviewSellFiveSpeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item click in either depth list opens the trade or login screen by the same
                // rule as the place-order button, and finishes this screen.
                Intent intent = new Intent();
                if (ATradeApp.TRADE_USER_INFO != null && ATradeApp.TRADE_USER_INFO.getUserName() != null
                        && ATradeApp.TRADE_USER_INFO.getPwdIndex() != null) {
                    intent.setClass(AtyTimesharingKLine.this, TWAtyTrade.class);
                } else {
                    intent.setClass(AtyTimesharingKLine.this, TWAtyTradeLogin.class);
                }
                AtyTimesharingKLine.this.startActivity(intent);
                finish();
            }
        });
        mLviewBuyFiveSpeed = (ListView) findViewById(R.id.listViewBFiveSpeed);

        mLviewBuyFiveSpeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (ATradeApp.TRADE_USER_INFO != null && ATradeApp.TRADE_USER_INFO.getUserName() != null
                        && ATradeApp.TRADE_USER_INFO.getPwdIndex() != null) {
                    intent.setClass(AtyTimesharingKLine.this, TWAtyTrade.class);
                } else {
                    intent.setClass(AtyTimesharingKLine.this, TWAtyTradeLogin.class);
                }
                AtyTimesharingKLine.this.startActivity(intent);
                finish();
            }
        });

        // Each call builds new row lists from the helper and new adapters over them, replacing
        // those from an earlier call.
        mListMapSell = mTimeKlineHelper.getNullBuyFiveSpeed();// 将买的五档行情某一商品获取出来
        mAdapterSellFiveSpeed = new AdapterTimesharingKLine(AtyTimesharingKLine.this,
                mListMapSell);
        mListMapBuy = mTimeKlineHelper.getNullSaleFiveSpeed();// 将卖的五档行情某一商品获取出来
        mAdapterBuyFiveSpeed = new AdapterTimesharingKLine(AtyTimesharingKLine.this, mListMapBuy);

        mLviewSellFiveSpeed.setAdapter(mAdapterSellFiveSpeed);
        mLviewBuyFiveSpeed.setAdapter(mAdapterBuyFiveSpeed);

        // Touches on mLayoutMarketInfo go to onTouch, which switches back to the depth panel.
        mLayoutMarketInfo.setOnTouchListener(this);
        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mImgViewLeft.setOnClickListener(this);
        mImgViewRight.setOnClickListener(this);
        if (mTvPlaceOrder != null) {
            mTvPlaceOrder.setOnClickListener(this);
        }
        if (mTvTipMessage != null) {
            mTvTipMessage.setOnClickListener(this);
        }
        mAddOpt.setOnClickListener(this);
        mDelOpt.setOnClickListener(this);

    }

    /**
     * Creates the empty time-sharing and K-line lists, which initKlinedata and the min/max reply
     * use without a null check. It looks up the header, chart and tab views and routes chart
     * touches to onTouch. Tab labels come from the time_kline string array, and a tab's position
     * also indexes TimesharingHelper.mKType. The place-order and tip views may be absent from a
     * layout, so they are null-checked.
     */
    private void findView() {
        String[] tabs = AtyTimesharingKLine.this.getResources().getStringArray(
                R.array.time_kline);

        mTimeLists = new ArrayList<Map<String, String>>();
        mKLineLists = new ArrayList<Map<String, String>>();

        mImgViewLeft = (ImageView) findViewById(R.id.imgViewLeft);
        mImgViewRight = (ImageView) findViewById(R.id.imgViewRight);
        mTvPlaceOrder = (TextView) findViewById(R.id.tv_place_order);
        if (mTvPlaceOrder != null) {
            mTvPlaceOrder.setOnClickListener(this);
        }
        mTvTipMessage = (TextView) findViewById(R.id.tv_tip_message);
        if (mTvTipMessage != null) {
            mTvTipMessage.setOnClickListener(this);
        }

        mAddOpt = (TextView) findViewById(R.id.addoption_txt);
        mDelOpt = (TextView) findViewById(R.id.deloption_txt);
        mTitleView = (TextView) findViewById(R.id.txtTitle);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mNewpriceTxtView = (TextView) findViewById(R.id.newpriceTxtView);
        mRaiseloseTxtView = (TextView) findViewById(R.id.raiseloseTxtView);
        mZDFTxtView = (TextView) findViewById(R.id.ZDFTxtView);

        mTxtBuyPrice1 = (TextView) findViewById(R.id.txt_buy_price1);
        mTxtSalPrice1 = (TextView) findViewById(R.id.txt_sale_price1);
        mTxtHighPrice = (TextView) findViewById(R.id.txt_high_price);
        mTxtLowPrice = (TextView) findViewById(R.id.txt_low_price);
        mOpenpriceTxtView = (TextView) findViewById(R.id.txt_open_price);
        mSetpriceTxtview = (TextView) findViewById(R.id.txt_set_price);
        mIbtnHideBuySaleDetails = (ImageButton) findViewById(R.id.ibtn_hide_buy_sale_details);
        mIbtnShowBuySaleDetails = (ImageButton) findViewById(R.id.ibtn_show_buy_sale_details);
        mLayoutMarketInfo = (LinearLayout) findViewById(R.id.layout_market_info);
        mMyView = (LinearLayout) findViewById(R.id.myView);
        mChartView = (MyGraphicalView) findViewById(R.id.chart);
        mNumberView = (MyGraphicalView) findViewById(R.id.chartNum);
        mChartView.setOnTouchListener(this);
        mNumberView.setOnTouchListener(this);

        mIbtnHideBuySaleDetails.setOnClickListener(this);
        mIbtnShowBuySaleDetails.setOnClickListener(this);
        mTimeLineLayout = (LinearLayout) findViewById(R.id.time_line_layout);
        proLoadding = (ProgressBar) findViewById(R.id.proBar_quotation);
        mTab = (WidgetSlidingTab) findViewById(R.id.tab);
        mTab.setDataList(tabs);
        mLeft = (ImageView) findViewById(R.id.left);
        mRight = (ImageView) findViewById(R.id.right);

        mTxtMiBuyPrice1 = (TextView) findViewById(R.id.txt_mi_buy_price1);
        mTxtMiBuyQty1 = (TextView) findViewById(R.id.txt_mi_buy_qty1);
        mTxtMiSalPrice1 = (TextView) findViewById(R.id.txt_mi_sal_price1);
        mTxtMiSalQty1 = (TextView) findViewById(R.id.txt_mi_sal_qty1);

        mTxtMiContNum = (TextView) findViewById(R.id.txt_mi_cont_num);
        mTxtMiHodeNum = (TextView) findViewById(R.id.txt_mi_hode_num);
    }

    /**
     * function : 处理后台推送的价格bean的广播类
     */
    private class MessageBackReciver extends BroadcastReceiver {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the message action is processed. Each pushed map whose WAREID equals the
            // current ware refreshes the header and then the depth rows. The try covers the whole
            // loop, so an exception on one map skips the rest of that broadcast.
            if (intent.getAction().equals("com.quarilia.message_ACTION")) {
                List<SerializableMap> mSerializableMapList;
                mSerializableMapList = (List<SerializableMap>) intent.getSerializableExtra("message");
                Map<String, String> map;
                try {
                    if (!UtilList.isEmpty(mSerializableMapList)) {
                        for (int i = 0; i < mSerializableMapList.size(); i++) {
                            map = mSerializableMapList.get(i).getMap();
                            if (ATradeApp.mAppMode.getmCurrentWareId().equals(map.get("WAREID"))) {
                                // ======刷新当前品种的价格
                                refreshWareWinfo(map);
                                // ===========刷新五档
                                refreshStock5records(map, mStrSetPrice);

                            } else {
                                Log.i(TAG, "6、接受数据不是当前查看品种=====>");
                            }
                        }
                    } else {
                        Log.i(TAG, "6、接受数据为空=====>" + intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "6、获取品种行情发生异常===>" + e.getMessage());
                }

            } else {
                Log.i(TAG, "6、接受非正式数据=====>" + intent);
            }
        }

    }

}
