/*
 * Null-safe map checks: whether a map is empty, and whether a key is present with a non-null
 * value.
 */
package com.quarilia.commons.util.map;

import java.util.Map;

/**
 * @Description：Map工具类。
 */
public class UtilMap {
	/**
	 * @Description: 判断Map是否为空。
	 */
	public static <K, V> boolean isEmpty(Map<K, V> map) {
		return map == null || map.isEmpty();
	}

	/**
	 * @Description: 判断Map中是否含有指定键且其值不为null。
	 */
	public static boolean mapContainName(Map<String, ?> map, String key) {
		// A key mapped to null counts as absent, so {k=null} gives false for "k".
		return map != null && map.containsKey(key) && map.get(key) != null;
	}

	/**
	 * @Description: 判断请求结果Map中是否含有指定键且其值不为null。
	 */
	public static boolean mapObjectContainName(Map<String, Object> map, String key) {
		return mapContainName(map, key);
	}
}
