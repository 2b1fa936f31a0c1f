package com.quarilia.commons.util.object;

public class UtilObject {
	/**
	 * 判断两个对象是否相等
	 * 
	 * @param oldObj
	 *            原对象
	 * @param newObj
	 *            比较数据
	 * @return true，相等；false，不相等
	 */
	public static boolean isEquals(Object oldObj, Object newObj) {
		// The same reference, including two nulls, is equal without calling equals.
		if (oldObj == newObj) {
			return true;
		} else {
			// A null oldObj equals only a null newObj. Otherwise oldObj's own equals decides.
			return oldObj == null ? newObj == null : oldObj.equals(newObj);
		}
	}

	/**
	 * 转换long[]为Long[]
	 * 
	 * @param longArr
	 *            待转换的long[]
	 * @return Long[]
	 */
	public static Long[] transformLongArray(long[] longArr) {
		Long[] LongArr = new Long[longArr.length];

		for (int i = 0; i < longArr.length; i++) {
			LongArr[i] = longArr[i];
		}

		return LongArr;
	}

	/**
	 * 转换Long[]为long[]
	 * 
	 * @param LongArr
	 *            待转换的Long[]
	 * @return long[]
	 */
	public static long[] transformLongArray(Long[] LongArr) {
		long[] longArr = new long[LongArr.length];

		for (int i = 0; i < LongArr.length; i++) {
			// Auto-unboxing: a null element throws NullPointerException, so the input must hold no
			// nulls.
			longArr[i] = LongArr[i];
		}

		return longArr;
	}

	/**
	 * 转换int[]为Integer[]
	 * 
	 * @param intArr
	 *            待转换的int[]
	 * @return Integer[]
	 */
	public static Integer[] transformIntArray(int[] intArr) {
		Integer[] integerArr = new Integer[intArr.length];

		for (int i = 0; i < intArr.length; i++) {
			integerArr[i] = intArr[i];
		}

		return integerArr;
	}

	/**
	 * 转换Integer[]为int[]
	 * 
	 * @param integerArr
	 *            待转换的Integer[]
	 * @return int[]
	 */
	public static int[] transformIntArray(Integer[] integerArr) {
		int[] intArr = new int[integerArr.length];

		for (int i = 0; i < integerArr.length; i++) {
			// Auto-unboxing: a null element throws NullPointerException, so the input must hold no
			// nulls.
			intArr[i] = integerArr[i];
		}

		return intArr;
	}
	
	/**
	 * 比较两个对象的大小
	 * 
	 * @param v1
	 *            待比较值一
	 * @param v2
	 *            待比较值二
	 * @return < 0：v1 小于 v2； = 0：v1 等于 v2；> 0：v1 大于 v2
	 */
	public static <V> int compare(final V v1, final V v2) {
		// Null sorts before any non-null value, and two nulls compare equal.
		if (v1 == null) {
			return v2 == null ? 0 : -1;
		} else {
			// v1 must implement Comparable for V, or the unchecked cast fails with
			// ClassCastException.
			if (v2 == null)
				return 1;
			else
				return ((Comparable<V>)v1).compareTo(v2);
		}
	}
}
