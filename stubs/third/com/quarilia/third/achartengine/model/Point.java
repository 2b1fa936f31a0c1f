// Stand-in for the chart library's model.Point: a screen point (x, y) in pixels.
package com.quarilia.third.achartengine.model;

public class Point {
	private final float mX;
	private final float mY;

	public Point(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}
}
