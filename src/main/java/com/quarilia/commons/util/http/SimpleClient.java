/*
 * Lazily created singleton whose doPost passes straight to HttpUtils.httpPostString. doPost is
 * static, so it works without getInstance.
 */
package com.quarilia.commons.util.http;

import java.util.Map;

/**
 * @Description：消息推送服务器的HTTP客户端，请求方式同HttpUtils.httpPostString。
 */
public class SimpleClient {
	private static SimpleClient mInstance;

	private SimpleClient() {
	}

	public static synchronized SimpleClient getInstance() {
		if (mInstance == null)
			mInstance = new SimpleClient();
		return mInstance;
	}

	/**
	 * 以表单POST参数，返回响应内容，出错时返回null
	 */
	public static String doPost(String strUrl, Map<String, String> params) {
		return HttpUtils.httpPostString(strUrl, params);
	}
}
