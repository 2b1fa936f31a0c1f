// Stand-in for the chart library's model.SeriesSelection: which series and point lie under a touch.
package com.quarilia.third.achartengine.model;

public class SeriesSelection {
	public final int seriesIndex;
	public final int pointIndex;
	public final double xValue;
	public final double value;

	public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
		this.xValue = xValue;
		this.value = value;
	}
}
