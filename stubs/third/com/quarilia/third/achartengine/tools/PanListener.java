// Stand-in for the chart library's tools.PanListener: told after each pan of a chart.
package com.quarilia.third.achartengine.tools;

public interface PanListener {
	void panApplied();
}
