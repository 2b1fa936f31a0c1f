// Stand-in for the chart library's renderer.XYMultipleSeriesRenderer: axes, text labels and pan/zoom limits
// of an XY chart. Only Y scale 0 is used, so the (int scale) forms read and write that one scale.
// An unset axis minimum reads as MathHelper.NULL_VALUE (+Double.MAX_VALUE), an unset maximum as its negative.
package com.quarilia.third.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import com.quarilia.third.achartengine.util.MathHelper;

import java.text.NumberFormat;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	public enum Orientation {
		HORIZONTAL(0), VERTICAL(90);

		private final int mAngle;

		Orientation(int angle) {
			mAngle = angle;
		}

		public int getAngle() {
			return mAngle;
		}
	}

	private double mMinX = MathHelper.NULL_VALUE;
	private double mMaxX = -MathHelper.NULL_VALUE;
	private double mMinY = MathHelper.NULL_VALUE;
	private double mMaxY = -MathHelper.NULL_VALUE;
	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> mYTextLabels = new TreeMap<Double, String>();
	private int mXLabels = 5;
	private int mYLabels = 5;
	private Align mXLabelsAlign = Align.CENTER;
	private Align mYLabelsAlign = Align.CENTER;
	private int mXLabelsColor = Color.LTGRAY;
	private int mYLabelsColor = Color.LTGRAY;
	private int mAxesColor = Color.LTGRAY;
	private int mMarginsColor;
	private int mGridColor = Color.argb(75, 200, 200, 200);
	private boolean mShowTickMarks = true;
	private boolean mShowCustomTextGridX;
	private boolean mShowCustomTextGridY;
	private double[] mPanLimits;
	private double[] mZoomLimits;
	private double mBarSpacing;
	/** The size of point markers; no chart of this app draws them. */
	private float mPointSize = 3;

	/**
	 * Always horizontal with no setter, while the library's renderer can be set to vertical, which
	 * turns the chart by the orientation's angle.
	 */
	public Orientation getOrientation() {
		return Orientation.HORIZONTAL;
	}

	public double getXAxisMin() {
		return mMinX;
	}

	public double getXAxisMin(int scale) {
		return mMinX;
	}

	public void setXAxisMin(double min) {
		mMinX = min;
	}

	public double getXAxisMax() {
		return mMaxX;
	}

	public double getXAxisMax(int scale) {
		return mMaxX;
	}

	public void setXAxisMax(double max) {
		mMaxX = max;
	}

	public double getYAxisMin() {
		return mMinY;
	}

	public double getYAxisMin(int scale) {
		return mMinY;
	}

	public void setYAxisMin(double min) {
		mMinY = min;
	}

	public double getYAxisMax() {
		return mMaxY;
	}

	public double getYAxisMax(int scale) {
		return mMaxY;
	}

	public void setYAxisMax(double max) {
		mMaxY = max;
	}

	public boolean isMinXSet(int scale) {
		return mMinX != MathHelper.NULL_VALUE;
	}

	public boolean isMaxXSet(int scale) {
		return mMaxX != -MathHelper.NULL_VALUE;
	}

	public boolean isMinYSet(int scale) {
		return mMinY != MathHelper.NULL_VALUE;
	}

	public boolean isMaxYSet(int scale) {
		return mMaxY != -MathHelper.NULL_VALUE;
	}

	public synchronized void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public synchronized void removeXTextLabel(double x) {
		mXTextLabels.remove(x);
	}

	public synchronized String getXTextLabel(Double x) {
		return mXTextLabels.get(x);
	}

	public synchronized Double[] getXTextLabelLocations() {
		return mXTextLabels.keySet().toArray(new Double[0]);
	}

	public synchronized void addYTextLabel(double y, String text) {
		mYTextLabels.put(y, text);
	}

	public synchronized void removeYTextLabel(double y) {
		mYTextLabels.remove(y);
	}

	public synchronized String getYTextLabel(Double y, int scale) {
		return mYTextLabels.get(y);
	}

	public synchronized Double[] getYTextLabelLocations(int scale) {
		return mYTextLabels.keySet().toArray(new Double[0]);
	}

	/** The approximate number of numeric X ticks; 0 shows none. */
	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setXLabelsAlign(Align align) {
		mXLabelsAlign = align;
	}

	public Align getYLabelsAlign(int scale) {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Align align) {
		mYLabelsAlign = align;
	}

	/** The Y axis and its labels are at the left. */
	public Align getYAxisAlign(int scale) {
		return Align.LEFT;
	}

	/**
	 * Label angles are fixed at 0 here, while the library lets them be set.
	 */
	public float getXLabelsAngle() {
		return 0;
	}

	public float getYLabelsAngle() {
		return 0;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return mYLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor = color;
	}

	public float getXLabelsPadding() {
		return 0;
	}

	public float getYLabelsPadding() {
		return 4;
	}

	public float getYLabelsVerticalPadding() {
		return 0;
	}

	/** No number formats are set: labels show the plain number. */
	public NumberFormat getXLabelFormat() {
		return null;
	}

	public NumberFormat getYLabelFormat(int scale) {
		return null;
	}

	public NumberFormat getLabelFormat() {
		return null;
	}

	/**
	 * Axis titles are always empty here, while the library's renderer has setters for them.
	 */
	public String getXTitle() {
		return "";
	}

	public String getYTitle() {
		return "";
	}

	public String getYTitle(int scale) {
		return "";
	}

	/**
	 * Fixed at 12 here, while in the library 12 is only the default.
	 */
	public float getAxisTitleTextSize() {
		return 12;
	}

	public int getYAxisColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getGridColor(int scale) {
		return mGridColor;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public boolean isShowTickMarks() {
		return mShowTickMarks;
	}

	public void setShowTickMarks(boolean show) {
		mShowTickMarks = show;
	}

	public boolean isShowCustomTextGridX() {
		return mShowCustomTextGridX;
	}

	public void setShowCustomTextGridX(boolean show) {
		mShowCustomTextGridX = show;
	}

	public boolean isShowCustomTextGridY() {
		return mShowCustomTextGridY;
	}

	public void setShowCustomTextGridY(boolean show) {
		mShowCustomTextGridY = show;
	}

	/** {xMin, xMax, yMin, yMax} the pan may not leave; null when unset. */
	public double[] getPanLimits() {
		return mPanLimits;
	}

	public void setPanLimits(double[] panLimits) {
		mPanLimits = panLimits;
	}

	/** {xMin, xMax, yMin, yMax} the zoom may not leave; null when unset. */
	public double[] getZoomLimits() {
		return mZoomLimits;
	}

	public void setZoomLimits(double[] zoomLimits) {
		mZoomLimits = zoomLimits;
	}

	/** The gap between two bars, as a part of a bar's width. */
	public double getBarSpacing() {
		return mBarSpacing;
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	/**
	 * The size is only stored, because this stub has no getter for it, unlike the library's
	 * renderer.
	 */
	public void setPointSize(float size) {
		mPointSize = size;
	}
}
