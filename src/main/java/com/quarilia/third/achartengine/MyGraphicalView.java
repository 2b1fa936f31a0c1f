/*
 * Draws an XY chart (line, bar or range-bar) onto a SurfaceView and overlays a touch-driven
 * crosshair with price, time and detail popups taken from a list of string maps. setTimeList or
 * setKlineList build the chart and renderer from the rows, then initDataView reads margins and
 * zoom settings, creates the zoom tools and touch handler, and calls myInvalidate. myInvalidate
 * locks the surface canvas and calls onDraw, which draws the chart, optional zoom buttons and,
 * when isMove is false, the crosshair from drawLineStatus. Touches store the finger position in
 * oldX, oldY and mTouchIndex, and kLinevalidate redraws and schedules mAutoRunnable to reset
 * mTouchIndex to -1 after SHOWTIMEOUT, which hides the crosshair.
 */
package com.quarilia.third.achartengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quarilia.commons.R;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.trade.EntyValueName;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.third.achartengine.chart.MyAbstractChart;
import com.quarilia.third.achartengine.chart.MyBarChart;
import com.quarilia.third.achartengine.chart.MyLineChart;
import com.quarilia.third.achartengine.chart.MyRangeBarChart;
import com.quarilia.third.achartengine.chart.MyXYChart;
import com.quarilia.third.achartengine.doubletap.DefaultOnDoubleTapListener;
import com.quarilia.third.achartengine.model.Point;
import com.quarilia.third.achartengine.model.SeriesSelection;
import com.quarilia.third.achartengine.model.XYMultipleSeriesDataset;
import com.quarilia.third.achartengine.model.XYSeries;
import com.quarilia.third.achartengine.renderer.DefaultRenderer;
import com.quarilia.third.achartengine.renderer.RangeCategorySeries;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;
import com.quarilia.third.achartengine.tools.KLineFitZoom;
import com.quarilia.third.achartengine.tools.KLineZoom;
import com.quarilia.third.achartengine.tools.PanListener;
import com.quarilia.third.achartengine.tools.ZoomListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * The view that encapsulates the graphical chart.
 */
public class MyGraphicalView extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener {
    /**
     * The chart to be drawn.
     */
    public MyXYChart mChart;
    /**
     * Market pattern given to the setters; passed to mChart.draw and compared with "OTC" to choose
     * which entry of mListPopupFields a popup reads.
     */
    private String mStrPattern;
    /**
     * Zoom button images, loaded only when the renderer shows zoom buttons; onDraw draws them
     * whenever zoom is enabled and the buttons are visible.
     */
    private Bitmap zoomInImage;
    private Bitmap zoomOutImage;
    private Bitmap fitZoomImage;
    /**
     * Reused on every onDraw to receive the canvas clip bounds, so no Rect is allocated per frame.
     */
    private Rect mRect = new Rect();
    /**
     * Rounded background of the zoom buttons, recomputed in each onDraw and returned by
     * getZoomRectangle.
     */
    private RectF mZoomR = new RectF();
    /**
     * Side length of a zoom button in pixels; onDraw only ever raises it, to the larger of its old
     * value and a seventh of the shorter view side.
     */
    private int zoomSize = 50;
    /**
     * One paint shared by the chart, the zoom buttons, the crosshair and both popups; each step
     * sets color, size, style or alignment itself because earlier steps leave theirs behind.
     */
    private Paint mPaint = new Paint();
    /**
     * Pan and pinch handler, picked by SDK version in the constructor or initDataView; it also
     * holds the pan and external zoom listeners.
     */
    private ITouchHandler mTouchHandler;
    /**
     * The zoom buttons color.
     */
    private static final int ZOOM_BUTTONS_COLOR = Color.argb(175, 150, 150, 150);
    /**
     * Zoom tools exist only when zoom is enabled with visible buttons or external zoom is on;
     * otherwise they stay null and every zoom method checks them first.
     */
    private KLineZoom mZoomIn;
    private KLineZoom mZoomOut;
    private KLineFitZoom mFitZoom;
    /**
     * Renderer margins; drawLineStatus uses index 0 as the top, 1 as the left, 2 as the bottom and
     * 3 as the right inset of the plot area.
     */
    private int[] margins;
    /**
     * Becomes true after the first onDraw; onTouchEvent does not pass events to the touch handler
     * before that.
     */
    private boolean mDrawn;
    private Context mContxt ;
    /**
     * Renderer of the current chart, refreshed whenever a setter builds a new chart; onDraw draws
     * nothing while it is null.
     */
    public XYMultipleSeriesRenderer mRenderer;
    /**
     * Created on the constructing thread; repaint posts invalidate through it and kLinevalidate
     * schedules the auto-hide on it.
     */
    private Handler mHandler;
    /**
     * Long-click callback kept here and fired from the gesture detector's onLongPress with the
     * root view as argument.
     */
    private OnLongClickListener mLongClickListener;
    /**
     * Built only by the AttributeSet constructor, so it is null for views made with a chart and
     * onTouchEvent checks it.
     */
    private GestureDetector mGestureDetector;



    /**
     * Stores the listener without calling the View implementation, so only the gesture detector
     * invokes it.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.mLongClickListener = l;
    }
    /**
     * 显示线即点击的点
     */
    private boolean mDrawLine = false;

    /**
     * 手指按下或者抬起状态
     */
    public  boolean isMove = true;
    /**
     * Builds the view around a prepared chart and runs the same setup as initDataView, except that
     * it does not redraw, sets no gesture detector and leaves mHolder to be fetched by
     * myInvalidate.
     */
    public MyGraphicalView(Context context, MyXYChart chart,ArrayList<Map<String, String>> mList) {
        super(context);
        this.mContxt = context;
        // Registering as surface callback makes surfaceCreated and surfaceChanged trigger
        // myInvalidate.
        getHolder().addCallback(this);
        mChart = chart;
        mListMap = mList;
        mHandler = new Handler();
        if (mChart instanceof MyXYChart) {
            mRenderer = mChart.getRenderer();
        }
        // Requires the chart to supply a renderer; with a null renderer the calls that follow
        // throw.
        margins = mRenderer.getMargins();
        if (mRenderer.isZoomButtonsVisible()) {
            zoomInImage = decodeImage("image/zoom_in.png");
            zoomOutImage = decodeImage("image/zoom_out.png");
            fitZoomImage = decodeImage("image/zoom-1.png");
        }
        // A margins color of 0 is replaced by the paint's current color so the margins are still
        // filled.
        if (mRenderer instanceof XYMultipleSeriesRenderer
                && mRenderer.getMarginsColor() == 0) {
            mRenderer.setMarginsColor(mPaint.getColor());

        }
        // && binds tighter than ||, so the tools are built for zoom enabled with visible buttons,
        // or for external zoom alone.
        if (mRenderer.isZoomEnabled() && mRenderer.isZoomButtonsVisible() || mRenderer.isExternalZoomEnabled()) {
            mZoomIn = new KLineZoom(mChart, true, mRenderer.getZoomRate());
            mZoomOut = new KLineZoom(mChart, false, mRenderer.getZoomRate());
            mFitZoom = new KLineFitZoom(mChart);
        }
        // Build.VERSION.SDK is a string; if it can't be parsed the default of 7 selects the newer
        // handler.
        int version = 7;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (Exception e) {
        }
        if (version < 7) {
            mTouchHandler = new MyTouchHandlerOld(this, chart);
        } else {
            mTouchHandler = new MyTouchHandler(this, chart);
        }
        // -1 marks "no crosshair"; drawLineStatus draws nothing while mTouchIndex holds it.
        mTouchIndex = -1;
        // Runs SHOWTIMEOUT after the last touch update, clearing the index and redrawing so the
        // crosshair disappears.
        mAutoRunnable = new Runnable() {

            @Override
            public void run() {
                mTouchIndex = -1;
                myInvalidate();
            }
        };
    }

    /**
     * Layout constructor: no chart, renderer or touch handler exists yet, so onDraw returns early
     * and touches fall through until setTimeList or setKlineList runs initDataView.
     */
    public MyGraphicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContxt = context;
        getHolder().addCallback(this);
        mHolder = getHolder();
        mHandler = new Handler();
        mTouchIndex = -1;
        mAutoRunnable = new Runnable() {

            @Override
            public void run() {
                mTouchIndex = -1;
                myInvalidate();
            }
        };

        // Only long presses are handled; the detector forwards them to the listener stored by
        // setOnLongClickListener.
        mGestureDetector = new GestureDetector(mContxt, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(getRootView());
                }
            }
        });
        // Double taps go to DefaultOnDoubleTapListener, which is given this view.
        mGestureDetector.setOnDoubleTapListener(new DefaultOnDoubleTapListener(this));
    }

    /**
     * Loads a bitmap from a resource path resolved relative to this class's package and always
     * closes the stream; an IOException on close is ignored.
     */
    private static Bitmap decodeImage(String name) {
        InputStream in = MyGraphicalView.class.getResourceAsStream(name);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Checks if the chart is drawn on the canvas.
     * @return true if it is drawn, otherwise false
     */
    public boolean isChartDrawn() {
        return mDrawn;
    }

    /**
     * Returns the current series selection object.
     * @return the series selection object
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        // Looks up the series and point under the last recorded touch position oldX, oldY.
        return mChart.getSeriesAndPointForScreenCoordinate(new Point(oldX, oldY));
    }

    /**
     * Transforms the last touched screen coordinate to a point in the data chart
     * coordinate system.
     * @param scale an existing scale
     * @return a point in the data coordinate system
     */
    public double[] toRealPoint(int scale) {
        // Converts the last touch position with the chart's own scale handling.
        if (mChart instanceof MyXYChart) {
            return mChart.toRealPoint(oldX, oldY, scale);
        }
        return null;
    }

    /**
     * Returns the chart drawn by this view.
     * @return the chart
     */
    public MyAbstractChart getChart() {
        return mChart;
    }

    /**
     * Returns the bitmap representation of the chart.
     * @return the bitmap
     */
    public Bitmap toBitmap() {
        // Turning the cache off and back on discards any earlier cache, so getDrawingCache renders
        // a fresh high-quality bitmap with the renderer background when one is applied.
        setDrawingCacheEnabled(false);
        if (!isDrawingCacheEnabled()) {
            setDrawingCacheEnabled(true);
        }
        if (mRenderer.isApplyBackgroundColor()) {
            setDrawingCacheBackgroundColor(mRenderer.getBackgroundColor());
        }
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        return getDrawingCache(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // myInvalidate passes the result of lockCanvas here, which may be null, and a layout-built
        // view has no renderer until a setter runs.
        if (mRenderer == null || canvas == null) {
            return;
        }
        super.onDraw(canvas);
        // The clip bounds give the area to draw; when the renderer is in scroll mode the full
        // measured size from the origin is used instead.
        canvas.getClipBounds(mRect);
        // 获取画布的裁剪区域
        int currentTop = mRect.top;
        int currentLeft = mRect.left;
        int currentWidth = mRect.width();
        int currentHeight = mRect.height();
        if (mRenderer.isInScroll()) {
            currentWidth = getMeasuredWidth();
            currentHeight = getMeasuredHeight();
            currentTop = 0;
            currentLeft = 0;
        }
        // The chart draws itself first; zoom buttons and crosshair are painted on top of it.
        mChart.draw(mContxt,canvas, currentLeft, currentTop, currentWidth, currentHeight, mPaint, mStrPattern);
        if (mRenderer != null && mRenderer.isZoomEnabled() && mRenderer.isZoomButtonsVisible()) {
            mPaint.setColor(ZOOM_BUTTONS_COLOR);
            // Example: a 700 by 420 view gives min 420 / 7 = 60, which beats 50, so each button
            // becomes 60 px.
            zoomSize = Math.max(zoomSize, Math.min(currentWidth, currentHeight) / 7);
            // With zoomSize 60 in a 700 by 420 area the strip runs from x 520 to 700 and y 373.5
            // to 420; the three icons start 2.75, 1.75 and 0.75 sizes from the right edge, at x
            // 535, 595 and 655.
            mZoomR.set(currentLeft + currentWidth - zoomSize * 3, currentTop + currentHeight - zoomSize * 0.775f,
                    currentLeft + currentWidth, currentTop + currentHeight);
            canvas.drawRoundRect(mZoomR, zoomSize / 3, zoomSize / 3, mPaint);
            canvas.drawBitmap(zoomInImage, currentLeft + currentWidth - zoomSize * 2.75f, currentTop + currentHeight
                    - zoomSize * 0.625f, null);
            canvas.drawBitmap(zoomOutImage, currentLeft + currentWidth - zoomSize * 1.75f, currentTop + currentHeight
                    - zoomSize * 0.625f, null);
            canvas.drawBitmap(fitZoomImage, currentLeft + currentWidth - zoomSize * 0.75f, currentTop + currentHeight
                    - zoomSize * 0.625f, null);

        }
        // Marks the chart as drawn, which lets onTouchEvent start passing events to the touch
        // handler.
        mDrawn = true;
        // The crosshair is drawn only while isMove is false; onTouchEvent clears it for draw types
        // other than 2 and 3.
        if (!isMove){
            drawLineStatus(canvas, currentLeft, currentTop, currentWidth, currentHeight, mPaint);
        }

    }

    /**
     * Sets the zoom rate.
     * @param rate the zoom rate
     */
    public void setZoomRate(float rate) {
        // The rate is applied only when both zoom tools exist, so both directions always share one
        // rate.
        if (mZoomIn != null && mZoomOut != null) {
            mZoomIn.setZoomRate(rate);
            mZoomOut.setZoomRate(rate);
        }
    }

    /**
     * Do a zoom in.
     */
    public void zoomIn() {
        // Applies one zoom step, then repaint posts an invalidate through mHandler.
        if (mZoomIn != null) {
            mZoomIn.apply(0);
            repaint();
        }
    }

    /**
     * Do a zoom out.
     */
    public void zoomOut() {
        if (mZoomOut != null) {
            mZoomOut.apply(0);
            repaint();
        }
    }

    /**
     * Reset zoom
     */
    public void zoomReset() {
        // Resets the axes with the fit tool and announces it through mZoomIn's listeners; mZoomIn
        // is created under the same condition as mFitZoom.
        if (mFitZoom != null) {
            mFitZoom.apply();
            mZoomIn.notifyZoomResetListeners();
            repaint();
        }
    }

    /**
     * Add a new zoom listener.
     * @param zoomListener the new zoom listener
     * @param internalZoom use the zoom buttons
     * @param externalZoom use pinch and zoom
     */
    public void addZoomListener(ZoomListener zoomListener, boolean internalZoom, boolean externalZoom) {
        // Button listeners go on both zoom tools and pinch listeners on the touch handler, which
        // must already exist, so call this after construction with a chart or after a setter.
        if (internalZoom && mZoomIn != null) {
            mZoomIn.addZoomListener(zoomListener);
            mZoomOut.addZoomListener(zoomListener);
        }
        if (externalZoom) {
            mTouchHandler.addZoomListener(zoomListener);
        }
    }

    /**
     * Remove a zoom listener previously added.
     * @param zoomListener the zoom listener to be removed
     */
    public synchronized void removeZoomListener(ZoomListener zoomListener) {
        // Removes the listener from both zoom tools and from the touch handler, whichever it was
        // added to.
        if (mZoomIn != null) {
            mZoomIn.removeZoomListener(zoomListener);
            mZoomOut.removeZoomListener(zoomListener);
        }
        mTouchHandler.removeZoomListener(zoomListener);
    }

    /**
     * Add a new pan listener.
     * @param panListener the new pan listener
     */
    public void addPanListener(PanListener panListener) {
        mTouchHandler.addPanListener(panListener);
    }

    /**
     * Remove a pan listener previously added.
     * @param panListener the pan listener to be removed
     */
    public void removePanListener(PanListener panListener) {
        mTouchHandler.removePanListener(panListener);
    }

    /**
     * Returns the zoom rectangle.
     * @return the zoom rectangle
     */
    protected RectF getZoomRectangle() {
        // The rectangle is the one last computed in onDraw; it stays empty until zoom buttons have
        // been drawn.
        return mZoomR;
    }

    /**
     * Last touch x from the first pointer, set on ACTION_DOWN and in kLinevalidate; drawLineStatus
     * turns it into a column or row index.
     */
    public float oldX;

    /**
     * Last touch y, paired with oldX for series lookup and coordinate conversion.
     */
    public float oldY;

    /**
     * Position of the finger when it went down, recorded only for draw types 2 and 3; later moves
     * do not change it.
     */
    public float mOldX;

    public float mOldY;

    /**
     * Static, so every instance of this view shares it; -1 hides the crosshair, any other value is
     * the x position drawLineStatus starts from.
     */
    private static float mTouchIndex;

    /**
     * Resets mTouchIndex and redraws; kLinevalidate reschedules it and surfaceDestroyed cancels
     * it.
     */
    private Runnable mAutoRunnable;

    /**
     * 自动隐藏线的时间10s
     */
    private static int SHOWTIMEOUT = 10 * 1000;

    /**
     * Data rows keyed by field name such as CLOSEPRICE, NEWPRICE, SETPRICE, ZDF, HQTIME or AVG5;
     * the crosshair row index points into this list.
     */
    public ArrayList<Map<String, String>> mListMap;

    /**
     * Popup configurations: entries 0 and 1 feed the time popup and entries 2 and 3 the K-line
     * popup, the second of each pair being used for the OTC pattern.
     */
    private List<EntyValueName> mListPopupFields;

    /**
     * Draw types 2 and 3, the charts built by setKlineList, go through the gesture detector and
     * the pan and zoom handler; every other type only tracks the finger for the crosshair.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChart != null) {
            if ("2".equals(mChart.getmDrawType()) || "3".equals(mChart.getmDrawType())) {
                if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
                    Log.i(TAG, "双击好了====>");
                }
                // On finger down the position is stored and the crosshair index starts 15 px left
                // of the touch; e.g. a touch at x 200 gives mTouchIndex 185.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 手指按屏幕的时候 记住当时纵横坐标的位置
                    oldX = (event.getX());
                    oldY = (event.getY());
                    mOldX = oldX;
                    mOldY = oldY;
                    mTouchIndex = oldX-15;
                    mDrawLine = true;

                }

                // The handler runs only after the first draw and when pan or zoom is enabled; when
                // it consumes the event the crosshair follows the finger.
                if (mRenderer != null && mDrawn && (mRenderer.isPanEnabled() || mRenderer.isZoomEnabled())) {
                    if (mTouchHandler.handleTouch(event,isMove)) {
                        if (oldX >= 0 || oldY >= 0) {
                            // A second finger means a pinch, so the crosshair is switched off
                            // until the next ACTION_DOWN sets mDrawLine again.
                            if (event.getPointerCount() > 1) {
                                // 多个手指
                                mDrawLine = false;
                            }
                            kLinevalidate(event);
                        }
                        return true;
                    }
                }

            }else{
                // Any touch on the other draw types enables crosshair drawing; moves redraw it,
                // while ACTION_DOWN only records the position without redrawing.
                isMove = false;
                int action = event.getAction();
                if (mRenderer != null && action == MotionEvent.ACTION_MOVE) {
                    if (oldX >= 0 || oldY >= 0) {

                        kLinevalidate(event);
                        return true;
                    }
                }else if (action == MotionEvent.ACTION_DOWN) {
                    mDrawLine = true;
                    oldX = event.getX(0);
                    oldY = event.getY(0);
                }
            }
        }
        // Events not consumed above go to the SurfaceView default handling.
        return super.onTouchEvent(event);
    }

    /**
     * 走势图刷新
     */
    public void kLinevalidate(MotionEvent event) {
        // Takes the first pointer so multi-touch moves still give one position, restarts the 10 s
        // hide timer, and redraws right away through the surface.
        oldX = (event.getX(0));
        oldY = (event.getY(0));
        mHandler.removeCallbacks(mAutoRunnable);
        mTouchIndex = oldX;
        // 自定义 刷新时间
        mHandler.postDelayed(mAutoRunnable,SHOWTIMEOUT);
        myInvalidate();
    }

    public ArrayList<Map<String, String>> getmList() {
        return mListMap;
    }

    /**
     * 计算图例区域的高度
     *
     * @param renderer the renderer
     * @param defaultHeight the height used when the legend is shown without a set height
     * @param axisTitleTextHeight the axis title text size
     **/
    private int getLegendSize(DefaultRenderer renderer, int defaultHeight, float axisTitleTextHeight) {
        // Example: legend hidden, labels shown, labels text size 12 and axis title size 15 give 4
        // * 12 / 3 + 15 = 31; a shown legend with height 0 falls back to defaultHeight.
        int legendSize = renderer.getLegendHeight();
        if (renderer.isShowLegend() && legendSize == 0) {
            legendSize = defaultHeight;
        }
        if (!renderer.isShowLegend() && renderer.isShowLabels()) {
            legendSize = (int) (4 * renderer.getLabelsTextSize() / 3 + axisTitleTextHeight);
        }
        return legendSize;
    }

    /**
     * Repaint the graphical view.
     */
    public void repaint() {
        // Runs invalidate on the thread whose looper mHandler was created on, so callers on other
        // threads can request a redraw.
        mHandler.post(new Runnable() {
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Repaints the graphical view.
     * @param left the left position of the rectangle to invalidate
     * @param top the top position of the rectangle to invalidate
     * @param right the right position of the rectangle to invalidate
     * @param bottom the bottom position of the rectangle to invalidate
     */
    public void repaint(final int left, final int top, final int right, final int bottom) {
        // Same as repaint, limited to the given rectangle.
        mHandler.post(new Runnable() {
            public void run() {
                invalidate(left, top, right, bottom);
            }
        });
    }

    /** 得到点的位置后的操作* */
    private void drawLineStatus(Canvas canvas, int left, int top, int width, int height, Paint paint) { // 根据点位算出点位置（index）
        // Needs an active touch position and at least one data row; otherwise nothing is drawn.
        if (mTouchIndex != -1 && mListMap != null && mListMap.size() > 0) {
            float xPoint = mTouchIndex;
            double minX = mRenderer.getXAxisMin();
            double maxX = mRenderer.getXAxisMax();
            double minY = mRenderer.getYAxisMin();
            double maxY = mRenderer.getYAxisMax();
            // Pixels per x unit; the visible range counts both ends, hence the +1. Example: width
            // 700, margins left 50 and right 10, x 0 to 79 gives 640 / 80 = 8 px.
            double xSize = (double) (width - margins[1] - margins[3]) / (maxX - minX + 1);
            // Pixels per y unit. Example: height 400, margins top 20 and bottom 30, y 10 to 17
            // gives 350 / 7 = 50 px.
            double ySize = (double) (height - margins[2] - margins[0]) / (maxY - minY);
            int index = 0;
            // The first series supplies the x keys of the visible range.
            XYSeries series = mChart.mDataset.getSeriesAt(0); // X,Y轴的序列
            SortedMap<Double, Double> map = null;
            if ("2".equals(mChart.getmDrawType())) {
                map = series.getRange(minX, maxX, true);// 得到显示区域的数据集
            } else {
                map = series.getRange(minX, maxX, false);// 得到显示区域的数据集
            }
            // The first visible x key is turned into a list position by keeping the text before
            // the decimal point, e.g. 12.0 gives 12. With no visible points no crosshair is drawn.
            if (map.isEmpty()) {
                return;
            }
            String dbMinX = map.firstKey().toString();
            int firstIndex = Integer.valueOf(dbMinX.substring(0, dbMinX.indexOf(".")));
            mPaint.setColor(Color.rgb(88, 88, 88));
            if ("2".equals(mChart.getmDrawType()) || "3".equals(mChart.getmDrawType())) {// 柱状图
                // 点击位置所在的柱子序号
                int column = (int) ((oldX - margins[1]) / xSize);
                int count = 0;
                if ("2".equals(mChart.getmDrawType())) {
                    // For type 2 the number of visible bars is taken as half the number of visible
                    // keys.
                    count = map.size() / 2;
                } else {
                    count = map.size();
                }

                // A touch to the right of the last visible bar snaps to that bar.
                if (column >= count) {
                    column = count - 1;
                }
                // Example: firstIndex 11 and column 6 give row 16.
                index = column + firstIndex - 1;
                // A row beyond the data falls back to the last row, and the column moves to the
                // last visible bar so the line stays on a drawn bar.
                if (index >= mListMap.size()) {
                    index = mListMap.size() - 1;

                    if ("2".equals(mChart.getmDrawType())) {
                        column = map.size() / 2 - 1;
                    } else {
                        column = map.size() - 1;
                    }
                } else if (column >= map.size()) {
                    if ("2".equals(mChart.getmDrawType())) {
                        column = map.size() / 2 - 1;
                    } else {
                        column = map.size() - 1;
                    }
                    index = column + firstIndex - 1;

                }

                // A touch left of the plot gives a negative column; it snaps to the first visible
                // bar and row firstIndex - 1.
                if (column < 0) { // 小于0时

                    index = firstIndex + 0 - 1;
                    column = 0;

                }

                // The vertical line sits at the bar centre. Example: margin 50, column 6, xSize 8
                // give 50 + 6.5 * 8 = 102.
                xPoint = (float) (margins[1] + ((0.5 + column) * xSize));
            } else {
                // 四舍五入处理数据
                double doubleIndex = (double) (oldX - margins[1]) / xSize - 1;
                index = (int) Math.round(doubleIndex);
                // Past the last row the line is placed on the last row's position; in range,
                // xPoint keeps following the finger through mTouchIndex.
                if (index >= mListMap.size()) {
                    index = mListMap.size() - 1;
                    xPoint = (float) ((index + 1) * xSize) + margins[1];
                } else if (index < 0) {
                    index = 1;
                    xPoint = margins[1] + (float) (index * xSize);
                    index = 0;
                }

                // The offset is made absolute by adding the first visible key, then kept at 0 or
                // above.
                index = firstIndex + index;
                if (index < 0) {
                    index = 0;
                }

            }

            // Drawn only for a row inside the list and while mDrawLine holds, which a multi-finger
            // touch clears.
            if (index < mListMap.size() && index >= 0 && mDrawLine) {
                // Types 2 and 0 get a horizontal price line, price labels and a detail popup;
                // types 1 and 3 get a vertical line and a time label below the plot.
                if ("2".equals(mChart.getmDrawType()) || "0".equals(mChart.getmDrawType())) { // 走势图或K线图
                    double dbNewPrice = minY;
                    // Type 2 reads CLOSEPRICE and type 0 reads NEWPRICE for the crosshair price.
                    if ("2".equals(mChart.getmDrawType()) || "3".equals(mChart.getmDrawType())) {
                        dbNewPrice = UtilNumber.str2Double(mListMap.get(index).get("CLOSEPRICE"));
                    } else {
                        dbNewPrice = UtilNumber.str2Double(mListMap.get(index).get("NEWPRICE"));
                    }
                    // 最新价
                    double point = (dbNewPrice - minY) * ySize;

                    // paint is the same object as mPaint, passed in by onDraw, so this color
                    // applies to the lines drawn next.
                    mPaint.setColor(UtilCommon.getWhite2(mContxt));
                    float yPoint = margins[0];
                    float yPoint1 = height - margins[2];
                    canvas.drawLine(xPoint, yPoint, xPoint, yPoint1, paint);

                    canvas.drawLine(xPoint, margins[0], xPoint, height - margins[2], paint); // 点位线
                    // Horizontal line across the plot width at the price height.
                    canvas.drawLine(margins[1], height - margins[2] - (float) (point), width - margins[3], height
                            - margins[2] - (float) (point), paint);
                    mPaint.setTextSize((int) UtilScreen.dpToPx(mContxt, 10));
                    // Width of the unformatted price text, used to place the labels and boxes.
                    float priceW = mPaint.measureText(dbNewPrice + ""); // 文字宽度
                    // Type 0 shows the price at the left and the change percent at the right, each
                    // in a box colored against the first row's SETPRICE.
                    if ("0".equals(mChart.getmDrawType())) {
                        // 现价范围框
                        String lastClose = mListMap.get(0).get("SETPRICE");
                        // A missing ("--") or zero setting price counts as 0, so any positive
                        // price shows in the up color.
                        if (lastClose.contains("--") || UtilNumber.str2Double(lastClose) == 0) {
                            lastClose = "0";
                        }

                        double dbLastClose = UtilNumber.str2Double(lastClose);
                        Rect bounds = new Rect();
                        mPaint.getTextBounds(UtilNumber.parseStrIsZero(dbNewPrice + "", 1), 0,
                                (UtilNumber.parseStrIsZero(dbNewPrice + "", 1).length()),
                                bounds);
                        // The box is the text bounds padded by the text height and moved down by
                        // margins[2] * 6, which puts it around the baseline height + margins[2] *
                        // 5 - point used when the price is drawn.
                        RectF priceRect = new RectF((margins[1] + priceW / 2) - bounds.width() / 2 - bounds.height(),
                                height - margins[2] - (float) (point) - bounds.height() - bounds.height() / 2f
                                        + margins[2] * 6, ((margins[1] + priceW / 2)) - bounds.width() / 2
                                - bounds.height() + bounds.width() + bounds.height() * 2, height - margins[2]
                                - (float) (point) - 1 - bounds.height() + bounds.height() * 1.5f + margins[2] * 6);
                        mPaint.setColor(0xcc0a2877);// 范围框
                        canvas.drawRoundRect(priceRect, 2, 2, mPaint);
                        // 如果数字大于旧的数字，使用红色，如果小于使用绿色，否则使用白色
                        if (dbNewPrice > dbLastClose) {
                            // 红色
                            mPaint.setColor(UtilCommon.getRed(mContxt));
                        } else if (dbNewPrice == dbLastClose) {
                            // White
                            mPaint.setColor(UtilCommon.getWhite2(mContxt));
                        } else {
                            mPaint.setColor(UtilCommon.getGreen(mContxt));
                        }
                        canvas.drawText(UtilNumber.parseStrIsZero(dbNewPrice + "", 1), margins[1] + priceW / 2, height
                                + margins[2] * 5 - (float) (point), paint);
                        // A change percent of "--" is not drawn.
                        if (!"--".equals(mListMap.get(index).get("ZDF"))) {
                            Rect bounds_zdf = new Rect();
                            mPaint.getTextBounds(mListMap.get(index).get("ZDF") + "%", 0,
                                    (mListMap.get(index).get("ZDF") + "%").length(), bounds_zdf);
                            float x = 0f;
                            float y = height - margins[2] - (float) (point);
                            // Change values longer than 3 characters sit a full priceW from the
                            // right edge, shorter ones half of it.
                            if (mListMap.get(index).get("ZDF").length() > 3) {
                                x = width - priceW;
                            } else {
                                x = width - priceW / 2;
                            }
                            // 涨跌幅范围框
                            RectF zdfRect = new RectF(x - bounds_zdf.width() / 2 - bounds_zdf.height(), y
                                    - bounds_zdf.height() - bounds_zdf.height() / 2f + margins[2] * 6, x
                                    - bounds_zdf.width() / 2 - bounds_zdf.height() + bounds_zdf.width()
                                    + bounds_zdf.height() * 2, y - bounds_zdf.height() - 1 + bounds_zdf.height() * 1.5f
                                    + margins[2] * 6);
                            mPaint.setColor(0xcc0a2877);// 范围框
                            canvas.drawRoundRect(zdfRect, 2, 2, mPaint);
                            // 如果数字大于旧的数字，使用红色，如果小于使用绿色，否则使用白色
                            if (dbNewPrice > dbLastClose) {
                                // 红色
                                mPaint.setColor(UtilCommon.getRed(mContxt));
                            } else if (dbNewPrice == dbLastClose) {
                                // White
                                mPaint.setColor(UtilCommon.getWhite2(mContxt));
                            } else {
                                mPaint.setColor(UtilCommon.getGreen(mContxt));
                            }
                            // 涨跌幅
                            if (mListMap.get(index).get("ZDF").length() > 3) {
                                canvas.drawText(mListMap.get(index).get("ZDF") + "%", width - priceW, height + margins[2]
                                        * 5 - (float) (point), paint);

                            } else {
                                canvas.drawText(mListMap.get(index).get("ZDF") + "%", width - priceW / 2, height
                                        + margins[2] * 5 - (float) (point), paint);
                            }
                        }
                    } else {
                        // Type 2 puts the price in a box just left of the plot, centred vertically
                        // on the price line, in white.
                        Rect bounds = new Rect();
                        mPaint.getTextBounds(UtilNumber.parseStrIsZero(dbNewPrice + "", 1), 0,
                                (UtilNumber.parseStrIsZero(dbNewPrice + "", 1).length()), bounds);
                        RectF priceRect = new RectF((margins[1] - priceW / 2) - bounds.width() / 2 - bounds.height(),
                                height - margins[2] - (float) (point) - bounds.height() - bounds.height() / 2f, (margins[1] - priceW / 2) - bounds.width() / 2 - bounds.height() + bounds.width()
                                + bounds.height() * 2, height - margins[2] - (float) (point) - 1 - bounds.height() + bounds.height() + bounds.height() / 2f);
                        mPaint.setColor(0xcc0a2877);// 范围框
                        canvas.drawRoundRect(priceRect, 2, 2, mPaint);

                        mPaint.setColor(UtilCommon.getWhite2(mContxt));
                        canvas.drawText(UtilNumber.parseStrIsZero(dbNewPrice + "", 1), margins[1] - priceW / 2, height
                                - margins[2] - (float) (point), paint);
                    }
                    // A marker bitmap is centred on the crossing of the two lines, 5 px up and
                    // left of it.
                    canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.point), xPoint - 5, height
                            - margins[2] - (float) (point) - 5, paint);
                    float timePopupWidth = UtilScreen.dpToPx(mContxt, 62);
                    float kLinePopupWidth = UtilScreen.dpToPx(mContxt, 88);

                    // Example: width 700 and left margin 50 give a midpoint of 375; a touch left
                    // of it puts the popup at the right side so it does not cover the finger,
                    // otherwise at the left.
                    if (oldX < ((getWidth() - margins[1]) / 2) + margins[1]) {
                        // Type 2 uses the wider K-line popup (88dp), the other types the 62dp time
                        // popup.
                        if ("2".equals(mChart.getmDrawType())) {
                            drawPopupAlpha(canvas, (int) (getWidth() - kLinePopupWidth - margins[3] - UtilScreen.dpToPx(mContxt, 5)),
                                    margins[0], (getWidth() - margins[3]), index);

                        } else {
                            drawTimePopupAlpha(canvas,
                                    (int) (getWidth() - timePopupWidth - margins[3] - UtilScreen.dpToPx(mContxt, 5)), margins[0],
                                    (getWidth() - margins[3]), index);
                        }

                    }
                    // 是否到达屏幕的左边，如果到达就显示到右边，否则显示到左边
                    else {

                        if ("2".equals(mChart.getmDrawType())) {
                            float height_ = UtilScreen.dpToPx(mContxt, 112);
                            drawPopupAlpha(canvas, margins[1], margins[0],
                                    (int) (margins[1] + kLinePopupWidth + UtilScreen.dpToPx(mContxt, 5)), index);
                        } else {
                            drawTimePopupAlpha(canvas, margins[1], margins[0],
                                    (int) (margins[1] + timePopupWidth + UtilScreen.dpToPx(mContxt, 5)), index);
                        }

                    }
                } else if ("1".equals(mChart.getmDrawType()) || "3".equals(mChart.getmDrawType())) {// 分时图“1”或者成交量“3”
                    // Types 1 and 3 draw a vertical line and a boxed time label under the plot.
                    mPaint.setColor(UtilCommon.getWhite2(mContxt));
                    if ("0".equals(mChart.getmDrawType()) || "2".equals(mChart.getmDrawType())) {
                        canvas.drawLine(xPoint, margins[0], xPoint, height - margins[2], paint);
                    } else {
                        // The line runs from the top margin down into the legend area, ending
                        // margins[2] below height minus the legend size.
                        canvas.drawLine(
                                xPoint,
                                margins[0],
                                xPoint,
                                height - getLegendSize(mRenderer, (getHeight()) / 5,
                                        mRenderer.getAxisTitleTextSize()) + margins[2], paint);
                        mPaint.setTextSize((int) UtilScreen.dpToPx(mContxt, 10));
                        // Line height of the label font, from ascent to descent, used to place the
                        // label row.
                        int height_ = (int) (mPaint.descent() - mPaint.ascent());
                        Rect bounds = new Rect();
                        mPaint.getTextBounds(mListMap.get(index).get("HQTIME"), 0,
                                (mListMap.get(index).get("HQTIME").length()), bounds);
                        // textHeight is the label's text height, used as the box padding.
                        float textHeight = bounds.height();

                        // The label row lies below the plot inside the legend area: 4/3 of a line
                        // for type 1 and 7/6 for type 3.
                        float startY;
                        if ("1".equals(mChart.getmDrawType())) {
                            startY = getHeight()
                                    - getLegendSize(mRenderer, (getHeight()) / 5, mRenderer.getAxisTitleTextSize())
                                    + height_ * 4 / 3;
                        } else {
                            startY = getHeight()
                                    - getLegendSize(mRenderer, (getHeight()) / 5, mRenderer.getAxisTitleTextSize())
                                    + height_ * 7 / 6;
                        }

                        RectF timeRect = null;
                        // If a centred box would pass the right edge of the view, it is shifted
                        // left so that it ends at xPoint + textHeight.
                        if ((xPoint - bounds.width() / 2 - textHeight + bounds.width()) + textHeight * 2 > getWidth()) {
                            Log.e("MyGraphicalView.this", "滑到最右边");
                            timeRect = new RectF(
                                    (xPoint - bounds.width() - textHeight), startY
                                    - bounds.height() - textHeight / 2, (xPoint - bounds.width() - textHeight)
                                    + bounds.width() + textHeight * 2, startY - bounds.height() - 1
                                    + bounds.height() + textHeight / 2);
                        } else {
                            // Near the left edge the box starts at xPoint instead of being
                            // centred, so it stays inside the view.
                            if (xPoint - bounds.width() / 2 < 0) {
                                timeRect = new RectF(xPoint, startY - bounds.height() - textHeight / 2, xPoint + bounds.width() + textHeight
                                        * 2, startY - bounds.height() - 1 + bounds.height() + textHeight / 2);
                            } else {
                                timeRect = new RectF(
                                        (xPoint - bounds.width() / 2 - textHeight), startY
                                        - bounds.height() - textHeight / 2,
                                        (xPoint - bounds.width() / 2 - textHeight) + bounds.width() + textHeight * 2,
                                        startY - bounds.height() - 1 + bounds.height() + textHeight / 2);
                            }

                        }

                        mPaint.setColor(0xcc0a2877);// 范围框
                        canvas.drawRoundRect(timeRect, 2, 2, mPaint);

                        mPaint.setColor(UtilCommon.getWhite2(mContxt));
                        // The text x positions follow the same right-edge, left-edge and centred
                        // cases as the box; type 3 has only the right-edge and centred cases.
                        if ("1".equals(mChart.getmDrawType())) {

                            if ((xPoint - bounds.width() / 2 - textHeight) + bounds.width() + textHeight * 2 > getWidth()) {
                                canvas.drawText(
                                        mListMap.get(index).get("HQTIME"),
                                        xPoint - bounds.width() / 2,
                                        getHeight()
                                                - getLegendSize(mRenderer, (getHeight()) / 5,
                                                mRenderer.getAxisTitleTextSize()) + height_ * 4 / 3, paint);

                            } else if (xPoint - bounds.width() / 2 < 0) {
                                canvas.drawText(
                                        mListMap.get(index).get("HQTIME"),
                                        xPoint + bounds.width() / 2 + textHeight,
                                        getHeight()
                                                - getLegendSize(mRenderer, (getHeight()) / 5,
                                                mRenderer.getAxisTitleTextSize()) + height_ * 4 / 3, paint);

                            } else {
                                canvas.drawText(
                                        mListMap.get(index).get("HQTIME"),
                                        xPoint,
                                        getHeight()
                                                - getLegendSize(mRenderer, (getHeight()) / 5,
                                                mRenderer.getAxisTitleTextSize()) + height_ * 4 / 3, paint);
                            }
                        } else {
                            if ((xPoint - bounds.width() / 2 - textHeight) + bounds.width() + textHeight * 2 > getWidth()) {
                                canvas.drawText(
                                        mListMap.get(index).get("HQTIME"),
                                        xPoint - bounds.width() / 2,
                                        getHeight()
                                                - getLegendSize(mRenderer, (getHeight()) / 5,
                                                mRenderer.getAxisTitleTextSize()) + height_ * 7 / 6, paint);
                            } else {
                                canvas.drawText(
                                        mListMap.get(index).get("HQTIME"),
                                        xPoint,
                                        getHeight()
                                                - getLegendSize(mRenderer, (getHeight()) / 5,
                                                mRenderer.getAxisTitleTextSize()) + height_ * 7 / 6, paint);
                            }
                        }

                    }

                }

            }
        }
    }

    /**
     * 绘制交易详情
     *
     * @param canvas
     * @param left
     * @param top
     * @param right
     * @param index
     */
    private void drawTimePopupAlpha(Canvas canvas, int left, int top, int right, int index) {// 绘制交易详情
        // Layout in dp: 16 per row of box height, names at 15 from the left, right-aligned values
        // ending at 65, first baseline at 13 and 15 between rows.
        int height = (int) UtilScreen.dpToPx(mContxt, 16);
        int leftText = (int) UtilScreen.dpToPx(mContxt, 15);
        int rightText = (int) UtilScreen.dpToPx(mContxt, 65);

        int startText = (int) UtilScreen.dpToPx(mContxt, 13);
        int sizeText = (int) UtilScreen.dpToPx(mContxt, 15);

        // 得到时间字段的名字，和值的集合
        List<String> nameList, valueList;
        // With no configuration only an error is logged and no popup is drawn.
        if (!UtilList.isEmpty(mListPopupFields)) {
            if (!"OTC".equals(mStrPattern)) {
                nameList = mListPopupFields.get(0).getNameList();
                valueList = mListPopupFields.get(0).getValueList();
            } else {
                nameList = mListPopupFields.get(1).getNameList();
                valueList = mListPopupFields.get(1).getValueList();
            }

            // Example: 5 rows at density 2 give a box 5 * 32 = 160 px tall below the top margin.
            int bottom = margins[0] + height * (nameList.size());
            // 绘制白色背景
            mPaint.setColor(getResources().getColor(R.color.white));
            mPaint.setStyle(Paint.Style.FILL);
            int fontSize = (int) (mContxt.getResources().getDimension(R.dimen.ma_font));
            mPaint.setTextSize(fontSize);
            canvas.drawRoundRect(new RectF(left, top, right, bottom), 5.0f, 5.0f, mPaint);
            // 绘制边框
            mPaint.setColor(getResources().getColor(R.color.kline_around));
            canvas.drawLine(left, top, right, top, mPaint);
            canvas.drawLine(left, bottom, right, bottom, mPaint);
            canvas.drawLine(left, top, left, bottom, mPaint);
            canvas.drawLine(right, top, right, bottom, mPaint);

            // 绘制 详情数据
            // 得到最新价比 对比值
            String dbLastClose = mListMap.get(index).get("SETPRICE");
            // Color of the row's NEWPRICE against SETPRICE, used for every value of type 3.
            int rgbColor = UtilCommon.getColorByCompare(mContxt, mListMap.get(index).get("NEWPRICE"), dbLastClose);
            for (int i = 0; i < nameList.size(); i++) {

                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setColor(UtilCommon.getWhite2(mContxt));
                canvas.drawText(nameList.get(i), left + leftText, top + startText + sizeText * i, mPaint);
                // valueList holds pairs of field key and color type, so row i reads entries 2i and
                // 2i + 1; e.g. row 2 uses entries 4 and 5.
                String type = valueList.get(i * 2 + 1);
                // Color type 0 is white, 1 compares the value with SETPRICE, 2 is yellow, 3 takes
                // NEWPRICE's color and any other is white.
                if ("0".equals(type)) {
                    mPaint.setColor(UtilCommon.getWhite2(mContxt));// 白色
                } else if ("1".equals(type)) {
                    String valueItem = mListMap.get(index).get(valueList.get(i * 2));
                    int color = UtilCommon.getColorByCompare(mContxt, valueItem, dbLastClose);
                    mPaint.setColor(color);
                } else if ("2".equals(type)) {
                    mPaint.setColor(UtilCommon.getYellow(mContxt));
                } else if ("3".equals(type)) {
                    mPaint.setColor(rgbColor);
                } else {// 默认白色
                    mPaint.setColor(UtilCommon.getWhite2(mContxt));
                }

                mPaint.setTextAlign(Paint.Align.RIGHT);
                // The first row shows its raw value, ZDF gets a percent sign unless it formats to
                // "--", NOWNUM and other fields go through the number formatters.
                if (i == 0) {

                    String zdfClosePrice = mListMap.get(index).get(valueList.get(i * 2));
                    canvas.drawText(zdfClosePrice, left + rightText, top + startText + sizeText * i, mPaint);

                } else if ("ZDF".equals(valueList.get(i * 2))) {
                    String strZDF = mListMap.get(index).get(valueList.get(i * 2));
                    if ("--".equals(UtilNumber.numBigDecimaStr(strZDF, 1, false))) {
                        canvas.drawText(UtilNumber.numBigDecimaStr(strZDF, 1, false), left + rightText, top + startText
                                + sizeText * i, mPaint);
                    } else {
                        canvas.drawText(UtilNumber.numBigDecimaStr(strZDF) + "%", left + rightText, top + startText
                                + sizeText * i, mPaint);

                    }

                } else if ("NOWNUM".equals(valueList.get(i * 2))) {// 现手
                    canvas.drawText(UtilNumber.numBigDecimaStr(mListMap.get(index).get(valueList.get(i * 2)),
                            1, false), left + rightText,
                            top + startText + sizeText * i, mPaint);

                } else {
                    String strValue = mListMap.get(index).get(valueList.get(i * 2));
                    canvas.drawText(UtilNumber.parseStrIsZero(strValue, 1),
                            left + rightText,
                            top + startText + sizeText * i, mPaint);
                }

            }

        } else {
            Log.e(TAG, "配置出错，请检查配置文件e00.xml=========>");
        }

    }

    /**
     * 绘制最新价 交易详情
     *
     * @param canvas
     * @param left
     * @param top
     * @param right
     * @param index
     */
    private void drawPopupAlpha(Canvas canvas, int left, int top, int right, int index) {// 绘制交易详情
        // 绘制均线数据 AVG5 AVG10 AVG20 AVG30
        int maLabelSpacing = (UtilScreen.dpToPxInt(mContxt, 79));
        // 文字高度
        int height = (UtilScreen.dpToPxInt(mContxt, 13));

        // K-line popup layout in dp: names 18 from the left, right-aligned values ending at 88,
        // first baseline 13 below the top and 15 between rows.
        int startText = (UtilScreen.dpToPxInt(mContxt, 18));
        int rightText = (UtilScreen.dpToPxInt(mContxt, 88));

        // The four moving-average labels start 5dp in and sit 79dp apart on a baseline at four
        // fifths of the top margin. Example: at density 2 the MA10 label is centred at 10 + half
        // its width + 158.
        int startTextNum = (UtilScreen.dpToPxInt(mContxt, 5));
        int sizeText = (UtilScreen.dpToPxInt(mContxt, 15));
        mPaint.setColor(getResources().getColor(R.color.kline_5_day));
        int fontSize = (int) (mContxt.getResources().getDimension(R.dimen.ma_font));
        mPaint.setTextSize(fontSize);
        float ma5Width = mPaint.measureText("MA5:" + mListMap.get(index).get("AVG5"));
        canvas.drawText("MA5:" + UtilNumber.parseStrIsZero(mListMap.get(index).get("AVG5"), 1), startTextNum
                + ma5Width / 2, margins[0] * 4 / 5, mPaint);

        mPaint.setColor(getResources().getColor(R.color.kline_10_day));
        float ma10Width = mPaint.measureText("MA10:" + mListMap.get(index).get("AVG10"));
        canvas.drawText("MA10:" + UtilNumber.parseStrIsZero(mListMap.get(index).get("AVG10"), 1), startTextNum
                + ma10Width / 2 + maLabelSpacing, margins[0] * 4 / 5, mPaint);

        mPaint.setColor(getResources().getColor(R.color.kline_20_day));
        float ma20Width = mPaint.measureText("MA20:" + mListMap.get(index).get("AVG20"));
        canvas.drawText("MA20:" + UtilNumber.parseStrIsZero(mListMap.get(index).get("AVG20"), 1), startTextNum
                + ma20Width / 2 + maLabelSpacing * 2, margins[0] * 4 / 5, mPaint);
        mPaint.setColor(getResources().getColor(R.color.kline_30_day));
        float ma30Width = mPaint.measureText("MA30:" + mListMap.get(index).get("AVG30"));
        canvas.drawText("MA30:" + UtilNumber.parseStrIsZero(mListMap.get(index).get("AVG30"), 1), startTextNum
                + ma30Width / 2 + maLabelSpacing * 3, margins[0] * 4 / 5, mPaint);

        // 得到时间字段的名字，和值的集合
        List<String> nameList;
        List<String> valueList;
        // Entries 2 and 3 of the popup configuration, picked by the OTC pattern, list this popup's
        // rows.
        if (!UtilList.isEmpty(mListPopupFields)) {
            if (!"OTC".equals(mStrPattern)) {
                nameList = mListPopupFields.get(2).getNameList();
                valueList = mListPopupFields.get(2).getValueList();
            } else {
                nameList = mListPopupFields.get(3).getNameList();
                valueList = mListPopupFields.get(3).getValueList();
            }
            // Box height is 16dp per configured row, measured from the top margin.
            int height_ = (int) (UtilScreen.dpToPx(mContxt, 16));
            int bottom = margins[0] + height_ * (nameList.size());
            // 绘制白色背景
            mPaint.setColor(getResources().getColor(R.color.white));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(new RectF(left, top, right, bottom), 5.0f, 5.0f, mPaint);
            // 绘制边框
            mPaint.setColor(getResources().getColor(R.color.kline_around));
            canvas.drawLine(left, top, right, top, mPaint);
            canvas.drawLine(left, bottom, right, bottom, mPaint);
            canvas.drawLine(left, top, left, bottom, mPaint);
            canvas.drawLine(right, top, right, bottom, mPaint);

            // 绘制 详情数据
            // 得到最新价比 对比值
            String yAvgPrice = mListMap.get(index).get("YAVGPRICE");
            for (int i = 0; i < nameList.size(); i++) {
                Map<String, String> map = mListMap.get(index);
                String value = map.get(valueList.get(i * 2));
                // The first row has no name; its value is centred across the top of the box as a
                // heading.
                if (i == 0) {
                    mPaint.setColor(UtilCommon.getWhite2(mContxt));// 白色
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(value + "", left + (right - left) / 2, top + height, mPaint);
                } else {
                    mPaint.setColor(UtilCommon.getWhite2(mContxt));// 白色
                    // 左边
                    int nameX = 0;
                    // Names longer than 2 characters move 5dp right so their centred text stays
                    // clear of the border.
                    if (nameList.get(i).length() > 2){
                        nameX = startText + startTextNum;
                    }else{
                        nameX = startText;// 名称不超过2个字符
                    }
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(nameList.get(i), left + nameX, top + height + sizeText * i, mPaint);

                    // 设置数值颜色
                    String type = valueList.get(i * 2 + 1);
                    if ("0".equals(type)) {
                        mPaint.setColor(UtilCommon.getWhite2(mContxt));// 白色
                    } else if ("1".equals(type)) {
                        int color = 0;
                        color = UtilCommon.getColorByCompare(mContxt, value, yAvgPrice);

                        mPaint.setColor(color);
                    } else if ("2".equals(type)) {
                        mPaint.setColor(UtilCommon.getYellow(mContxt));
                    } else if ("3".equals(type)) {
                        // Type 3 colors by the value's sign: zero white, positive red, negative
                        // green.
                        double num = UtilNumber.DoubleValueOf(value);
                        int color = -1;
                        if (num == 0) {
                            color = UtilCommon.getWhite(mContxt);
                        } else if (num > 0) {
                            color = UtilCommon.getRed(mContxt);
                        } else {
                            color = UtilCommon.getGreen(mContxt);
                        }

                        mPaint.setColor(color);
                    } else {// 默认白色
                        mPaint.setColor(UtilCommon.getWhite2(mContxt));
                    }

                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    // UPRATE gets a percent sign unless it formats to "--"; type-1 values use
                    // parseStrIsZero and the rest numBigDecimaStr.
                    if ("UPRATE".equals(valueList.get(i * 2))) {
                        if ("--".equals(UtilNumber.numBigDecimaStr(value, 1, false))) {
                            canvas.drawText(UtilNumber.numBigDecimaStr(value, 1, false), left + rightText, top
                                    + height + sizeText * i, mPaint);
                        } else {
                            canvas.drawText(UtilNumber.numBigDecimaStr(value, 1, false) + "%", left + rightText, top
                                    + height + sizeText * i, mPaint);

                        }

                    } else if ("1".equals(type)) {
                        canvas.drawText(UtilNumber.parseStrIsZero(value, 1), left + rightText,
                                top + height + sizeText * i, mPaint);

                    } else {
                        canvas.drawText(UtilNumber.numBigDecimaStr(value, 1), left + rightText,
                                top + height + sizeText * i, mPaint);

                    }

                }
            }

        } else {
            Log.e(TAG, "配置出错，请检查配置文件e00.xml=========>");
        }

    }

    /**
     * Log tag for this class.
     */
    private static final String TAG = Log.makeTag(MyGraphicalView.class, true);

    /**
     * A size or format change of the surface triggers a full redraw.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        myInvalidate();
    }

    /**
     * Surface holder, fetched again by myInvalidate before each locked draw.
     */
    private SurfaceHolder mHolder;

    /**
     * Synchronized so only one caller at a time locks and posts the surface canvas; hidden views
     * skip the work.
     */
    private synchronized void myInvalidate() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        Canvas lockCanvas = null;
        try {
            mHolder = getHolder();
            if (mHolder != null) {
                // lockCanvas can return null when the surface is not ready; onDraw then returns at
                // once.
                lockCanvas = mHolder.lockCanvas();
                onDraw(lockCanvas);

            } else {
                lockCanvas = mHolder.lockCanvas();
                Log.i(TAG, "myInvalidate() 画布为null======>" + lockCanvas);

            }

        } catch (Exception e) {
            Log.i(TAG, "myInvalidate======>" + e.getMessage());
            e.printStackTrace();
        } finally {
            // The canvas is posted only if it was locked, also when onDraw throws, which keeps the
            // surface from staying locked.
            if (mHolder != null && lockCanvas != null) {
                mHolder.unlockCanvasAndPost(lockCanvas); // 更新界面 并解锁
            }
        }
        // Also schedules a normal View draw pass after posting the surface.
        invalidate();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // First draw once the surface exists.
        myInvalidate();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cancels a pending auto-hide so it does not try to redraw a destroyed surface.
        mHandler.removeCallbacks(mAutoRunnable);
    }

    /**
     * The OnGestureListener callbacks below consume nothing; gestures are handled by the detector
     * built in the layout constructor.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * 绘制分时图
     *
     * @param listMap
     *            当前数据集
     * @param highLowList
     *            传给分时图渲染器的数据集
     * @param type
     *            类型
     * @param dataField
     *            绘制哪些字段
     * @param mStrPattern
     *            市场
     * @param listPopupFields
     *            配置文件读取出的弹窗字段和名字
     */
    public void setTimeList(ArrayList<Map<String, String>> listMap,ArrayList<Map<String, String>> highLowList, String type, String dataField, String mStrPattern, List<EntyValueName> listPopupFields) {
        // Stores rows, pattern and popup configuration before building the line chart, because
        // initDataView and drawing read them.
        mListMap = listMap;
        this.mStrPattern = mStrPattern;
        mListPopupFields = listPopupFields;
        mChart = new MyLineChart(BLLACharts.buildTimeDataset(listMap, dataField, this.mStrPattern),
                BLLACharts.buildTimeRenderer(listMap, highLowList, type, dataField, this.mStrPattern, mContxt, null),
                dataField);
        initDataView();

    }

    public void setTimeList(ArrayList<Map<String, String>> listMap,ArrayList<Map<String, String>> highLowList, String type, String dataField, String mStrPattern, List<EntyValueName> listPopupFields, Map<String,String> Maps){
        // Same as the other setTimeList, but also hands Maps to the renderer builder, where the
        // other overload passes null.
        mListMap = listMap;
        this.mStrPattern = mStrPattern;
        mListPopupFields = listPopupFields;
        mChart = new MyLineChart(BLLACharts.buildTimeDataset(listMap, dataField, this.mStrPattern),
                BLLACharts.buildTimeRenderer(listMap, highLowList, type, dataField, this.mStrPattern, mContxt, Maps),
                dataField);
        initDataView();

    }

    /**
     * 走势图时候的设置列表
     *
     * @param size
     */
    public void setKlineList(ArrayList<Map<String, String>> listMap, String type, int size, boolean isShowSer,int lineCount, String mStrPattern, List<EntyValueName> listPopupFields) {
        // Type "3" builds a bar chart from buildKlineNumDataset; any other type builds a range-bar
        // chart with draw type "2" from open/close, low/high and four moving-average series.
        mListMap = listMap;
        this.mStrPattern = mStrPattern;
        mListPopupFields = listPopupFields;
        if (type.equals("3")) {

            mChart = new MyBarChart(BLLACharts.buildKlineNumDataset(mListMap), mListMap,
                    BLLACharts.buildKLineRenderer(mListMap, type, size, isShowSer, lineCount, mContxt, this.mStrPattern),
                    MyBarChart.Type.DEFAULT, "3");

        } else {
            /**
             * 获得K线渲染器
             */
            XYMultipleSeriesRenderer buildKLineRenderer = BLLACharts.buildKLineRenderer(mListMap, type, size, isShowSer, lineCount, mContxt, this.mStrPattern);
            XYMultipleSeriesDataset seriesDataset = new XYMultipleSeriesDataset();                  // 开盘 收盘
            XYMultipleSeriesDataset seriesDatasetR = new XYMultipleSeriesDataset();                 // 最低 最高
            XYMultipleSeriesDataset seriesDatasetM5 = new XYMultipleSeriesDataset();                // 5日均线
            XYMultipleSeriesDataset seriesDatasetM10 = new XYMultipleSeriesDataset();               // 10日均线
            XYMultipleSeriesDataset seriesDatasetM20 = new XYMultipleSeriesDataset();              // 20日均线
            XYMultipleSeriesDataset seriesDatasetM30 = new XYMultipleSeriesDataset();            // 30日均线
            RangeCategorySeries openCloseSerie = new RangeCategorySeries("");
            RangeCategorySeries lowHighSerie = new RangeCategorySeries("");
            RangeCategorySeries M5serie = new RangeCategorySeries("");
            RangeCategorySeries M10serie = new RangeCategorySeries("");
            RangeCategorySeries M20serie = new RangeCategorySeries("");
            RangeCategorySeries M30serie = new RangeCategorySeries("");
            // Each row adds one point per series, in row order, so the series index matches the
            // row index in mListMap.
            for (int i = 0; i < mListMap.size(); i++) {
                openCloseSerie.add(
                        UtilNumber.str2Double(mListMap.get(i).get("OPENPRICE")),       // 开盘价 收盘价
                        UtilNumber.str2Double(mListMap.get(i).get("CLOSEPRICE")));
                lowHighSerie.add(
                        UtilNumber.str2Double(mListMap.get(i).get("LOWPRICE")),        // 最低价 最高价
                        UtilNumber.str2Double(mListMap.get(i).get("HIGHPRICE")));
                // Averages are added with the same value as both range ends, e.g. AVG5 "12.3"
                // gives the range 12.3 to 12.3, a point at the average.
                M5serie.add(UtilNumber.str2Double(mListMap.get(i).get("AVG5")),        // 5日均值
                        UtilNumber.str2Double(mListMap.get(i).get("AVG5")));
                M10serie.add(UtilNumber.str2Double(mListMap.get(i).get("AVG10")),      //10日均值
                        UtilNumber.str2Double(mListMap.get(i).get("AVG10")));
                M20serie.add(UtilNumber.str2Double(mListMap.get(i).get("AVG20")),      //20均值
                        UtilNumber.str2Double(mListMap.get(i).get("AVG20")));
                M30serie.add(UtilNumber.str2Double(mListMap.get(i).get("AVG30")),      //30均值
                        UtilNumber.str2Double(mListMap.get(i).get("AVG30")));
            }

            seriesDataset.addSeries(openCloseSerie.toXYSeries());
            seriesDatasetR.addSeries(lowHighSerie.toXYSeries());
            seriesDatasetM5.addSeries(M5serie.toXYSeries());
            seriesDatasetM10.addSeries(M10serie.toXYSeries());
            seriesDatasetM20.addSeries(M20serie.toXYSeries());
            seriesDatasetM30.addSeries(M30serie.toXYSeries());

            buildKLineRenderer.setShowTickMarks(false);

            // The renderer is checked against the open/close dataset before the chart is built.
            BLLACharts.checkParameters(seriesDataset, buildKLineRenderer);
            mChart = new MyRangeBarChart(
                    seriesDataset,
                    seriesDatasetR,
                    seriesDatasetM5,
                    seriesDatasetM10,
                    seriesDatasetM20,
                    seriesDatasetM30, mListMap,
                    buildKLineRenderer,
                    MyBarChart.Type.DEFAULT,
                    "2");

        }
        initDataView();// 进行数据初始化

    }

    /**
     * 重新绘制底层走势图和分时图（获得拓展属性，并完成图形绘制之前配置工作）
     */
    public void initDataView() {
        // Reads the new chart's renderer and margins, loads zoom images, creates zoom tools and a
        // touch handler around the new chart, then redraws; when the zoom condition is false the
        // earlier zoom tools are kept.
        if (mChart instanceof MyXYChart) {
            mRenderer = mChart.getRenderer();
        }
        margins = mRenderer.getMargins();
        if (mRenderer.isZoomButtonsVisible()) {  //如果图表放大功能可见
            zoomInImage = decodeImage("image/zoom_in.png");
            zoomOutImage = decodeImage("image/zoom_out.png");
            fitZoomImage = decodeImage("image/zoom-1.png");
        }
        if (mRenderer instanceof XYMultipleSeriesRenderer
                && mRenderer.getMarginsColor() == 0) {
            mRenderer.setMarginsColor(mPaint.getColor());

        }
        if (mRenderer.isZoomEnabled() && mRenderer.isZoomButtonsVisible() || mRenderer.isExternalZoomEnabled()) {
            mZoomIn = new KLineZoom(mChart, true, mRenderer.getZoomRate());
            mZoomOut = new KLineZoom(mChart, false, mRenderer.getZoomRate());
            mFitZoom = new KLineFitZoom(mChart);
        }
        int version = 7;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (Exception e) {
        }
        if (version < 7) {  // API 7 以下使用旧的触摸处理
            mTouchHandler = new MyTouchHandlerOld(this, mChart);
        } else {
            mTouchHandler = new MyTouchHandler(this, mChart);
        }

        // Draws the new chart at once when the surface is available.
        myInvalidate();

    }

}
