// Stand-in for the chart library's RangeCategorySeries (renderer package, as the app imports it): a (min, max)
// pair per category. As an XY series category k gives two entries: (k+1, min) and (k+1+DELTA, max).
package com.quarilia.third.achartengine.renderer;

import com.quarilia.third.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

public class RangeCategorySeries extends CategorySeries {
	/** x offset of the second entry of a pair; small enough to keep the integer part of the key. */
	private static final double DELTA = 0.000001;
	private final List<Double> mMaxValues = new ArrayList<Double>();

	public RangeCategorySeries(String title) {
		super(title);
	}

	public synchronized void add(double min, double max) {
		add(min);
		mMaxValues.add(max);
	}

	@Override
	public synchronized XYSeries toXYSeries() {
		XYSeries series = new XYSeries(mTitle);
		for (int k = 0; k < mValues.size(); k++) {
			series.add(k + 1, mValues.get(k));
			series.add(k + 1 + DELTA, mMaxValues.get(k));
		}
		return series;
	}
}
