/*
 * Candle-body chart on top of MyBarChart: points come in groups of four, an open point and a close
 * point per candle, and each group becomes one filled body rectangle of the inherited half width.
 * Drawing and hit testing share getBodyRect, so both points of a candle click on exactly the drawn
 * body. Colors come from comparing screen y values rather than prices.
 */
package com.quarilia.third.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.quarilia.commons.util.UtilCommon;
import com.quarilia.third.achartengine.model.XYMultipleSeriesDataset;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;
import com.quarilia.third.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * K线图（类型"2"）：画蜡烛的实体（开盘价到收盘价），影线、最高最低价标记和均线由MyXYChart绘制；
 * 实体宽度和两次绘制同MyBarChart
 */
public class MyRangeBarChart extends MyBarChart {
	/** 图表类型 */
	public static final String TYPE = "MyRangeBar";

	public MyRangeBarChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesDataset maxAndMinPriceKdataset,
			XYMultipleSeriesDataset m5DaysMa,
			XYMultipleSeriesDataset m10DaysMa,
			XYMultipleSeriesDataset m20DaysMa,
			XYMultipleSeriesDataset m30DaysMa,
			ArrayList<Map<String, String>> mKLineArrayList,
			XYMultipleSeriesRenderer renderer, MyBarChart.Type type,
			String mDrawType) {
		super(dataset, maxAndMinPriceKdataset, m5DaysMa, m10DaysMa,
				m20DaysMa, m30DaysMa, mKLineArrayList, renderer, type,
				mDrawType);
	}

	@Override
	public String getChartType() {
		return TYPE;
	}

	/**
	 * 每个点（开盘点和收盘点）的可点击区域都是它所在蜡烛的实体
	 */
	@Override
	protected ClickableArea[] clickableAreasForPoints(List<Float> points,
			List<Double> values, float yAxisValue, int seriesIndex,
			int startIndex) {
		// Rounds down to whole candles; example: 10 values give 8, that is two candles and four
		// areas.
		int length = points.size() / 4 * 4;
		ClickableArea[] ret = new ClickableArea[length / 2];
		for (int i = 0; i < length; i += 4) {
			RectF rect = getBodyRect(points, i);
			// values i and i+1 are the open point's x and y, i+2 and i+3 the close point's.
			ret[i / 2] = new ClickableArea(rect, values.get(i), values.get(i + 1));
			ret[i / 2 + 1] = new ClickableArea(rect, values.get(i + 2),
					values.get(i + 3));
		}
		return ret;
	}

	/**
	 * 点集合每4个值为一根蜡烛：(x, 开盘价y, x', 收盘价y)。屏幕上收盘高于开盘用红色，低于用绿色，相等用平盘色。
	 */
	@Override
	public void drawSeries(Context context, Canvas canvas, Paint paint,
			List<Float> points, XYSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		// Sets mHalfDiffX for this draw before any body is measured.
		fitHalfDiffX();
		Style style = paint.getStyle();
		paint.setStyle(Style.FILL);
		// 不完整的最后一对点不画
		for (int i = 0; i + 3 < points.size(); i += 4) {
			float openY = points.get(i + 1);
			float closeY = points.get(i + 3);
			// Screen y grows downward, so openY > closeY means the close is drawn higher than the
			// open.
			if (openY > closeY) {
				paint.setColor(UtilCommon.getRed(context));
			} else if (openY < closeY) {
				paint.setColor(UtilCommon.getGreen(context));
			} else {
				paint.setColor(UtilCommon.getTimeSetPrice(context));
			}
			canvas.drawRect(getBodyRect(points, i), paint);
		}
		paint.setStyle(style);
	}

	/**
	 * 第i个值开始的蜡烛实体，开盘等于收盘时至少1像素高
	 */
	private RectF getBodyRect(List<Float> points, int i) {
		float x = points.get(i);
		// Example: open y 120 and close y 100 give top 100 and bottom 120; both at 100 give bottom
		// 101, so a flat candle still shows as a 1 px line.
		float top = Math.min(points.get(i + 1), points.get(i + 3));
		float bottom = Math.max(points.get(i + 1), points.get(i + 3));
		return new RectF(x - mHalfDiffX, top, x + mHalfDiffX,
				Math.max(bottom, top + 1));
	}
}
