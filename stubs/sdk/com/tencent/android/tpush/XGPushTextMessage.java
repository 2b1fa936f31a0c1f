// Stand-in for the Tencent XG push SDK's XGPushTextMessage: a pass-through (not shown) message. The stand-in
// SDK delivers none; the type is here for the receiver's onTextMessage callback.
package com.tencent.android.tpush;

public abstract class XGPushTextMessage {
	public abstract String getCustomContent();
}
