// Stand-in for the chart library's chart.ClickableArea: the screen rectangle of a drawn point and its data x/y.
package com.quarilia.third.achartengine.chart;

import android.graphics.RectF;

public class ClickableArea {
	private final RectF mRect;
	private final double mX;
	private final double mY;

	public ClickableArea(RectF rect, double x, double y) {
		mRect = rect;
		mX = x;
		mY = y;
	}

	public RectF getRect() {
		return mRect;
	}

	public double getX() {
		return mX;
	}

	public double getY() {
		return mY;
	}
}
