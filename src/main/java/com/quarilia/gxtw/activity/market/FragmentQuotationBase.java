/*
 * Abstract base for the fragments that show a quotation (market price) list. QuotationTread
 * fetches the list through MarketsAdapter and posts the response map to mHandler as a
 * QUOTATIONLIST message. A static Timer task checks the list's time map every 900 ms and posts a
 * BACK_QUOTATIONCOLOR message for each key whose time is more than 1000 ms old. Subclasses supply
 * mHandler, handleMsg and getEntyMarketList. A ServiceConnection keeps a binder to the push
 * service and sends one message to it once connected. A tap on an item records the list in
 * app-wide state, opens AtyTimesharingKLine and finishes the host activity.
 */
package com.quarilia.gxtw.activity.market;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.commons.socket.service.IBackService;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.widget.pricelistview.WigPriceListViewBase;
import com.quarilia.commons.widget.pricelistview.entity.EntyMarket;
import com.quarilia.commons.widget.pricelistview.entity.marklist.EntyMarketListBase;
import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.commons.constants.ConstantsGxtw;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FragmentQuotationBase extends FragmentBase implements
		ConstantsGxtw, WigPriceListViewBase.OnItemClickListener,
		WigPriceListViewBase.OnOrderColListener {
	/** 应用消息Code */
	protected static final int QUOTATIONLIST = 11001;
	/**
	 * BACK_QUOTATIONCOLOR messages carry, in obj, a time-map key that has gone stale;
	 * QUOTATIONLIST messages carry the response map.
	 */
	protected static final int BACK_QUOTATIONCOLOR = 11002;
	// 刷新时间(ms)
	protected static final int mTimeRefresh = 900;
	/** 背景变色线程执行对象 */
	protected static Timer mTimer;

	/** 执行行情数据请求线程执行池 */
	public static ExecutorService execHelperPool = Executors
			.newSingleThreadExecutor();

	protected WigPriceListViewBase.WigColOrder mOrder;
	/** 行情列表对象 */
	protected EntyMarketListBase mEntyMarketList;
	/**
	 * Both QuotationTread and the timer task call obtainMessage on this without a null check, so
	 * it must be set before either one runs.
	 */
	protected Handler mHandler;
	/** 背景变色线程执行方法 */
	protected TimerTask mTimerTask;

	private Map<String, String> mMapCateInfo;

	/** 利用消息处理，异步请求行情列表 */
	public class QuotationTread extends Thread {

		@Override
		public void run() {
			// The message is taken before the request, so it is sent whether the request succeeds
			// or fails.
			Message msg = mHandler.obtainMessage(QUOTATIONLIST);
			// If the request or the cast to HashMap throws, mapQuo keeps this empty map, so the
			// handler gets an empty map and not a stale or partial result.
			Map<String, Object> mapQuo = new HashMap<String, Object>();
			Map<String, String> map = new HashMap<String, String>();
			MarketsAdapter ma = new MarketsAdapter();
			// 请求该行情分类下的所有列表
			map.put("SUBMARKET", getResources().getString(
					R.string.quotation_sub_market));
			try {
				mapQuo = (HashMap<String, Object>) ma.getQuotationList(map);
				Log.i(TAG, "1、=======>请求行情数据");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "1、=======>请求行情数据出错 - 1" + e.getMessage());
			}
			msg.obj = mapQuo;
			msg.sendToTarget();
		}
	}

	// 新版推送服务
	protected boolean mIsBound = false;
	protected IBackService iBackService;
	protected Intent mServiceIntent;
	/** 注册实时接受信鸽应用消息广播 */
	protected IntentFilter mIntentFilter;
	protected LocalBroadcastManager mLocalBroadcastManager;

	/** 后台推送服务连接 */
	protected ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e(TAG, "后台推送服务断开");
			// Cleared so later code can tell the service is gone by testing for null.
			iBackService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "后台推送服务连接建立");
			iBackService = IBackService.Stub.asInterface(service);
			// onServiceConnected runs on the main thread, so the binder call is made on a new
			// thread to keep a slow remote call off the UI.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						iBackService.sendMessage("");
					} catch (RemoteException e) {
						Log.e(TAG, "行情订阅品种异常========>");
						e.printStackTrace();
					}
				}
			}).start();
		}
	};

	/**
	 * A no-op here. This base class loads nothing lazily.
	 */
	@Override
	protected void lazyLoadData() {
	}

	/** 行情数据业务逻辑处理 */
	protected abstract void handleMsg(Message msg);

	/** 启动背景变色线程 */
	protected void startTimerTask() {
		// mTimer is static and shared by all instances. Each instance schedules its own task on
		// it once, while its mTimerTask is null.
		if (mTimer == null || mTimerTask == null) {
			// The Timer is static and built only once, so every instance's task runs on the same
			// background thread.
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					if (mEntyMarketList != null) {
						// Reading the time map is done while holding the list's monitor. Code that
						// changes the map must lock the same object, or the loop can hit a
						// concurrent change.
						synchronized (mEntyMarketList) {
							try {
								Map<String, Long> map = mEntyMarketList
										.getmTimeMap();

								if (!UtilMap.isEmpty(map)) {
									for (String key : map.keySet()) {
										// A null value fails to unbox and throws; the catch below
										// then skips the rest of the keys for this tick.
										Long value = map.get(key);
										// Example: a key stamped at 10,000 ms is checked at 11,200
										// ms, giving 1,200 > 1000, so a message is posted. The
										// entry is not removed or restamped here, so it is posted
										// again on every tick while it stays stale.
										if ((System.currentTimeMillis() - value) > 1000) {

											Message message = mHandler
													.obtainMessage(BACK_QUOTATIONCOLOR);
											message.obj = key;
											message.sendToTarget();
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						Log.i(TAG, "3、数据还没准备好=======>"
								+ mEntyMarketList);
					}
				}// run
			};
			// The first run is 900 ms after scheduling, then one run every 900 ms. Runs happen off
			// the UI thread, so results go through mHandler.
			mTimer.schedule(mTimerTask, mTimeRefresh, mTimeRefresh);
		}
	}

	/** 通过JSON数据生成对应行情数据列表 */
	protected abstract EntyMarketListBase getEntyMarketList(
			List<Map<String, String>> listWares);

	/** 类目条目点击事件处理函数 */
	@Override
	public void onItemClick(View view, int position) {
		Log.e(TAG, "onItemClick is called .");
		// Taps that arrive before the list is loaded do nothing.
		if (mEntyMarketList != null) {
			// 跳转个券详情动态走势图页面
			EntyMarket m = mEntyMarketList.getmMarketList().get(position);
			Intent intent = new Intent(getActivity(),
					AtyTimesharingKLine.class);
			// 点击类目位置坐标
			ATradeApp.mAppMode.setPositions(position);
			// 默认商品类目位置坐标
			ATradeApp.mAppMode.setmTypePosition(0);
			// The IDs, names and modes of the whole list go into app-wide state, with the tapped
			// position, before the new screen opens.
			ATradeApp.mAppMode
					.setWareIDs(mEntyMarketList.getmWareID());
			ATradeApp.mAppMode
					.setWareNames(mEntyMarketList.getmWareName());
			ATradeApp.mAppMode
					.setWareModes(mEntyMarketList.getmWareMode());

			// The current ware is recorded only for a trading user whose password index is set.
			if(ATradeApp.TRADE_USER_INFO != null
					&& ATradeApp.TRADE_USER_INFO.getPwdIndex() != null) {
				UserInfo userTmp = ATradeApp.TRADE_USER_INFO;
				// 记录当前商品标识
				userTmp.setCurrentWareId(m.getWareID());
				userTmp.setCurrentWareName(m.getWareName());
			}
			intent.putExtra("ListArray", m);
			onFragmentInvisible();
			// With REORDER_TO_FRONT, an existing AtyTimesharingKLine instance is brought forward
			// and no second copy is made. The host is then finished so it leaves the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			getActivity().finish();
		}
	}

}
