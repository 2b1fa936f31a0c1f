// Stand-in for the Tencent XG push SDK's XGPushManager. No push server: registration answers at once with a
// token derived from the device (ANDROID_ID) and the package, through the callback and the receiver;
// showNotification() is where a pushed notification enters (the stand-in's delivery point, for tests).
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.tencent.android.tpush.service.cache.CacheManager;

import java.security.MessageDigest;

public class XGPushManager {
	private static final String TAG = "XGPush";

	private static XGPushNotifactionCallback sNotifactionCallback;

	public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
		sNotifactionCallback = callback;
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	/** Binds the device token to account (null: anonymous); answers on the main thread. */
	public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
		final Context app = context.getApplicationContext();
		final String token = token(app);
		CacheManager.saveRegisterInfo(app, token, account);
		if (XGPushConfig.sDebug) {
			Log.d(TAG, "registerPush account=" + account + " token=" + token);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(token, 0);
				}
				app.sendBroadcast(XGPushBaseReceiver.intent(app, XGPushBaseReceiver.TYPE_REGISTER)
						.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token).putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account));
			}
		});
	}

	/** Start/stop statistics of the real SDK: nothing to count here. */
	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}

	/** A notification pushed to this device: handed to the app's callback if set (which calls doNotify), else shown. */
	public static void showNotification(Context context, long msgId, String title, String content, String customContent) {
		XGNotifaction notifaction = new XGNotifaction(context.getApplicationContext(), msgId, title, content, customContent);
		if (XGPushConfig.sDebug) {
			Log.d(TAG, "notification " + notifaction);
		}
		if (sNotifactionCallback != null) {
			sNotifactionCallback.handleNotify(notifaction);
		} else {
			notifaction.doNotify();
		}
	}

	/** SHA-1 (hex) of the device's ANDROID_ID and the package name. */
	static String token(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((androidId + ":" + context.getPackageName()).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
