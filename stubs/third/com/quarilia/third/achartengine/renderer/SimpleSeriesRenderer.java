// Stand-in for the chart library's renderer.SimpleSeriesRenderer: colour and value-text settings of one series.
package com.quarilia.third.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	/** No stroke is set on these series: lines are plain. */
	public BasicStroke getStroke() {
		return null;
	}

	/** Values are never written beside the points here. */
	public boolean isDisplayChartValues() {
		return false;
	}

	public float getChartValuesTextSize() {
		return 10;
	}

	public Align getChartValuesTextAlign() {
		return Align.CENTER;
	}

	public NumberFormat getChartValuesFormat() {
		return null;
	}

	public float getChartValuesSpacing() {
		return 5;
	}

	public int getDisplayChartValuesDistance() {
		return 100;
	}

	/** Ranges of these series are read with their bounding (K-line pair) points. */
	public boolean isDisplayBoundingPoints() {
		return true;
	}
}
