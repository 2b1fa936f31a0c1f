/*
 * Shared base for the charts: subclasses implement draw and use the protected helpers to size and
 * paint the legend, fill the background, draw multi-line text, polylines and volume lines, and
 * format values. Point lists are flat x,y sequences, so the helpers walk them two values at a time
 * and skip a trailing odd value. Several helpers change the passed Paint's color, style, text size
 * or alignment; drawMultiLineString is the only one that puts back what it changes.
 */
package com.quarilia.third.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.quarilia.third.achartengine.model.Point;
import com.quarilia.third.achartengine.model.SeriesSelection;
import com.quarilia.third.achartengine.renderer.DefaultRenderer;
import com.quarilia.third.achartengine.util.MathHelper;

import java.text.NumberFormat;
import java.util.List;

/**
 * 图表的抽象基类，提供背景、图例、文字和折线的绘制方法
 */
public abstract class MyAbstractChart {

	/**
	 * 绘制图表
	 * 
	 * @param context
	 *            上下文对象
	 * @param canvas
	 *            绘制的容器
	 * @param x
	 *            左上角x
	 * @param y
	 *            左上角y
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param paint
	 *            绘制的画笔
	 * @param strPattern
	 *            市场（MyGraphicalView 传入的市场标识）
	 */
	public abstract void draw(Context context, Canvas canvas, int x, int y,
			int width, int height, Paint paint, String strPattern);

	/**
	 * 计算图例区域的高度。显示图例且没有设置高度时用默认高度；不显示图例但显示文字时为文字高度的4/3加上额外高度。
	 */
	protected int getLegendSize(DefaultRenderer renderer, int defaultHeight,
			float extraHeight) {
		// A non-zero height set on the renderer is kept when the legend is shown.
		int legendSize = renderer.getLegendHeight();
		if (renderer.isShowLegend() && legendSize == 0) {
			legendSize = defaultHeight;
		}
		if (!renderer.isShowLegend() && renderer.isShowLabels()) {
			// Example: text size 12 and extraHeight 3 give 12*4/3+3 = 19; this overrides any
			// renderer height. With neither legend nor labels shown, the renderer's value is
			// returned as is, possibly 0.
			legendSize = (int) (renderer.getLabelsTextSize() * 4 / 3 + extraHeight);
		}
		return legendSize;
	}

	/**
	 * 绘制背景。只有渲染器设置了背景色或者指定了新颜色时才绘制。
	 * 
	 * @param newColor
	 *            是否使用传入的颜色
	 * @param color
	 *            传入的颜色
	 */
	protected void drawBackground(DefaultRenderer renderer, Canvas canvas,
			int x, int y, int width, int height, Paint paint,
			boolean newColor, int color) {
		if (renderer.isApplyBackgroundColor() || newColor) {
			// newColor both replaces the renderer color and forces drawing when the renderer has
			// background drawing off.
			if (newColor) {
				paint.setColor(color);
			} else {
				paint.setColor(renderer.getBackgroundColor());
			}
			paint.setStyle(Style.FILL);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	/**
	 * 在图表底部绘制图例：每个系列一个颜色方块加标题。不显示图例时什么都不画。
	 * 
	 * @param calculate
	 *            为true时只计算高度，不绘制
	 * @return 图例的高度
	 */
	protected int drawLegend(Canvas canvas, DefaultRenderer renderer,
			String[] titles, int left, int right, int y, int width,
			int height, int legendSize, Paint paint, boolean calculate) {
		if (!renderer.isShowLegend()) {
			return 0;
		}
		if (calculate) {
			// Lets callers reserve the legend space before anything is drawn.
			return legendSize;
		}
		float size = renderer.getLabelsTextSize();
		paint.setTextSize(size);
		paint.setTextAlign(Align.LEFT);
		paint.setStyle(Style.FILL);
		float currentX = left;
		// The first baseline sits one text size below the top of the legend band at the bottom of
		// the area.
		float currentY = y + height - legendSize + size;
		// Stops at the last title or once an entry would start at or past right; an entry that
		// starts before right is drawn in full even if it runs over.
		for (int i = 0; i < titles.length && currentX < right; i++) {
			String title = titles[i] == null ? "" : titles[i];
			// Titles without a matching series renderer get the label color for their swatch.
			if (i < renderer.getSeriesRendererCount()) {
				paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			} else {
				paint.setColor(renderer.getLabelsColor());
			}
			// The swatch is a square 0.8 text sizes wide whose bottom lies on the baseline.
			canvas.drawRect(currentX, currentY - size * 0.8f, currentX + size
					* 0.8f, currentY, paint);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(title, currentX + size, currentY, paint);
			// Advance: one text size for the swatch and gap, the title's width, then one more text
			// size of padding.
			currentX += size * 2 + paint.measureText(title);
		}
		return legendSize;
	}

	/**
	 * 绘制多行文字（以\n分行），空文字不绘制
	 */
	protected void drawMultiLineString(Canvas canvas, String text, float x,
			float y, Paint paint) {
		if (text == null || text.length() == 0) {
			return;
		}
		// 文字总是实心绘制，之后恢复画笔原来的样式
		Style style = paint.getStyle();
		paint.setStyle(Style.FILL);
		// split drops trailing empty strings, so a final newline adds no empty line.
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			// y is the first baseline; each further line is one font spacing lower.
			canvas.drawText(lines[i], x, y + i * paint.getFontSpacing(), paint);
		}
		paint.setStyle(style);
	}

	/**
	 * 按点集合(x0,y0,x1,y1...)绘制折线
	 * 
	 * @param circular
	 *            是否闭合
	 */
	protected void drawPath(Canvas canvas, List<Float> points, Paint paint,
			boolean circular) {
		// Fewer than two points draw nothing.
		if (points.size() < 4) {
			return;
		}
		Path path = new Path();
		path.moveTo(points.get(0), points.get(1));
		// i + 1 < size skips a trailing odd value.
		for (int i = 2; i + 1 < points.size(); i += 2) {
			path.lineTo(points.get(i), points.get(i + 1));
		}
		if (circular) {
			path.close();
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * 绘制成交量：从每个点向下画一条竖线到画布底部，图表下边距的背景之后会盖住图表以下的部分
	 * 
	 * @param circular
	 *            没有使用，与drawPath的参数保持一致
	 */
	protected void drawNum(Canvas canvas, List<Float> points, Paint paint,
			boolean circular) {
		// Lines reach the full canvas height, not the bottom of the plot area.
		float bottom = canvas.getHeight();
		for (int i = 0; i + 1 < points.size(); i += 2) {
			canvas.drawLine(points.get(i), points.get(i + 1), points.get(i),
					bottom, paint);
		}
	}

	/**
	 * 获取数值的显示文字。没有格式时整数不带小数位。
	 */
	protected String getLabel(NumberFormat format, double value) {
		if (format != null) {
			return format.format(value);
		}
		// Example: 5.0 gives "5" and 5.25 gives "5.25"; NaN fails the test and prints as "NaN".
		if (value == Math.round(value)) {
			return Math.round(value) + "";
		}
		return value + "";
	}

	/**
	 * 判断是否为空值
	 */
	public boolean isNullValue(double value) {
		// Besides NaN and infinities, the sentinel MathHelper.NULL_VALUE also counts as empty.
		return Double.isNaN(value) || Double.isInfinite(value)
				|| value == MathHelper.NULL_VALUE;
	}

	/**
	 * 获取屏幕坐标上的数据系列和点，基类没有可点击区域
	 */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(Point screenPoint) {
		return null;
	}
}
