// Stand-in for the chart library's renderer.BasicStroke: the line style (cap, join, miter, dash) of a series.
package com.quarilia.third.achartengine.renderer;

import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;

public class BasicStroke {
	private final Cap mCap;
	private final Join mJoin;
	private final float mMiter;
	private final float[] mIntervals;
	private final float mPhase;

	public BasicStroke(Cap cap, Join join, float miter, float[] intervals, float phase) {
		mCap = cap;
		mJoin = join;
		mMiter = miter;
		mIntervals = intervals;
		mPhase = phase;
	}

	public Cap getCap() {
		return mCap;
	}

	public Join getJoin() {
		return mJoin;
	}

	public float getMiter() {
		return mMiter;
	}

	public float[] getIntervals() {
		return mIntervals;
	}

	public float getPhase() {
		return mPhase;
	}
}
