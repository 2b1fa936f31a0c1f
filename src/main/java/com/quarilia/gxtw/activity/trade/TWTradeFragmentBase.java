/*
 * Watches for trading login timeout in every fragment built on this base. One shared Timer checks
 * each second whether the time since the last recorded visit has reached the app's timeout. When
 * it has, it posts LOGIN_TIME_OUT to the handler of the most recently created or resumed fragment,
 * which logs the user out and opens the login screen.
 */
package com.quarilia.gxtw.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quarilia.commons.base.activity.FragmentBase;
import com.quarilia.commons.entity.UserInfo;
import com.quarilia.gxtw.ATradeApp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 交易、行情基类<br>
 * fragment
 * 登录判断等<br>
 */
public class TWTradeFragmentBase extends FragmentBase {
	/** 登录超时消息 */
	private static final int LOGIN_TIME_OUT = 1001;

	/**
	 * These are static and shared by every instance; each onCreate and onResume replaces
	 * handlerTimerOut, so only the last created or resumed fragment gets the timeout.
	 */
	private static TimerTask mTaskTimerOut = null;
	private static Timer timerTimeOut = null;

	/** 登录超时处理 */
	private static volatile Handler handlerTimerOut = null;

	/** 本实例的登录超时处理 */
	private Handler mHandlerTimerOut = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandlerTimerOut = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == LOGIN_TIME_OUT) {
					handleTimeOut();
				}
			}
		};
		handlerTimerOut = mHandlerTimerOut;
		// Only one timer exists at a time; the task sets it back to null when it fires, so a later
		// onCreate starts a new one.
		if (timerTimeOut == null) {
			mTaskTimerOut = new TimeOutTimerTask();
			timerTimeOut = new Timer();
			timerTimeOut.schedule(mTaskTimerOut, 1000, 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		handlerTimerOut = mHandlerTimerOut;
	}

	@Override
	public void onDestroy() {
		// Clears the shared handler only if another fragment has not taken it over since.
		if (handlerTimerOut == mHandlerTimerOut) {
			handlerTimerOut = null;
		}
		super.onDestroy();
	}
	private void handleTimeOut() {
		if (getActivity() != null) {
			UserInfo trade = ATradeApp.TRADE_USER_INFO;
			// 交易用户名不为空
			if (trade.getUserName() != null) {
				Toast.makeText(getActivity(), "登录超时，请重新登录", Toast.LENGTH_LONG).show();
				trade.clearLoginInfo();
				trade.clearFundsInfo();
				Intent intent = new Intent();
				intent.setClass(TWTradeFragmentBase.this.getActivity(), TWAtyTradeLogin.class);
				TWTradeFragmentBase.this.startActivity(intent);
				TWTradeFragmentBase.this.getActivity().finish();
			}

		}
	}
	/**
	 * 检查登录是否超时
	 */
	private static class TimeOutTimerTask extends TimerTask {

		@Override
		public void run() {
			// Read once so that the null check and the send use the same handler. Example: a
			// timeout of 5 gives 300000 ms. The task then cancels the timer and itself before
			// posting, so it fires once.
			Handler handler = handlerTimerOut;
			if (handler != null && (float) (System.currentTimeMillis() - ATradeApp.mAppMode.getLastVisit()) >= ATradeApp.mAppMode.getTimeOut()*60 * 1000) {
					if (mTaskTimerOut != null) {
						mTaskTimerOut.cancel();
						mTaskTimerOut = null;
					}
					if (timerTimeOut != null) {
						timerTimeOut.cancel();
						timerTimeOut = null;
					}
					Message msg_timeout = new Message();
					msg_timeout.what = LOGIN_TIME_OUT;
					handler.sendMessage(msg_timeout);
			}
		}
	}

	@Override
	protected void childInit() {

	}

	@Override
	protected void lazyLoadData() {
		
	}

}
