// Stand-in for the chart library's util.MathHelper: the "no value" marker, sorting and tick values.
package com.quarilia.third.achartengine.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MathHelper {
	/** Marks a missing value, and an unset axis minimum (its negative an unset maximum). */
	public static final double NULL_VALUE = Double.MAX_VALUE;

	private MathHelper() {
	}

	/** A sorted (ascending) copy. */
	public static Double[] arraySort(Double[] values) {
		Double[] sorted = values.clone();
		Arrays.sort(sorted);
		return sorted;
	}

	/**
	 * About approxCount round tick values (steps of 1, 2 or 5 times a power of ten) from min to max;
	 * none when approxCount <= 0 or the range is empty or unbounded.
	 */
	public static List<Double> getLabels(double min, double max, int approxCount) {
		List<Double> labels = new ArrayList<Double>();
		double range = max - min;
		if (approxCount <= 0 || !(range > 0) || Double.isInfinite(range)) {
			return labels;
		}
		double raw = range / approxCount;
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = raw / power < 1.5 ? power : raw / power < 3.5 ? 2 * power : raw / power < 7.5 ? 5 * power : 10 * power;
		// k * step in decimal, so 17 * 0.2 gives 3.4 and not 3.4000000000000004
		BigDecimal decimalStep = BigDecimal.valueOf(step);
		for (long k = (long) Math.ceil(min / step); k <= (long) Math.floor(max / step); k++) {
			labels.add(decimalStep.multiply(BigDecimal.valueOf(k)).doubleValue());
		}
		return labels;
	}
}
