// Stand-in for the Tencent XG push SDK's XGPushClickedResult: a shown notification was clicked or cleared.
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * Filled from the stub's broadcast extras; a missing message id reads as 0, and a missing action
 * type reads as ACTION_CLICKED.
 */
public class XGPushClickedResult {
	private final long mMsgId;
	private final String mTitle;
	private final String mContent;
	private final String mCustomContent;
	private final long mActionType;
	private final String mActivityName;

	XGPushClickedResult(Intent intent) {
		mMsgId = intent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0L);
		mTitle = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		mContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
		mCustomContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
		mActionType = intent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, XGPushBaseReceiver.ACTION_CLICKED);
		mActivityName = intent.getStringExtra(XGPushBaseReceiver.EXTRA_ACTIVITY);
	}

	public long getMsgId() {
		return mMsgId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCustomContent() {
		return mCustomContent;
	}

	/** XGPushBaseReceiver.ACTION_CLICKED or ACTION_CLEARED. */
	public long getActionType() {
		return mActionType;
	}

	public String getActivityName() {
		return mActivityName;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + mMsgId + ", title=" + mTitle + ", content=" + mContent
				+ ", customContent=" + mCustomContent + ", actionType=" + mActionType + ", activityName=" + mActivityName + "]";
	}
}
