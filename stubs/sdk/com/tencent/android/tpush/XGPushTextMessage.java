// Stand-in for the Tencent XG push SDK's XGPushTextMessage: a pass-through (not shown) message.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
	private final String mTitle;
	private final String mContent;
	private final String mCustomContent;

	XGPushTextMessage(Intent intent) {
		mTitle = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		mContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
		mCustomContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
	}

	public String getCustomContent() {
		return mCustomContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + mTitle + ", content=" + mContent + ", customContent=" + mCustomContent + "]";
	}
}
