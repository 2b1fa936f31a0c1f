/*
 * Sends a form-encoded POST with UTF-8 keys and values and returns the full response body as a
 * UTF-8 string, or null on any failure. The body is built before the connection opens and is
 * written in one piece. The response is then read to end of stream, and the connection, once
 * opened, is disconnected in the finally block.
 */
package com.quarilia.commons.util.http;

import com.quarilia.commons.base.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * @Description：HTTP请求工具类。
 */
public class HttpUtils {
	/** 输出日志指定TAG */
	private static final String TAG = Log.makeTag(HttpUtils.class, true);
	/** 编码 */
	private static final String CHARSET = "UTF-8";
	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 10000;

	/**
	 * 以表单（UTF-8）POST参数，值为null时发送空值
	 *
	 * @return 响应内容，出错时返回null
	 */
	public static String httpPostString(String strUrl, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Every pair except the first gets an ampersand before it. For example, {a=1, b=x
				// y} gives a=1&b=x+y, with pair order set by the map's iteration order.
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
			}
			byte[] data = body.toString().getBytes(CHARSET);

			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setRequestMethod("POST");
			// Output must be enabled before getOutputStream, or the body cannot be written.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();

			// getInputStream throws for error status codes, which lands in the catch and returns
			// null.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), CHARSET);
		} catch (Exception e) {
			// Every failure ends here and is logged with the URL, including a null params map,
			// which throws inside the try.
			Log.e(TAG, "请求失败======>" + strUrl + " " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
