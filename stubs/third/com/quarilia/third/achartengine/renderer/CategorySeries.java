// Stand-in for the chart library's CategorySeries (kept in the renderer package, where the app imports it):
// a list of values, one per category, turned into an XY series with x = 1..n.
package com.quarilia.third.achartengine.renderer;

import com.quarilia.third.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	protected final String mTitle;
	protected final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public synchronized void add(double value) {
		mValues.add(value);
	}

	public synchronized XYSeries toXYSeries() {
		XYSeries series = new XYSeries(mTitle);
		for (int k = 0; k < mValues.size(); k++) {
			series.add(k + 1, mValues.get(k));
		}
		return series;
	}
}
