// Stand-in for the Tencent XG push SDK's XGNotifaction: an arrived notification. doNotify() posts it as an
// Android Notification whose click (or clearing) comes back to the app's XGPushBaseReceiver, and tells the
// receiver it was shown.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class XGNotifaction {
	private static final String CHANNEL_ID = "xg_push";

	private final Context mContext;
	private final long mMsgId;
	private final String mTitle;
	private final String mContent;
	private final String mCustomContent;
	/** The activity a push leads to by default: the app's launcher activity. */
	private final String mActivity;

	XGNotifaction(Context context, long msgId, String title, String content, String customContent) {
		mContext = context;
		mMsgId = msgId;
		mTitle = title;
		mContent = content;
		mCustomContent = customContent;
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		mActivity = launch == null || launch.getComponent() == null ? null : launch.getComponent().getClassName();
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public String getCustomContent() {
		return mCustomContent;
	}

	public void doNotify() {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		int icon = mContext.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat).setContentTitle(mTitle)
				.setContentText(mContent).setAutoCancel(true)
				.setContentIntent(feedback(XGPushBaseReceiver.ACTION_CLICKED, 0))
				.setDeleteIntent(feedback(XGPushBaseReceiver.ACTION_CLEARED, 1));
		nm.notify((int) mMsgId, builder.getNotification());
		mContext.sendBroadcast(fill(XGPushBaseReceiver.TYPE_SHOWED)
				.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, XGPushBaseReceiver.NOTIFICATION_ACTION_ACTIVITY));
	}

	/** The clicked-result broadcast, sent when the user clicks (or clears) the notification. */
	private PendingIntent feedback(long actionType, int n) {
		Intent intent = fill(XGPushBaseReceiver.TYPE_CLICKED).putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType);
		return PendingIntent.getBroadcast(mContext, (int) mMsgId * 2 + n, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
	}

	private Intent fill(int type) {
		return XGPushBaseReceiver.intent(mContext, type).putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, mMsgId)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, mTitle).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, mContent)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, mCustomContent)
				.putExtra(XGPushBaseReceiver.EXTRA_ACTIVITY, mActivity);
	}

	@Override
	public String toString() {
		return "XGNotifaction [msgId=" + mMsgId + ", title=" + mTitle + ", content=" + mContent + ", customContent=" + mCustomContent + "]";
	}
}
