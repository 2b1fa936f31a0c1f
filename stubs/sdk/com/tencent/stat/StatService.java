// Stand-in for the Tencent MTA statistics SDK's StatService. No network and no store: events are only logged
// when StatConfig's debug switch is on.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class StatService {
	private static final String TAG = "MtaStat";

	public static void setContext(Context context) {
	}

	public static void registerActivityLifecycleCallbacks(Application application) {
	}

	/** Fails, as the real service would, when the app key is missing. */
	public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
		if (TextUtils.isEmpty(appKey)) {
			throw new MtaSDkException("appKey is empty");
		}
		log("start " + appKey + " sdk " + sdkVersion);
		return true;
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
		log("event " + eventId + " " + Arrays.toString(args));
	}

	public static void flushDataToDB(Context context) {
	}

	public static void onResume(Context context) {
		log("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("pause " + context.getClass().getSimpleName());
	}

	private static void log(String text) {
		if (StatConfig.sDebug) {
			Log.d(TAG, text);
		}
	}
}
