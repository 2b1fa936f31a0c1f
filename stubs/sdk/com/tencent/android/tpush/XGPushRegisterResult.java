// Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the token a registration got.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String mToken;
	private final String mAccount;

	public XGPushRegisterResult(String token, String account) {
		mToken = token;
		mAccount = account;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + mToken + ", account=" + mAccount + "]";
	}
}
