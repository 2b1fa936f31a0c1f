// Stand-in for the chart library's chart.ScatterChart, reduced to what MyXYChart uses: drawing point markers.
package com.quarilia.third.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.quarilia.third.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

public class ScatterChart {
	/** Draws a filled circle in the series colour at each (x, y) pair of points. */
	public void drawSeries(Context context, Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer renderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		Style style = paint.getStyle();
		paint.setColor(renderer.getColor());
		paint.setStyle(Style.FILL);
		float radius = Math.max(renderer.getLineWidth(), 2);
		for (int i = 0; i + 1 < points.size(); i += 2) {
			canvas.drawCircle(points.get(i), points.get(i + 1), radius, paint);
		}
		paint.setStyle(style);
	}
}
