// Stand-in for the Tencent XG push SDK's XGPushNotifactionCallback: lets the app handle an arriving notification.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
	/** Called for each notification that arrives; notifaction.doNotify() shows it. */
	void handleNotify(XGNotifaction notifaction);
}
