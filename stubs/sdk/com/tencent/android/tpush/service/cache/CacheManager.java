// Stand-in for the Tencent XG push SDK's service.cache.CacheManager: keeps the last registration (token, account).
package com.tencent.android.tpush.service.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.android.tpush.XGPushRegisterResult;

public class CacheManager {
	private static final String PREFS = "xg_register";

	/** The last registration, or null if the device never registered. */
	public static XGPushRegisterResult getRegisterInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		return token == null ? null : new XGPushRegisterResult(token, sp.getString("account", null));
	}

	public static void saveRegisterInfo(Context context, String token, String account) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token)
				.putString("account", account).apply();
	}
}
