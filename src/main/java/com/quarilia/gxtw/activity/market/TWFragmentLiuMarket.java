/*
 * Shows a live quotation list tagged with the "XS" code in a SurfaceView-based price list widget,
 * and keeps it current while the fragment is visible. onCreateView wires the widget, a main-thread
 * Handler, the service intent and the broadcast filter, then lazyLoadData starts loading only once
 * the view exists and the fragment is visible. A full snapshot arrives as a QUOTATIONLIST message
 * and replaces the list model. Later pushed rows come through the local broadcast receiver and are
 * merged into that same model, and BACK_QUOTATIONCOLOR messages change cell colours. Going
 * invisible or being destroyed unbinds the service, unregisters the receiver and cancels the
 * timer, with mIsBound pairing that teardown with the setup in lazyLoadData.
 */
package com.quarilia.gxtw.activity.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.SerializableMap;
import com.quarilia.commons.socket.service.BackService;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.commons.util.string.UtilString;
import com.quarilia.commons.widget.pricelistview.WigPriceListViewBase;
import com.quarilia.commons.widget.pricelistview.entity.marklist.EntyMarketListBase;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.widge.priceListView.WigLTPriceListView;
import com.quarilia.gxtw.commons.widge.priceListView.entity.EntyLTMarketList;

import java.util.List;
import java.util.Map;

/**
 * @DESCRIPTION :   通往市场---留行行情列表
 */
public class TWFragmentLiuMarket extends FragmentQuotationBase {

    /**
     * 留行的标识码
     */
    private static final String IDENTIFY = "XS";

    /**
     * 控制行情刷新列表---自定义价格控件
     */
    protected WigPriceListViewBase mWigPListView;

    /**
     * 接收消息数据广播接收者
     */
    protected MessageBackReciver mReciver;

    private static final String TAG = Log.makeTag(TWFragmentLiuMarket.class, true);


    /**
     * Returns a fragment with an empty arguments Bundle; neither parameter affects the result.
     */
    public static TWFragmentLiuMarket newInstance(Context context, int position) {
        TWFragmentLiuMarket frag = new TWFragmentLiuMarket();
        Bundle bundle = new Bundle();
        frag.setArguments(bundle);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lt_quotation, container, false);

        mReciver = new MessageBackReciver();
        // The cast requires the layout's pricelistview to be a WigLTPriceListView; any other view
        // type throws ClassCastException here.
        mWigPListView = (WigLTPriceListView) view.findViewById(R.id.pricelistview);

        // 保持在Android最顶层
        mWigPListView.setZOrderOnTop(true);
        mWigPListView.getHolder().setFormat(PixelFormat.TRANSLUCENT);// 让SurfaceView透明

        // 设置行情列表内排序点击监听器
        mWigPListView.setOnOrderColListener(this);

        // 设置行情内点击事件
        mWigPListView.setOnItemClickListener(this);

        // 创建处理消息的Handler
        mHandler = new Handler() {
            // The Handler is created on the thread running onCreateView, so handleMsg runs there
            // and can touch the widget directly.
            @Override
            public void handleMessage(Message msg) {
                handleMsg(msg);
            }
        };

        // 1、获得本地广播的实例
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // 3.1、创建意图对象
        mServiceIntent = new Intent(getActivity(), BackService.class);
        // 4.1、把参数也填充进意图中
        mServiceIntent.putExtra("HOST", ATradeApp.PUSH_SERVER);
        // 5.1、意图过滤器
        mIntentFilter = new IntentFilter();
        // 6.1、添加响应事件---行情接收通道
        mIntentFilter.addAction("com.quarilia.heart_beat_ACTION");
        // Both actions pass this filter, but onReceive acts only on the message action; heart-beat
        // intents are just logged.
        mIntentFilter.addAction("com.quarilia.message_ACTION");

        //已初始化view
        isViewPrepared = true;

        //页面可见时加载数据
        lazyLoadData();
        return view;
    }

    @Override
    protected void lazyLoadData() {
        Log.e(TAG, "lazyLoadData is called .");
        // 1、条件判断
        if (isFragmentVisible && isViewPrepared) {
            // Both flags must be true, so a call from onCreateView while the fragment is hidden
            // only logs and starts nothing.
            if (mOrder == null) {
                // The default order has column index -1 and is ascending; an order already set by
                // onOrder is kept across visibility changes.
                mOrder = new WigPriceListViewBase.WigColOrder(-1, true);
            }
            // Receiver registration, service binding and mIsBound=true happen together here, and
            // teardown undoes them only while mIsBound is true, so each bind is matched by at most
            // one unbind.
            mWigPListView.setVisibility(View.VISIBLE);
            mWigPListView.setCanRefresh(true);
            // 2、开始注册广播---行情接收通道
            mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
            // 3、启动后台服务---行情接收通道
            getActivity().bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
            // 4、标记已绑定服务
            mIsBound = true;

            // 8、启动行情数据请求线程
            new FragmentQuotationBase.QuotationTread().start();

            // 10、开启定时任务---用于后期更换字体背景颜色
            startTimerTask();
        } else {
            Log.e(TAG, "isFragmentVisible is " + isFragmentVisible + ",isViewPrepared is " + isViewPrepared);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-null broadcast manager means onCreateView has run, so the widget and receiver
        // exist; before that there is nothing to tear down.
        if (mLocalBroadcastManager != null) {
            // 1、暂停刷新
            mWigPListView.setCanRefresh(false);
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // catching RuntimeException lets the timer cleanup below still run.
            try {
                // 2.1、解绑刷新后台服务
                if (conn != null && mReciver != null && mLocalBroadcastManager != null && mIsBound) {
                    getActivity().unbindService(conn);
                    mLocalBroadcastManager.unregisterReceiver(mReciver);
                    mIsBound = false;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // 2.2、停止改变字体颜色任务
            if (mTimer != null) {
                // Timer and task are both cancelled and nulled, so a second teardown skips them.
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        // Same teardown as onDestroy, plus hiding the widget; lazyLoadData shows it and
        // re-registers when the fragment becomes visible again.
        if (mLocalBroadcastManager != null) {
            // 1、暂停刷新
            mWigPListView.setVisibility(View.GONE);
            mWigPListView.setCanRefresh(false);
            try {
                // 2.1、解绑刷新后台服务
                if (conn != null && mReciver != null && mLocalBroadcastManager != null && mIsBound) {
                    getActivity().unbindService(conn);
                    mLocalBroadcastManager.unregisterReceiver(mReciver);
                    mIsBound = false;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // 2.2、停止改变字体颜色任务
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }
    }

    /**
     * 提取实体类
     */
    @Override
    protected EntyMarketListBase getEntyMarketList(List<Map<String, String>> datas) {
        return new EntyLTMarketList(getActivity(), datas, IDENTIFY);
    }

    /**
     * 处理主线程返回的消息
     *
     * @param msg
     */
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case QUOTATIONLIST:
                // The response map is trusted only when both the state and success checks pass;
                // rows come from its "DATAS" key.
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                // 3、是否拉取到服务器数据
                if (UtilCommon.isStateOk(map) && UtilCommon.isSuccessful(map)) {
                    try {
                        List<Map<String, String>> datas = (List<Map<String, String>>) map.get("DATAS");
                        mEntyMarketList = getEntyMarketList(datas);
                        // 3、创建并显示控件
                        Log.i(TAG, "1、拉取数据刷新=======>");
                        // A fresh snapshot resets the order's column index to -1 and leaves its
                        // ascending flag untouched, discarding the column chosen in onOrder.
                        mOrder.setColIndex(-1);
                        if (mWigPListView != null) {
                            mWigPListView.setCanRefresh(true);
                            mWigPListView.setDatasRefreshUI(mEntyMarketList, mOrder);
                        } else {
                            Log.i(TAG, "1、mWigPListView为null=======> ");
                        }
                    } catch (Exception e) {
                        // A ClassCastException from the unchecked casts or any error while
                        // building or drawing the model lands here and is only logged, so the
                        // Handler keeps running.
                        e.printStackTrace();
                        Log.e(TAG, "1、解析行情数据出错=======> " + e.getMessage() + ";" + map);
                    }
                } else {
                    Log.i(TAG, "1、请求行情数据出错=======> " + map);
                    // On a failed request the widget is redrawn with no data and column index 0.
                    mOrder.setColIndex(0);
                    mWigPListView.setDatasRefreshUI(null, mOrder);
                }
                break;
            case BACK_QUOTATIONCOLOR:
                // The payload here is a String handed to backBgAndFontColor on the current model;
                // a null or empty string is only logged.
                String str = (String) msg.obj;
                if (!UtilString.isEmpty(str)) {
                    // This needs a model from an earlier successful QUOTATIONLIST; with
                    // mEntyMarketList still null the call throws and the catch logs it.
                    try {
                        // 1、改变背景和文字颜色
                        mEntyMarketList.backBgAndFontColor(getActivity(), str);
                        // 3、刷新显示
                        if (mWigPListView != null) {
                            mWigPListView.setDatasRefreshUI(mEntyMarketList, mOrder);
                        } else {
                            Log.e(TAG, "1、mWigPListView为null=======> ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "3、恢复字体背景颜色异常============>" + str);
                    }
                } else {
                    Log.i(TAG, "3、恢复字体背景颜色为空=======> " + str);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 广播接收者，用户接收消息
     */
    protected class MessageBackReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();// 获取消息类型
            long curTime = System.currentTimeMillis();
            // Broadcasts are throttled: one is handled only if more than 1000 ms have passed since
            // WigPriceListViewBase.getLast_time(). With a last time of 10,000 ms, a broadcast at
            // 10,800 is dropped and one at 11,001 is processed. Dropped broadcasts are not queued.
            if (curTime - WigPriceListViewBase.getLast_time() > 1000L) {
                if (action.equals("com.quarilia.message_ACTION")) {
                    List<SerializableMap> data = (List<SerializableMap>) intent.getSerializableExtra("message");
                    // Pushed rows are merged only after a snapshot has built mEntyMarketList and
                    // while the fragment is attached; pushes arriving earlier, or with no rows,
                    // are discarded.
                    if (getActivity() == null || mEntyMarketList == null || UtilList.isEmpty(data)) {
                        Log.i(TAG, "2、还没初始化列表数据对象=====>" + mEntyMarketList);
                        return;
                    }
                    mEntyMarketList.pushListPutData(getActivity(), data);
                    // LocalBroadcastManager delivers on the main thread, so the widget is redrawn
                    // here directly with the current order.
                    mWigPListView.setDatasRefreshUI(mEntyMarketList, mOrder);
                } else {
                    Log.i(TAG, "2、接受非正式数据=====>" + intent);
                }
            }
        }
    }

    /**
     * The first sort click creates the order from the clicked column, forced ascending; later
     * clicks copy the widget's order into the existing object, so handleMsg and the receiver
     * redraw with the same instance. The model is then sorted and redrawn, which requires a
     * snapshot to have loaded already.
     */
    @Override
    public void onOrder(View view, WigPriceListViewBase.WigColOrder order) {
        // 1、判断排序信息是否已初始化
        if (mOrder == null) {
            mOrder = new WigPriceListViewBase.WigColOrder(order.getColIndex(), true);
        } else {
            mOrder.set(order);
        }
        // 4、列表控件按当前获取的排序信息排序
        mEntyMarketList.sort(mOrder.getColIndex(), mOrder.isAscending());
        // 7、刷新显示行情列表
        mWigPListView.setDatasRefreshUI(mEntyMarketList, mOrder);
    }

    @Override
    public void childInit() {

    }
}
