/*
 * Bar chart on top of MyXYChart: for each visible candle it fills a bar from the point to
 * yAxisValue, colored by that candle's open and close in the K-line list, and builds clickable
 * rectangles of the same width. The width comes from fitHalfDiffX, which divides the screen width
 * by the number of visible X slots; MyRangeBarChart reuses this width and the double draw.
 * mHalfDiffX is set while drawSeries runs and read later by the clickable areas and
 * getHalfDiffXBar, so those reflect the last draw.
 */
package com.quarilia.third.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.third.achartengine.model.XYMultipleSeriesDataset;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;
import com.quarilia.third.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * K线成交量柱状图（类型"3"）：每根K线一根柱子，涨红跌绿。K线图MyRangeBarChart继承它的柱宽和绘制。
 */
public class MyBarChart extends MyXYChart {
	/** 图表类型 */
	public static final String TYPE = "MyBar";

	/** 柱状图类型，只有默认一种 */
	public enum Type {
		DEFAULT
	}

	/** 最近一次绘制时柱子宽度的一半 */
	protected float mHalfDiffX;

	public MyBarChart(XYMultipleSeriesDataset dataset,
			ArrayList<Map<String, String>> mKLineArrayList,
			XYMultipleSeriesRenderer renderer, Type type, String mDrawType) {
		super(dataset, mKLineArrayList, renderer, mDrawType);
	}

	/** K线图（MyRangeBarChart）的构造：带最高最低价和均线数据 */
	protected MyBarChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesDataset maxAndMinPriceKdataset,
			XYMultipleSeriesDataset m5DaysMa,
			XYMultipleSeriesDataset m10DaysMa,
			XYMultipleSeriesDataset m20DaysMa,
			XYMultipleSeriesDataset m30DaysMa,
			ArrayList<Map<String, String>> mKLineArrayList,
			XYMultipleSeriesRenderer renderer, Type type, String mDrawType) {
		super(dataset, maxAndMinPriceKdataset, m5DaysMa, m10DaysMa,
				m20DaysMa, m30DaysMa, mKLineArrayList, renderer, type,
				mDrawType);
	}

	/**
	 * MyXYChart fits the Y axis to the bars in view while it draws, for the next draw; so a new chart's first draw
	 * is drawn again at the range it found.
	 */
	@Override
	public void draw(Context context, Canvas canvas, int x, int y, int width,
			int height, Paint paint, String strPattern) {
		// Read before super.draw, because that call may set the Y minimum.
		boolean fitted = mRenderer.isMinYSet(0);
		super.draw(context, canvas, x, y, width, height, paint, strPattern);
		if (!fitted) {
			// Second pass only when the first one found the range.
			super.draw(context, canvas, x, y, width, height, paint, strPattern);
		}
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
		// One area per x,y pair; an odd trailing value gets none.
		ClickableArea[] ret = new ClickableArea[length / 2];
		for (int i = 0; i + 1 < length; i += 2) {
			float x = points.get(i);
			// The rectangle spans the bar's width and runs from the point to yAxisValue in
			// whichever order is higher, so bars below the axis are covered too.
			ret[i / 2] = new ClickableArea(new RectF(x - mHalfDiffX,
					Math.min(points.get(i + 1), yAxisValue), x + mHalfDiffX,
					Math.max(points.get(i + 1), yAxisValue)), values.get(i),
					values.get(i + 1));
		}
		return ret;
	}

	@Override
	public float getHalfDiffXBar() {
		return mHalfDiffX;
	}

	/**
	 * 每根K线占一格，柱宽为格宽/(1+间距)：算出本次绘制的mHalfDiffX
	 */
	protected void fitHalfDiffX() {
		// Example: screen width 600 and X range 1..60 give 60 slots of 10 px; with bar spacing
		// 0.25 the half width is 10/2/1.25 = 4 px.
		double xSlot = getScreenR().width()
				/ (mRenderer.getXAxisMax() - mRenderer.getXAxisMin() + 1);
		mHalfDiffX = (float) (xSlot / 2 / (1 + mRenderer.getBarSpacing()));
	}

	@Override
	public void drawSeries(Context context, Canvas canvas, Paint paint,
			List<Float> points, XYSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, int startIndex) {
		// Recomputed on every draw so bars follow zoom and pan changes.
		fitHalfDiffX();
		Style style = paint.getStyle();
		paint.setStyle(Style.FILL);
		for (int i = 0; i + 1 < points.size(); i += 2) {
			// 第i/2个点是数据中的第startIndex+i/2根K线，收盘高于开盘用红色，低于用绿色
			int index = startIndex + i / 2;
			if (mKLineArrayList != null && index < mKLineArrayList.size()) {
				double open = UtilNumber.str2Double(mKLineArrayList.get(index).get("OPENPRICE"));
				double close = UtilNumber.str2Double(mKLineArrayList.get(index).get("CLOSEPRICE"));
				if (close > open) {
					paint.setColor(UtilCommon.getRed(context));
				} else if (close < open) {
					paint.setColor(UtilCommon.getGreen(context));
				} else {
					paint.setColor(UtilCommon.getTimeSetPrice(context));
				}
			} else {
				// Points with no matching K-line entry use the series color.
				paint.setColor(seriesRenderer.getColor());
			}
			float x = points.get(i);
			canvas.drawRect(x - mHalfDiffX, points.get(i + 1), x + mHalfDiffX,
					yAxisValue, paint);
		}
		// Only the style is restored; the paint keeps the last bar's color.
		paint.setStyle(style);
	}
}
