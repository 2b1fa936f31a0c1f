// Stand-in for the Tencent XG push SDK's XGPushShowedResult: a notification that has been shown.
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * Filled from the stub's broadcast extras; a missing message id or action type reads as 0.
 */
public class XGPushShowedResult {
	private final long mMsgId;
	private final String mTitle;
	private final String mContent;
	private final String mCustomContent;
	private final int mNotificationActionType;
	private final String mActivity;

	XGPushShowedResult(Intent intent) {
		mMsgId = intent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0L);
		mTitle = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		mContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
		mCustomContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
		mNotificationActionType = intent.getIntExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0);
		mActivity = intent.getStringExtra(XGPushBaseReceiver.EXTRA_ACTIVITY);
	}

	public long getMsgId() {
		return mMsgId;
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

	public int getNotificationActionType() {
		return mNotificationActionType;
	}

	public String getActivity() {
		return mActivity;
	}
}
