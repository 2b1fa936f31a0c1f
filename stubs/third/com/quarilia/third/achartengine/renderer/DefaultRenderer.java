// Stand-in for the chart library's renderer.DefaultRenderer: the look of a whole chart (colours, labels,
// legend, margins {top, left, bottom, right}), its series renderers and its pan/zoom switches.
package com.quarilia.third.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private int mBackgroundColor = Color.BLACK;
	private boolean mApplyBackgroundColor;
	private int mLabelsColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	/**
	 * The legend starts hidden here, while the library's renderer starts with it shown.
	 */
	private boolean mShowLegend;
	private boolean mShowGridX;
	private boolean mShowGridY;
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	/**
	 * Pan and zoom start off here until they are set, while the library's renderer starts with
	 * both on.
	 */
	private boolean mPanXEnabled;
	private boolean mPanYEnabled;
	private boolean mZoomXEnabled;
	private boolean mZoomYEnabled;
	private float mZoomRate = 1.5f;
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	/**
	 * Always an empty title with no setter, while the library's renderer keeps a title that can be
	 * set.
	 */
	public String getChartTitle() {
		return "";
	}

	public float getChartTitleTextSize() {
		return 15;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	/**
	 * Axes, labels and antialiasing are fixed on here, while the library lets each be set.
	 */
	public boolean isShowAxes() {
		return true;
	}

	public boolean isShowLabels() {
		return true;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	public boolean isFitLegend() {
		return false;
	}

	/** 0: the legend takes the default height. */
	public int getLegendHeight() {
		return 0;
	}

	public boolean isShowGridX() {
		return mShowGridX;
	}

	public boolean isShowGridY() {
		return mShowGridY;
	}

	public void setShowGridY(boolean show) {
		mShowGridY = show;
	}

	public void setShowGrid(boolean show) {
		mShowGridX = show;
		mShowGridY = show;
	}

	public boolean isAntialiasing() {
		return true;
	}

	/** No typeface object is set; one is made from the name and style. */
	public Typeface getTextTypeface() {
		return null;
	}

	public String getTextTypefaceName() {
		return "sans-serif";
	}

	public int getTextTypefaceStyle() {
		return Typeface.NORMAL;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public boolean isPanEnabled() {
		return mPanXEnabled || mPanYEnabled;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanXEnabled = enabledX;
		mPanYEnabled = enabledY;
	}

	public boolean isZoomEnabled() {
		return mZoomXEnabled || mZoomYEnabled;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		mZoomXEnabled = enabledX;
		mZoomYEnabled = enabledY;
	}

	public boolean isZoomButtonsVisible() {
		return false;
	}

	public boolean isExternalZoomEnabled() {
		return false;
	}

	public float getZoomRate() {
		return mZoomRate;
	}

	public void setZoomRate(float rate) {
		mZoomRate = rate;
	}

	public boolean isClickEnabled() {
		return false;
	}

	public boolean isInScroll() {
		return false;
	}
}
