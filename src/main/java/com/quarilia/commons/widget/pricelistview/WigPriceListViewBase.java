/*
 * Draws a scrollable price table on a SurfaceView, with a header strip, a body of rows and
 * pull-to-refresh bars above or below the rows. Subclasses supply the titles, the column widths
 * and the header and body drawing. Touches go through a gesture detector into scroll(), which
 * moves the body sideways through bodyX or vertically through firstVisibleRowIndex and
 * firstVisibleRowY. It then calls myInvalidate(), which wakes a background thread that locks the
 * surface canvas and runs doDraw(). Row heights are cached lazily in rowHeights, which must be
 * rebuilt whenever the row count changes.
 */
package com.quarilia.commons.widget.pricelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quarilia.commons.R;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.commons.widget.pricelistview.entity.marklist.EntyMarketListBase;

import java.text.SimpleDateFormat;

/**
 * The view is its own touch listener and surface callback, so surface lifecycle events and raw
 * touches both arrive here.
 */
public abstract class WigPriceListViewBase extends SurfaceView implements View.OnTouchListener, SurfaceHolder.Callback
{
	/** 每页显示多少行 **/
	protected int pageSize;

	/** 各列的实际宽度 **/
	protected int[] colRealWidths;

	/** 标题数组 **/
	protected CharSequence[] titles;

	/** 箭头画笔 **/
	protected Paint arrowPaint;

	/** 第一可见行在List中的行索引 **/
	protected int firstVisibleRowIndex;

	/** 第一可见行Y轴的位置 **/
	protected int firstVisibleRowY;

	/** 各行的行高 **/
	protected int[] rowHeights;

	/** 日志Tag **/
	protected static final String TAG = Log.makeTag(WigPriceListViewBase.class, true);

	/** 无效的高宽 **/
	public static final int INVALIDHEIGHT = -1;

	/** 刷新条的高度 **/
	protected static final int REFRESHBARHEIGHT = 50;

	/** 行的分隔线划笔 **/
	protected Paint linePaint;

	/**
	 * Reused by drawOrderArrow so that a frame does not allocate a new Rect.
	 */
	protected Rect _rect = new Rect();

	/** 背景画笔 **/
	protected Paint bgPaint;

	/** 字体画笔 **/
	protected Paint textPaint;

	/** 背景图 **/
	protected Drawable bmpHeaderbg;

	/**
	 * Both arrow drawables are loaded on first use in drawOrderArrow: the first one when the order
	 * is ascending, the second otherwise.
	 */
	protected Drawable bmpArrowUp;
	protected Drawable bmpArrowDown;

	/** 行高 **/
	protected int rowHeight = 0;

	/** 字体的高 **/
	protected int textHeight = 0;

	/** 字体的大小 **/
	protected int textSize = 0;

	protected int lastRowCount = 0;

	protected int originalHeight = 0;

	/** 最后一次绘制的时间 **/
	protected static long last_time = 0;

	/**
	 * The pattern prints year, month, day, hours, minutes, seconds and milliseconds, all separated
	 * by colons.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss:SSS"); // 设置日期格式

	/** 上下文 **/
	protected Context mContext;

	/**
	 * Started in the constructor; it draws one frame per notifyAll on its own monitor.
	 */
	protected RefreshListThread mRefreshListThread;

	/**
	 * last_time is static, so it is shared by every instance; the draw thread stamps it before
	 * each doDraw.
	 */
	public static long getLast_time() {
		return last_time;
	}

	public static void setLast_time(long last_time) {
		WigPriceListViewBase.last_time = last_time;
	}

	/**
	 * canRefresh stops a second pull-to-refresh within one gesture and decides whether
	 * setDatasRefreshUI repaints; onTouch sets it back to true on finger up or cancel.
	 */
	public boolean isCanRefresh() {
		return canRefresh;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/** 行字体分隔线颜色 **/
	protected int mlinetop = getResources().getColor(R.color.linetop);

	/** 行字体分隔线颜色 **/
	protected int mlinebot = getResources().getColor(R.color.linebot);

	/** 默认箭头颜色 **/
	protected int arrowColor = getResources().getColor(R.color.arrow);

	/** 可点击箭头颜色 **/
	protected int arrowColorhg = getResources().getColor(R.color.arrowhg);

	/** body显示的数据实体类 **/
	protected EntyMarketListBase myEntyMarketList;

	/** 排序列实体 **/
	protected WigColOrder mOrder = new WigColOrder();

	/** 表头背景色 **/
	protected int bgColor = getResources().getColor(R.color.headerbg);

	/** 页面默认色 **/
	protected int page_defaultColor = getResources().getColor(R.color.page_default);

	/** 列宽 **/
	protected int colWidth = 0;

	/** 分隔线的高度 **/
	protected float sepHeight = 0.5f;

	/** body横向滚动的偏移量 **/
	protected int bodyX;

	/** 被选中的行索引 **/
	protected int selectedRowIndex = -1;

	/** 是否允许排序(默认返回允许) **/
	protected boolean sortAble = true;

	/** 行点击事件监听器 **/
	protected OnItemClickListener itemClickListener;

	/** 排序按钮点击事件 **/
	protected OnOrderColListener orderColListener;

	/** 列表行刷新监听器 **/
	protected OnRefreshListener refreshListener;

	/**
	 * 子类重写此方法，用于初始化标题
	 */
	protected abstract void initHeaderTitle();

	/**
	 * 列表子项点击监听器，点开子项跳转所需
	 * 
	 * @param itemClickListener
	 *            ，监听器对象
	 */
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	// 此方法是排序之后调用的方法
	public void setOnOrderColListener(OnOrderColListener orderColListener) {
		this.orderColListener = orderColListener;
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param atts
	 */
	public WigPriceListViewBase(Context context, AttributeSet atts) {
		super(context, atts);

		// Registers the callbacks so surfaceCreated, surfaceChanged and surfaceDestroyed reach
		// this view.
		getHolder().addCallback(this);

		mContext = context;

		// Replaces the resource colour read by the field initializer.
		page_defaultColor = UtilCommon.getmPage_default(mContext);

		this.setOnTouchListener(this);

		this.bgPaint = new Paint();
		this.bgPaint.setAntiAlias(true);
		this.bgPaint.setColor(bgColor);
		this.bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.bgPaint.setStrokeWidth(sepHeight);

		this.textPaint = new Paint();
		this.textPaint.setColor(UtilCommon.getLightGray(context));
		this.textPaint.setAntiAlias(true);

		this.arrowPaint = new Paint();
		this.arrowPaint.setAntiAlias(true);
		this.arrowPaint.setColor(arrowColor);
		this.arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		this.linePaint = new Paint();
		this.linePaint.setAntiAlias(true);
		this.linePaint.setColor(mlinebot);
		this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// gestureListener is a field initializer, so it already exists here, because initializers
		// run before the constructor body.
		gestureDetector = new GestureDetectorCompat(context, gestureListener);

		TypedArray ta = context.obtainStyledAttributes(atts, R.styleable.WigPriceListView);
		// The default column width is 70dp; the colWidth layout attribute overrides it when
		// present.
		colWidth = (int) UtilScreen.dpToPx(context, 70);
		colWidth = ta.getDimensionPixelSize(R.styleable.WigPriceListView_colWidth, colWidth);
		// The text size is fixed at 15dp and is not read from the attributes.
		textSize = (int) UtilScreen.dpToPx(context, 15);
		ta.recycle();

		// An identity colour matrix with a constant added to red, green and blue from its fifth
		// column, used to tint the selected row.
		float[] colorMatrix = new float[] { 1, 0, 0, 0, 39, 0, 1, 0, 0, 66, 0, 0, 1, 0, 83, 0, 0, 0, 1, 1 };
		selectedColor = new ColorMatrixColorFilter(colorMatrix);

		// 计算字体高度，行高为字体高度的1.5倍,
		this.textPaint.setTextSize(textSize);
		// Example: ascent -14 and descent 4 give textHeight 18, so rowHeight is (int)(18 × 1.5) =
		// 27.
		this.textHeight = (int) (this.textPaint.descent() - this.textPaint.ascent());
		this.rowHeight = (int) (this.textHeight * 1.5);

		// 读取主题中的表头背景图
		TypedArray array = mContext.obtainStyledAttributes(new int[] { R.attr.ic_tab_bg });
		bmpHeaderbg = array.getDrawable(0);
		array.recycle();

		this.firstVisibleRowIndex = 0;

		// 初始化标题
		initHeaderTitle();
		// Starting the thread here means it runs once before the surface exists; isPrepared is
		// still false, so that pass draws nothing and the thread then waits.
		mRefreshListThread = new RefreshListThread(getHolder());
		mRefreshListThread.start();
	}

	/** 是否允许触发拉动刷新 **/
	protected boolean canRefresh = true;

	public void setDatasRefreshUI(EntyMarketListBase myEntyMarketList, WigColOrder order) {
		this.myEntyMarketList = myEntyMarketList;
		// Copies the fields rather than keeping the caller's object; a null order resets to
		// INVALIDCOL.
		this.mOrder.set(order);

		// Needed before any rowHeight call, because rowHeight indexes rowHeights and the new list
		// may have a different length.
		initRowHeightArray();
		// With fewer rows, those from the first visible row may no longer reach the body bottom, which
		// scrollUp() and scrollDown() cannot handle, so the list moves back to show its last rows.
		int height = firstVisibleRowY - bodyHeight();
		// Example: body 300, firstVisibleRowY 0 and only two rows of 100 left from the first
		// visible row: height ends at -100, so the list jumps to its bottom.
		for (int i = firstVisibleRowIndex; height < 0 && i < rowCount(); i++)
			height += rowHeight(mContext, i);
		if (height < 0)
			scrollToBottom();
		// New data ends any pull-to-refresh in progress, so its bar disappears.
		refreshBarHeight = 0;
		refreshType = RefreshType.NONE;
		// While a refresh is pending in the current gesture, canRefresh is false and no repaint
		// happens here.
		if (canRefresh)
			myInvalidate();
	}

	/**
	 * Every entry starts as INVALIDHEIGHT so that rowHeight fills in the default on first access;
	 * with zero rows the array is empty.
	 */
	protected void initRowHeightArray() {
		int maxRows = rowCount();
		rowHeights = new int[maxRows];
		for (int i = 0; i < rowHeights.length; i++) {
			rowHeights[i] = INVALIDHEIGHT;
		}
	}

	/**
	 * Called when the surface size changes; it advances the first visible row past rows that lie
	 * wholly above the body and pulls rows back down if space is left below the last row.
	 */
	protected void prepareRows() {
		int maxRows = rowCount();
		if (maxRows <= 0)
			return;
		int height = bodyHeight();

		initRowHeightArray();

		height -= firstVisibleRowY;
		// Each pass subtracts one row from the free space. A row whose bottom is at or above the
		// body top becomes the new first visible row.
		for (int visibleRowIndex = firstVisibleRowIndex; height > 0 && visibleRowIndex < maxRows; visibleRowIndex++) {
			int rowHeight = rowHeight(mContext, visibleRowIndex);
			height -= rowHeight;

			if (firstVisibleRowY + rowHeight <= 0) {
				firstVisibleRowY = firstVisibleRowY + rowHeight;
				firstVisibleRowIndex++;
			}
		}
		// Example: body 500, first row index 1 at Y 0 and three rows of 100: 300 px stay empty, so
		// scroll(0, -300) moves the list down. It goes through scroll(), so the gesture lock flags
		// still apply.
		if (height > 0 && (firstVisibleRowIndex > 0 || firstVisibleRowY < 0)) {
			scroll(0, -height);
			Log.e(TAG, "prepareRows() is called() ");
			myInvalidate();
		}
	}

	/**
	 * 返回总共有多少行
	 * 
	 * @return
	 */
	protected int rowCount() {
		// Zero when either the entity or its list is null, which turns off drawing of rows and
		// vertical scrolling.
		return (this.myEntyMarketList != null && this.myEntyMarketList.getmMarketList() != null) ? this.myEntyMarketList
				.getmMarketList().size() : 0;
	}

	/**
	 * 返回表体的高度
	 * 
	 * @return
	 */
	protected int bodyHeight() {
		// Negative before layout, when getHeight() is still 0.
		return getHeight() - headerHeight(mContext);
	}

	/**
	 * 返回表头的高度
	 * 
	 * @param context
	 * @return
	 */
	protected int headerHeight(Context context) {
		// Example: rowHeight 27 and sepHeight 0.5 give 27 + 1 + 4dp in pixels.
		return rowHeight + (int) Math.ceil(sepHeight) + (int) UtilScreen.dpToPx(context, 4);
	}

	/**
	 * 返回行高
	 * 
	 * @param context
	 * @param rowIndex
	 * @return
	 */
	protected int rowHeight(Context context, int rowIndex) {
		// Only the base height is cached; the separator (ceil 0.5 = 1) and 15dp of padding are
		// added on each call. An index at or beyond rowHeights.length throws.
		if (rowHeights[rowIndex] == INVALIDHEIGHT)
			rowHeights[rowIndex] = rowHeight;
		return rowHeights[rowIndex] + (int) Math.ceil(sepHeight) + (int) UtilScreen.dpToPx(context, 15);
	}

	/**
	 * 绘制列表内容
	 * 
	 * @param canvas
	 */
	public void doDraw(Canvas canvas) {
		// titles come from initHeaderTitle; without them the frame stays blank, but the thread
		// still posts the canvas.
		if (this.titles == null || this.titles.length == 0) {
			Log.e(WigPriceListViewBase.TAG, "标题生成发生异常！");
			return;
		}

		// 填充背景色
		canvas.drawColor(page_defaultColor);
		// 画表头背景条
		drawHeader(canvas);

		// save/restore keeps the body clip and translation from affecting drawing outside this
		// method.
		canvas.save();

		// 开始画body内容
		canvas.clipRect(0, headerHeight(mContext), getRight(), getHeight());
		// The bar is drawn first, in untranslated coordinates. The rows then shift up by the bar
		// height for a bottom bar and down for a top bar, so the bar and the rows do not overlap.
		if (refreshBarHeight > 0) {
			drawRefreshBar(canvas);
			if (refreshType == RefreshType.BOTTOM)
				canvas.translate(0, -refreshBarHeight);
			else
				canvas.translate(0, refreshBarHeight);
		}
		if (rowCount() > 0) {
			// Reset each frame because drawTextSetNameCenter and drawRefreshBar change the paint.
			textPaint.setColor(UtilCommon.getWhite2(mContext));
			drawBodyLeft(canvas);// 画左边的
			drawBodyRight(canvas);// 画右边的
		}
		canvas.restore();
	}

	/**
	 * 绘制刷新条
	 * 
	 * @param canvas
	 */
	protected void drawRefreshBar(Canvas canvas) {

		if (refreshBarHeight > 0) {
			int top;
			// A top bar slides out from under the header: at 50 its top equals the header height,
			// and at 20 it starts 30 px higher, where the body clip hides that part. A bottom bar
			// rises from the view bottom by refreshBarHeight.
			if (refreshType == RefreshType.TOP)
				top = refreshBarHeight - REFRESHBARHEIGHT + headerHeight(mContext);
			else
				top = getHeight() - refreshBarHeight;

			canvas.drawRect(0, top, getRight(), top + REFRESHBARHEIGHT, bgPaint);

			textPaint.setTextSize(textSize);
			drawTextCenter(0, top, getWidth(), REFRESHBARHEIGHT, getContext().getString(R.string.loading), canvas);
		}
	}

	/**
	 * 绘制排序箭头
	 * 
	 * @param left
	 * @param top
	 * @param column
	 * @param bottom
	 * @param canvas
	 */
	protected void drawOrderArrow(int left, int top, int column, int bottom, Canvas canvas) {
		// Integer math on the header height. Example: header 40 gives a box from left+column-20 to
		// left+column-13 horizontally and from top+13 to top+bottom-16 vertically.
		_rect.set(left + column - headerHeight(mContext) / 2, top + headerHeight(mContext) / 3, left + column
				- headerHeight(mContext) / 3, top + bottom - headerHeight(mContext) * 2 / 5);

		if (mOrder.isAscending()) {
			if (bmpArrowUp == null)
				bmpArrowUp = getContext().getResources().getDrawable(R.drawable.ic_arrow_down);
			bmpArrowUp.setBounds(_rect);
			bmpArrowUp.draw(canvas);
		}
		else {
			if (bmpArrowDown == null)
				bmpArrowDown = getContext().getResources().getDrawable(R.drawable.ic_arrow_up);
			bmpArrowDown.setBounds(_rect);
			bmpArrowDown.draw(canvas);
		}
	}

	/**
	 * 拉动刷新
	 * 
	 * @param distanceY
	 */
	protected void scrollToRefresh(int distanceY) {
		// A positive distance is an upward drag, which asks for a bottom refresh. It is never
		// offered while the list is still at its very top, so a list that fits in the body cannot
		// request one. The listener's return value decides whether the bar opens. myEntyMarketList
		// is not null here, because scroll() returns early when there are no rows.
		if (distanceY > 0) {
			if ((firstVisibleRowIndex != 0 || firstVisibleRowY != 0) && canRefresh && refreshListener != null
					&& refreshListener.onRefreshBottom(myEntyMarketList.getmMarketList().size() - 1)) {
				refreshType = RefreshType.BOTTOM;
				refreshBarHeight = REFRESHBARHEIGHT;
				// Clearing canRefresh keeps one gesture from opening more than one refresh.
				canRefresh = false;
			}
		}
		else {
			if (canRefresh && refreshListener != null && refreshListener.onRefreshTop(0)) {
				refreshType = RefreshType.TOP;
				refreshBarHeight = REFRESHBARHEIGHT;
				canRefresh = false;
			}
		}
	}

	/**
	 * 横向或纵向滚动列表
	 * 
	 * @param distanceX
	 * @param distanceY
	 */
	protected void scroll(int distanceX, int distanceY) {

		// The first move of a gesture fixes its axis: lockActive stays set until onDown clears it,
		// so a sideways drag cannot later scroll vertically, and the reverse.
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			if (!lockActive) {
				lockActive = true;
				lockY = true;
				lockX = false;
			}
			if (!lockX) {

				// Example: width 400, left 100, right 600 give useWidth -300, so bodyX stays
				// within -300 to 0.
				int useWidth = getWidth() - leftColWidth() - rightColWidth();
				bodyX -= distanceX;
				bodyX = Math.min(bodyX, 0);
				bodyX = Math.max(bodyX, useWidth);
			}
		}
		else {
			if (!lockActive) {
				lockActive = true;
				lockY = false;
				lockX = true;
			}
			if (!lockY) {
				int maxRows = rowCount();
				if (maxRows == 0)
					return;
				// With no bar showing, a normal scroll runs; when the position did not change, the
				// list is at an end and the drag is treated as a pull to refresh.
				if (refreshType == RefreshType.NONE) {

					int firstRowTmp = firstVisibleRowIndex;
					int firstRowYTmp = firstVisibleRowY;

					if (distanceY > 0)
						scrollUp(distanceY);
					else
						scrollDown(distanceY);

					if (firstRowTmp == firstVisibleRowIndex && firstRowYTmp == firstVisibleRowY)
						scrollToRefresh(distanceY);
				}
				else if (distanceY > 0) {
					// With a bottom bar, an upward drag first scrolls any rows still left, then
					// grows the bar up to 50 px.
					if (refreshType == RefreshType.BOTTOM) {

						if (refreshBarHeight == 0) {
							int move = scrollUp(distanceY);
							distanceY -= move;
						}

						if (refreshBarHeight < REFRESHBARHEIGHT)
							refreshBarHeight = Math.min(REFRESHBARHEIGHT, refreshBarHeight + distanceY);
					}
					else {
						// With a top bar, an upward drag first shrinks the bar, and only what is
						// left scrolls the rows.
						int diff = Math.min(refreshBarHeight, distanceY);
						refreshBarHeight -= diff;
						diff = distanceY - diff;
						if (diff > 0) {
							scrollUp(diff);
						}
					}
				}
				else {
					if (refreshType == RefreshType.TOP) {

						if (refreshBarHeight == 0) {
							int move = scrollDown(distanceY);
							distanceY -= move;
						}

						if (refreshBarHeight < REFRESHBARHEIGHT)
							refreshBarHeight = Math.min(REFRESHBARHEIGHT, refreshBarHeight - distanceY);
					}
					else {
						// Negated so that the bar shrinks by a positive amount; scrollDown still
						// takes a negative movement.
						distanceY = -distanceY;

						int diff = Math.min(refreshBarHeight, distanceY);
						refreshBarHeight -= diff;
						diff = distanceY - diff;
						if (diff > 0) {
							scrollDown(-diff);
						}
					}
				}
			}
		}
	}

	/**
	 * 滚动逻辑： 减movement,向下滑动
	 * 
	 * @param movement
	 * @return
	 */
	protected int scrollDown(int movement) {
		// movement is zero or negative. The method measures from the top of the current first row,
		// then walks back row by row until the gap is covered. It returns the distance actually
		// moved, which is negative. Example: rows of 100, first index 2, Y -30, movement -50:
		// height becomes 120, then 20, then -80, so index 1 and Y -80 are set and -50 is returned.
		int height = -movement;

		height += rowHeight(mContext, firstVisibleRowIndex++);
		height += firstVisibleRowY;
		firstVisibleRowY = 0;

		// When index 0 is reached with height still positive, the list stops at its top with Y 0.
		// Example from index 0, Y -30, movement -50: the method returns -30.
		while (height > 0 && firstVisibleRowIndex > 0) {
			firstVisibleRowIndex--;
			int rowHeight = rowHeight(mContext, firstVisibleRowIndex);
			height -= rowHeight;
			if (height <= 0) {
				firstVisibleRowY = height;
				height = 0;
			}
		}
		return movement + height;
	}

	/**
	 * 滚动逻辑： 加movement,向上滑动
	 * 
	 * @param movement
	 * @return
	 */
	protected int scrollUp(int movement) {
		// Works out how far the content reaches below the body bottom, counting rows from the
		// first visible one until that distance is no longer negative. rowIndex is then the first
		// row not yet counted.
		int height = bodyHeight();
		int rowIndex = firstVisibleRowIndex;
		height = this.firstVisibleRowY - height;

		int maxRows = rowCount();
		while (height < 0 && rowIndex < maxRows) {
			height += rowHeight(mContext, rowIndex);
			rowIndex++;
		}

		// Already at the very bottom, so nothing moves and 0 is returned; scroll() then reads this
		// as a pull to refresh.
		if (height == 0 && rowIndex >= maxRows) {
			return 0;
		}
		// 如果出现高度不够，填不满，向下拉,填满
		if (height < 0) {
			if (firstVisibleRowIndex > 0)
				throw new RuntimeException("屏幕都不能显示满,这里不可能firstVisibleRowIndex > 0");
			scrollToBottom();
			return 0;
		}

		// Movement is taken in chunks, each capped by the hidden content still available, and then
		// one more row is added. Example: body 300, five rows of 100 at the top, movement 150
		// moves 150. With movement 300, it stops after 200, at row 2 with Y 0.
		int leftMovement = movement;
		while (leftMovement > 0) {
			int diff = Math.min(leftMovement, height);
			leftMovement -= diff;
			this.firstVisibleRowY -= diff;
			while (this.firstVisibleRowY + rowHeight(mContext, this.firstVisibleRowIndex) <= 0) {
				this.firstVisibleRowY += rowHeight(mContext, this.firstVisibleRowIndex);
				this.firstVisibleRowIndex++;
			}
			if (rowIndex >= maxRows)
				break;
			height = rowHeight(mContext, rowIndex);
			rowIndex++;
		}

		// The amount actually moved, which is below movement when the bottom was reached.
		return movement - leftMovement;
	}

	/**
	 * 滚动到底部
	 */
	protected void scrollToBottom() {
		// Counts rows back from the last one until the body is filled; the overshoot becomes a
		// negative Y so that the last row ends at the body bottom. Example: body 250 and five rows
		// of 100 give index 2 and Y -50. When all rows fit, the list goes to its top.
		int maxRows = rowCount();
		int height = bodyHeight();

		for (int i = maxRows - 1; i >= 0; i--) {
			height -= rowHeight(mContext, i);
			if (height <= 0) {
				this.firstVisibleRowIndex = i;
				this.firstVisibleRowY = height;
				return;
			}
		}
		this.firstVisibleRowIndex = 0;
		this.firstVisibleRowY = 0;
	}

	/**
	 * 画滚动条两侧的箭头
	 * 
	 * @param canvas
	 */
	public void drawArrow(Canvas canvas) {
		// 左箭头的颜色
		if (-bodyX > colWidth)
			arrowPaint.setColor(arrowColorhg);
		else
			arrowPaint.setColor(arrowColor);
		drawLeftArrow(canvas);

		// 右箭头的颜色
		if (transformBodyX(0) + rightColWidth() - getRight() > colWidth)
			arrowPaint.setColor(arrowColorhg);
		else
			arrowPaint.setColor(arrowColor);
		drawRightArrow(canvas);
	}

	/**
	 * 画左箭头
	 * 
	 * @param canvas
	 */
	protected Path leftArrowPath;

	/**
	 * A left-pointing triangle with its tip one pixel right of the fixed columns and a base one
	 * sixth of the header height wide. It is built once, so later size changes do not move it.
	 */
	protected void drawLeftArrow(Canvas canvas) {
		if (leftArrowPath == null) {
			int startX = leftColWidth() + 1;
			int startY = (int) (headerHeight(mContext) / 2.0f);
			int endX = (int) (headerHeight(mContext) / 6.0f) + startX;
			int endYUp = startY - headerHeight(mContext) / 6;
			int endYDown = startY + headerHeight(mContext) / 6;

			leftArrowPath = new Path();

			leftArrowPath.moveTo(startX, startY);
			leftArrowPath.lineTo(endX, endYUp);
			leftArrowPath.lineTo(endX, endYDown);
			leftArrowPath.close();
		}
		canvas.drawPath(leftArrowPath, arrowPaint);
	}

	/**
	 * 画右箭头
	 * 
	 * @param canvas
	 */
	protected Path rightArrowPath;

	/**
	 * Mirrors the left arrow, with the tip one pixel inside the right edge.
	 */
	protected void drawRightArrow(Canvas canvas) {
		if (rightArrowPath == null) {
			int startX = getRight() - 1;
			int startY = (int) (headerHeight(mContext) / 2.0f);
			int endX = startX - (int) (headerHeight(mContext) / 6.0f);
			int endYUp = startY - headerHeight(mContext) / 6;
			int endYDown = startY + headerHeight(mContext) / 6;

			rightArrowPath = new Path();
			rightArrowPath.moveTo(startX, startY);
			rightArrowPath.lineTo(endX, endYUp);
			rightArrowPath.lineTo(endX, endYDown);
			rightArrowPath.close();
		}

		canvas.drawPath(rightArrowPath, arrowPaint);
	}

	/** 获取X轴方向移动量，子类实现 **/
	protected abstract int getXmove(float distanceX);

	protected abstract int leftColWidth();

	protected abstract int rightColWidth();

	protected abstract void drawHeader(Canvas canvas);

	/**
	 * Called by myInvalidate on the calling thread before each frame is requested.
	 */
	protected abstract void refreshLayout();

	protected abstract void drawBodyLeft(Canvas canvas);

	protected abstract void drawBodyRight(Canvas canvas);

	/** 表头的用户手势点击 **/
	protected abstract void clickOnHeader(float pointX);

	/** 手势监听器 **/
	protected GestureDetector.SimpleOnGestureListener gestureListener = new MyOnGestureListener();

	/** 手势检测器 **/
	protected GestureDetectorCompat gestureDetector;

	/**
	 * 手势监听器
	 *
	 */
	protected class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps up to 10 px below the header still count as header taps.
			if (e.getY() <= headerHeight(mContext) + 10) {
				Log.i(TAG, "4、点击了表头====>");
				clickOnHeader(e.getX());
			}
			else
				clickOnBody(e.getY());
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Clearing the lock flags lets each new gesture choose its own axis.
			lockActive = false;
			lockX = false;
			lockY = false;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.e(TAG, "onShowPress is called .");
			// Highlights the row under the finger; onTouch clears it on the next event.
			showSelectedRow(e.getY());
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.e(TAG, "onLongPress is called .");
			showSelectedRow(e.getY());
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) >= Math.abs(distanceY)) {
				// Distances are scaled by the view size. Example: width 1080 and distanceX 10 give
				// 1080 × 10/800 × 1.3 ≈ 17.6 for getXmove; height 1600 and distanceY 10 scroll by
				// 20.
				float dx = (getWidth() * (distanceX / 800) * 1.3f);
				scroll(getXmove(dx), 0);
				myInvalidate();
			}
			else {
				float dy = (getHeight() * (distanceY / 800));
				scroll(0, (int) dy);
				myInvalidate();
			}

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(velocityX) >= Math.abs(velocityY)) {
				// Velocity is negated because its sign is opposite to a scroll distance. A fling
				// makes one jump with no animation; example: height 1600 and velocityY -1000 ask
				// for 4000 px, which scrollUp caps at the bottom.
				float dx = getWidth() * (-velocityX / 800.0f) * 3f;
				scroll(getXmove(dx), 0);
			}
			else {
				float dy = getHeight() * (-velocityY / 800.0f) * 2;
				scroll(0, (int) dy);
			}
			Log.e(TAG, "onFling IS CALLED()");
			myInvalidate();

			return false;
		}

	}

	/***
	 * 处理touch事件，将其交给手势控制器处理，抬起或取消时重新允许拉动刷新
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// selectedRowIndex uses -1 for no selection, which equals INVALIDHEIGHT. Any touch event
		// clears the highlight.
		if (selectedRowIndex != INVALIDHEIGHT) {
			selectedRowIndex = INVALIDHEIGHT;
			myInvalidate();
		}
		// The event reaches the detector first, so onDown has already reset the axis lock before
		// anything else happens.
		boolean consume = gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {

			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_CANCEL:
				canRefresh = true;
				return consume;
			default:
				return consume;
		}
	}

	/**
	 * 行点击监听，采取的计算方法为累加，即每累加一次行高，Y坐标便向下移动一次，当移动到加起来某值时，大于（手势Y轴坐标）时，那个值对应的行索引即为选中行索引， 如果移动到结束都累加不到一定坐标，否则Y坐标也未加到完整行高为被点击的索引无效
	 * 
	 * @param pointY
	 *            ，点击时的Y位置（相对的）
	 */
	protected int calcTouchRowIndex(float pointY) {

		// Undoes the body shift that doDraw applies while a bar shows, so the Y matches the rows
		// as drawn. Example: header 40, Y -20, rows 60 and a tap at 100 walk 20, 80, 140 and
		// return the row after the first visible one.
		pointY = (refreshType == RefreshType.BOTTOM) ? pointY + refreshBarHeight : ((refreshType == RefreshType.TOP) ? pointY
				- refreshBarHeight : pointY);
		int temp = firstVisibleRowY + headerHeight(mContext);
		int j = firstVisibleRowIndex;
		// A point at or above the first row's bottom edge, header included, maps to the first
		// visible row.
		if (temp >= pointY)
			return firstVisibleRowIndex;
		int maxRows = rowCount();
		while (temp < pointY && j < maxRows) {
			temp += rowHeight(mContext, j);
			j++;
		}
		// -1 when the point lies below the last row.
		return (temp >= pointY) ? j - 1 : -1;
	}

	/**
	 * 手动刷新列表UI，通知绘制线程重新绘制
	 */
	public synchronized void myInvalidate() {
		// refreshLayout runs on the calling thread.
		refreshLayout();

		// The draw thread holds this monitor everywhere except inside wait(), so the caller blocks
		// until the current frame ends, and a wake-up cannot be lost between a frame and the next
		// wait.
		synchronized (mRefreshListThread) {
			mRefreshListThread.notifyAll();
		}
	}

	/**
	 * 行被点击时执行
	 * 
	 * @param pointY
	 *            ，点击时的Y位置（相对的）
	 */
	protected void clickOnBody(float pointY) {
		if (itemClickListener == null)
			return;
		int index = calcTouchRowIndex(pointY);
		// Rejects -1 and indexes from a list that shrank since the last layout.
		if (index >= 0 && index < rowCount())
			itemClickListener.onItemClick(this, index);
	}

	/** 手势方向锁定标记 **/
	boolean lockActive = false, lockX = false, lockY = false;

	/***
	 * 将点击到的Y坐标值转化为第几行，加以改变背景色显示 , 由ShowPress 和 onLongPress触发
	 * 
	 * @param pointY
	 */
	protected void showSelectedRow(float pointY) {
		// Presses on the header do not select a row.
		if (pointY > headerHeight(mContext)) {
			selectedRowIndex = calcTouchRowIndex(pointY);
			Log.e(TAG, "showSelectedRow is called() , selectedRowIndex is " + selectedRowIndex);
			myInvalidate();
		}
	}

	/**
	 * 列表刷新通知接口类，用以下拉刷新或上拉刷新时的收到的消息处理
	 */
	public interface OnRefreshListener {

		/**
		 * 拉动顶部刷新时触发，即表格最上方
		 * 
		 * @param index
		 */
		boolean onRefreshTop(int index);

		/**
		 * 拉动底部刷新时触发，即表格最下方
		 * 
		 * @param index
		 */
		boolean onRefreshBottom(int index);
	}

	/**
	 * 列表点击事件接口类，点击列表中的一行时的消息处理
	 */
	public interface OnItemClickListener {
		/**
		 * 点击时首先即把被点击的view对象和被点击的行号传递过来
		 * 
		 * @param v
		 * @param rowIndex
		 */
		void onItemClick(View v, int rowIndex);
	}

	/***
	 * 排序按钮点击监听器
	 */
	public interface OnOrderColListener {
		void onOrder(View v, WigColOrder mOrder);
	}

	/**
	 * 排序列的实体类
	 *
	 */
	public static class WigColOrder
	{

		public static int INVALIDCOL = -1;

		/** 本列升序标记，默认false **/
		private boolean ascending;

		/** 排序列的索引 **/
		private int colIndex = INVALIDCOL;

		public int getColIndex() {
			return colIndex;
		}

		public void setColIndex(int colIndex) {
			this.colIndex = colIndex;
		}

		public boolean isAscending() {
			return ascending;
		}

		public void setAscending(boolean ascending) {
			this.ascending = ascending;
		}

		/**
		 * null resets to INVALIDCOL with ascending true, while the no-argument constructor uses
		 * false.
		 */
		public void set(WigColOrder mOrder) {
			if (mOrder == null) {
				set(INVALIDCOL, true);
			}
			else
				set(mOrder.colIndex, mOrder.ascending);
		}

		public void set(int colIndex, boolean ascending) {
			this.ascending = ascending;
			this.colIndex = colIndex;
		}

		/** 默认构造方法 **/
		public WigColOrder() {
			set(INVALIDCOL, false);
		}

		public WigColOrder(int colIndex, boolean ascending) {
			set(colIndex, ascending);
		}
	}

	/**
	 * 计算X轴上被点击的是第几列
	 * 
	 * @param pointX
	 *            ，点击的相对位置
	 */
	protected int calculateIndex(float pointX) {
		// Adds widths starting at column 1 and returns the first column whose running right edge
		// is past pointX. Example: widths {100, 80, 80}: 50 gives 1, and 170 gives 0 because no
		// edge is passed.
		int colIndex = 0;
		int rightWidth = 0;
		for (int i = 1; i < colRealWidths.length; i++) {
			rightWidth += colRealWidths[i];
			if (pointX < rightWidth) {
				colIndex = i;
				break;
			}
		}
		return colIndex;
	}

	/***
	 * 返回转换后的body x轴加上leftwidth值
	 * 
	 * @param i
	 * @return
	 */
	protected int transformBodyX(int i) {
		// Turns a body-relative x into a view x. Example: bodyX -120, left 100 and i 50 give 30.
		return (i + bodyX + leftColWidth());
	}

	/** 刷新框的高度 **/
	protected int refreshBarHeight = 0;

	/** 拉动刷新的类型 **/
	protected RefreshType refreshType = RefreshType.NONE;

	protected enum RefreshType {
		TOP, BOTTOM, NONE
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Set before prepareRows; the draw thread only calls doDraw while isPrepared is true.
		isPrepared = true;
		prepareRows();
	}

	/** 选中行的颜色滤镜 **/
	protected ColorMatrixColorFilter selectedColor;
	protected boolean isPrepared = false;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated is called . ");
		// A new surface always starts scrolled to the top-left.
		bodyX = 0;
		firstVisibleRowY = 0;
		firstVisibleRowIndex = 0;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surfaceDestroyed is called . ");
		isPrepared = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view is not attached again: its fragment inflates a new one. So the draw thread ends here.
		mRefreshListThread.interrupt();
	}

	class RefreshListThread extends Thread {
		private SurfaceHolder holder;
		Canvas canvas = null;

		public RefreshListThread(SurfaceHolder holder) {
			this.holder = holder;
		}

		@Override
		public void run() {
			// The thread keeps its own monitor for its whole life and gives it up only inside
			// wait(), so frames never overlap with myInvalidate.
			synchronized (mRefreshListThread) {
				while (true) {
					try {
						if (holder != null && isPrepared) {

							canvas = holder.lockCanvas();// 锁定整个画布,获得画布
							last_time = System.currentTimeMillis();
							Log.e(TAG, "RefreshListThread run() doDraw is called .");
							doDraw(canvas);
						}
						else {
							// With no prepared surface, lockCanvas may return null; the canvas is
							// only logged and, if it is not null, posted blank.
							canvas = holder.lockCanvas();
							Log.e(TAG, "RefreshListThread run() 画布为null======>" + canvas);
						}
					} catch (Exception e) {
						// Drawing errors are logged and the loop goes on to the next wait instead
						// of ending the thread.
						Log.e(TAG, "RefreshListThread error : " + e.getMessage());
						e.printStackTrace();
					} finally {
						// The canvas is posted on both paths, so a failed frame does not leave the
						// surface locked.
						if (holder != null && canvas != null) {
							holder.unlockCanvasAndPost(canvas);// 解锁画布并提交绘制内容
						}
					}
					try {
						mRefreshListThread.wait();
					} catch (InterruptedException e) {
						// onDetachedFromWindow() interrupts the thread, which ends it.
						return;
					}
				}
			}
		}
	}

	/**
	 * 绘制文字，横向从列宽的六分之一处开始
	 * 
	 * @param left
	 * @param top
	 * @param column
	 * @param bottom
	 * @param mString
	 * @param canvas
	 */
	protected void drawTextSetNOCenter(float left, float top, int column, int bottom, CharSequence mString, Canvas canvas) {
		// The local textSize hides the field; this always draws at 15dp. The baseline sits at the
		// row's vertical middle. Example: top 200 and bottom 60 give y 230.
		int textSize = (int) UtilScreen.dpToPx(mContext, 15);
		this.textPaint.setTextSize(textSize);
		float x = left + column * 1.0f / 6;
		float y = top + bottom - (bottom * 1.0f) / 2.0f;
		canvas.drawText(mString.toString(), x, y, textPaint);
	}

	/**
	 * 画名字文字，过长时缩小字号
	 * 
	 * @param left
	 * @param top
	 * @param column
	 * @param bottom
	 * @param mString
	 * @param canvas
	 */
	protected void drawTextSetNameCenter(float left, float top, int column, int bottom, CharSequence mString, Canvas canvas) {
		float x = left + column * 1.0f / 6;
		int textSize = (int) UtilScreen.dpToPx(mContext, 12);
		// Names longer than 8 characters drop from 12dp to 10dp.
		if (mString.length() > 8) {
			textSize = (int) UtilScreen.dpToPx(mContext, 10);
		}
		this.textPaint.setTextSize(textSize);

		float fontTotalHeight = this.textPaint.descent() - this.textPaint.ascent();
		// The baseline leaves one sixth of the spare vertical space below the text, so names sit
		// low in the cell.
		float baseLine = top + bottom - (bottom - fontTotalHeight) / 6 - this.textPaint.descent();
		this.textPaint.setColor(UtilCommon.getLightGray(mContext));
		canvas.drawText(mString.toString(), x, baseLine, this.textPaint);
		// Puts back the body text colour that doDraw set, for later cells.
		this.textPaint.setColor(UtilCommon.getWhite2(mContext));
	}

	/**
	 * 在给定区域内居中绘制文字
	 * 
	 * @param left
	 * @param top
	 * @param column
	 * @param bottom
	 * @param mString
	 * @param canvas
	 */
	protected void drawTextCenter(float left, float top, int column, int bottom, CharSequence mString, Canvas canvas) {
		float textWidth = textPaint.measureText(mString.toString());

		int textSize = this.textSize;
		this.textPaint.setTextSize(textSize);
		float fontTotalHeight = this.textPaint.descent() - this.textPaint.ascent();
		// Centres the font box vertically. Example: bottom 50, font height 20 and descent 4 give
		// baseline top+31, so the text spans top+15 to top+35.
		float baseLine = top + bottom - (bottom - fontTotalHeight) / 2 - this.textPaint.descent();

		float x = left + (column - textWidth) / 2;
		canvas.drawText(mString.toString(), x, baseLine, this.textPaint);
	}

	/**
	 * 画第一列文字，左对齐，文字过宽时缩小字号
	 * 
	 * @param left
	 * @param top
	 * @param column
	 * @param bottom
	 * @param mString
	 * @param canvas
	 */
	protected void drawTextLeft(float left, float top, int column, int bottom, CharSequence mString, Canvas canvas) {
		float textWidth = this.textPaint.measureText(mString.toString());

		int textSize = this.textSize;
		// Shrinks by 2 px steps until at least 6 px are left in the column; the smaller size stays
		// on textPaint after the call.
		while (column - textWidth < 6) {
			textSize -= 2;
			this.textPaint.setTextSize(textSize);
			textWidth = this.textPaint.measureText(mString.toString());
		}
		float fontTotalHeight = this.textPaint.descent() - this.textPaint.ascent();
		float baseLine = top + bottom - (bottom - fontTotalHeight) / 2 - this.textPaint.descent();

		float x = left;
		canvas.drawText(mString.toString(), x, baseLine, this.textPaint);
	}

}
