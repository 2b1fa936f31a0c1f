/*
 * Pans an XY chart horizontally in whole-candle steps: each apply converts the finger's move to
 * axis units through the chart, carries the fractional rest to the next call, clamps the step to
 * the pan limits and shifts both ends of the X range by it. Listeners are notified after every
 * apply, even when the range did not move.
 */
package com.quarilia.third.achartengine.tools;

import com.quarilia.third.achartengine.chart.MyAbstractChart;
import com.quarilia.third.achartengine.chart.MyXYChart;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * K线的左右拖动：按手指移动的距离整根K线地移动X轴范围，不超出拖动范围
 */
public class KLinePan {
	/** 图表对象 */
	private MyXYChart mChart;
	/** 渲染类 */
	private XYMultipleSeriesRenderer mRenderer;
	/** 还不够一根K线的移动量，留到下次移动时累加 */
	private double mRest;
	/** 拖动监听 */
	private final List<PanListener> mPanListeners = new ArrayList<PanListener>();

	public KLinePan(MyAbstractChart chart) {
		if (chart instanceof MyXYChart) {
			mChart = (MyXYChart) chart;
			mRenderer = mChart.getRenderer();
		}
	}

	/**
	 * 按X轴方向的移动拖动图表。手指向右移动显示更早的K线，向左移动显示更新的K线。
	 * 
	 * @param oldX
	 *            上一次的x
	 * @param oldY
	 *            上一次的y
	 * @param newX
	 *            当前的x
	 * @param newY
	 *            当前的y
	 */
	public void apply(float oldX, float oldY, float newX, float newY) {
		if (mRenderer == null) {
			return;
		}
		double minX = mRenderer.getXAxisMin();
		double maxX = mRenderer.getXAxisMax();
		// 屏幕上的移动距离换算成X轴上的距离
		mRest += mChart.toRealPoint(oldX, oldY)[0]
				- mChart.toRealPoint(newX, newY)[0];
		// The int cast truncates toward zero, so the rest keeps the sign of the move.
		int step = (int) mRest;
		mRest -= step;
		double[] limits = mRenderer.getPanLimits();
		if (limits != null) {
			// 向右移动时最大值不超过limits[1]，向左移动时最小值不小于limits[0]；范围比数据还宽时不移动
			if (step > 0) {
				// Example: limits[1] 200, maxX 198 and step 5 give 2; if maxX already exceeds
				// limits[1] the step becomes 0.
				step = (int) Math.max(0, Math.min(step, limits[1] - maxX));
			} else {
				// Mirror case: with limits[0] 1, minX 3 and step -5 the step becomes -2.
				step = (int) Math.min(0, Math.max(step, limits[0] - minX));
			}
		}
		// Both ends move by the same amount, so the number of visible candles stays fixed.
		if (step != 0) {
			mRenderer.setXAxisMin(minX + step);
			mRenderer.setXAxisMax(maxX + step);
		}
		for (PanListener listener : mPanListeners) {
			listener.panApplied();
		}
	}

	public synchronized void addPanListener(PanListener listener) {
		mPanListeners.add(listener);
	}

	public synchronized void removePanListener(PanListener listener) {
		mPanListeners.remove(listener);
	}
}
