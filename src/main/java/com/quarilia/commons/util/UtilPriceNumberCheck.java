/*
 * Steps and validates price and quantity values typed into EditText fields, using bounds and a
 * minimum step held in string maps. Each public method first returns INPUT_VAL_IS_NULL for an
 * empty or "0" field, then checks that the current value lies within the range. It then either
 * applies one step (adding or subtracting the map's step value) and rechecks the range before
 * writing the result back, or tests whether the value divides evenly by the step. Prices use the
 * fixed PRICE_MIN/PRICE_MAX keys as bounds and a caller-given step key. Quantities read both the
 * lower bound and the step from the single key strNumberMin. Results are the int codes declared at
 * the top.
 */
package com.quarilia.commons.util;

import android.widget.EditText;

import com.quarilia.commons.util.number.UtilArith;
import com.quarilia.commons.util.number.UtilNumber;

import java.util.Map;

public class UtilPriceNumberCheck
{
	/**
	 * Map keys for the lower and upper price bounds, read by both isValidPrice overloads from
	 * whatever map the caller passes.
	 */
	public final static String PRICE_MAX = "LIMITUP";
	public final static String PRICE_MIN = "LIMITDOWN";

	/**
	 * Result codes returned by every public method, so callers can tell an empty field, an
	 * out-of-range value and a value off the step grid apart.
	 */
	public final static int INPUT_VAL_IS_VALID = 10000;
	public final static int INPUT_VAL_IS_NULL = 10001;
	public final static int INPUT_VAL_IS_INVALID = 10002;
	public final static int INPUT_VAL_DIV_MIN_UNIT__INVALID = 10003;

	/*
	 * 
	 * 价格部分
	 * 
	 */

	/**
	 * 价格加1
	 */
	public static int priceIncrease(EditText voEdtPrice_03, Map<String, String> priceMap, String strPriceMin)
	{
		// Empty text and "0" are both treated as no input, so a field holding 0 cannot be stepped.
		if (isNullEditText(voEdtPrice_03) || isZeroEditText(voEdtPrice_03))
			return INPUT_VAL_IS_NULL;

		String strPrice_03 = voEdtPrice_03.getText().toString().trim();
		if (!isValidPrice(strPrice_03, priceMap))
			return INPUT_VAL_IS_INVALID;

		// 价格加上最小变动单位
		double dlbNewPrice = UtilArith.add(UtilNumber.DoubleValueOf(strPrice_03), UtilNumber.DoubleValueOf(priceMap.get(strPriceMin)));

		// The range is rechecked after stepping, so the field is left unchanged when a step would
		// cross a bound; for example, bounds 9.00–10.00, step 0.01 and field 10.00 give 10.01,
		// which returns INPUT_VAL_IS_INVALID.
		if (!isValidPrice(dlbNewPrice, priceMap))
			return INPUT_VAL_IS_INVALID;

		// Written back only after both range checks pass, formatted by UtilNumber.filterStrzero
		// with argument 2; the quantity methods use the one-argument form.
		voEdtPrice_03.setText(UtilNumber.filterStrzero("" + dlbNewPrice,2));
		return INPUT_VAL_IS_VALID;
	}

	/**
	 * 价格减1
	 */
	public static int priceDecrease(EditText voEdtPrice_03, Map<String, String> priceMap, String strPriceMin)
	{
		if (isNullEditText(voEdtPrice_03) || isZeroEditText(voEdtPrice_03))
			return INPUT_VAL_IS_NULL;

		String strPrice_03 = voEdtPrice_03.getText().toString().trim();
		if (!isValidPrice(strPrice_03, priceMap))
			return INPUT_VAL_IS_INVALID;

		// 价格减去最小变动单位
		double dlbNewPrice = UtilArith.sub(UtilNumber.DoubleValueOf(strPrice_03), UtilNumber.DoubleValueOf(priceMap.get(strPriceMin)));

		if (!isValidPrice(dlbNewPrice, priceMap))
			return INPUT_VAL_IS_INVALID;

		voEdtPrice_03.setText(UtilNumber.filterStrzero("" + dlbNewPrice,2));
		return INPUT_VAL_IS_VALID;
	}

	/**
	 * 检验价格是否为最小变动单位的倍数 价格有效性检查
	 */
	public static int orderPriceCheck(EditText voEdtPrice_03, Map<String, String> priceMap, String strPriceMin)
	{
		if (isNullEditText(voEdtPrice_03) || isZeroEditText(voEdtPrice_03))
			return INPUT_VAL_IS_NULL;

		String strPrice_03 = voEdtPrice_03.getText().toString().trim();
		if (!isValidPrice(strPrice_03, priceMap))
			return INPUT_VAL_IS_INVALID;

		// Divides the price by the step and keeps the fractional part of the quotient; for
		// example, 10.05 / 0.01 = 1005 leaves 0 and is valid, while 10.055 / 0.01 = 1005.5 leaves
		// 0.5 and returns INPUT_VAL_DIV_MIN_UNIT__INVALID.
		double dlbPriceDiv = UtilArith.div(UtilNumber.DoubleValueOf(strPrice_03).doubleValue(),
		        UtilNumber.DoubleValueOf(priceMap.get(strPriceMin)).doubleValue());

		double dlbRemainder = UtilArith.sub(dlbPriceDiv, Math.floor(dlbPriceDiv));

		if (dlbRemainder != 0)
			return INPUT_VAL_DIV_MIN_UNIT__INVALID;

		return INPUT_VAL_IS_VALID;
	}

	/*
	 * 
	 * 数量部分
	 * 
	 */

	/**
	 * 数量加1
	 */
	public static int numberIncrease(EditText voEdtNumber, Map<String, String> numberMap, String strNumberMin, String strNumberMax)
	{
		if (isNullEditText(voEdtNumber) || isZeroEditText(voEdtNumber))
			return INPUT_VAL_IS_NULL;

		String strNumberNew = voEdtNumber.getText().toString().trim();
		if (!isValidNumber(strNumberNew, numberMap, strNumberMin, strNumberMax))
			return INPUT_VAL_IS_INVALID;

		// For quantities, the value under strNumberMin is both the step added here and the lower
		// bound in isValidNumber; for example, min 100 and field 300 give 400.
		double dlbNewNumber = UtilArith.add(UtilNumber.DoubleValueOf(strNumberNew), UtilNumber
		        .DoubleValueOf(numberMap.get(strNumberMin)));

		if (!isValidNumber(dlbNewNumber, numberMap, strNumberMin, strNumberMax))
			return INPUT_VAL_IS_INVALID;

		voEdtNumber.setText(UtilNumber.filterStrzero("" + dlbNewNumber));
		return INPUT_VAL_IS_VALID;
	}

	/**
	 * 数量减1
	 */
	public static int numberDecrease(EditText voEdtNumber, Map<String, String> numberMap, String strNumberMin, String strNumberMax)
	{
		if (isNullEditText(voEdtNumber) || isZeroEditText(voEdtNumber))
			return INPUT_VAL_IS_NULL;

		String strNumberNew = voEdtNumber.getText().toString().trim();
		if (!isValidNumber(strNumberNew, numberMap, strNumberMin, strNumberMax))
			return INPUT_VAL_IS_INVALID;

		// Decreasing stops at the lower bound: min 100 and field 100 give 0, which fails the range
		// check, so INPUT_VAL_IS_INVALID is returned and the field keeps 100.
		double dlbNewNumber = UtilArith.sub(UtilNumber.DoubleValueOf(strNumberNew), UtilNumber
		        .DoubleValueOf(numberMap.get(strNumberMin)));

		if (!isValidNumber(dlbNewNumber, numberMap, strNumberMin, strNumberMax))
			return INPUT_VAL_IS_INVALID;

		voEdtNumber.setText(UtilNumber.filterStrzero("" + dlbNewNumber));
		return INPUT_VAL_IS_VALID;
	}

	/**
	 * 检验数量是否为最小变动单位的倍数 数量有效性检查 1
	 */
	public static int orderNumberCheck(EditText voEdtNumber, Map<String, String> numberMap, String strNumberMin, String strNumberMax)
	{
		if (isNullEditText(voEdtNumber) || isZeroEditText(voEdtNumber))
			return INPUT_VAL_IS_NULL;

		String strNumberNew = voEdtNumber.getText().toString().trim();

		if (!isValidNumber(strNumberNew, numberMap, strNumberMin, strNumberMax))
			return INPUT_VAL_IS_INVALID;

		// Same fractional-part test as orderPriceCheck, with the step taken from numberMap under
		// strNumberMin; for example, min 100 and field 250 give 2.5 and return
		// INPUT_VAL_DIV_MIN_UNIT__INVALID.
		double dlbNumberDiv = UtilArith.div(UtilNumber.DoubleValueOf(strNumberNew).doubleValue(), UtilNumber.DoubleValueOf(
		        numberMap.get(strNumberMin)).doubleValue());

		double dlbRemainder = UtilArith.sub(dlbNumberDiv, Math.floor(dlbNumberDiv));

		if (dlbRemainder != 0)
			return INPUT_VAL_DIV_MIN_UNIT__INVALID;

		return INPUT_VAL_IS_VALID;
	}

	/**
	 * 有效性检查
	 */
	private static boolean isValidPrice(String strPrice, Map<String, String> priceMap)
	{
		// Bounds are inclusive at both ends; this overload parses the field text, and the double
		// overload below compares an already stepped value.
		return UtilNumber.DoubleValueOf(priceMap.get(PRICE_MIN)) <= UtilNumber.DoubleValueOf(strPrice)
		        && UtilNumber.DoubleValueOf(strPrice) <= UtilNumber.DoubleValueOf(priceMap.get(PRICE_MAX));
	}

	/**
	 * 检验是否在正确的范围内
	 */
	private static boolean isValidPrice(double dlbPrice, Map<String, String> priceMap)
	{
		return UtilNumber.DoubleValueOf(priceMap.get(PRICE_MIN)) <= dlbPrice && dlbPrice <= UtilNumber.DoubleValueOf(priceMap.get(PRICE_MAX));
	}

	/**
	 * 有效性检查
	 */
	private static boolean isValidNumber(String strNumber, Map<String, String> numberMap, String strNumberMin, String strNumberMax)
	{
		return UtilNumber.DoubleValueOf(numberMap.get(strNumberMin)) <= UtilNumber.DoubleValueOf(strNumber)
		        && UtilNumber.DoubleValueOf(strNumber) <= UtilNumber.DoubleValueOf(numberMap.get(strNumberMax));
	}

	/**
	 * 检验是否在正确的范围内
	 */
	private static boolean isValidNumber(double dlbNumber, Map<String, String> numberMap, String strNumberMin, String strNumberMax)
	{
		return UtilNumber.DoubleValueOf(numberMap.get(strNumberMin)) <= dlbNumber
		        && dlbNumber <= UtilNumber.DoubleValueOf(numberMap.get(strNumberMax));
	}

	/**
	 * 是否为0
	 */
	private static boolean isZeroEditText(EditText voEdt)
	{
		// Compares the trimmed text literally, so "0.0" or "00" do not count as zero here.
		return "0".equals(voEdt.getText().toString().trim());
	}

	/**
	 * 是否为空
	 */
	private static boolean isNullEditText(EditText voEdt)
	{
		// Whitespace-only text counts as empty because of the trim.
		return "".equals(voEdt.getText().toString().trim());
	}

}
