package com.quarilia.commons.util.view;

import android.view.View;
import android.widget.EditText;

import com.quarilia.commons.util.number.UtilNumber;

import java.math.BigDecimal;
import java.util.List;

public class UtilView {
	/**
	 * 批量禁用点击事件
	 * 
	 * @param views
	 *            集合
	 */
	public static void disableInteraction(List<View> views) {
		// A null list or null element throws. Disabled views stop receiving clicks.
		for (View view : views)
			view.setEnabled(false);
	}

	/**
	 * 批量启用点击事件
	 * 
	 * @param views
	 *            集合
	 */
	public static void activativeInteraction(List<View> views) {
		for (View view : views)
			view.setEnabled(true);
	}

	/**
	 * 判断输入栏内数据是否为数字（非零）
	 * 
	 * @param edit
	 *            输入框
	 * @return true，是数字并且不为零；false，不是数字或者数字为零
	 */
	public static boolean isNumberNotZero(EditText edit) {
		String input = edit.getText().toString().trim();

		// Input is trimmed first, so " 0 " is rejected. Any numeric form of zero, such as "00"
		// or "0.0", is also treated as zero.
		if ("".equals(input) || "0".equals(input))
			return false;
		else
			return UtilNumber.isNumeric(input) && !isZero(input);
	}

	private static boolean isZero(String input) {
		try {
			return new BigDecimal(input).signum() == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
