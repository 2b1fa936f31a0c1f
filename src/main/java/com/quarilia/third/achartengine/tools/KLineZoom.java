/*
 * Zooms a K-line chart on X only by changing how many candles are shown: each apply divides or
 * multiplies the current count by the rate, clamps it, and rewrites the range so its right edge
 * stays on the newest visible candle. The unrounded count is kept between calls so small rates add
 * up instead of rounding away. Listeners hear every apply and, through notifyZoomResetListeners,
 * each reset.
 */
package com.quarilia.third.achartengine.tools;

import com.quarilia.third.achartengine.chart.MyAbstractChart;
import com.quarilia.third.achartengine.chart.MyXYChart;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * K线的缩放：改变显示的K线根数（只缩放X轴），保持最右边的K线不动，不超出缩放范围
 */
public class KLineZoom {
	/** 最少显示的K线根数 */
	private static final int MIN_COUNT = 10;
	/** 图表对象 */
	private MyXYChart mChart;
	/** 渲染类 */
	private XYMultipleSeriesRenderer mRenderer;
	/** true放大（显示更少的K线），false缩小 */
	private boolean mZoomIn;
	/** 缩放倍数 */
	private float mZoomRate;
	/** 未取整的K线根数，使每次很小的缩放也能累积起来 */
	private double mCount;
	/** 缩放监听 */
	private final List<ZoomListener> mZoomListeners = new ArrayList<ZoomListener>();

	public KLineZoom(MyAbstractChart chart, boolean zoomIn, float rate) {
		if (chart instanceof MyXYChart) {
			mChart = (MyXYChart) chart;
			mRenderer = mChart.getRenderer();
		}
		mZoomIn = zoomIn;
		mZoomRate = rate;
	}

	public void setZoomRate(float rate) {
		mZoomRate = rate;
	}

	/**
	 * 缩放图表
	 * 
	 * @param zoomAxis
	 *            缩放类型，K线只缩放X轴
	 */
	public void apply(int zoomAxis) {
		if (mRenderer == null) {
			return;
		}
		double minX = mRenderer.getXAxisMin();
		double maxX = mRenderer.getXAxisMax();
		// Inclusive count: the range 1..60 holds 60 candles.
		double count = maxX - minX + 1;
		// 范围被别处改过时从当前根数重新开始
		if (Math.round(mCount) != count) {
			mCount = count;
		}
		mCount = mZoomIn ? mCount / mZoomRate : mCount * mZoomRate;
		double[] limits = mRenderer.getZoomLimits();
		// 最多显示全部数据；数据少于当前根数时不再缩小
		double maxCount = count;
		if (limits != null) {
			// Upper bound is the larger of the current count and the full candle span from the
			// zoom limits.
			maxCount = Math.max(count, limits[1] - limits[0] + 1);
		}
		// Lower bound is MIN_COUNT, or the current count when fewer are shown already; example: 60
		// candles zoomed in at rate 1.5 give 40, zoomed out give 90, capped at the total.
		mCount = Math.max(Math.min(mCount, maxCount), Math.min(MIN_COUNT, count));
		long newCount = Math.round(mCount);
		// The range changes only when the rounded count differs.
		if (newCount != count) {
			// 右边对齐到最新一根显示着的K线；左边不能小于limits[0]
			double newMax = limits != null ? Math.min(maxX, limits[1]) : maxX;
			double newMin = newMax - newCount + 1;
			if (limits != null && newMin < limits[0]) {
				newMin = limits[0];
				newMax = newMin + newCount - 1;
			}
			mRenderer.setXAxisMin(newMin);
			mRenderer.setXAxisMax(newMax);
		}
		// Listeners are called even when the range did not change.
		for (ZoomListener listener : mZoomListeners) {
			listener.zoomApplied(mZoomIn, mZoomRate);
		}
	}

	public synchronized void addZoomListener(ZoomListener listener) {
		mZoomListeners.add(listener);
	}

	public synchronized void removeZoomListener(ZoomListener listener) {
		mZoomListeners.remove(listener);
	}

	/**
	 * 通知缩放已被重置
	 */
	public synchronized void notifyZoomResetListeners() {
		for (ZoomListener listener : mZoomListeners) {
			listener.zoomReset();
		}
	}
}
