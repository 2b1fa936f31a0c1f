// Stand-in for the chart library's tools.ZoomListener: told after each zoom of a chart and after a zoom reset.
package com.quarilia.third.achartengine.tools;

public interface ZoomListener {
	/**
	 * @param zoomIn true when fewer values are shown afterwards
	 * @param zoomRate the rate applied
	 */
	void zoomApplied(boolean zoomIn, float zoomRate);

	void zoomReset();
}
