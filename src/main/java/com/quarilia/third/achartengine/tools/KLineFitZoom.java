/*
 * Resets the visible X range of an XY chart to a window of Constant.numSpa candles, reading the
 * candle count from the renderer's zoom limits. Non-XY charts and renderers without zoom limits
 * are left alone.
 */
package com.quarilia.third.achartengine.tools;

import com.quarilia.third.achartengine.Constant;
import com.quarilia.third.achartengine.chart.MyAbstractChart;
import com.quarilia.third.achartengine.chart.MyXYChart;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * K线缩放复位：显示最新的Constant.numSpa根K线，数据不够时从第一根开始
 */
public class KLineFitZoom {
	/** 渲染类 */
	private XYMultipleSeriesRenderer mRenderer;

	public KLineFitZoom(MyAbstractChart chart) {
		if (chart instanceof MyXYChart) {
			mRenderer = ((MyXYChart) chart).getRenderer();
		}
	}

	public void apply() {
		if (mRenderer == null || mRenderer.getZoomLimits() == null) {
			return;
		}
		// 缩放范围的最大值即K线根数
		double size = mRenderer.getZoomLimits()[1];
		if (size >= Constant.numSpa) {
			// Example: numSpa 60 and 200 candles give the range 141..200.
			mRenderer.setXAxisMin(size - Constant.numSpa + 1);
			mRenderer.setXAxisMax(size);
		} else {
			mRenderer.setXAxisMin(1);
			// With fewer candles the window still spans numSpa slots from 1, leaving empty slots
			// on the right.
			mRenderer.setXAxisMax(Constant.numSpa);
		}
	}
}
