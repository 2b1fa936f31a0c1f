/*
 * Turns touch events on a chart view into pinch zoom, horizontal panning and zoom-button presses.
 * The constructor reads the renderer from the chart and creates the pan and zoom tools only when
 * the renderer enables them. handleTouch keeps the last position of one or two pointers between
 * events. Each move compares the new position with the previous event, applies pan or zoom, and
 * repaints the view. The listener methods forward to those tools and do nothing when a tool was
 * not created.
 */
package com.quarilia.third.achartengine;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.quarilia.third.achartengine.chart.MyAbstractChart;
import com.quarilia.third.achartengine.chart.MyXYChart;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;
import com.quarilia.third.achartengine.tools.KLinePan;
import com.quarilia.third.achartengine.tools.KLineZoom;
import com.quarilia.third.achartengine.tools.PanListener;
import com.quarilia.third.achartengine.tools.ZoomListener;

public class MyTouchHandler implements ITouchHandler {

	/** 打印标签 */
	private static final String TAG = "MyTouchHandler";
	private MyGraphicalView graphicalView;
	private RectF zoomR = new RectF();
	/**
	 * oldX/oldY hold the first pointer's position from the previous event. A value of -1 makes
	 * later moves be ignored until the next ACTION_DOWN.
	 */
	private float oldX;

	private float oldX2;
	private float oldY;

	private float oldY2;

	private KLineZoom mPinchZoom;
	private KLinePan mPan;

	private XYMultipleSeriesRenderer mRenderer;

	/** 图表对象 */
	public MyXYChart mChart;

	/**
	 * Creates a new touch handler.
	 * 
	 * @param graphicalView
	 * @param chart
	 */
	public MyTouchHandler(MyGraphicalView graphicalView,
			MyAbstractChart chart) {
		this.graphicalView = graphicalView;
		// The view's zoom-button rectangle replaces the initial empty RectF. ACTION_DOWN hit-tests
		// against it.
		zoomR = this.graphicalView.getZoomRectangle();
		if (chart instanceof MyXYChart) {
			mChart = (MyXYChart) chart;
			mRenderer = mChart.getRenderer();
		}
		if (mRenderer.isPanEnabled()) {
			mPan = new KLinePan(chart);
		}
		if (mRenderer.isZoomEnabled()) {
			mPinchZoom = new KLineZoom(chart, true, 1f);
		}
	}

	public boolean handleTouch(MotionEvent event, boolean isMove) {
		int action = event.getAction();
		if (mRenderer != null && action == MotionEvent.ACTION_MOVE) {
			if (oldX >= 0 || oldY >= 0) {
				int[] margins = mRenderer.getMargins();
				float newXF = event.getX(0);
				float newYF = event.getY(0);
				// 两点触控
				if (event.getPointerCount() > 1
						&& (oldX2 >= 0 || oldY2 >= 0)
						&& mRenderer.isZoomEnabled()) {
					float newX2F = event.getX(1);
					float newY2F = event.getY(1);
					// 当前两点之间的X距离
					float xF = Math.abs(newXF - newX2F);
					// 当前两点之间的Y距离
					float yF = Math.abs(newYF - newY2F);
					// 开始两点之间的X距离
					float xBeginF = Math.abs(oldX - oldX2);
					// 开始两点之间的Y距离
					float yBeginF = Math.abs(oldY - oldY2);
					// 第一个点移动的斜率
					float slope = (Math.abs(newYF - oldY) / Math.abs(newXF
							- oldX));
					// 第二个点移动的斜率
					float slope2 = (Math.abs(newY2F - oldY2) / Math
							.abs(newX2F - oldX2));
					// A slope of 0.25 is about 14° from horizontal, and 3.73 is about 75°. Both
					// fingers must agree for a clearly horizontal or vertical pinch. Otherwise the
					// first finger's dominant direction decides which distance ratio is used.
					// Every branch passes type 0.
					if (slope <= 0.25 && slope2 <= 0.25) {
						// 水平缩放
						applyZoom(xF / xBeginF, 0);
					} else if (slope >= 3.73 && slope2 >= 3.73) {
						// 垂直缩放
						applyZoom(yF / yBeginF, 0);
					} else {
						// 判断X轴移动距离是否大于Y轴移动距离
						if (Math.abs(newXF - oldX) >= Math.abs(newYF
								- oldY)) {
							// 表格缩放
							applyZoom(xF / xBeginF, 0);
						} else {
							// 表格缩放
							applyZoom(yF / yBeginF, 0);
						}
					}
					// The stored pointers are updated every move, so the ratio is incremental
					// between events. For example, a spacing of 200 that grows to 210 gives 1.05.
					oldX2 = newX2F;
					oldY2 = newY2F;
				} else {
					// 单点移动
					// 在左边距内移动的时候
					if (mRenderer.isPanEnabled()
							&& event.getX() < margins[1]) {
						// A drag inside the left margin passes the previous and new Y coordinates
						// in the X arguments, so vertical finger motion drives the pan.
						mPan.apply(oldY, oldY, newYF, oldY);
						oldX2 = 0;
						oldY2 = 0;
					} else if (event.getX() >= margins[1]) {
						// 在图表区域内移动的时候
						if (isMove) {
							// 按X轴距离拖动
							mPan.apply(oldX, oldY, newXF, oldY);
						}
						oldX2 = 0;
						oldY2 = 0;
					}
				}
				oldX = newXF;
				oldY = newYF;
				graphicalView.repaint();
				return true;
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			oldX = event.getX(0);
			oldY = event.getY(0);
			if (mRenderer != null && mRenderer.isZoomEnabled()
					&& zoomR.contains(oldX, oldY)) {
				// The zoom rectangle is split into thirds: the left third zooms in, the middle
				// zooms out, and the right resets.
				if (oldX < zoomR.left + zoomR.width() / 3) {
					graphicalView.zoomIn();
				} else if (oldX < zoomR.left + 2 * zoomR.width() / 3) {
					graphicalView.zoomOut();
				} else {
					graphicalView.zoomReset();
				}
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_POINTER_UP) {
			oldX = 0;
			oldY = 0;
			oldX2 = 0;
			oldY2 = 0;
			// After one finger of a pinch lifts, -1 blocks the remaining finger's moves until a
			// fresh ACTION_DOWN, so a leftover pointer does not cause a pan jump.
			if (action == MotionEvent.ACTION_POINTER_UP) {
				oldX = -1;
				oldY = -1;
			}
		}
		// When clicks are disabled the event counts as consumed, and when enabled it is passed on.
		return !mRenderer.isClickEnabled();
	}

	/**
	 * Apply zoom to the chart (if possible).
	 * 
	 * @param zoomRate the zoom rate
	 * @param type the zoom type
	 */
	private void applyZoom(float zoomRate, int type) {
		// The rate is clamped to [0.9, 1.1] so one event scales at most 10%. A ratio of 1.5
		// becomes 1.1.
		zoomRate = Math.min(Math.max(zoomRate, 0.9f), 1.1f);
		// 设置缩放倍数
		mPinchZoom.setZoomRate(zoomRate);
		mPinchZoom.apply(type);
	}

	/**
	 * Add a new zoom listener.
	 * 
	 * @param listener the new zoom listener
	 */
	public void addZoomListener(ZoomListener listener) {
		if (mPinchZoom != null) {
			mPinchZoom.addZoomListener(listener);
		}
	}

	/**
	 * Remove a zoom listener.
	 * 
	 * @param listener the zoom listener
	 */
	public void removeZoomListener(ZoomListener listener) {
		if (mPinchZoom != null) {
			mPinchZoom.removeZoomListener(listener);
		}
	}

	/**
	 * Add a new pan listener.
	 * 
	 * @param listener the new pan listener
	 */
	public void addPanListener(PanListener listener) {
		if (mPan != null) {
			mPan.addPanListener(listener);
		}
	}

	/**
	 * Remove a pan listener.
	 * 
	 * @param listener the pan listener
	 */
	public void removePanListener(PanListener listener) {
		if (mPan != null) {
			mPan.removePanListener(listener);
		}
	}

}
