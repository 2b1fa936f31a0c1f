package com.quarilia.third.achartengine.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.third.achartengine.model.Point;
import com.quarilia.third.achartengine.model.SeriesSelection;
import com.quarilia.third.achartengine.model.XYMultipleSeriesDataset;
import com.quarilia.third.achartengine.model.XYSeries;
import com.quarilia.third.achartengine.renderer.BasicStroke;
import com.quarilia.third.achartengine.renderer.SimpleSeriesRenderer;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import com.quarilia.third.achartengine.renderer.XYSeriesRenderer;
import com.quarilia.third.achartengine.util.MathHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * The XY chart rendering class.
 */
public abstract class MyXYChart extends MyAbstractChart {
	// 日志
	private static final String TAG = "MyXYChart";
	/** 数据集 */
	public XYMultipleSeriesDataset mDataset;
	/** Y轴上值的最大值与最小值 */
	public XYMultipleSeriesDataset mMaxAndMinPriceKdataset;
	/** 5日均线 */
	public XYMultipleSeriesDataset m5DaysMA;
	/** 10日均线 */
	public XYMultipleSeriesDataset m10DaysMA;
	/** 20日均线 */
	public XYMultipleSeriesDataset m20DaysMA;
	/** 30日均线 */
	public XYMultipleSeriesDataset m30DaysMA;
	/** k线行情数据 */
	protected ArrayList<Map<String, String>> mKLineArrayList = new ArrayList<Map<String, String>>();
	/** 渲染类 */
	protected XYMultipleSeriesRenderer mRenderer;
	/** 绘图类型（0 分时、1 五日、2 K线） */
	private String mDrawType;
	/** 缩放 */
	private float mScale;
	/** 移动 */
	private float mTranslate;
	/** 中心点 */
	private Point mCenter;
	/** 屏幕范围Rect */
	private Rect mScreenR;

	/**
	 * The last Y keys registered as custom Y text labels by drawXYTextLabel or setKLineMAVals.
	 * Both methods remove labels at these keys before adding new ones, so only the newest max,
	 * middle and min labels remain on the renderer.
	 */
	private double yoldMAX = 0;
	private double yoldmiddle = 0;
	private double yoldMIN = 0;
	/**
	 * X keys of the custom X text labels that drawXYTextLabel added last; its next call removes
	 * labels at these keys before adding new ones.
	 */
	private double xoldMAX = 0;
	private double xoldMIN = 0;
	/**
	 * 每个坐标轴计算出的范围（minX, maxX, minY, maxY）
	 */
	private final Map<Integer, double[]> mCalcRange = new HashMap<Integer, double[]>();
	/** 每个数据系列的可点击区域 */
	private Map<Integer, List<ClickableArea>> clickableAreas = new HashMap<Integer, List<ClickableArea>>();

	/**
	 * Leaves mDataset and mRenderer null, so setDatasetRenderer must be called before draw, which
	 * dereferences both immediately.
	 */
	protected MyXYChart() {
	}

	/**
	 * Without a draw type, getmDrawType later falls back to "0".
	 */
	public MyXYChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public MyXYChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String mDrawType) {
		mDataset = dataset;
		mRenderer = renderer;
		setmDrawType(mDrawType);
	}

	/**
	 * The row list is indexed by drawKLineHighLowSeries and drawXYTextLabel at x key minus one to
	 * fetch HQTIME, HIGHPRICE and LOWPRICE text. It replaces the empty default list.
	 */
	public MyXYChart(XYMultipleSeriesDataset dataset,
			ArrayList<Map<String, String>> mKLineArrayList,
			XYMultipleSeriesRenderer renderer, String mDrawType) {
		mDataset = dataset;
		mRenderer = renderer;
		this.mKLineArrayList = mKLineArrayList;
		setmDrawType(mDrawType);
	}

	/**
	 * Constructor for draw type "2". draw reads the high/low dataset, and setKLineMAVals reads the
	 * four moving-average datasets, at the same series index as mDataset, so each must hold at
	 * least as many series. The type argument is not stored.
	 */
	public MyXYChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesDataset maxAndMinPriceKdataset,
			XYMultipleSeriesDataset m5DaysMa,
			XYMultipleSeriesDataset m10DaysMa,
			XYMultipleSeriesDataset m20DaysMa,
			XYMultipleSeriesDataset m30DaysMa,
			ArrayList<Map<String, String>> mKLineArrayList,
			XYMultipleSeriesRenderer renderer, MyBarChart.Type type, String mDrawType) {
		mDataset = dataset;
		mRenderer = renderer;
		mMaxAndMinPriceKdataset = maxAndMinPriceKdataset;
		m5DaysMA = m5DaysMa;
		m10DaysMA = m10DaysMa;
		m20DaysMA = m20DaysMa;
		m30DaysMA = m30DaysMa;
		this.mKLineArrayList = mKLineArrayList;
		setmDrawType(mDrawType);
	}

	/**
	 * Lets instances built with the no-argument constructor attach data later. It does not clear
	 * mCalcRange or the clickable areas left by earlier draws.
	 */
	protected void setDatasetRenderer(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	/**
	 * Draws the whole chart in a fixed order: plot rectangle and background, optional rotation,
	 * per-axis ranges and scales, custom Y grid lines, axes, then each series with its clickable
	 * areas. The margin strips are repainted after that, followed by X/Y labels, titles and the
	 * legend, and the rotation is undone at the end. Ranges and scales are read from the renderer
	 * once at the start, so Y limits written by setKLineMAVals or drawXYTextLabel while series are
	 * drawn only affect the next call.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public void draw(Context context, Canvas canvas, int x, int y, int width,
			int height, Paint paint, String strPattern) {
		paint.setAntiAlias(mRenderer.isAntialiasing());

		// 图例所占的空间
		int labelsSpace = getLegendSize(mRenderer, height / 5,
				mRenderer.getAxisTitleTextSize());

		// The margins array is read as {top, left, bottom, right}: index 0 offsets top, 1 offsets
		// left, 2 raises bottom and 3 pulls right inward.
		int[] margins = mRenderer.getMargins();
		int left = x + margins[1];
		int top = y + margins[0];
		int right = x + width - margins[3];
		int bottom = 0;

		// The bottom edge depends on the draw type. Types "0" and "2" reserve nothing for the
		// legend, "1" reserves four fifths of labelsSpace, and any other type reserves all of it.
		// Example with y 0, height 500, margins[2] 30 and labelsSpace 50: type "0" gives 470, type
		// "1" gives 430 and type "3" gives 420.
		if ("0".equals(this.getmDrawType())) {
			bottom = y + height - margins[2];
		} else if ("1".equals(this.getmDrawType())) {
			bottom = y + height - margins[2] - labelsSpace * 4 / 5;
		} else if ("2".equals(this.getmDrawType())) {
			bottom = y + height - margins[2];
		} else {
			bottom = y + height - margins[2] - labelsSpace;
		}

		// mScreenR is reused across calls and holds the plot rectangle that toRealPoint and
		// toScreenPoint map against. It is set before the vertical-orientation adjustment below,
		// so it does not include that change.
		if (mScreenR == null) {
			mScreenR = new Rect();
		}
		mScreenR.set(left, top, right, bottom);

		drawBackground(mRenderer, canvas, x, y, width, height, paint, false,
				0);
		// The paint's typeface is replaced with the renderer's typeface, or with one built from
		// the renderer's typeface name and style, when the paint has none or when any of the other
		// equality, name or style checks hits.
		if (paint.getTypeface() == null
				|| (mRenderer.getTextTypeface() != null && paint.getTypeface()
						.equals(mRenderer.getTextTypeface()))
				|| !paint.getTypeface().toString()
						.equals(mRenderer.getTextTypefaceName())
				|| paint.getTypeface().getStyle() != mRenderer
						.getTextTypefaceStyle()) {
			if (mRenderer.getTextTypeface() != null) {
				paint.setTypeface(mRenderer.getTextTypeface());
			} else {
				paint.setTypeface(Typeface.create(
						mRenderer.getTextTypefaceName(),
						mRenderer.getTextTypefaceStyle()));
			}
		}

		Orientation or = mRenderer.getOrientation();// 获得视图是水平显示还是垂直显示
		// In vertical orientation the plot extends downward by labelsSpace minus 20 and gives up
		// labelsSpace of width on the right.
		if (or == Orientation.VERTICAL) {
			bottom += labelsSpace - 20;
			right -= labelsSpace;
		}

		int angle = or.getAngle();
		boolean rotate = angle == 90;

		// mScale and mTranslate feed transform: height over width scales the canvas, and half the
		// size difference recentres it. Example: width 800 and height 400 give mScale 0.5 and
		// mTranslate -200, because a scale below 1 flips the sign. mCenter, ((x + width) / 2, (y +
		// height) / 2), is the rotation pivot.
		mScale = (float) height / width;
		mTranslate = Math.abs(width - height) / 2;
		if (mScale < 1) {
			mTranslate *= -1;
		}
		mCenter = new Point((x + width) / 2, (y + height) / 2);
		// Only an orientation angle of exactly 90 rotates the canvas here; the matching inverse
		// call at the end of draw restores it.
		if (rotate) {
			transform(canvas, angle, false);
		}

		int seriesCount = mDataset.getSeriesCount();
		String[] titles = new String[seriesCount];
		for (int i = 0; i < seriesCount; i++) {
			titles[i] = mDataset.getSeriesAt(i).getTitle();
		}
		// When the legend is both fitted and shown, drawLegend is called here with true as its
		// last argument. Its return value replaces labelsSpace, which the final legend call
		// reuses.
		if (mRenderer.isFitLegend() && mRenderer.isShowLegend()) {
			Log.d(TAG, "绘制图表图例");
			labelsSpace = drawLegend(canvas, mRenderer, titles, left, right, y,
					width, height, labelsSpace, paint, true);
		}

		// Finds the highest scale number among the series and adds one to get the axis count. With
		// no series the value stays at -Integer.MAX_VALUE plus one, which is negative, so draw
		// returns before any range work.
		int maxScaleNumber = -Integer.MAX_VALUE;
		for (int i = 0; i < seriesCount; i++) {
			maxScaleNumber = Math.max(maxScaleNumber, mDataset.getSeriesAt(i)
					.getScaleNumber());
		}
		maxScaleNumber++;
		if (maxScaleNumber < 0) {
			return;
		}

		// These are per-axis working copies of the renderer limits. The isMin/isMax flags mark
		// limits that were set explicitly and must not be widened by the data. The k* arrays are
		// filled only in type "2", where they are widened from the high/low dataset and later
		// select the entries setKLineMAVals plots.
		double[] minX = new double[maxScaleNumber];
		double[] maxX = new double[maxScaleNumber];
		double[] minY = new double[maxScaleNumber];
		double[] maxY = new double[maxScaleNumber];
		boolean[] isMinX = new boolean[maxScaleNumber];
		boolean[] isMaxX = new boolean[maxScaleNumber];
		boolean[] isMinY = new boolean[maxScaleNumber];
		boolean[] isMaxY = new boolean[maxScaleNumber];

		double[] kMinX = new double[maxScaleNumber];
		double[] kMaxX = new double[maxScaleNumber];
		double[] kMinY = new double[maxScaleNumber];
		double[] kMaxY = new double[maxScaleNumber];

		for (int i = 0; i < maxScaleNumber; i++) {
			minX[i] = mRenderer.getXAxisMin(i);
			maxX[i] = mRenderer.getXAxisMax(i);
			minY[i] = mRenderer.getYAxisMin(i);
			maxY[i] = mRenderer.getYAxisMax(i);
			isMinX[i] = mRenderer.isMinXSet(i);
			isMaxX[i] = mRenderer.isMaxXSet(i);
			isMinY[i] = mRenderer.isMinYSet(i);
			isMaxY[i] = mRenderer.isMaxYSet(i);

			if ("2".equals(this.getmDrawType())) {
				kMinX[i] = mRenderer.getXAxisMin(i);
				kMaxX[i] = mRenderer.getXAxisMax(i);
				kMinY[i] = mRenderer.getYAxisMin(i);
				kMaxY[i] = mRenderer.getYAxisMax(i);
			}

			// Each mCalcRange entry is created once per axis and kept across draws; only the
			// limits computed from data below are written into it.
			if (mCalcRange.get(i) == null) {
				mCalcRange.put(i, new double[4]);
			}
		}
		// Widens each axis's unset limits to cover every non-empty series on that axis, starting
		// from the renderer's own value. A renderer value wider than the data is therefore kept. Y
		// values are narrowed to float before comparing, and empty series never affect any range.
		for (int i = 0; i < seriesCount; i++) {
			// 普通的数据集
			XYSeries series = mDataset.getSeriesAt(i);
			// K线的数据集
			XYSeries kLineSeries = null;
			// The high/low dataset is read at the same index as the main series, so in type "2" it
			// must contain at least seriesCount series.
			if ("2".equals(this.getmDrawType())) {
				kLineSeries = mMaxAndMinPriceKdataset.getSeriesAt(i);
			}
			int scale = series.getScaleNumber();
			if (series.getItemCount() == 0) {
				continue;
			}
			if (!isMinX[scale]) {
				double minimumX = series.getMinX();
				minX[scale] = Math.min(minX[scale], minimumX);
				mCalcRange.get(scale)[0] = minX[scale];
				if (kLineSeries != null && "2".equals(this.getmDrawType())) {
					double kMinimumX = kLineSeries.getMinX();
					kMinX[scale] = Math.min(kMinX[scale], kMinimumX);
				}
			}
			if (!isMaxX[scale]) {
				double maximumX = series.getMaxX();
				maxX[scale] = Math.max(maxX[scale], maximumX);
				mCalcRange.get(scale)[1] = maxX[scale];

				if (kLineSeries != null && "2".equals(this.getmDrawType())) {
					double kMaximumX = kLineSeries.getMaxX();
					kMaxX[scale] = Math.max(kMaxX[scale], kMaximumX);
				}

			}
			if (!isMinY[scale]) {
				double minimumY = series.getMinY();
				minY[scale] = Math.min(minY[scale], (float) minimumY);
				mCalcRange.get(scale)[2] = minY[scale];

				if (kLineSeries != null && "2".equals(this.getmDrawType())) {
					double kMinimumY = kLineSeries.getMinY();
					kMinY[scale] = Math.min(kMinY[scale], (float) kMinimumY);
				}

			}
			if (!isMaxY[scale]) {
				double maximumY = series.getMaxY();
				maxY[scale] = Math.max(maxY[scale], (float) maximumY);
				mCalcRange.get(scale)[3] = maxY[scale];

				if (kLineSeries != null && "2".equals(this.getmDrawType())) {
					double kMaximumY = kLineSeries.getMaxY();
					kMaxY[scale] = Math.max(kMaxY[scale], (float) kMaximumY);
				}

			}
		}
		// The X scale gives each integer x value one slot: plot width divided by (maxX - minX +
		// 1). Example: width 600 and x from 1 to 60 give 10 px per slot. The Y scale maps the
		// value span onto the plot height less 2 px. A zero span leaves its scale at 0, which
		// collapses every point onto the left edge or the bottom line.
		double[] xScales = new double[maxScaleNumber];
		double[] yScales = new double[maxScaleNumber];
		for (int i = 0; i < maxScaleNumber; i++) {
			if (maxX[i] - minX[i] != 0) {
				xScales[i] = (right - left) / (maxX[i] - minX[i] + 1);
			}
			if (maxY[i] - minY[i] != 0) {
				yScales[i] = (float) ((bottom - top - 2) / (maxY[i] - minY[i]));
			}
			// Every axis after the first shares axis 0's X scale and X range, so all series line
			// up horizontally whatever their scale number.
			if (i > 0) {
				xScales[i] = xScales[0];
				minX[i] = minX[0];
				maxX[i] = maxX[0];
			}
		}

		boolean showLabels = mRenderer.isShowLabels();
		boolean showGridX = mRenderer.isShowGridX();
		boolean showCustomTextGridY = mRenderer.isShowCustomTextGridY();
		// Draws a horizontal grid line for each custom Y label location inside the axis range, but
		// only when showCustomTextGridY is on. In types other than "0", every location except the
		// last gets a dashed 2 px line from a separate Paint. The last location, and every
		// location in type "0", gets a solid line through the shared paint, whose color, style and
		// width stay changed for later drawing.
		if (showLabels) {
			paint.setColor(mRenderer.getLabelsColor());
			for (int i = 0; i < maxScaleNumber; i++) {
				Double[] ylabels = MathHelper.arraySort(mRenderer
						.getYTextLabelLocations(i));
				for (int j = 0; j < ylabels.length; j++) {
					double label = ylabels[j];
					if (j != ylabels.length - 1
							&& !"0".equals(this.getmDrawType())) {
						if (minY[i] <= label && label <= maxY[i]) {
							// Maps a value to screen y as bottom minus scale times the distance
							// above minY. Example: bottom 400, yScale 2, minY 10 and label 60 give
							// y 300.
							float yLabel = (float) (bottom - yScales[i]
									* (label - minY[i]));
							// 绘制Y轴两边横的虚线
							Paint paints = new Paint(Paint.ANTI_ALIAS_FLAG);
							paints.reset();
							paints.setStyle(Paint.Style.STROKE);
							paints.setColor(UtilCommon.getGrayColor(context));
							paint.setTextAlign(mRenderer.getYLabelsAlign(i));
							paints.setStrokeWidth(2);
							PathEffect effects = new DashPathEffect(
									new float[] { 8, 8, 8, 8 }, 1);
							paints.setPathEffect(effects);
							if (showCustomTextGridY) {
								Path path = new Path();
								path.moveTo(left, yLabel);
								path.lineTo(right, yLabel);
								canvas.drawPath(path, paints);
								paint.setPathEffect(new DashPathEffect(
										new float[] { 0, 0 }, 0));
							}
						}
					} else {
						if (minY[i] <= label && label <= maxY[i]) {
							float yLabel = (float) (bottom - yScales[i]
									* (label - minY[i]));
							paint.setColor(mRenderer.getYLabelsColor(i));
							paint.setTextAlign(mRenderer.getYLabelsAlign(i));
							if (showCustomTextGridY) {
								//画网格线
								paint.setStyle(Paint.Style.STROKE);
								paint.setColor(UtilCommon.getGrayColor(context));
								paint.setStrokeWidth(2);
								canvas.drawLine(left, yLabel, right, yLabel, paint);
							}
						}
					}
				}
			}
		}

		// The bottom axis line uses the gray color with a 3 px stroke. That width is kept for the
		// vertical axis lines that follow, which switch to the Y axis color.
		if (mRenderer.isShowAxes()) {
			paint.setColor(UtilCommon.getGrayColor(context));
			paint.setStrokeWidth(3);
			canvas.drawLine(left, bottom, right, bottom, paint);
			paint.setColor(mRenderer.getYAxisColor());
			boolean rightAxis = false;
			// Stops at the first axis aligned right.
			for (int i = 0; i < maxScaleNumber && !rightAxis; i++) {
				rightAxis = mRenderer.getYAxisAlign(i) == Align.RIGHT;
			}
			if (or == Orientation.HORIZONTAL) {
				canvas.drawLine(left, top, left, bottom, paint);
				canvas.drawLine(right, top, right, bottom, paint);
				if (rightAxis) {
					canvas.drawLine(right, top, right, bottom, paint);
				}
			} else if (or == Orientation.VERTICAL) {
				canvas.drawLine(right, top, right, bottom, paint);
			}
			// A top border line is drawn only when axis 0 has no custom Y label locations.
			if (mRenderer.getYTextLabelLocations(0).length == 0) {
				canvas.drawLine(left, top, right, top, paint);
			}
		}

		// clickableAreas is replaced on every draw, so hit tests always refer to the latest pass.
		// Series skipped for having no items get no entry, while a series whose visible range is
		// empty gets an empty list.
		clickableAreas = new HashMap<Integer, List<ClickableArea>>();
		if (mRenderer.getSeriesRendererCount() > 0) {
			for (int i = 0; i < seriesCount; i++) {
				XYSeries series = mDataset.getSeriesAt(i);
				XYSeries kLineSeries = null;
				if ("2".equals(this.getmDrawType())) {// 判断是不是k线图
					kLineSeries = mMaxAndMinPriceKdataset.getSeriesAt(i);
				}
				int scale = series.getScaleNumber();
				int seriesLength = series.getItemCount();
				if (seriesLength == 0) {
					continue;
				}
				XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) mRenderer
						.getSeriesRendererAt(i);
				// points holds screen coordinates as flat x, y pairs, and values holds the
				// matching data x, y pairs; both go to the painters and to
				// clickableAreasForPoints. The five extra lists exist only in type "2" and are
				// filled by setKLineMAVals.
				List<Float> points = new ArrayList<Float>();
				List<Double> values = new ArrayList<Double>();
				
				List<Float> highLowPoints = null;// 存放k线高低点的集合
				List<Float> ma5Points = null;
				List<Float> ma10Points = null;
				List<Float> ma20Points = null;
				List<Float> ma30Points = null;
				if ("2".equals(this.getmDrawType())) {
					highLowPoints = new ArrayList<Float>();
					ma5Points = new ArrayList<Float>();
					ma10Points = new ArrayList<Float>();
					ma20Points = new ArrayList<Float>();
					ma30Points = new ArrayList<Float>();
				}
				
				// Screen y of value 0, clamped to the bottom edge. Example: bottom 400, yScale 2
				// and minY -50 give 300; with minY 10 the raw 420 is clamped to 400.
				float yAxisValue = Math.min(bottom, (float) (bottom + yScales[scale]
						* minY[scale]));
				List<ClickableArea> clickableArea = new LinkedList<ClickableArea>();
				clickableAreas.put(i, clickableArea);
				// Holds the series' monitor while its range is read and drawn, so other code that
				// synchronizes on the same series waits until this series is finished.
				synchronized (series) {
					SortedMap<Double, Double> range = null;
					if ("2".equals(this.getmDrawType())) {
						range = series.getRange(minX[scale], maxX[scale], true);
					} else {
						range = series.getRange(minX[scale], maxX[scale], false);
					}
					
					// This continue leaves the synchronized block, releasing the monitor, and
					// moves on to the next series.
					if (range.isEmpty()) {
						continue;
					}
					// 第一个和最后一个x值的整数部分
					String minXKey = range.firstKey().toString();
					String maxXKey = range.lastKey().toString();
					int minHQTIMEKey = Integer.valueOf(minXKey.substring(0,
							minXKey.indexOf(".")));
					int maxHQTIMEKey = Integer.valueOf(maxXKey.substring(0,
							maxXKey.indexOf(".")));
					// currMax and currMin track the visible y extremes only in type "3". In every
					// other type they stay at 0 and Double.MAX_VALUE and are passed on like that;
					// setKLineMAVals then widens them from those starting values.
					double currMax = 0;
					double currMin = Double.MAX_VALUE;
					// minIndex becomes the series index of the first entry that will be plotted.
					// It is reset to -1 after each gap so the next segment finds its own start.
					int minIndex = -1;
					for (Map.Entry<Double, Double> entry : range.entrySet()) {
						double xValue = entry.getKey();
						double yValue = entry.getValue();
						if (range != null && "3".equals(getmDrawType())) {
							if (currMax < yValue) {
								currMax = yValue;
							}
							if (currMin > yValue) {
								currMin = yValue;
							}
						}
						if (minIndex < 0 && (!isNullValue(yValue)
								|| isRenderNullValues())) {
							minIndex = series.getIndexForKey(xValue);
						}
						values.add(entry.getKey());
						values.add(entry.getValue());
						if (!isNullValue(yValue)) {// 值不为空的时候走这里
							// Each non-null entry maps to the centre of its x slot: left + xScale
							// * (x - minX) + xScale / 2. Example: left 50, xScale 10, minX 1 and x
							// 3 give 75.
							float xValues = (float) (left + xScales[scale]
									* (xValue - minX[scale]) + xScales[scale] / 2);
							points.add(Float.valueOf(xValues));
							float yValues = (float) (bottom - yScales[scale]
									* (yValue - minY[scale]));
							points.add(Float.valueOf(yValues));
						} else if (isRenderNullValues()) {// 需要渲染空值的时候走这里
							// With null rendering on, the entry keeps its x slot but is plotted at
							// value 0.
							float xValues = (float) (left + xScales[scale]
									* (xValue - minX[scale]) + xScales[scale]
									/ 2);
							points.add(Float.valueOf(xValues));
							float yVales = (float) (bottom - yScales[scale]
									* -minY[scale]);
							points.add(Float.valueOf(yVales));
						} else {
							// 遇到空值时先绘制已有的线段，线段在此断开
							if (points.size() > 0) {
								drawChartLineSeries(series, canvas, paint,
										points, seriesRenderer, yAxisValue, i,
										or, minIndex, context);
								clickableArea.addAll(Arrays.asList(clickableAreasForPoints(points, values, yAxisValue, i, minIndex)));
								points.clear();
								values.clear();
								minIndex = -1;
							}
							// The null placeholder keeps pointIndex in
							// getSeriesAndPointForScreenCoordinate counting gap entries as well as
							// plotted ones.
							clickableArea.add(null);
						}
					}
					
					// If every visible y value in type "3" is equal, the minimum drops to 0 so the
					// range handed to drawXYTextLabel is not empty.
					if (currMin == currMax) {
						currMin = 0;
					}

					// Types other than "0" and "1" rebuild the Y limits and the X/Y text labels
					// from this series' visible range.
					if (range != null && !"0".equals(this.getmDrawType())
							&& !"1".equals(this.getmDrawType())) {
						this.drawXYTextLabel(currMax, currMin, range, scale,
								minHQTIMEKey, maxHQTIMEKey);
					}
					// 计算k线及移动平均线的点和Y轴范围
					if ("2".equals(this.getmDrawType())) {
						// Must run after drawXYTextLabel: it removes the Y labels that call just
						// recorded in the yold fields, then sets new Y limits and three Y labels
						// from the candle and moving-average extremes.
						this.setKLineMAVals(canvas, kMinX, kMaxX, series,
								kLineSeries, currMax, currMin, highLowPoints,
								ma5Points, ma10Points, ma20Points,
								ma30Points, left, bottom, xScales, minX, kMinY,
								minY, yScales, minIndex, i, strPattern);
					}

					// Annotations are placed without the half-slot offset used for points. They
					// are drawn only when their text has positive width and their y lies above the
					// canvas height.
					if (series.getAnnotationCount() > 0) {
						float size = seriesRenderer.getAnnotationsTextSize();
						Align align = seriesRenderer.getAnnotationsTextAlign();
						paint.setColor(seriesRenderer.getAnnotationsColor());
						paint.setTextSize(size);
						paint.setTextAlign(align);
						Rect bound = new Rect();
						for (int j = 0; j < series.getAnnotationCount(); j++) {
							float xS = (float) (left + xScales[scale]
									* (series.getAnnotationX(j) - minX[scale]));
							float yS = (float) (bottom - yScales[scale]
									* (series.getAnnotationY(j) - minY[scale]));
							paint.getTextBounds(series.getAnnotationAt(j), 0,
									series.getAnnotationAt(j).length(), bound);
							if (xS < (xS + bound.width())
									&& yS < canvas.getHeight()) {
								drawMultiLineString(
										canvas,
										series.getAnnotationAt(j),
										xS,
										yS,
										paint);
							}
						}
					}
					// In type "2" the series itself is drawn first, then the high/low lines and
					// the four averages on top, each average in the color set just before its
					// call. The clickable areas of the last segment are added after all drawing.
					int length = points.size();
					if (length > 0) {
						drawChartLineSeries(series, canvas, paint, points,
								seriesRenderer, yAxisValue, i, or,
								minIndex, context);// 绘制图表中的线段
						if ("2".equals(this.getmDrawType())) {
							drawKLineSeries(context, series, canvas, paint,
									points, highLowPoints, seriesRenderer,
									yAxisValue, i, or, minIndex, width,
									minHQTIMEKey);

							paint.setColor(UtilCommon.get5DaysLineColor(context));
							// 绘制五日均线
							drawKLineMASeries(context, series, canvas, paint,
									ma5Points, seriesRenderer, yAxisValue, i,
									or, minIndex);
							paint.setColor(UtilCommon.get10DaysLineColor(context));
							// 绘制十日均线
							drawKLineMASeries(context, series, canvas, paint,
									ma10Points, seriesRenderer, yAxisValue, i,
									or, minIndex);
							paint.setColor(UtilCommon.get20DaysLineColor(context));
							// 绘制二十日均线
							drawKLineMASeries(context, series, canvas, paint,
									ma20Points, seriesRenderer, yAxisValue, i,
									or, minIndex);
							paint.setColor(UtilCommon.get30DaysLineColor(context));
							// 绘制三十日均线
							drawKLineMASeries(context, series, canvas, paint,
									ma30Points, seriesRenderer, yAxisValue, i,
									or, minIndex);
						
						}
						clickableArea.addAll(Arrays.asList(clickableAreasForPoints(points, values, yAxisValue, i, minIndex)));
					}
				}
			}
		}

		// The margin strips below, above and on both sides of the plot are drawn in the margins
		// color only after all series. This order decides what remains visible at the plot edges.
		drawBackground(mRenderer, canvas, x, bottom, width, height - bottom,
				paint, true, mRenderer.getMarginsColor());
		drawBackground(mRenderer, canvas, x, y, width, margins[0], paint, true,
				mRenderer.getMarginsColor());
		if (or == Orientation.HORIZONTAL) {
			drawBackground(mRenderer, canvas, x, y, left - x, height - y,
					paint, true, mRenderer.getMarginsColor());
			drawBackground(mRenderer, canvas, right, y, margins[3], height - y,
					paint, true, mRenderer.getMarginsColor());
		} else if (or == Orientation.VERTICAL) {
			drawBackground(mRenderer, canvas, right, y, width - right,
					height - y, paint, true, mRenderer.getMarginsColor());
			drawBackground(mRenderer, canvas, x, y, left - x, height - y,
					paint, true, mRenderer.getMarginsColor());
		}

		// X labels come from axis 0's range alone, since every axis shares it.
		if (showLabels || showGridX) {
			List<Double> xLabels = getValidLabels(this.getXLabels(minX[0],
					maxX[0], mRenderer.getXLabels()));
			Map<Integer, List<Double>> allYLabels = getYLabels(minY, maxY,
					maxScaleNumber);
			if (showLabels) {
				paint.setColor(mRenderer.getXLabelsColor());
				paint.setTextSize(mRenderer.getLabelsTextSize());
				paint.setTextAlign(mRenderer.getXLabelsAlign());
			}
			// width is passed where drawXLabels expects right, and drawXTextLabels compares label
			// positions against that value minus margins[3].
			drawXLabels(context, xLabels, mRenderer.getXTextLabelLocations(),
					canvas, paint, left, top, width, bottom, xScales[0],
					minX[0], maxX[0]);
			drawYLabels(allYLabels, canvas, paint, maxScaleNumber, left, right,
					bottom, yScales, minY);

			if (showLabels) {
				// showLabels writes the custom Y texts that drawYLabels skipped for values
				// carrying custom text.
				showLabels(context, canvas, yScales, minY, maxY, left, right,
						bottom, width, maxScaleNumber, paint);
				// 画头部以及坐标轴上的文字
				paint.setColor(mRenderer.getLabelsColor());
				float size = mRenderer.getAxisTitleTextSize();
				paint.setTextSize(size);
				paint.setTextAlign(Align.CENTER);
				// In horizontal orientation the X title sits below the labels at label size * 4/3
				// plus padding plus title size. Each Y title is rotated -90 degrees at the left or
				// right edge according to its axis alignment, and the chart title is placed at the
				// top.
				if (or == Orientation.HORIZONTAL) {
					drawText(canvas, mRenderer.getXTitle(), x + width / 2,
							bottom + mRenderer.getLabelsTextSize() * 4
									/ 3 + mRenderer.getXLabelsPadding() + size,
							paint, 0);
					for (int i = 0; i < maxScaleNumber; i++) {
						if (mRenderer.getYAxisAlign(i) == Align.LEFT) {
							drawText(canvas, mRenderer.getYTitle(i), x + size,
									y + height / 2, paint, -90);
						} else {
							drawText(canvas, mRenderer.getYTitle(i), x + width,
									y + height / 2, paint, -90);
						}
					}
					paint.setTextSize(mRenderer.getChartTitleTextSize());
					drawText(canvas, mRenderer.getChartTitle(), x + width / 2,
							y + mRenderer.getChartTitleTextSize(),
							paint, 0);
				} else if (or == Orientation.VERTICAL) {
					drawText(
							canvas,
							mRenderer.getXTitle(),
							x + width / 2,
							y + height - size + mRenderer
									.getXLabelsPadding(), paint, -90);
					drawText(canvas, mRenderer.getYTitle(), right + 20, y
							+ height / 2, paint, 0);

					paint.setTextSize(mRenderer.getChartTitleTextSize());
					drawText(canvas, mRenderer.getChartTitle(), x + size, top
							+ height / 2, paint, 0);
				}
			}
		}
		// The legend is drawn last, with false as its final argument. In vertical orientation the
		// transform is inverted for that call and reapplied afterwards.
		if (or == Orientation.HORIZONTAL) {
			drawLegend(canvas, mRenderer, titles, left, right, y
					+ (int) mRenderer.getXLabelsPadding(), width, height,
					labelsSpace, paint, false);
		} else if (or == Orientation.VERTICAL) {
			transform(canvas, angle, true);
			drawLegend(canvas, mRenderer, titles, left, right, y
					+ (int) mRenderer.getXLabelsPadding(), width, height,
					labelsSpace, paint, false);
			transform(canvas, angle, false);
		}

		// Undoes the rotation applied at the start. Because transform's inverse reverses the
		// forward steps in order, the canvas matrix ends as it was received.
		if (rotate) {
			transform(canvas, angle, true);
		}
	}

	/**
	 * 显示Y轴上自定义的文字以及刻度线
	 */
	private void showLabels(Context context, Canvas canvas, double[] yScales,
			double[] minY, double[] maxY, int left, int right, int bottom,
			int width, int maxScaleNumber, Paint paint) {
		// Draws each custom Y text label that lies inside its axis range, at the same screen y as
		// the grid lines in draw. In horizontal orientation with a left-aligned axis, placement
		// and color depend on the draw type and on index, the count of labels already drawn on
		// this axis. Right-aligned axes and vertical orientation use one placement without type
		// cases.
		paint.setColor(mRenderer.getLabelsColor());
		Orientation or = mRenderer.getOrientation();
		int[] margins = mRenderer.getMargins();
		boolean showXtick = mRenderer.isShowTickMarks();

		for (int i = 0; i < maxScaleNumber; i++) {
			Align axisAlign = mRenderer.getYAxisAlign(i);
			Double[] yLabels = MathHelper.arraySort(mRenderer
					.getYTextLabelLocations(i));
			int index = 0;
			for (Double yLabel : yLabels) {
				if (minY[i] <= yLabel && yLabel <= maxY[i]) {
					float yLabelMapping = (float) (bottom - yScales[i]
							* (yLabel - minY[i]));
					String label = mRenderer.getYTextLabel(yLabel, i);
					paint.setColor(mRenderer.getYLabelsColor(i));
					paint.setTextAlign(mRenderer.getYLabelsAlign(i));
					if (or == Orientation.HORIZONTAL) {
						if (axisAlign == Align.LEFT) {
							if (showXtick) {
								canvas.drawLine(left
										+ getLabelLinePos(axisAlign),
										yLabelMapping, left,
										yLabelMapping, paint);
							}

							// ascent is negative and descent positive, so subtracting (ascent -
							// descent) moves the text down by its full height, and by half of it
							// when halved. Example: ascent -20 and descent 5 shift the baseline 25
							// px, or 12.5 px when halved.
							float ascent = paint.ascent();// 获得文字上边缘
							float descent = paint.descent();// 获得文字下边缘

							// labelW is the text width plus 4 px. It shifts the first labels of
							// types "0" and "1" right of the usual padded position.
							int labelW = (int) paint.measureText(label, 0,
									label.length()) + 4;

							// Type "1": the first two labels get the UtilCommon.getYellowColor
							// color and shift right by labelW; the first drops half a text height
							// and the second a full height. Later labels use the axis color with
							// no shift.
							if ("1".equals(this.getmDrawType())) {
								paint.setColor(UtilCommon
										.getYellowColor(context));
								switch (index) {
								case 0:
									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding()
													+ labelW,
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding()
													- (ascent - descent)
													/ 2, paint,
											mRenderer.getYLabelsAngle());
									break;
								case 1:
									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding()
													+ labelW,
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding()
													- (ascent - descent),
											paint,
											mRenderer.getYLabelsAngle());
									break;
								default:
									paint.setColor(mRenderer
											.getYLabelsColor(i));// 其他正常
									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding(),
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding(),
											paint,
											mRenderer.getYLabelsAngle());
									break;
								}
							} else if ("0".equals(this.getmDrawType())) {
								// Type "0": the first label is paired with a negative percentage
								// at the right edge, the second is colored with
								// UtilCommon.getTimeSetPrice, and the third drops a text height
								// and is paired with a positive percentage. Both percentages come
								// from UtilNumber.getMaxAndMinToZDF applied to the renderer's
								// no-argument Y max and min.
								switch (index) {
								case 0:
									paint.setColor(UtilCommon
											.getGreen(context));

									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding()
													+ labelW,
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding(),
											paint,
											mRenderer.getYLabelsAngle());

									drawText(
											canvas,
											"-"
													+ UtilNumber
															.getMaxAndMinToZDF(
																	mRenderer
																			.getYAxisMax(),
																	mRenderer
																			.getYAxisMin())
													+ "%",

											right - margins[3],
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding(),
											paint,

											mRenderer.getYLabelsAngle());
									break;

								case 1:
									paint.setColor(UtilCommon
											.getTimeSetPrice(context));// 中间
									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding()
													+ labelW,
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding(),
											paint,
											mRenderer.getYLabelsAngle());
									break;
								case 2:
									paint.setColor(UtilCommon
											.getRed(context));
									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding()
													+ labelW,
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding()
													- (ascent - descent),
											paint,
											mRenderer.getYLabelsAngle());

									drawText(
											canvas,

											UtilNumber
													.getMaxAndMinToZDF(
															mRenderer
																	.getYAxisMax(),
															mRenderer
																	.getYAxisMin())
													+ "%",

											right - margins[3],
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding()
													- (ascent - descent),
											paint,

											mRenderer.getYLabelsAngle());
									break;
								default:
									paint.setColor(mRenderer
											.getYLabelsColor(i));// 其他正常
									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding(),
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding(),
											paint,
											mRenderer.getYLabelsAngle());
									break;
								}

							} else if ("2".equals(this.getmDrawType())) {
								if (index != 0) {
									paint.setColor(mRenderer
											.getYLabelsColor(i));// 其他正常
									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding(),
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding()
													- (ascent - descent)
													/ 2, paint,
											mRenderer.getYLabelsAngle());

								} else {
									paint.setColor(mRenderer
											.getYLabelsColor(i));// 其他正常
									drawText(
											canvas,
											label,
											left
													- mRenderer
															.getYLabelsPadding(),
											yLabelMapping
													- mRenderer
															.getYLabelsVerticalPadding(),
											paint,
											mRenderer.getYLabelsAngle());

								}
							} else {
								paint.setColor(mRenderer
										.getYLabelsColor(i));// 其他正常
								drawText(
										canvas,
										label,
										left
												- mRenderer
														.getYLabelsPadding(),
										yLabelMapping
												- mRenderer
														.getYLabelsVerticalPadding()
												- (ascent - descent) / 2,
										paint,
										mRenderer.getYLabelsAngle());
							}
							// index counts only labels drawn in this left-aligned branch, so the
							// type cases follow the order of the in-range label locations. The
							// color is reset to the axis color for the next label.
							index++;
							paint.setColor(mRenderer.getYLabelsColor(i));
						} else {
							// Right-aligned axis: the tick extends 4 px outward from right, and
							// the text is drawn at right minus the padding.
							if (showXtick) {
								canvas.drawLine(right, yLabelMapping, right
										+ getLabelLinePos(axisAlign),
										yLabelMapping, paint);
							}
							drawText(
									canvas,
									label,
									right - mRenderer.getYLabelsPadding(),
									yLabelMapping
											- mRenderer
													.getYLabelsVerticalPadding(),
									paint, mRenderer.getYLabelsAngle());
						}
					} else {
						// Vertical orientation: the tick ends at right, and the text starts 10 px
						// past it with no draw-type cases.
						if (showXtick) {
							canvas.drawLine(
									right - getLabelLinePos(axisAlign),
									yLabelMapping, right, yLabelMapping,
									paint);
						}
						drawText(
								canvas,
								label,
								right + 10,
								yLabelMapping
										- mRenderer
												.getYLabelsVerticalPadding(),
								paint, mRenderer.getYLabelsAngle());
					}

				}
			}
		}
	}

	/**
	 * 绘制k线的移动平均线
	 * 
	 * @param canvas
	 *            绘制的容器
	 * @param paint
	 *            绘制的画笔
	 * @param points
	 *            线段的点集合
	 * @param seriesRenderer
	 *            渲染的线对象
	 * @param yAxisValue
	 *            最小值映射到屏幕中的y轴最小值
	 * @param seriesIndex
	 *            当前系列的索引
	 * @param startIndex
	 *            开始的索引
	 */
	private void drawKLineMASeries(Context context, XYSeries series,
			Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex,
			Orientation or, int startIndex) {
		// Draws one moving-average point list with the series renderer's stroke and line width. It
		// then restores the previous width, and also the saved cap, join, miter, path effect and
		// style when a stroke was applied. The color is set by the caller beforehand.
		BasicStroke stroke = seriesRenderer.getStroke();
		// 保存画笔状态
		Cap cap = paint.getStrokeCap();
		Join join = paint.getStrokeJoin();
		float miter = paint.getStrokeMiter();
		PathEffect pathEffect = paint.getPathEffect();
		Style style = paint.getStyle();
		
		// A dash pattern is applied only when the stroke defines intervals; otherwise the path
		// effect is set to null.
		if (stroke != null) {
			PathEffect effect = null;
			// 对线段进行控制
			if (stroke.getIntervals() != null) {
				effect = new DashPathEffect(stroke.getIntervals(),
						stroke.getPhase());
			}
			setStroke(stroke.getCap(), stroke.getJoin(), stroke.getMiter(),
					Style.FILL_AND_STROKE, effect, paint);
		}
		float lineWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(seriesRenderer.getLineWidth());
		// 划线
		paint.setStyle(Style.STROKE);

		// Integer.valueOf throws NumberFormatException for a draw type that is not a number. Type
		// 1 uses drawNum, while 0, 2 and every other number use drawPath.
		switch (Integer.valueOf(getmDrawType())) {
		// 分时一天的图表
		case 0:
			drawPath(canvas, points, paint, false);
			break;
		// 分时五天的图表
		case 1:
			drawNum(canvas, points, paint, false);
			break;
		case 2:// K线
			drawPath(canvas, points, paint, false);
			break;
		default:
			drawPath(canvas, points, paint, false);
			break;
		}

		// The width is restored before drawPoints and the value text, so only the line itself uses
		// the renderer's line width.
		paint.setStrokeWidth(lineWidth);
		drawPoints(context, canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex,
				startIndex);
		paint.setTextSize(seriesRenderer.getChartValuesTextSize());
		if (or == Orientation.HORIZONTAL) {
			paint.setTextAlign(Align.CENTER);
		} else {
			paint.setTextAlign(Align.LEFT);
		}
		if (seriesRenderer.isDisplayChartValues()) {
			paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
			drawChartValuesText(canvas, series, seriesRenderer, paint, points,
					seriesIndex, startIndex);
		}
		if (stroke != null) {
			setStroke(cap, join, miter, style, pathEffect, paint);
		}
	}
	
	/**
	 * 获取X轴的刻度值
	 */
	protected List<Double> getXLabels(double min, double max, int count) {
		// Delegates to MathHelper.getLabels for count labels between min and max; subclasses can
		// override it to change the X labels.
		return MathHelper.getLabels(min, max, count);
	}

	/**
	 * 获取每个坐标轴的Y轴刻度值
	 */
	protected Map<Integer, List<Double>> getYLabels(double[] minY,
			double[] maxY, final int maxScaleNumber) {
		// Builds one label list for each axis index from 0 to maxScaleNumber - 1. Every axis uses
		// the renderer's single Y label count, and NaN entries are dropped.
		Map<Integer, List<Double>> allYLabels = new HashMap<Integer, List<Double>>();
		for (int i = 0; i < maxScaleNumber; i++) {
			allYLabels.put(
					Integer.valueOf(i),
					getValidLabels(MathHelper.getLabels(minY[i], maxY[i],
							mRenderer.getYLabels())));
		}
		return allYLabels;
	}

	/**
	 * Returns the plot rectangle of the last draw, or null before any draw. It is the same object
	 * draw keeps updating.
	 */
	protected Rect getScreenR() {
		return mScreenR;
	}

	/**
	 * A non-null rectangle set here is kept by draw, which only resets its bounds. Until the next
	 * draw, it is what toRealPoint and toScreenPoint map against.
	 */
	protected void setScreenR(Rect screenR) {
		mScreenR = screenR;
	}

	/**
	 * Copies the list and removes each NaN. Double.equals treats NaN as equal to NaN, so each
	 * remove call drops one NaN entry. The input list is left unchanged.
	 */
	private List<Double> getValidLabels(List<Double> labels) {
		List<Double> result = new ArrayList<Double>(labels);
		for (Double label : labels) {
			if (label.isNaN()) {
				result.remove(label);
			}
		}
		return result;
	}

	/**
	 * The graphical representation of a series.
	 * 
	 * @param canvas
	 *            绘制的容器
	 * @param paint
	 *            绘制的画笔
	 * @param points
	 *            线段的点集合
	 * @param seriesRenderer
	 *            渲染的线对象
	 * @param yAxisValue
	 *            最小值映射到屏幕中的y轴最小值
	 * @param seriesIndex
	 *            当前系列的索引
	 * @param startIndex
	 *            开始的索引
	 */
	private void drawChartLineSeries(XYSeries series, Canvas canvas,
			Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, Orientation or, int startIndex,
			Context context) {
		// Draws one contiguous segment: applies the series stroke, lets the subclass's drawSeries
		// paint it, then adds points and optional value text. The saved stroke state is restored
		// only when a stroke was applied. draw calls it once per segment before a null gap and
		// once for the final segment.
		BasicStroke stroke = seriesRenderer.getStroke();
		// 保存画笔状态
		Cap cap = paint.getStrokeCap();
		Join join = paint.getStrokeJoin();
		float miter = paint.getStrokeMiter();
		PathEffect pathEffect = paint.getPathEffect();
		Style style = paint.getStyle();
		if (stroke != null) {
			PathEffect effect = null;
			// 对线段进行控制
			if (stroke.getIntervals() != null) {
				effect = new DashPathEffect(stroke.getIntervals(),
						stroke.getPhase());
			}
			setStroke(stroke.getCap(), stroke.getJoin(), stroke.getMiter(),
					Style.FILL_AND_STROKE, effect, paint);
		}
		// 划线
		drawSeries(context, canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex,
				startIndex);
		drawPoints(context, canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex,
				startIndex);
		// Text alignment defaults to centred in horizontal orientation and left otherwise. The
		// renderer's own value alignment replaces it only when values are displayed.
		paint.setTextSize(seriesRenderer.getChartValuesTextSize());
		if (or == Orientation.HORIZONTAL) {
			paint.setTextAlign(Align.CENTER);
		} else {
			paint.setTextAlign(Align.LEFT);
		}
		if (seriesRenderer.isDisplayChartValues()) {
			paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
			drawChartValuesText(canvas, series, seriesRenderer, paint, points,
					seriesIndex, startIndex);
		}
		if (stroke != null) {
			setStroke(cap, join, miter, style, pathEffect, paint);
		}
	}

	/**
	 * @param context
	 *            上下文对象
	 * @param series
	 *            渲染的数据集
	 * @param canvas
	 *            图表容器
	 * @param paint
	 *            画笔
	 * @param points
	 *            线段的转换点
	 * @param highLowPoints
	 *            K线的高低点
	 * @param seriesRenderer
	 *            渲染器实例
	 * @param yAxisValue
	 *            y轴偏移量
	 * @param seriesIndex
	 *            当前系列的索引
	 * @param or
	 *            绘制的方向(水平或者垂直)
	 * @param startIndex
	 *            开始的索引
	 * @param width
	 *            图表的总宽度
	 * @param minHQTIMEKey
	 *            第一个点的x值的整数部分
	 */
	private void drawKLineSeries(Context context, XYSeries series,
			Canvas canvas, Paint paint, List<Float> points,
			List<Float> highLowPoints, XYSeriesRenderer seriesRenderer,
			float yAxisValue, int seriesIndex, Orientation or, int startIndex,
			float width, int minHQTIMEKey) {
		// Uses the same stroke save-and-restore as drawChartLineSeries, but draws its lines
		// through drawKLineHighLowSeries. Points and value text still come from points, not from
		// highLowPoints.
		BasicStroke stroke = seriesRenderer.getStroke();
		// 保存画笔状态
		Cap cap = paint.getStrokeCap();
		Join join = paint.getStrokeJoin();
		float miter = paint.getStrokeMiter();
		PathEffect pathEffect = paint.getPathEffect();
		Style style = paint.getStyle();
		if (stroke != null) {
			PathEffect effect = null;
			// 对线段进行控制
			if (stroke.getIntervals() != null) {
				effect = new DashPathEffect(stroke.getIntervals(),
						stroke.getPhase());
			}
			setStroke(stroke.getCap(), stroke.getJoin(), stroke.getMiter(),
					Style.FILL_AND_STROKE, effect, paint);
		}
		// 划线
		drawKLineHighLowSeries(context, canvas, paint, points, highLowPoints,
				seriesRenderer, yAxisValue, seriesIndex, startIndex, width,
				minHQTIMEKey);// 绘制k线的高低线
		drawPoints(context, canvas, paint, points, seriesRenderer, yAxisValue, seriesIndex,
				startIndex);
		paint.setTextSize(seriesRenderer.getChartValuesTextSize());
		if (or == Orientation.HORIZONTAL) {
			paint.setTextAlign(Align.CENTER);
		} else {
			paint.setTextAlign(Align.LEFT);
		}
		if (seriesRenderer.isDisplayChartValues()) {
			paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
			drawChartValuesText(canvas, series, seriesRenderer, paint, points,
					seriesIndex, startIndex);
		}
		if (stroke != null) {
			setStroke(cap, join, miter, style, pathEffect, paint);
		}
	}

	/**
	 * 绘制k线的高低线，并标出最高价和最低价
	 */
	private void drawKLineHighLowSeries(final Context context, Canvas canvas,
			Paint paint, List<Float> points, List<Float> highLowPoints,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex,
			int startIndex, float width, int minHQTIMEKey) {
		// Reads points and highLowPoints in groups of four floats, two screen points per candle:
		// the y of the first and second point, and the x of the second. For each candle it draws
		// two vertical lines at that x, colored by comparing the two y values. It then labels the
		// candles whose high/low points are highest and lowest on screen with price text from
		// mKLineArrayList. A trailing group shorter than four floats is ignored.
		int length = points.size();
		paint.setColor(seriesRenderer.getColor());
		paint.setStyle(Style.FILL);
		float lastX = 0;

		float lastLowX = 0;
		float maxHighY = 0;
		float minLowY = 0f;

		int maxIndex = 0;
		int minIndex = 0;
		// indexCount numbers the candles 0, 1, 2 and so on, as i steps by four floats.
		for (int i = 0, indexCount = 0; i < length; i += 4, indexCount++) {
			if (points.size() > (i + 3)) {
				float startY = points.get(i + 1).floatValue();
				float drawX = points.get(i + 2).floatValue();
				float endY = points.get(i + 3).floatValue();

				float startHighLowY = highLowPoints.get(i + 1).floatValue();
				float endhighLowY = highLowPoints.get(i + 3).floatValue();

				// Screen y grows downward. maxHighY therefore tracks the point lowest on screen,
				// and minLowY the point highest on screen. lastX and lastLowX both hold the x
				// coordinate (drawX) of those candles.
				if (endhighLowY > maxHighY) {
					maxHighY = endhighLowY;
					maxIndex = indexCount;
					lastX = drawX;
				}
				if (startHighLowY > maxHighY) {
					maxHighY = startHighLowY;
					maxIndex = indexCount;
					lastX = drawX;
				}

				// minLowY starts at 0 and is seeded from the first candle's end value, so the
				// comparisons below then keep the smallest screen y.
				if (minLowY == 0) {
					minLowY = endhighLowY;
				}

				if (endhighLowY < minLowY) {
					minLowY = endhighLowY;
					minIndex = indexCount;
					lastLowX = drawX;
				}
				if (startHighLowY < minLowY) {
					minLowY = startHighLowY;
					minIndex = indexCount;
					lastLowX = drawX;
				}

				// A larger screen y lies lower on the plot, so red marks a second point above the
				// first. Equal values use the UtilCommon.getTimeSetPrice color.
				if (startY > endY) {// 开始点的屏幕y值大于结束点，用红色
					paint.setColor(UtilCommon.getRed(context));
				} else if (startY < endY) {// 开始点的屏幕y值小于结束点，用绿色
					paint.setColor(UtilCommon.getGreen(context));
				} else {
					paint.setColor(UtilCommon.getTimeSetPrice(context));
				}

				// Each line runs at the second point's x, from a point of points to the matching
				// point of highLowPoints.
				canvas.drawLine(drawX, endY, drawX, endhighLowY, paint);
				canvas.drawLine(drawX, startY, drawX, startHighLowY, paint);

			}

		}

		// 画高低点
		paint.setColor(UtilCommon.getLightGray(context));
		paint.setTextSize(mRenderer.getLabelsTextSize());
		if (null != mKLineArrayList && mKLineArrayList.size() > 0) {
			// minHQTIMEKey is the 1-based key of the first visible entry and the indexes count
			// candles from 0, so for example a first key of 21 with maxIndex 4 reads row 24. The
			// highest point on screen gets the HIGHPRICE text and the lowest gets LOWPRICE.
			int maxTIME = minHQTIMEKey + maxIndex - 1;// 数据下标从0开始所以要减1
			int minTIME = minHQTIMEKey + minIndex - 1;
			String maxValStr = mKLineArrayList.get(minTIME).get("HIGHPRICE")
					+ "-->";
			float maxWidth = paint.measureText(maxValStr);
			// A point in the right half of the chart width gets its text to the left with a
			// trailing arrow, and otherwise to the right with a leading arrow. Both texts are
			// offset by half the width of the high-price string.
			if (lastLowX > width / 2) {
				canvas.drawText(mKLineArrayList.get(minTIME).get("HIGHPRICE")
						+ "-->", lastLowX - maxWidth / 2, minLowY, paint);
			} else {
				canvas.drawText("<--"
						+ mKLineArrayList.get(minTIME).get("HIGHPRICE"),
						lastLowX + maxWidth / 2, minLowY, paint);
			}

			if (lastX > width / 2) {
				canvas.drawText(mKLineArrayList.get(maxTIME).get("LOWPRICE")
						+ "-->", lastX - maxWidth / 2, maxHighY, paint);
			} else {
				canvas.drawText("<--"
						+ mKLineArrayList.get(maxTIME).get("LOWPRICE"), lastX
						+ maxWidth / 2, maxHighY, paint);
			}
		} else {
			Log.i(TAG, "mXList.size()=======>" + mKLineArrayList.size());
		}

		// Leaves the paint in the series color for the callers that follow.
		paint.setColor(seriesRenderer.getColor());
	}

	/**
	 * 绘制数据系列中的点。
	 */
	protected void drawPoints(Context context, Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex,
			int startIndex) {
		// With the defaults here (isRenderPoints false, getPointsChart null) nothing is drawn. A
		// subclass must override both for its ScatterChart to draw the points.
		if (isRenderPoints(seriesRenderer)) {
			ScatterChart pointsChart = getPointsChart();
			if (pointsChart != null) {
				Log.e(TAG, "绘制了散点图");
				pointsChart.drawSeries(context, canvas, paint, points, seriesRenderer, yAxisValue,
						seriesIndex, startIndex);// 绘制数据系列中的点。
			}
		}
	}

	/**
	 * 设置画笔对象。
	 * 
	 * @param cap
	 *            画笔头
	 * @param join
	 *            连接处样式
	 * @param miter
	 *            斜笔
	 * @param style
	 *            画线样式
	 * @param effect
	 *            线的渲染器
	 */
	private void setStroke(Cap cap, Join join, float miter, Style style,
			PathEffect effect, Paint paint) {
		// Writes all five stroke properties at once; the draw helpers use it both to apply a
		// series stroke and to restore the saved values.
		paint.setStrokeCap(cap);
		paint.setStrokeJoin(join);
		paint.setStrokeMiter(miter);
		paint.setPathEffect(effect);
		paint.setStyle(style);
	}

	/**
	 * 绘制点集合上的值。
	 * 
	 * @param canvas
	 *            绘制的图层
	 * @param series
	 *            数据集合
	 * @param renderer
	 *            渲染器实例
	 * @param paint
	 *            绘制的画笔
	 * @param points
	 *            点集合
	 * @param seriesIndex
	 *            系列索引
	 * @param startIndex
	 *            开始的索引
	 */
	protected void drawChartValuesText(Canvas canvas, XYSeries series,
			XYSeriesRenderer renderer, Paint paint, List<Float> points,
			int seriesIndex, int startIndex) {
		// With more than one point, values are thinned. The first two are written together only
		// when the second point is farther than getDisplayChartValuesDistance from the first in x
		// or y. Each later value is written only when it is that far from the last written point.
		// Example: distance 30 and x positions 0, 10, 50 on one y: nothing is written at k 2, and
		// the third value is written at k 4. A single point always gets its value.
		if (points.size() > 2) {
			float averageX = points.get(0).floatValue();
			float averageY = points.get(1).floatValue();
			for (int k = 0; k < points.size(); k += 2) {
				if (k == 2) {
					if (Math.abs(points.get(2).floatValue()
							- points.get(0).floatValue()) > renderer
							.getDisplayChartValuesDistance()
							|| Math.abs(points.get(3).floatValue()
									- points.get(1).floatValue()) > renderer
									.getDisplayChartValuesDistance()) {
						// Texts sit getChartValuesSpacing above their points, and the value shown
						// is series.getY(startIndex + k / 2).
						drawText(
								canvas,
								getLabel(renderer.getChartValuesFormat(),
										series.getY(startIndex)),
								points.get(0).floatValue(), points.get(1)
										.floatValue()
										- renderer.getChartValuesSpacing(),
								paint, 0);
						drawText(
								canvas,
								getLabel(renderer.getChartValuesFormat(),
										series.getY(startIndex + 1)),
								points.get(2).floatValue(), points.get(3)
										.floatValue()
										- renderer.getChartValuesSpacing(),
								paint, 0);
						averageX = points.get(2).floatValue();
						averageY = points.get(3).floatValue();
					}
				} else if (k > 2) {
					if (Math.abs(points.get(k).floatValue() - averageX) > renderer
							.getDisplayChartValuesDistance()
							|| Math.abs(points.get(k + 1).floatValue()
									- averageY) > renderer
									.getDisplayChartValuesDistance()) {
						String text = getLabel(renderer.getChartValuesFormat(),
								series.getY(startIndex + k / 2));
						drawText(canvas, text, points.get(k).floatValue(),
								points.get(k + 1).floatValue()
										- renderer.getChartValuesSpacing(),
								paint, 0);
						averageX = points.get(k).floatValue();
						averageY = points.get(k + 1).floatValue();
					}
				}
			}
		} else {
			for (int k = 0; k < points.size(); k += 2) {
				String text = getLabel(renderer.getChartValuesFormat(),
						series.getY(startIndex + k / 2));
				drawText(canvas, text, points.get(k).floatValue(), points
						.get(k + 1).floatValue()
						- renderer.getChartValuesSpacing(), paint, 0);
			}
		}
	}

	/**
	 * Rotates the canvas around the text anchor by extraAngle minus the orientation angle, draws
	 * the text, then rotates back, leaving the canvas transform unchanged. Example: an orientation
	 * angle of 0 with extraAngle -90 rotates by -90 degrees.
	 */
	protected void drawText(Canvas canvas, String text, float x, float y,
			Paint paint, float extraAngle) {
		float angle = -mRenderer.getOrientation().getAngle() + extraAngle;
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		drawMultiLineString(canvas, text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

	/**
	 * Forward mode rotates about mCenter, translates by (-mTranslate, mTranslate) and scales by
	 * (mScale, 1 / mScale). Inverse mode applies the opposite steps in reverse order, so a forward
	 * call followed by an inverse call restores the canvas matrix.
	 */
	private void transform(Canvas canvas, float angle, boolean inverse) {
		if (inverse) {
			canvas.scale(1 / mScale, mScale);
			canvas.translate(mTranslate, -mTranslate);
			canvas.rotate(-angle, mCenter.getX(), mCenter.getY());
		} else {
			canvas.rotate(angle, mCenter.getX(), mCenter.getY());
			canvas.translate(-mTranslate, mTranslate);
			canvas.scale(mScale, 1 / mScale);
		}
	}

	/**
	 * 绘制X轴横坐标text
	 * 
	 * @param context
	 * @param xLabels
	 *            x坐标对应值的集合
	 * @param xTextLabelLocations
	 *            x自定义文字的位置集合
	 * @param canvas
	 *            绘制的图层
	 * @param paint
	 *            绘制的画笔
	 * @param left
	 *            空出左边
	 * @param top
	 *            空出头部
	 * @param right
	 *            图表宽度
	 * @param bottom
	 *            空出底部
	 * @param xScale
	 *            x轴的缩放比例
	 * @param minX
	 *            x轴值的最小x值
	 * @param maxX
	 *            x轴值的最大x值
	 */
	protected void drawXLabels(Context context, List<Double> xLabels,
			Double[] xTextLabelLocations, Canvas canvas, Paint paint,
			int left, int top, int right, int bottom, double xScale,
			double minX, double maxX) {
		// Places each generated X label at left + xScale * (label - minX), without the half-slot
		// offset used for points. The optional tick reaches a third of the text size below bottom,
		// and the text sits at bottom + text size * 4/3 + padding. Optional vertical grid lines
		// use axis 0's grid color, and the custom X texts follow through drawXTextLabels.
		int length = xLabels.size();
		boolean showLabels = mRenderer.isShowLabels();// 是否显示文字
		boolean showGridY = mRenderer.isShowGridY();// 是否显示竖向网格线
		boolean showXtick = mRenderer.isShowTickMarks();

		for (int i = 0; i < length; i++) {
			double label = xLabels.get(i).doubleValue();
			float xLabel = (float) (left + xScale * (label - minX));
			if (showLabels) {
				paint.setColor(mRenderer.getXLabelsColor());
				if (showXtick) {
					canvas.drawLine(xLabel, bottom, xLabel, bottom
							+ mRenderer.getLabelsTextSize() / 3, paint);
				}
				drawText(canvas, getLabel(mRenderer.getXLabelFormat(), label),
						xLabel, bottom + mRenderer.getLabelsTextSize() * 4 / 3
								+ mRenderer.getXLabelsPadding(), paint,
						mRenderer.getXLabelsAngle());
			}
			if (showGridY) {
				paint.setColor(mRenderer.getGridColor(0));
				canvas.drawLine(xLabel, bottom, xLabel, top, paint);
			}
		}
		drawXTextLabels(context, xTextLabelLocations, canvas, paint, showLabels, left,
				top, right, bottom, xScale, minX, maxX);
	}

	/**
	 * 显示X轴上的自定义文字
	 * 
	 * @param context
	 * @param xTextLabels
	 *            x轴自定义文字的位置集合
	 * @param canvas
	 *            绘制的图层
	 * @param paint
	 *            绘制的画笔
	 * @param showLabels
	 *            判断是否显示文字
	 * @param left
	 *            空出左边
	 * @param top
	 *            空出头部
	 * @param right
	 *            图表宽度
	 * @param bottom
	 *            空出底部
	 * @param xScale
	 *            x轴的缩放比例
	 * @param minX
	 *            x轴值的最小x值
	 * @param maxX
	 *            x轴值的最大x值
	 */
	protected void drawXTextLabels(Context context, Double[] xTextLabels,
			Canvas canvas, Paint paint, boolean showLabels, int left, int top,
			int right, int bottom, double xScale, double minX, double maxX) {
		// Draws the custom X texts that lie inside [minX, maxX]. A label at minX maps to its
		// slot's left edge and any other to its right edge; with left 50, xScale 10 and minX 1,
		// label 60 lands at 650. Texts at x 0 or at the left margin shift right by half their
		// width, and texts within labelW of right - margins[3] shift left.
		boolean showCustomTextGridX = mRenderer.isShowCustomTextGridX();
		boolean showXtick = mRenderer.isShowTickMarks();
		// 自定义的坐标轴提示文字
		if (showLabels) {
			paint.setColor(mRenderer.getXLabelsColor());
			int[] margins = mRenderer.getMargins();
			for (double label : xTextLabels) {
				if (minX <= label && label <= maxX) {
					float xLabel = 0;
					if (minX == label) {
						xLabel = (float) (left + xScale * (label - minX));
					} else {
						xLabel = (float) (left + xScale * (label - minX + 1));
					}

					paint.setColor(mRenderer.getXLabelsColor());
					if (showXtick) {
						canvas.drawLine(xLabel, bottom, xLabel, bottom
								+ mRenderer.getLabelsTextSize() / 3, paint);
					}

					// 自定义文字的宽度，没有文字时默认80
					int labelW = 80;
					if (mRenderer.getXTextLabel(Double.valueOf(label)) != null) {
						labelW = (int) paint.measureText(
								mRenderer.getXTextLabel(Double.valueOf(label)),
								0,
								mRenderer.getXTextLabel(Double.valueOf(label))
										.length());
					}

					if (xLabel == 0) {// 左坐标
						drawText(
								canvas,
								mRenderer.getXTextLabel(Double.valueOf(label)),
								xLabel + 1 * (labelW / 2), bottom
										+ mRenderer.getLabelsTextSize()
										+ mRenderer.getXLabelsPadding(), paint,
								mRenderer.getXLabelsAngle());
					} else {

						if (xLabel == margins[1]) {// 左坐标
							drawText(
									canvas,
									mRenderer
											.getXTextLabel(Double.valueOf(label)),
									xLabel + 1 * (labelW / 2), bottom
											+ mRenderer.getLabelsTextSize()
											+ mRenderer.getXLabelsPadding(),
									paint, mRenderer.getXLabelsAngle());
						} else if (xLabel <= right - margins[3]
								&& xLabel > (right - margins[3] - labelW)) {
							drawText(
									canvas,
									mRenderer
											.getXTextLabel(Double.valueOf(label)),
									xLabel - 1 * (labelW / 2), bottom
											+ mRenderer.getLabelsTextSize()
											+ mRenderer.getXLabelsPadding(),
									paint, mRenderer.getXLabelsAngle());
						} else {
							drawText(
									canvas,
									mRenderer
											.getXTextLabel(Double.valueOf(label)),
									xLabel, bottom
											+ mRenderer.getLabelsTextSize()
											+ mRenderer.getXLabelsPadding(),
									paint, mRenderer.getXLabelsAngle());
						}
					}
					// Dashed vertical lines are drawn only for labels other than minX and maxX,
					// and only when showCustomTextGridX is on.
					if (showCustomTextGridX && (label != minX && label != maxX)) {// 画X轴上的竖虚线
						Paint paints = new Paint(Paint.ANTI_ALIAS_FLAG);
						paints.reset();
						paints.setStyle(Paint.Style.STROKE);
						paints.setColor(UtilCommon.getGrayColor(context));
						paints.setStrokeWidth(2);
						PathEffect effects = new DashPathEffect(new float[] {
								8, 8, 8, 8 }, 1);
						paints.setPathEffect(effects);

						Path path = new Path();
						path.moveTo(xLabel, bottom);
						path.lineTo(xLabel, top);
						canvas.drawPath(path, paints);
					}
				}
			}

		}
	}

	/**
	 * 绘制Y轴的刻度文字以及网格线。
	 */
	protected void drawYLabels(Map<Integer, List<Double>> allYLabels,
			Canvas canvas, Paint paint, int maxScaleNumber, int left,
			int right, int bottom, double[] yScale, double[] minY) {
		// For each axis, draws the generated Y labels with ticks and optional horizontal grid
		// lines. A value that also has a custom text label gets no text here, since showLabels
		// writes it, but its grid line is still drawn when showGridX is on.
		Orientation or = mRenderer.getOrientation();
		boolean showGridX = mRenderer.isShowGridX();
		boolean showLabels = mRenderer.isShowLabels();
		boolean showXtick = mRenderer.isShowTickMarks();
		for (int i = 0; i < maxScaleNumber; i++) {

			paint.setTextAlign(mRenderer.getYLabelsAlign(i));

			List<Double> yLabels = allYLabels.get(Integer.valueOf(i));
			int length = yLabels.size();

			for (int j = 0; j < length; j++) {
				double label = yLabels.get(j).doubleValue();

				Align axisAlign = mRenderer.getYAxisAlign(i);
				// 判断是不是在自定义的文字集合中，如果在就先不用绘制．如果不在则如常使用
				boolean textRender = mRenderer
						.getYTextLabel(Double.valueOf(label), i) != null;
				float yLabel = (float) (bottom - yScale[i]
						* (label - minY[i]));

				if (or == Orientation.HORIZONTAL) {
					if (showLabels && !textRender) {
						paint.setColor(mRenderer.getYLabelsColor(i));
						if (axisAlign == Align.LEFT) {
							if (showXtick) {
								canvas.drawLine(
										left + getLabelLinePos(axisAlign),
										yLabel, left, yLabel, paint);
							}
							drawText(
									canvas,
									getLabel(mRenderer.getYLabelFormat(i), label),
									left - mRenderer.getYLabelsPadding(),
									yLabel
											- mRenderer
													.getYLabelsVerticalPadding(),
									paint, mRenderer.getYLabelsAngle());
						} else {
							if (showXtick) {
								canvas.drawLine(right, yLabel, right
										+ getLabelLinePos(axisAlign), yLabel,
										paint);
							}
							drawText(
									canvas,
									getLabel(mRenderer.getYLabelFormat(i), label),
									right + mRenderer.getYLabelsPadding(),
									yLabel
											- mRenderer
													.getYLabelsVerticalPadding(),
									paint, mRenderer.getYLabelsAngle());
						}
					}
					if (showGridX) {
						paint.setColor(mRenderer.getGridColor(i));
						canvas.drawLine(left, yLabel, right, yLabel, paint);
					}
				} else if (or == Orientation.VERTICAL) {
					if (showLabels && !textRender) {
						paint.setColor(mRenderer.getYLabelsColor(i));
						if (showXtick) {
							canvas.drawLine(right
									- getLabelLinePos(axisAlign), yLabel,
									right, yLabel, paint);
						}
						// Vertical orientation uses the renderer-wide label format rather than the
						// per-axis one.
						drawText(
								canvas,
								getLabel(mRenderer.getLabelFormat(), label),
								right + 10 + mRenderer.getYLabelsPadding(),
								yLabel
										- mRenderer.getYLabelsVerticalPadding(),
								paint, mRenderer.getYLabelsAngle());
					}
					if (showGridX) {
						paint.setColor(mRenderer.getGridColor(i));
						canvas.drawLine(right, yLabel, left, yLabel, paint);
					}
				}
			}
		}
	}

	/**
	 * 计算k线和移动平均线的点集合，并设置Y轴的范围和刻度文字。
	 * 
	 * @param kMinX
	 *            k线数据的x最小值
	 * @param kMaxX
	 *            k线数据的x最大值
	 * @param series
	 *            线的数据集
	 * @param kLineSeries
	 *            k线高低点的数据集
	 * @param currMax
	 *            当前的最大值
	 * @param currMin
	 *            当前的最小值
	 * @param highLowPoints
	 *            k线高低点的点集合
	 * @param ma5Points
	 *            五日均线点集合
	 * @param ma10Points
	 *            十日均线点集合
	 * @param ma20Points
	 *            二十日均线点集合
	 * @param ma30Points
	 *            三十日均线点集合
	 * @param seriesIndex
	 *            当前系列的索引
	 */
	private void setKLineMAVals(Canvas canvas, double[] kMinX, double[] kMaxX,
			XYSeries series, XYSeries kLineSeries, double currMax,
			double currMin, List<Float> highLowPoints, List<Float> ma5Points,
			List<Float> ma10Points, List<Float> ma20Points,
			List<Float> ma30Points, int left, int bottom, double[] xScales,
			double[] minX, double[] kMinY, double[] minY, double[] yScales,
			int minIndex, int seriesIndex, String strPattern) {
		// For type "2", maps the high/low series and the four moving-average series of this index
		// to screen points, and widens currMax/currMin over all of their values. From these it
		// derives new Y limits and three custom Y labels (min, middle, max), storing them in the
		// renderer and in the yold fields. Entries are chosen with the k* X range, but positions
		// use the main axis minX and scales, so all lists share the main series' slots.
		XYSeries series_5_MA = null;
		XYSeries series_10_MA = null;
		XYSeries series_20_MA = null;
		XYSeries series_30_MA = null;

		List<Double> values = new ArrayList<Double>();
		
		if (this.getmDrawType().equals("2")) {
			series_5_MA = m5DaysMA.getSeriesAt(seriesIndex);
			series_10_MA = m10DaysMA.getSeriesAt(seriesIndex);
			series_20_MA = m20DaysMA.getSeriesAt(seriesIndex);
			series_30_MA = m30DaysMA.getSeriesAt(seriesIndex);

		}

		int scale = series.getScaleNumber();
		SortedMap<Double, Double> kLineRange = null;
		SortedMap<Double, Double> ma5Range = null;
		SortedMap<Double, Double> ma10Range = null;
		SortedMap<Double, Double> ma20Range = null;
		SortedMap<Double, Double> ma30Range = null;
		if (kLineSeries != null) {
			if (this.getmDrawType().equals("2")) {
				kLineRange = kLineSeries.getRange(kMinX[scale], kMaxX[scale],
						true);
				ma5Range = series_5_MA.getRange(kMinX[scale], kMaxX[scale],
						true);
				ma10Range = series_10_MA.getRange(kMinX[scale], kMaxX[scale],
						true);
				ma20Range = series_20_MA.getRange(kMinX[scale], kMaxX[scale],
						true);

				ma30Range = series_30_MA.getRange(kMinX[scale], kMaxX[scale],
						true);
			}
		}
		DecimalFormat fmt = null;
		for (Map.Entry<Double, Double> kLineEntry : kLineRange.entrySet()) {
			double xValue = kLineEntry.getKey();
			double yValue = kLineEntry.getValue();
			// The format is decided once, from the text of the value at the last high/low key. One
			// to four decimals pick a pattern with that many fraction digits, so 12.35 gives
			// "#,##0.00". A value ending in ".0" is cut so it has no point, and more than four
			// decimals also leave fmt null; both fall back to rounded labels below.
			if (fmt == null) {
				// 根据最后一个值的小数位数确定格式
				String ys = "" + kLineRange.get(kLineRange.lastKey());
				if (ys.endsWith(".0")) {
					ys = ys.substring(0, ys.indexOf(".") - 1);
				}
				if (ys.contains(".")) {
					int size = ys.substring(ys.indexOf(".") + 1).length();
					if (size == 1) {
						String.format("#,##0.%sn", "0");
						fmt = new DecimalFormat("#,##0.0");
					} else if (size == 2) {
						fmt = new DecimalFormat("#,##0.00");
					} else if (size == 3) {
						fmt = new DecimalFormat("#,##0.000");
					} else if (size == 4) {
						fmt = new DecimalFormat("#,##0.0000");
					}
				}
			}
			if (currMax < yValue) { // 获取当前的最大值
				currMax = yValue;
			}
			if (currMin > yValue) {
				currMin = yValue;
			}
			if (minIndex < 0 && (!isNullValue(yValue) || isRenderNullValues())) {
				minIndex = kLineSeries.getIndexForKey(xValue);
			}
			values.add(kLineEntry.getKey());
			values.add(kLineEntry.getValue());

			// Uses the same slot mapping as the main series in draw, so each high/low point shares
			// its candle's x.
			if (!isNullValue(yValue)) {// 值不为空的时候走这里
				float xValues = (float) (left + xScales[scale]
						* (xValue - minX[scale]) + xScales[scale] / 2);
				highLowPoints.add(Float.valueOf(xValues));
				float yValues = (float) (bottom - yScales[scale]
						* (yValue - minY[scale]));
				highLowPoints.add(Float.valueOf(yValues));
			} else if (isRenderNullValues()) {// 需要渲染空值的时候走这里
				// Null values rendered here are placed using kMinX and kMinY instead of the main
				// axis values.
				float xValues = (float) (left + xScales[scale]
						* (xValue - kMinX[scale]) + xScales[scale] / 2);
				highLowPoints.add(Float.valueOf(xValues));
				float yVales = (float) (bottom - yScales[scale]
						* -kMinY[scale]);
				highLowPoints.add(Float.valueOf(yVales));
			} else {
				Log.e(TAG, "k线移动平均线异常情况====>" + highLowPoints.size());
			}
		}

		// isFirst toggles on each entry that is plotted or rendered as null, so each average keeps
		// entries 0, 2, 4 and so on; 10 entries give 5 points. Each of the four loops resets it
		// first.
		boolean isFirst = false;// 均线每隔一个点取一个点
		for (Map.Entry<Double, Double> ma5Entry : ma5Range.entrySet()) {
			double xValue = ma5Entry.getKey();
			double yValue = ma5Entry.getValue();

			if (currMax < yValue) { // 获取当前的最大值
				currMax = yValue;
			}
			if (currMin > yValue) {
				currMin = yValue;
			}
			if (minIndex < 0 && (!isNullValue(yValue) || isRenderNullValues())) {
				minIndex = kLineSeries.getIndexForKey(yValue);
			}
			values.add(ma5Entry.getKey());
			values.add(ma5Entry.getValue());

			if (!isNullValue(yValue)) {// 值不为空的时候走这里
				if (isFirst == false) {
					float xValues = (float) (left + xScales[scale]
							* (xValue - minX[scale]) + xScales[scale] / 2);
					ma5Points.add(Float.valueOf(xValues));
					float yValues = (float) (bottom - yScales[scale]
							* (yValue - minY[scale]));
					ma5Points.add(Float.valueOf(yValues));
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else if (isRenderNullValues()) {// 需要渲染空值的时候走这里
				if (isFirst == false) {
					float xValues = (float) (left + xScales[scale]
							* (xValue - minX[scale]) + xScales[scale] / 2);
					ma5Points.add(Float.valueOf(xValues));
					float yVales = (float) (bottom - yScales[scale]
							* -minY[scale]);
					ma5Points.add(Float.valueOf(yVales));
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else {
				Log.e(TAG, "5移动平均线异常情况====>" + ma5Points.size());
			}
		}

		isFirst = false;
		for (Map.Entry<Double, Double> ma10Entry : ma10Range.entrySet()) {
			double xValue = ma10Entry.getKey();
			double yValue = ma10Entry.getValue();
			if (currMax < yValue) { // 获取当前的最大值
				currMax = yValue;
			}
			if (currMin > yValue) {
				currMin = yValue;
			}
			if (minIndex < 0 && (!isNullValue(yValue) || isRenderNullValues())) {
				minIndex = kLineSeries.getIndexForKey(yValue);
			}
			values.add(ma10Entry.getKey());
			values.add(ma10Entry.getValue());

			if (!isNullValue(yValue)) {// 值不为空的时候走这里
				if (isFirst == false) {
					float xValues = (float) (left + xScales[scale]
							* (xValue - minX[scale]) + xScales[scale] / 2);
					ma10Points.add(Float.valueOf(xValues));
					float yValues = (float) (bottom - yScales[scale]
							* (yValue - minY[scale]));
					ma10Points.add(Float.valueOf(yValues));
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else if (isRenderNullValues()) {// 需要渲染空值的时候走这里
				if (isFirst == false) {
					float xValues = (float) (left + xScales[scale]
							* (xValue - minX[scale]) + xScales[scale] / 2);
					ma10Points.add(Float.valueOf(xValues));
					float yVales = (float) (bottom - yScales[scale]
							* -minY[scale]);
					ma10Points.add(Float.valueOf(yVales));
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else {
				Log.e(TAG, "10移动平均线异常情况====>" + ma10Points.size());
			}
		}

		isFirst = false;
		for (Map.Entry<Double, Double> ma20Entry : ma20Range.entrySet()) {
			double xValue = ma20Entry.getKey();
			double yValue = ma20Entry.getValue();
			if (currMax < yValue) { // 获取当前的最大值
				currMax = yValue;
			}
			if (currMin > yValue) {
				currMin = yValue;
			}
			if (minIndex < 0 && (!isNullValue(yValue) || isRenderNullValues())) {
				minIndex = kLineSeries.getIndexForKey(yValue);
			}
			values.add(ma20Entry.getKey());
			values.add(ma20Entry.getValue());

			if (!isNullValue(yValue)) {// 值不为空的时候走这里
				if (isFirst == false) {
					float xValues = (float) (left + xScales[scale]
							* (xValue - minX[scale]) + xScales[scale] / 2);
					ma20Points.add(Float.valueOf(xValues));
					float yValues = (float) (bottom - yScales[scale]
							* (yValue - minY[scale]));
					ma20Points.add(Float.valueOf(yValues));
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else if (isRenderNullValues()) {// 需要渲染空值的时候走这里
				if (isFirst == false) {
					float xValues = (float) (left + xScales[scale]
							* (xValue - minX[scale]) + xScales[scale] / 2);
					ma20Points.add(Float.valueOf(xValues));
					float yVales = (float) (bottom - yScales[scale]
							* -minY[scale]);
					ma20Points.add(Float.valueOf(yVales));
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else {
				Log.e(TAG, "20移动平均线异常情况====>" + ma20Points.size());
			}
		}

		isFirst = false;

		for (Map.Entry<Double, Double> ma30Entry : ma30Range.entrySet()) {
			double xValue = ma30Entry.getKey();
			double yValue = ma30Entry.getValue();
			if (currMax < yValue) { // 获取当前的最大值
				currMax = yValue;
			}
			if (currMin > yValue) {
				currMin = yValue;
			}
			if (minIndex < 0 && (!isNullValue(yValue) || isRenderNullValues())) {
				minIndex = kLineSeries.getIndexForKey(yValue);
			}
			values.add(ma30Entry.getKey());
			values.add(ma30Entry.getValue());

			if (!isNullValue(yValue)) {// 值不为空的时候走这里
				if (isFirst == false) {
					float xValues = (float) (left + xScales[scale]
							* (xValue - minX[scale]) + xScales[scale] / 2);
					ma30Points.add(Float.valueOf(xValues));
					float yValues = (float) (bottom - yScales[scale]
							* (yValue - minY[scale]));
					ma30Points.add(Float.valueOf(yValues));
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else if (isRenderNullValues()) {// 需要渲染空值的时候走这里
				if (isFirst == false) {
					float xValues = (float) (left + xScales[scale]
							* (xValue - minX[scale]) + xScales[scale] / 2);
					ma30Points.add(Float.valueOf(xValues));
					float yVales = (float) (bottom - yScales[scale]
							* -minY[scale]);
					ma30Points.add(Float.valueOf(yVales));
					isFirst = true;
				} else {
					isFirst = false;
				}
			} else {
				Log.e(TAG, "30移动平均线异常情况====>" + ma30Points.size());
			}
		}

		// Removes the three Y labels left by the previous call of this method or of
		// drawXYTextLabel before the new ones are added.
		mRenderer.removeYTextLabel(yoldMAX);
		mRenderer.removeYTextLabel(yoldMIN);
		mRenderer.removeYTextLabel(yoldmiddle);

		double currMaxValue = 0;
		double currMinValue = 0;
		double currMiddleValue = 0;
		// 用来判断刻度文字是否取整的差值
		double maxMinValue = currMax;

		// 根据k线的最大最小值计算Y轴的范围
		if (currMin <= 0) {
			double maxNum = currMax + (currMax * 0.05);
			currMaxValue = Math.ceil(maxNum);// 向上取整
			currMiddleValue = Math.ceil(Double.valueOf(UtilNumber.filterStrzero(
					String.valueOf(currMaxValue / 2), 2)));// 计算完了需要把末尾的零去掉
		} else {
			double chang = currMax - currMin;
			if (chang <= 0) {
				currMinValue = currMin - 1;
				currMaxValue = currMax + 1;
				// maxMinValue holds the span, or 5 % of the minimum for a flat range, and is
				// compared against 10 when the labels are chosen. For a minimum of 0 or less it
				// stays at currMax.
				maxMinValue = currMin * 0.05;
			} else {
				double space = chang * 0.05;
				currMinValue = currMin - space;
				if (currMinValue <= 0) {
					currMaxValue = currMax + space;
					currMinValue = currMin;
				} else {
					currMaxValue = currMax + space;
				}
				maxMinValue = chang;
			}

			currMiddleValue = (currMaxValue - currMinValue) / 2 + currMinValue;
			currMiddleValue = Double.valueOf(UtilNumber.filterStrzero(
					String.valueOf(currMiddleValue), 2));// 计算完了需要把末尾的零去掉
		}

		// Limits written here are read by draw only at the start of its next call; this pass has
		// already mapped its points with the old scales.
		mRenderer.setYAxisMax(currMaxValue);
		mRenderer.setYAxisMin(currMinValue);
		yoldMIN = currMinValue;
		yoldMAX = currMaxValue;
		yoldmiddle = currMiddleValue;
		String minStr = null;
		String maxStr = null;
		String centerStr = null;
		// With a format, labels get its grouping and fraction digits. Without one, labels are
		// rounded to whole numbers with Math.round, so 9.5 becomes "10".
		if (fmt != null) {
			if (Math.abs(maxMinValue) > 10) {
				minStr = fmt.format(currMinValue);
				centerStr = fmt.format(currMiddleValue);
				maxStr = fmt.format(currMaxValue);

				mRenderer.addYTextLabel(currMinValue, minStr);
				mRenderer.addYTextLabel(currMiddleValue, centerStr);
				mRenderer.addYTextLabel(currMaxValue, maxStr);
			} else {
				minStr = fmt.format(currMinValue);
				centerStr = fmt.format(currMiddleValue);
				maxStr = fmt.format(currMaxValue);
				mRenderer.addYTextLabel(currMinValue, minStr);
				mRenderer.addYTextLabel(currMiddleValue, centerStr);
				mRenderer.addYTextLabel(currMaxValue, maxStr);
			}
		} else {
			if (Math.abs(maxMinValue) > 10) {
				minStr = "" + Math.round(currMinValue);
				centerStr = "" + Math.round(currMiddleValue);
				maxStr = "" + Math.round(currMaxValue);

				mRenderer.addYTextLabel(currMinValue, minStr);
				mRenderer.addYTextLabel(currMiddleValue, centerStr);
				mRenderer.addYTextLabel(currMaxValue, maxStr);
			} else {
				minStr = "" + Math.round(currMinValue);
				centerStr = "" + Math.round(currMiddleValue);
				maxStr = "" + Math.round(currMaxValue);

				mRenderer.addYTextLabel(currMinValue, minStr);
				mRenderer.addYTextLabel(currMiddleValue, centerStr);
				mRenderer.addYTextLabel(currMaxValue, maxStr);
			}
		}
	}

	/**
	 * 设置当前x,y坐标刻度值和xy两边的文字显示。
	 * 
	 * @param currMax
	 *            当前的最大值
	 * @param currMin
	 *            当前的最小值
	 * @param range
	 *            当前显示的数据范围
	 * @param scale
	 *            坐标轴序号
	 * @param minHQTIMEKey
	 *            第一个点的x值的整数部分
	 * @param maxHQTIMEKey
	 *            最后一个点的x值的整数部分
	 */
	private void drawXYTextLabel(final double currMax, final double currMin,
			SortedMap<Double, Double> range, int scale, int minHQTIMEKey,
			int maxHQTIMEKey) {

		// Sets the Y limits and three Y labels from currMax/currMin, and the first and last X
		// labels from HQTIME text in mKLineArrayList, after removing the labels of the previous
		// call. Spans under 10 with a non-zero minimum pad by 2, so min 5 and max 8 give 3, 10 and
		// middle 6.5. Spans under 1000 add 10 % of the span above and subtract 10 % of the minimum
		// below, rounded outward: min 100 and max 300 give 90, 320 and middle 205. Larger spans
		// use 2 % the same way.
		mRenderer.removeYTextLabel(yoldMAX);
		mRenderer.removeYTextLabel(yoldmiddle);
		mRenderer.removeYTextLabel(yoldMIN);
		mRenderer.removeXTextLabel(xoldMIN);
		mRenderer.removeXTextLabel(xoldMAX);

		double currMaxValue = currMax;
		double currMinValue = currMin;

		// 获取当前中间点
		if (currMinValue != 0 && currMaxValue - currMinValue < 10) {
			yoldMAX = currMax + 2;
			yoldMIN = currMin - 2;
			yoldmiddle = yoldMIN + (yoldMAX - yoldMIN) / 2;
		} else {
			// 差值不小于1000时按较小的比例扩展
			if ((currMaxValue - currMinValue) < 1000) {
				yoldMAX = Math.ceil(currMax + (currMaxValue - currMinValue)
						* 0.1);
				yoldMIN = Math.floor(currMin - (0.1 * currMinValue));
				yoldmiddle = Math.ceil(yoldMIN + (yoldMAX - yoldMIN) / 2);

			} else {
				yoldMAX = Math.ceil(currMax + (currMaxValue - currMinValue)
						* 0.02);
				yoldMIN = Math.floor(currMin - (0.02 * currMinValue));
				yoldmiddle = Math.ceil(yoldMIN + (yoldMAX - yoldMIN) / 2);
			}
		}

		// 设置当前的中间值和当前的两边
		mRenderer.setYAxisMax(yoldMAX);
		mRenderer.setYAxisMin(yoldMIN);

		// Label texts come from UtilNumber.numBigDecimaStr with argument 3, while the keys stay
		// the unformatted limits so the next call can remove them.
		mRenderer.addYTextLabel(yoldMAX,
				UtilNumber.numBigDecimaStr(String.valueOf(yoldMAX), 3));
		mRenderer.addYTextLabel(yoldmiddle,
				UtilNumber.numBigDecimaStr(String.valueOf(yoldmiddle), 3));
		mRenderer.addYTextLabel(yoldMIN,
				UtilNumber.numBigDecimaStr(String.valueOf(yoldMIN), 3));

		// 判断x轴是怎么显示的
		double[] viewPort = mRenderer.getZoomLimits();
		double initialXAxisLabel = mRenderer.getXAxisMax(scale);

		// With an empty row list no X labels are added, and xoldMIN and xoldMAX keep their earlier
		// keys.
		if (mKLineArrayList.size() > 0) {
			if (viewPort[1] < initialXAxisLabel) {
				mRenderer.addXTextLabel(range.firstKey().doubleValue(),
						mKLineArrayList.get(minHQTIMEKey - 1).get("HQTIME"));
				mRenderer.addXTextLabel(initialXAxisLabel, mKLineArrayList.get(
						(int) viewPort[1] - 1).get("HQTIME"));
				xoldMAX = initialXAxisLabel;
				xoldMIN = range.firstKey();
			} else {
				mRenderer.addXTextLabel(range.firstKey().doubleValue(),
						mKLineArrayList.get(minHQTIMEKey - 1).get("HQTIME"));
				mRenderer.addXTextLabel(range.lastKey().doubleValue() - 1,
						mKLineArrayList.get(maxHQTIMEKey - 1).get("HQTIME"));
				xoldMAX = range.lastKey() - 1;
				xoldMIN = range.firstKey();
			}
		} else {
			Log.e(TAG, "size等于0==================>" + mKLineArrayList.size());
		}

	}

	/**
	 * 被重写的类获取图表绘制类型
	 * 
	 * @return 图表类型
	 */
	public abstract String getChartType();

	/**
	 * @return the mRenderer
	 */
	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	/**
	 * @return the mDataset
	 */
	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	/**
	 * Returns the stored array itself, or null for a scale draw has never reached. Slots are minX,
	 * maxX, minY, maxY, and draw fills only the limits the renderer did not set explicitly.
	 */
	public double[] getCalcRange(int scale) {
		return mCalcRange.get(Integer.valueOf(scale));
	}

	/**
	 * Stores the array itself; later draws write computed limits into it in place.
	 */
	public void setCalcRange(double[] range, int scale) {
		mCalcRange.put(Integer.valueOf(scale), range);
	}

	/**
	 * 按第0个坐标轴把屏幕坐标转换为真实坐标
	 * 
	 * @param screenX
	 *            屏幕坐标系x
	 * @param screenY
	 *            屏幕坐标系y
	 * @return x,y数组
	 */
	public double[] toRealPoint(float screenX, float screenY) {
		// Delegates to the scale-aware overload for axis 0.
		return toRealPoint(screenX, screenY, 0);
	}

	/**
	 * 按第0个坐标轴把真实坐标转换为屏幕坐标
	 * 
	 * @param point
	 *            x,y轴的值
	 * @return 屏幕上的x,y值
	 */
	public double[] toScreenPoint(double[] point) {
		// Delegates to the scale-aware overload for axis 0.
		return toScreenPoint(point, 0);
	}

	/**
	 * Tick offset: -4 px for left-aligned axes, so ticks extend left of the axis line, and +4 px
	 * otherwise.
	 */
	private int getLabelLinePos(Align align) {
		int pos = 4;
		if (align == Align.LEFT) {
			pos = -pos;
		}
		return pos;
	}

	/**
	 * 转化为真实的坐标
	 * 
	 * @param screenX
	 *            屏幕坐标系x
	 * @param screenY
	 *            屏幕坐标系y
	 * @param scale
	 *            坐标轴序号
	 * @return x,y数组
	 */
	public double[] toRealPoint(float screenX, float screenY, int scale) {
		// Uses the renderer limits when all four are set explicitly, and otherwise the ranges
		// computed by the last draw. It maps linearly across mScreenR with y inverted. Example:
		// left 50, width 500, X range 0 to 100 and screenX 300 give x 50. Before any draw has set
		// a rectangle, the screen values come back unchanged.
		double realMinX = mRenderer.getXAxisMin(scale);
		double realMaxX = mRenderer.getXAxisMax(scale);
		double realMinY = mRenderer.getYAxisMin(scale);
		double realMaxY = mRenderer.getYAxisMax(scale);
		if (!(mRenderer.isMinXSet(scale) && mRenderer.isMaxXSet(scale)
				&& mRenderer.isMinYSet(scale) && mRenderer.isMaxYSet(scale))) {

			double[] mm = getCalcRange(scale);
			if (mm != null) {
				realMinX = mm[0];
				realMaxX = mm[1];
				realMinY = mm[2];
				realMaxY = mm[3];
			}
		}
		if (mScreenR != null) {
			return new double[] {
					(screenX - mScreenR.left) * (realMaxX - realMinX)
							/ mScreenR.width() + realMinX,
					(mScreenR.top + mScreenR.height() - screenY)
							* (realMaxY - realMinY) / mScreenR.height()
							+ realMinY };
		}
		return new double[] { screenX, screenY };
	}

	/**
	 * 把坐标值转换为屏幕坐标（原点为左上角)
	 * 
	 * @param realPoint
	 *            真实的x,y轴值
	 * @param scale
	 *            坐标轴序号
	 * @return 返回的x,y值
	 */
	public double[] toScreenPoint(double[] realPoint, int scale) {
		// Inverse of toRealPoint: maps values to screen with y measured down from mScreenR.top, so
		// an X range of 0 to 100 over left 50 and width 500 puts x 50 at 300. Unless all four
		// limits are set, getCalcRange(scale) must already hold an array, which draw creates for
		// each scale up to the highest series scale. Without a rectangle, the input array itself
		// is returned.
		double realMinX = mRenderer.getXAxisMin(scale);
		double realMaxX = mRenderer.getXAxisMax(scale);
		double realMinY = mRenderer.getYAxisMin(scale);
		double realMaxY = mRenderer.getYAxisMax(scale);
		if (!(mRenderer.isMinXSet(scale) && mRenderer.isMaxXSet(scale)
				&& mRenderer.isMinYSet(scale) && mRenderer.isMaxYSet(scale))) {
			realMinX = getCalcRange(scale)[0];
			realMaxX = getCalcRange(scale)[1];
			realMinY = getCalcRange(scale)[2];
			realMaxY = getCalcRange(scale)[3];
		}
		if (mScreenR != null) {
			return new double[] {
					(realPoint[0] - realMinX) * mScreenR.width()
							/ (realMaxX - realMinX) + mScreenR.left,
					(realMaxY - realPoint[1]) * mScreenR.height()
							/ (realMaxY - realMinY) + mScreenR.top };
		}
		return realPoint;
	}

	public double getDefaultMinimum() {
		return Double.MAX_VALUE;
	}

	/**
	 * 计算数据系列中各点的可点击区域。
	 * 
	 * @param points
	 *            线段的点集合
	 * @param values
	 *            值的集合
	 * @param yAxisValue
	 *            y轴偏移量
	 * @param seriesIndex
	 *            当前系列的索引
	 * @param startIndex
	 *            开始的索引
	 * @return 可点击区域
	 */
	protected abstract ClickableArea[] clickableAreasForPoints(
			List<Float> points, List<Double> values, float yAxisValue,
			int seriesIndex, int startIndex);

	/**
	 * Searches series from the highest index down, so a later series wins where areas overlap, and
	 * returns the first rectangle in that series containing the point. pointIndex also counts the
	 * null gap entries. When nothing matches, the parent's lookup decides.
	 */
	@Override
	public SeriesSelection getSeriesAndPointForScreenCoordinate(Point screenPoint) {
		if (clickableAreas != null) {
			for (int seriesIndex = clickableAreas.isEmpty() ? -1 : Collections.max(clickableAreas.keySet()); seriesIndex >= 0; seriesIndex--) {
				List<ClickableArea> area = clickableAreas.get(seriesIndex);
				if (area != null) {
					int pointIndex = 0;
					for (ClickableArea clickableArea : area) {
						if (clickableArea != null) {
							RectF rect = clickableArea.getRect();
							if (rect != null
									&& rect.contains(screenPoint.getX(),
											screenPoint.getY())) {
								return new SeriesSelection(seriesIndex,
										pointIndex, clickableArea.getX(),
										clickableArea.getY());
							}
						}
						pointIndex++;
					}
				}
			}
		}
		return super.getSeriesAndPointForScreenCoordinate(screenPoint);
	}

	/**
	 * A null draw type is replaced by "0" on first read, so every type check treats an unset type
	 * as "0".
	 */
	public String getmDrawType() {
		if (mDrawType == null) {
			mDrawType = "0";
		}
		return mDrawType;
	}

	/**
	 * The type is compared as text everywhere; drawKLineMASeries also parses it as an integer.
	 */
	public void setmDrawType(String mDrawType) {
		this.mDrawType = mDrawType;
	}

	/**
	 * Default that disables point markers; a subclass must override it together with
	 * getPointsChart for drawPoints to draw anything.
	 */
	public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
		return false;
	}

	public ScatterChart getPointsChart() {
		return null;
	}

	/**
	 * With this default, a null value splits a line into separate segments and each gap adds a
	 * null clickable area, instead of being plotted at 0.
	 */
	protected boolean isRenderNullValues() {
		return false;
	}

	public abstract float getHalfDiffXBar();

	/**
	 * Called by drawChartLineSeries for each segment with flat x, y screen pairs. yAxisValue is
	 * the clamped screen y of value 0, and startIndex is the series index of the segment's first
	 * plotted entry.
	 */
	public abstract void drawSeries(Context context, Canvas canvas, Paint paint, List<Float> points,
			XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex,
			int startIndex);
}
