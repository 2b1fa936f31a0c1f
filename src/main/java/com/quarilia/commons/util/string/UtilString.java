package com.quarilia.commons.util.string;

import com.quarilia.commons.util.UtilCommon;

/**
 * @Description：String工具类。
 */
public class UtilString {
	/**
	 * @Description: null或""。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * @Description: null、""或只含空白字符。
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @Description: 处理转义字符，同UtilCommon.StringFilter。
	 */
	public static String StringFilter(String str) {
		return UtilCommon.StringFilter(str);
	}
}
