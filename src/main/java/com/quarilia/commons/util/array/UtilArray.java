/*
 * Finds the neighbour of a value in an array: the element before it (getLast) or after it
 * (getNext), using its first match as tested by UtilObject.isEquals. The generic four-argument
 * methods do the search. The three-argument ones pass null as the default. The int and long
 * overloads reject empty arrays, convert the array with UtilObject and delegate to the generic
 * search. With roolBack set, the two ends of the array wrap around.
 */
package com.quarilia.commons.util.array;

import com.quarilia.commons.util.object.UtilObject;

/**
 * @Description：Array工具类。
 */
public class UtilArray {
    /**
     * @Description: 判断数组是否为空。
     */
    public static <V> boolean isEmpty(V[] source) {
        return source == null || source.length == 0;
    }

    /**
     * @Description: 获取数组中某个特定值的上一个元素。
     */
    public static <V> V getLast(V[] source, V value, V defaultValue, boolean roolBack) {
        if (isEmpty(source)) return defaultValue;

        // -1 marks "not found". The loop stops at the first match, so with duplicates the
        // neighbour of the earliest one is returned.
        int position = -1;

        for (int i = 0; i < source.length; i++) {
            if (UtilObject.isEquals(value, source[i])) {
                position = i;
                break;
            }
        }

        if (position == -1) {
            return defaultValue;
        } else if (position == 0) {
            // At the first slot, roolBack wraps to the array's last element: {a, b, c} with value
            // a gives c. Without roolBack it gives defaultValue.
            return roolBack ? source[source.length - 1] : defaultValue;
        } else {
            return source[position - 1];
        }
    }

    /**
     * @Description: 获取数组中某个特定值的下一个元素。
     */
    public static <V> V getNext(V[] source, V value, V defaultValue, boolean roolBack) {
        if (isEmpty(source)) return defaultValue;

        int position = -1;

        for (int i = 0; i < source.length; i++) {
            if (UtilObject.isEquals(value, source[i])) {
                position = i;
                break;
            }
        }

        if (position == -1) {
            return defaultValue;
        } else if (position == source.length - 1) {
            // At the last slot, roolBack wraps to the first element: {a, b, c} with value c gives
            // a. Without roolBack it gives defaultValue.
            return roolBack ? source[0] : defaultValue;
        } else {
            return source[position + 1];
        }
    }

    /**
     * @Description: 获取数组中某个特定值的上一个元素。
     */
    public static <V> V getLast(V[] source, V value, boolean roolBack) {
        // A missing value, or a missing neighbour, yields null here.
        return getLast(source, value, null, roolBack);
    }

    /**
     * @Description: 获取数组中某个特定值的下一个元素。
     */
    public static <V> V getNext(V[] source, V value, boolean roolBack) {
        return getNext(source, value, null, roolBack);
    }

    /**
     * @Description: 获取数组中某个特定值的上一个元素。
     */
    public static long getLast(long[] source, long value, long defaultValue, boolean roolBack) {
        // The generic form returns defaultValue for an empty array, but the primitive overloads
        // throw instead.
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        // value and defaultValue are boxed for the generic search, and the result is unboxed back
        // to long on return.
        return getLast(UtilObject.transformLongArray(source), value, defaultValue, roolBack);
    }

    /**
     * @Description: 获取数组中某个特定值的下一个元素。
     */
    public static long getNext(long[] source, long value, long defaultValue, boolean roolBack) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        return getNext(UtilObject.transformLongArray(source), value, defaultValue, roolBack);
    }

    /**
     * @Description: 获取数组中某个特定值的上一个元素。
     */
    public static int getLast(int[] source, int value, int defaultValue, boolean roolBack) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        // Same delegation as the long overload, with the int values boxed and unboxed around the
        // generic call.
        return getLast(UtilObject.transformIntArray(source), value, defaultValue, roolBack);
    }

    /**
     * @Description: 获取数组中某个特定值的下一个元素。
     */
    public static int getNext(int[] source, int value, int defaultValue, boolean roolBack) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        return getNext(UtilObject.transformIntArray(source), value, defaultValue, roolBack);
    }
}
