// Stand-in for the chart library's model.XYSeries: y values sorted by x, read by range and by index.
// getRange(.., true) is the K-line form: it keeps both entries (k and k+delta) of every candle in the
// window [start, stop] whole and adds nothing before start, so the callers can pair entries 0&1, 2&3...
package com.quarilia.third.achartengine.model;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class XYSeries {
	private final String mTitle;
	private final TreeMap<Double, Double> mXY = new TreeMap<Double, Double>();
	private double mMinY = Double.MAX_VALUE;
	private double mMaxY = -Double.MAX_VALUE;

	public XYSeries(String title) {
		mTitle = title;
	}

	/** A duplicate x is moved up by the smallest step until it is free; nothing is overwritten. */
	public synchronized void add(double x, double y) {
		while (mXY.containsKey(x)) {
			x += Math.ulp(x);
		}
		mXY.put(x, y);
		mMinY = Math.min(mMinY, y);
		mMaxY = Math.max(mMaxY, y);
	}

	public String getTitle() {
		return mTitle;
	}

	/** Every series here is on the one Y scale. */
	public int getScaleNumber() {
		return 0;
	}

	public synchronized int getItemCount() {
		return mXY.size();
	}

	public synchronized double getMinX() {
		return mXY.isEmpty() ? Double.MAX_VALUE : mXY.firstKey();
	}

	public synchronized double getMaxX() {
		return mXY.isEmpty() ? -Double.MAX_VALUE : mXY.lastKey();
	}

	public synchronized double getMinY() {
		return mMinY;
	}

	public synchronized double getMaxY() {
		return mMaxY;
	}

	/**
	 * The entries with start <= x <= stop; with beforeAfterPoints the entries with start <= x < stop + 1,
	 * so the second half (x + delta) of the last candle is kept.
	 */
	public synchronized SortedMap<Double, Double> getRange(double start, double stop, boolean beforeAfterPoints) {
		if (beforeAfterPoints) {
			return mXY.subMap(start, true, stop + 1, false);
		}
		return mXY.subMap(start, true, stop, true);
	}

	/** The index of x among the sorted keys (the number of keys below x). */
	public synchronized int getIndexForKey(double x) {
		return mXY.headMap(x, false).size();
	}

	public synchronized double getY(int index) {
		Iterator<Double> it = mXY.values().iterator();
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return it.next();
	}

	/** No annotations are ever added to these series. */
	public int getAnnotationCount() {
		return 0;
	}

	public double getAnnotationX(int index) {
		throw new IndexOutOfBoundsException("no annotation " + index);
	}

	public double getAnnotationY(int index) {
		throw new IndexOutOfBoundsException("no annotation " + index);
	}

	public String getAnnotationAt(int index) {
		throw new IndexOutOfBoundsException("no annotation " + index);
	}
}
