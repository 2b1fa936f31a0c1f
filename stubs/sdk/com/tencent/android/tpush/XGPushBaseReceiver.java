// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver. The stand-in SDK (XGPushManager, XGNotifaction)
// reports to the app by one broadcast, ACTION, sent to the app's own package; EXTRA_TYPE says which callback
// it is for (registered, notification clicked or shown), the other extras carry the values. The stand-in SDK
// sends nothing for the other callbacks and no errors (errorCode 0).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	/** The action the app's receiver must declare in its intent-filter. */
	public static final String ACTION = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TYPE = "xg.type";
	public static final String EXTRA_TOKEN = "xg.token";
	public static final String EXTRA_ACCOUNT = "xg.account";
	public static final String EXTRA_MSG_ID = "xg.msgId";
	public static final String EXTRA_TITLE = "xg.title";
	public static final String EXTRA_CONTENT = "xg.content";
	public static final String EXTRA_CUSTOM_CONTENT = "xg.customContent";
	/** Clicked result: ACTION_CLICKED or ACTION_CLEARED; showed result: NOTIFICATION_ACTION_ACTIVITY. */
	public static final String EXTRA_ACTION_TYPE = "xg.actionType";
	public static final String EXTRA_ACTIVITY = "xg.activity";

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_CLICKED = 2;
	public static final int TYPE_SHOWED = 3;

	/** Values of EXTRA_ACTION_TYPE in a clicked result: the notification was clicked, or cleared. */
	public static final long ACTION_CLICKED = 0L;
	public static final long ACTION_CLEARED = 2L;
	/** Value of EXTRA_ACTION_TYPE in a showed result: a click opens the app. */
	public static final int NOTIFICATION_ACTION_ACTIVITY = 1;

	/** The broadcast of the given type, addressed to the app's package; the caller adds the extras. */
	public static Intent intent(Context context, int type) {
		return new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_TYPE, type);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
		case TYPE_REGISTER:
			onRegisterResult(context, 0, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN),
					intent.getStringExtra(EXTRA_ACCOUNT)));
			break;
		case TYPE_CLICKED:
			onNotifactionClickedResult(context, new XGPushClickedResult(intent));
			break;
		case TYPE_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult(intent));
			break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
