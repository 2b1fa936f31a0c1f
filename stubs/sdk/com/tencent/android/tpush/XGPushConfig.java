// Stand-in for the Tencent XG push SDK's XGPushConfig: only the debug switch, which makes the stand-in log.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static boolean sDebug;

	public static void enableDebug(Context context, boolean debug) {
		sDebug = debug;
	}
}
