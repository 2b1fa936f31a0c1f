// Stand-in for the Tencent MTA statistics SDK's StatConfig. Nothing is sent anywhere, so only the debug switch
// has an effect (StatService logs its events); the other settings are accepted and dropped.
package com.tencent.stat;

public class StatConfig {
	static boolean sDebug;

	public static void setDebugEnable(boolean debug) {
		sDebug = debug;
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}

	public static void setReportEventsByOrder(boolean byOrder) {
	}

	public static void setNumEventsCachedInMemory(int num) {
	}

	public static void setFlushDBSpaceMS(long ms) {
	}

	public static void setEnableSmartReporting(boolean enable) {
	}

	public static void setSendPeriodMinutes(int minutes) {
	}

	public static void setAutoExceptionCaught(boolean caught) {
	}
}
