/*
 * Line chart on top of MyXYChart for the time-share view: depending on the draw type it either
 * draws a vertical volume line per point or a price polyline, optionally with a translucent fill
 * down to yAxisValue. Clickable areas are fixed squares around each point, and it reports no bar
 * width. drawSeries saves the paint's style and stroke width first and restores them at the end.
 */
package com.quarilia.third.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import com.quarilia.third.achartengine.model.XYMultipleSeriesDataset;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;
import com.quarilia.third.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * 分时图：类型"0"画价格折线（可填充折线下方），类型"1"画每分钟的成交量竖线
 */
public class MyLineChart extends MyXYChart {
	/** 图表类型 */
	public static final String TYPE = "MyLine";
	/** 可点击区域的半径 */
	private static final int SELECTABLE_BUFFER = 15;
	/** 折线下方填充色的透明度 */
	private static final int FILL_ALPHA = 0x40;

	public MyLineChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String mDrawType) {
		super(dataset, renderer, mDrawType);
	}

	@Override
	public String getChartType() {
		return TYPE;
	}

	@Override
	protected ClickableArea[] clickableAreasForPoints(List<Float> points,
			List<Double> values, float yAxisValue, int seriesIndex,
			int startIndex) {
		int length = points.size();
		ClickableArea[] ret = new ClickableArea[length / 2];
		for (int i = 0; i + 1 < length; i += 2) {
			float x = points.get(i);
			float y = points.get(i + 1);
			// Each point gets a 30×30 px square centred on it.
			ret[i / 2] = new ClickableArea(new RectF(x - SELECTABLE_BUFFER, y
					- SELECTABLE_BUFFER, x + SELECTABLE_BUFFER, y
					+ SELECTABLE_BUFFER), values.get(i), values.get(i + 1));
		}
		return ret;
	}

	/**
	 * 折线图没有柱子
	 */
	@Override
	public float getHalfDiffXBar() {
		return 0;
	}

	@Override
	public void drawSeries(Context context, Canvas canvas, Paint paint,
			List<Float> points, XYSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		// 保存画笔状态
		Style style = paint.getStyle();
		float lineWidth = paint.getStrokeWidth();
		int color = seriesRenderer.getColor();
		// The series line width applies to both branches.
		paint.setStrokeWidth(seriesRenderer.getLineWidth());
		// Any draw type other than "1" takes the price-line branch.
		if ("1".equals(getmDrawType())) {
			// 成交量：每分钟一条竖线
			paint.setColor(color);
			paint.setStyle(Style.STROKE);
			drawNum(canvas, points, paint, false);
		} else {
			int length = points.size();
			// At least two points are needed to enclose an area.
			if (seriesRenderer.isFillBelowLine() && length >= 4) {
				// 折线与yAxisValue之间的区域用半透明的线色填充
				Path path = new Path();
				// The path starts on the axis under the first point, follows the line, drops back
				// to the axis under the last point and closes.
				path.moveTo(points.get(0), yAxisValue);
				for (int i = 0; i + 1 < length; i += 2) {
					path.lineTo(points.get(i), points.get(i + 1));
				}
				path.lineTo(points.get(length - 2), yAxisValue);
				path.close();
				// Keeps the line's RGB with alpha 0x40, 64 of 255, about a quarter opacity.
				paint.setColor(Color.argb(FILL_ALPHA, Color.red(color),
						Color.green(color), Color.blue(color)));
				paint.setStyle(Style.FILL);
				canvas.drawPath(path, paint);
			}
			paint.setColor(color);
			paint.setStyle(Style.STROKE);
			// Drawn after the fill so the line sits on top of it.
			drawPath(canvas, points, paint, false);
		}
		// The color is not restored and stays the series color.
		paint.setStyle(style);
		paint.setStrokeWidth(lineWidth);
	}
}
