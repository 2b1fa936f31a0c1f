/*
 * Checks UtilPriceNumberCheck's step and order checks for price and quantity. Each call gets an
 * EditText and a ware map, plus the keys to read from that map. The map sets a price range of 5100
 * to 5300 with a tick of 0.5, and a quantity range of 5 to 50 in steps of 5. The tests assert the
 * returned code and, for the step calls, the text left in the field.
 */
package com.quarilia.commons.util;

import static com.quarilia.commons.util.UtilPriceNumberCheck.INPUT_VAL_DIV_MIN_UNIT__INVALID;
import static com.quarilia.commons.util.UtilPriceNumberCheck.INPUT_VAL_IS_INVALID;
import static com.quarilia.commons.util.UtilPriceNumberCheck.INPUT_VAL_IS_NULL;
import static com.quarilia.commons.util.UtilPriceNumberCheck.INPUT_VAL_IS_VALID;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.quarilia.gxtw.AppTestBase;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses the shared Robolectric runner and a plain Application, so the app's own Application class
 * is not created.
 */
@RunWith(AppTestBase.Runner.class)
@Config(application = android.app.Application.class)
public class UtilPriceNumberCheckTest {
	/**
	 * JUnit makes a new instance for each test and the initializer refills this map, so the
	 * MINPRICE change in one test does not reach the next.
	 */
	private final Map<String, String> mWare = new HashMap<String, String>();

	{
		mWare.put("LIMITUP", "5300");
		mWare.put("LIMITDOWN", "5100");
		mWare.put("MINPRICE", "0.5");
		mWare.put("MINNUM", "5");
		mWare.put("MAXNUM", "50");
	}

	@Test
	public void priceStepsByTickWithinLimitsAndMustBeAMultipleOfTheTick() {
		EditText price = edit("5200");
		// 5200 + 0.5 = 5200.5 stays under the 5300 limit, so the step is accepted and written
		// back.
		assertEquals(INPUT_VAL_IS_VALID, UtilPriceNumberCheck.priceIncrease(price, mWare, "MINPRICE"));
		assertEquals("5200.5", price.getText().toString());
		assertEquals(INPUT_VAL_IS_VALID, UtilPriceNumberCheck.priceDecrease(price, mWare, "MINPRICE"));
		assertEquals("5200", price.getText().toString());

		price = edit("5300");
		// At the upper limit a further step is refused and the field keeps 5300.
		assertEquals(INPUT_VAL_IS_INVALID, UtilPriceNumberCheck.priceIncrease(price, mWare, "MINPRICE"));
		assertEquals("5300", price.getText().toString());
		assertEquals(INPUT_VAL_IS_INVALID, UtilPriceNumberCheck.priceDecrease(edit("5100"), mWare, "MINPRICE"));
		assertEquals(INPUT_VAL_IS_INVALID, UtilPriceNumberCheck.orderPriceCheck(edit("5300.5"), mWare, "MINPRICE"));
		assertEquals(INPUT_VAL_IS_NULL, UtilPriceNumberCheck.orderPriceCheck(edit(""), mWare, "MINPRICE"));
		// A price of "0" is reported as empty, the same as "".
		assertEquals(INPUT_VAL_IS_NULL, UtilPriceNumberCheck.priceIncrease(edit("0"), mWare, "MINPRICE"));

		assertEquals(INPUT_VAL_IS_VALID, UtilPriceNumberCheck.orderPriceCheck(edit("5200.5"), mWare, "MINPRICE"));
		// 5200.3 lies within the limits, but 5200.3 / 0.5 = 10400.6 is not a whole number of
		// ticks.
		assertEquals(INPUT_VAL_DIV_MIN_UNIT__INVALID, UtilPriceNumberCheck.orderPriceCheck(edit("5200.3"), mWare, "MINPRICE"));
		// decimal ticks are exact: 5200.1 / 0.1 is a whole 52001
		mWare.put("MINPRICE", "0.1");
		assertEquals(INPUT_VAL_IS_VALID, UtilPriceNumberCheck.orderPriceCheck(edit("5200.1"), mWare, "MINPRICE"));
	}

	@Test
	public void quantityStepsByMinimumBetweenMinimumAndMaximumAndMustBeAMultiple() {
		EditText number = edit("10");
		// 10 + 5 = 15, which is still within 50.
		assertEquals(INPUT_VAL_IS_VALID, UtilPriceNumberCheck.numberIncrease(number, mWare, "MINNUM", "MAXNUM"));
		assertEquals("15", number.getText().toString());
		assertEquals(INPUT_VAL_IS_INVALID, UtilPriceNumberCheck.numberIncrease(edit("50"), mWare, "MINNUM", "MAXNUM"));
		number = edit("5");
		// 5 is already the minimum, so the decrease is refused and the text stays 5.
		assertEquals(INPUT_VAL_IS_INVALID, UtilPriceNumberCheck.numberDecrease(number, mWare, "MINNUM", "MAXNUM"));
		assertEquals("5", number.getText().toString());

		assertEquals(INPUT_VAL_IS_VALID, UtilPriceNumberCheck.orderNumberCheck(edit("15"), mWare, "MINNUM", "MAXNUM"));
		// 12 / 5 = 2.4, so it is not a multiple of the step; 55 on the next line fails on the
		// maximum instead.
		assertEquals(INPUT_VAL_DIV_MIN_UNIT__INVALID, UtilPriceNumberCheck.orderNumberCheck(edit("12"), mWare, "MINNUM", "MAXNUM"));
		assertEquals(INPUT_VAL_IS_INVALID, UtilPriceNumberCheck.orderNumberCheck(edit("55"), mWare, "MINNUM", "MAXNUM"));
		// Text that is only whitespace counts as empty.
		assertEquals(INPUT_VAL_IS_NULL, UtilPriceNumberCheck.numberIncrease(edit(" "), mWare, "MINNUM", "MAXNUM"));
	}

	/**
	 * Built on Robolectric's application, and setText fills the field that the checks read.
	 */
	private static EditText edit(String text) {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setText(text);
		return edit;
	}
}
