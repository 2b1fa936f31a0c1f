/*
 * Null-safe check callers can run before reading elements from a list.
 */
package com.quarilia.commons.util.list;

import java.util.List;

/**
 * @Description：List工具类。
 */
public class UtilList {
	/**
	 * @Description: 判断List是否为空（null或没有元素）。
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}
}
