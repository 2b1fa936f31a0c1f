/*
 * Adds, subtracts, multiplies and divides doubles through BigDecimals built from each value's
 * shortest decimal string. For example, add(0.1, 0.2) gives 0.3 instead of 0.30000000000000004.
 */
package com.quarilia.commons.util.number;

import java.math.BigDecimal;

/**
 * @Description：精确的浮点数运算（价格、金额）。
 */
public class UtilArith {
	/** 除法运算的小数位数 */
	private static final int DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return decimal(v1).add(decimal(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return decimal(v1).subtract(decimal(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return decimal(v1).multiply(decimal(v2)).doubleValue();
	}

	/**
	 * 除法，精确到小数点后10位，四舍五入
	 */
	public static double div(double v1, double v2) {
		// A zero divisor throws ArithmeticException. div(1, 3) gives 0.3333333333.
		return decimal(v1).divide(decimal(v2), DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static BigDecimal decimal(double v) {
		// Double.toString keeps the short decimal form; new BigDecimal(double) would carry the
		// binary error into the result.
		return new BigDecimal(Double.toString(v));
	}
}
