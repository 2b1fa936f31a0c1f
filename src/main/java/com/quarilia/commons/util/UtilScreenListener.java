/*
 * Relays the system's screen-on, screen-off and user-present broadcasts to a single
 * ScreenStateListener. One shared instance from getInstance holds the application context, one
 * receiver and the current listener. begin registers the receiver only on its first call; after
 * that it only swaps the listener, so every event goes to the listener passed last.
 */
package com.quarilia.commons.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns screen on/off/unlock broadcasts into ScreenStateListener callbacks; the sibling of
 * UtilHomeWatcher. One instance: the receiver is registered once, on the application context, and
 * every begin() only replaces the listener.
 */
public class UtilScreenListener {

    private static UtilScreenListener mUtilScreenListener;

    private Context mContext;
    private ScreenBroadcastReceiver mReceiver;
    private ScreenStateListener mListener;

    private UtilScreenListener(Context context) {
        // The application context is kept, so the shared instance holds no activity and the
        // receiver does not depend on any activity's lifetime.
        mContext = context.getApplicationContext();
    }

    public static UtilScreenListener getInstance(Context context) {
        if (mUtilScreenListener == null) {
            mUtilScreenListener = new UtilScreenListener(context);
        }
        return mUtilScreenListener;
    }

    //     开始监听屏幕状态
    public void begin(ScreenStateListener listener) {
        mListener = listener;
        // Because of this check, a second begin does not register another receiver, which would
        // deliver every event twice.
        if (mReceiver == null) {
            mReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The receiver is never unregistered here; it stays active as long as the application
            // context does.
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each comparison puts the constant first, so a null action matches nothing and no
            // callback runs.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // begin assigns the listener before it registers, so the first broadcast finds the
                // listener already set.
                mListener.onScreenOn();         // 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();        // 锁屏
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mListener.onUserPresent();      // 解锁
            }
        }
    }

    //定义监听接口
    public interface ScreenStateListener {
        public void onScreenOn();
        public void onScreenOff();
        public void onUserPresent();
    }
}
