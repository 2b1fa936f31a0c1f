package com.quarilia.commons.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.quarilia.commons.util.UtilCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监听: registered on each bound context for CONNECTIVITY_ACTION; the listener hears only
 * real changes between available and unavailable (so the initial sticky broadcast and the copies
 * delivered to several bound contexts report nothing new).
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private OnNetworkAvailableListener mListener;

    private boolean mAvailable;

    private List<Context> mBound = new ArrayList<Context>();

    public ConnectivityReceiver(Context context) {
        mAvailable = UtilCommon.isNetworkAvailable(context);
    }

    public void setOnNetworkAvailableListener(OnNetworkAvailableListener listener) {
        mListener = listener;
    }

    /** Registers on context; a context already bound stays registered once. */
    public void bind(Context context) {
        if (!mBound.contains(context)) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mBound.add(context);
        }
    }

    public void unbind(Context context) {
        if (mBound.remove(context)) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = UtilCommon.isNetworkAvailable(context);
        if (available == mAvailable) {
            return;
        }
        mAvailable = available;
        if (mListener != null) {
            if (available) {
                mListener.onNetworkAvailable();
            } else {
                mListener.onNetworkUnavailable();
            }
        }
    }

    public interface OnNetworkAvailableListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }
}
