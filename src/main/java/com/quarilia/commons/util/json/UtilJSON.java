/*
 * Uses fastjson to turn a JSON object's top-level pairs into a string map. It also pretty-prints
 * JSON text for logs by adding line breaks and indentation.
 */
package com.quarilia.commons.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarilia.commons.base.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description：JSON工具类。
 */
public class UtilJSON {
	/** 输出日志指定TAG */
	private static final String TAG = Log.makeTag(UtilJSON.class, true);

	/**
	 * 将JSON对象字符串的第一层键值转为字符串Map，嵌套的数组和对象保留为其JSON文本，JSON null为null。
	 * 空白或不是JSON对象的字符串返回空Map。
	 */
	public static Map<String, String> parseKeyAndValueToMap(String strJson) {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonObject;
		try {
			// Text that fails to parse returns the still-empty map. A null result is skipped by
			// the check below, which also leaves the map empty.
			jsonObject = JSON.parseObject(strJson);
		} catch (Exception e) {
			Log.e(TAG, "非法JSON对象字符串======>" + strJson);
			return map;
		}
		if (jsonObject != null) {
			for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
				map.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
		return map;
	}

	/**
	 * 按括号和逗号换行缩进（用于日志输出）
	 */
	public static String formatJson(String strJson, String indent) {
		StringBuilder sb = new StringBuilder();
		int level = 0;
		// Brackets and commas inside string values are treated like structural ones, since the
		// loop does not track quotes. For example, {"a":1,"b":[2]} with a two-space indent puts
		// "a":1, and "b":[ at level 1, 2 at level 2, and the closing ] and } back at levels 1 and
		// 0.
		for (char c : strJson.toCharArray()) {
			if (c == '}' || c == ']') {
				// The level drops before the line break, so a closing bracket lines up with its
				// opener.
				level--;
				sb.append('\n').append(repeat(indent, level));
			}
			sb.append(c);
			if (c == '{' || c == '[') {
				level++;
				sb.append('\n').append(repeat(indent, level));
			} else if (c == ',') {
				sb.append('\n').append(repeat(indent, level));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns "" when count is zero or negative, so extra closing brackets give no indent instead
	 * of failing.
	 */
	private static String repeat(String str, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(str);
		}
		return sb.toString();
	}
}
