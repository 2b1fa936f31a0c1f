// Stand-in for the chart library's renderer.XYSeriesRenderer: line width and fill of one XY series.
package com.quarilia.third.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float mLineWidth = 1;
	private boolean mFillBelowLine;

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public boolean isFillBelowLine() {
		return mFillBelowLine;
	}

	public void setFillBelowLine(boolean fill) {
		mFillBelowLine = fill;
	}

	/**
	 * Annotation style is fixed here, while the library's renderer lets it be set.
	 */
	public int getAnnotationsColor() {
		return Color.LTGRAY;
	}

	public float getAnnotationsTextSize() {
		return 10;
	}

	public Align getAnnotationsTextAlign() {
		return Align.CENTER;
	}
}
