/*
 * Parses and formats numeric strings through BigDecimal. A string is numeric when BigDecimal's
 * constructor accepts it; parsers then fall back to 0 and formatters to "--". Most formatters end
 * in numBigDecimaStr(str, scale, bRound), and the filterStrzero overloads then strip trailing
 * zeros.
 */
package com.quarilia.commons.util.number;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @Description：数字字符串的解析与格式化。非数字（null、""、"--"）解析为0，格式化为"--"。
 */
public class UtilNumber {
	/** 无效数值的显示 */
	private static final String INVALID = "--";

	/**
	 * 是否为数字（如"12.50"、"-3"、"1.0E7"）
	 */
	public static boolean isNumeric(String str) {
		if (str == null)
			return false;
		try {
			// Surrounding spaces make the constructor throw, so " 5" is not numeric.
			new BigDecimal(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static double str2Double(String str) {
		return isNumeric(str) ? new BigDecimal(str).doubleValue() : 0;
	}

	public static Double DoubleValueOf(String str) {
		return Double.valueOf(str2Double(str));
	}

	/**
	 * 如"0012"为12
	 */
	public static int IntegerValueOf(String str) {
		// intValue drops the fraction, so "12.9" gives 12. Values beyond the int range keep only
		// their low 32 bits.
		return isNumeric(str) ? new BigDecimal(str).intValue() : 0;
	}

	/**
	 * 去掉末尾的零，如"5201.0"为"5201"
	 */
	public static String filterStrzero(String str) {
		// toPlainString avoids exponent form after stripping. For example, "1.0E7" gives
		// "10000000" and "0.500" gives "0.5".
		return isNumeric(str) ? new BigDecimal(str).stripTrailingZeros().toPlainString() : INVALID;
	}

	/**
	 * 四舍五入到scale位小数后去掉末尾的零
	 */
	public static String filterStrzero(String str, int scale) {
		// Rounds first, then strips. With scale 2, "2.005" gives "2.01" and "1.999" rounds to
		// "2.00", which gives "2".
		return isNumeric(str) ? filterStrzero(numBigDecimaStr(str, scale)) : INVALID;
	}

	/**
	 * 保留两位小数
	 */
	public static String numBigDecimaStr(String str) {
		return numBigDecimaStr(str, 2);
	}

	/**
	 * 四舍五入保留scale位小数
	 */
	public static String numBigDecimaStr(String str, int scale) {
		return numBigDecimaStr(str, scale, true);
	}

	/**
	 * 保留scale位小数，bRound为false时直接截去多余的位数
	 */
	public static String numBigDecimaStr(String str, int scale, boolean bRound) {
		if (!isNumeric(str))
			return INVALID;
		// HALF_UP turns 2.345 into 2.35 at scale 2. DOWN truncates toward zero, so -2.349 gives
		// -2.34.
		return new BigDecimal(str).setScale(scale, bRound ? RoundingMode.HALF_UP : RoundingMode.DOWN).toPlainString();
	}

	/**
	 * 保留scale位小数（含末尾的零）
	 */
	public static String parseStrHasZero(String str, int scale) {
		return numBigDecimaStr(str, scale);
	}

	/**
	 * 保留scale位小数（去掉末尾的零）
	 */
	public static String parseStrIsZero(String str, int scale) {
		return filterStrzero(str, scale);
	}

	/**
	 * Y轴最大值相对中间值（最大值与最小值的平均）的涨跌幅，保留两位小数，不带符号和"%"
	 */
	public static String getMaxAndMinToZDF(double yMax, double yMin) {
		// For example, yMax 110 and yMin 90 give 20 / 200 * 100 = 10, so the result is "10.00".
		// When yMax + yMin is 0 the quotient is NaN or infinite; BigDecimal rejects that text, so
		// "--" is returned.
		return numBigDecimaStr(String.valueOf((yMax - yMin) / (yMax + yMin) * 100));
	}
}
