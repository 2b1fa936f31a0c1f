/*
 * Single-touch handler for the chart view: a down records the point and, when zoom is enabled and
 * the point is inside the view's zoom rectangle, chooses zoom in, out or reset by which third was
 * hit; a move pans through KLinePan and repaints; an up clears the last point. Panning exists only
 * when the chart is a MyXYChart whose renderer enables it.
 */
package com.quarilia.third.achartengine;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.quarilia.third.achartengine.chart.MyAbstractChart;
import com.quarilia.third.achartengine.chart.MyXYChart;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;
import com.quarilia.third.achartengine.tools.KLinePan;
import com.quarilia.third.achartengine.tools.PanListener;
import com.quarilia.third.achartengine.tools.ZoomListener;

/**
 * Touch handler for old systems (below API 7) without multi-touch: a drag pans the chart, a tap in the
 * zoom rectangle zooms in, out or resets. There is no pinch zoom.
 */
public class MyTouchHandlerOld implements ITouchHandler {
	private MyGraphicalView graphicalView;
	private RectF zoomR = new RectF();
	private float oldX;
	private float oldY;
	private KLinePan mPan;
	private XYMultipleSeriesRenderer mRenderer;

	public MyTouchHandlerOld(MyGraphicalView graphicalView,
			MyAbstractChart chart) {
		this.graphicalView = graphicalView;
		zoomR = this.graphicalView.getZoomRectangle();
		if (chart instanceof MyXYChart) {
			mRenderer = ((MyXYChart) chart).getRenderer();
		}
		if (mRenderer != null && mRenderer.isPanEnabled()) {
			mPan = new KLinePan(chart);
		}
	}

	public boolean handleTouch(MotionEvent event, boolean isMove) {
		int action = event.getAction();
		if (mRenderer != null && action == MotionEvent.ACTION_MOVE) {
			// After an up both values are 0, which still passes this test.
			if (oldX >= 0 || oldY >= 0) {
				float newX = event.getX();
				float newY = event.getY();
				// 在左边距内按上下移动拖动，在图表区域内按左右移动拖动
				if (mPan != null && newX < mRenderer.getMargins()[1]) {
					// oldY is passed as both x arguments and newY as the new x, so a vertical
					// finger move in the left margin is fed to the pan as a horizontal one.
					mPan.apply(oldY, oldY, newY, oldY);
				} else if (mPan != null && isMove) {
					// y is held at oldY so only the horizontal part of the move counts; isMove is
					// decided by the caller.
					mPan.apply(oldX, oldY, newX, oldY);
				}
				// Stored on every move so each pan step uses only the distance since the previous
				// event.
				oldX = newX;
				oldY = newY;
				graphicalView.repaint();
				return true;
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			oldX = event.getX();
			oldY = event.getY();
			if (mRenderer != null && mRenderer.isZoomEnabled()
					&& zoomR.contains(oldX, oldY)) {
				// Example: a rectangle with left 0 and width 90 zooms in for x 0–29, zooms out for
				// 30–59 and resets for 60–89.
				if (oldX < zoomR.left + zoomR.width() / 3) {
					graphicalView.zoomIn();
				} else if (oldX < zoomR.left + 2 * zoomR.width() / 3) {
					graphicalView.zoomOut();
				} else {
					graphicalView.zoomReset();
				}
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP) {
			oldX = 0;
			oldY = 0;
		}
		// Returns true when there is no XY renderer or clicks are disabled, and false when the
		// renderer enables clicks.
		return mRenderer == null || !mRenderer.isClickEnabled();
	}

	/**
	 * Without pinch zoom there are no zoom listeners here; the zoom buttons keep their own.
	 */
	public void addZoomListener(ZoomListener listener) {
	}

	public void removeZoomListener(ZoomListener listener) {
	}

	/**
	 * Listeners are dropped silently when panning is disabled.
	 */
	public void addPanListener(PanListener listener) {
		if (mPan != null) {
			mPan.addPanListener(listener);
		}
	}

	public void removePanListener(PanListener listener) {
		if (mPan != null) {
			mPan.removePanListener(listener);
		}
	}
}
