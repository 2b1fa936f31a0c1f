/*
 * Builds chart datasets and renderers from lists of string maps for three charts: an intraday
 * price line, its volume bars, and a K-line chart. buildTimeDataset and buildTimeRenderer take the
 * same line type and market. For each pairing, the renderer gets one series renderer per series
 * that the dataset gets, which is the count checkParameters compares. Time-chart X values are the
 * row indices 0..n-1, while the renderer sets the X range to the total session minutes, so point i
 * sits at minute i. Market "OTC" drops the average-price series and the labels where sessions
 * meet. An empty data list yields a renderer with only axis and background colors.
 */
package com.quarilia.third.achartengine;

import android.content.Context;
import android.graphics.Paint;

import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.number.UtilArith;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.third.achartengine.model.XYMultipleSeriesDataset;
import com.quarilia.third.achartengine.model.XYSeries;
import com.quarilia.third.achartengine.renderer.CategorySeries;
import com.quarilia.third.achartengine.renderer.XYMultipleSeriesRenderer;
import com.quarilia.third.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * 图表业务逻辑类
 * 
 */
public class BLLACharts {

	/** 打印标签 */
	private static final String TAG = "BLLACharts";

	/**
	 * 检查参数是否合法
	 * 
	 * @param dataset
	 * @param renderer
	 */
	public static void checkParameters(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		// Each series needs its own renderer at the same position. For example, a non-OTC curve
		// has two series (average, then current price) and two renderers.
		if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException("Dataset and renderer should be not null and should have the" + " same number of series");
		}
	}

	/**
	 * 创建分时图表数据
	 * 
	 * @param list 分时数据
	 * @param lineType 图表类型
	 * @param market 市场
	 * 
	 * @return
	 */
	public static XYMultipleSeriesDataset buildTimeDataset(ArrayList<Map<String, String>> list, String lineType, String market) {
		// 创建表
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Any line type other than the volume type builds price series, including the K-line
		// constants.
		if (lineType.equals(Constant.LINETYPE_TIMETRENDNUMBER)) {
			// 添加现手柱状图数据
			addNowNumXYSeries(dataset, list);
		} else {
			// 添加分时线图数据
			addTimeXYSeries(dataset, list, market);
		}
		return dataset;
	}

	/**
	 * 添加分时线图数据
	 * 
	 * @param dataset 表
	 * @param list 分时数据
	 * @param market 市场
	 */
	private static void addTimeXYSeries(XYMultipleSeriesDataset dataset, ArrayList<Map<String, String>> list, String market) {
		// 均价
		XYSeries avgSeries = new XYSeries("均价");
		// 现价
		XYSeries newSeries = new XYSeries("现价");

		// 获取分时宽度数组
		String[] timeStrArray = timeStrArray(list.size());

		// The X value is the index parsed back from timeStrArray. The average price is collected
		// only outside OTC, so an OTC dataset holds a single series.
		for (int i = 0; i < list.size(); i++) {
			if (!"OTC".equals(market)) {
				avgSeries.add(UtilNumber.str2Double(timeStrArray[i]), UtilNumber.str2Double(list.get(i).get("AVGPRICE")));
			}
			newSeries.add(UtilNumber.str2Double(timeStrArray[i]), UtilNumber.str2Double(list.get(i).get("NEWPRICE")));
		}
		// The average series is added before the current-price series. setTimeRenderer adds the
		// yellow renderer first and the filled one second, so the average draws as the yellow line
		// and the current price as the filled curve.
		if (!"OTC".equals(market)) {
			dataset.addSeries(avgSeries);
		}
		dataset.addSeries(newSeries);
	}

	/**
	 * 添加现手柱状图数据
	 * 
	 * @param dataset
	 * @param list
	 */
	private static void addNowNumXYSeries(XYMultipleSeriesDataset dataset, ArrayList<Map<String, String>> list) {
		// 现手
		XYSeries newNumSeries = new XYSeries("成交量");

		// 获取分时宽度数组
		String[] timeStrArray = timeStrArray(list.size());

		// Each row's NOWNUM becomes one bar at X equal to the row index.
		for (int i = 0; i < list.size(); i++) {
			newNumSeries.add(UtilNumber.str2Double(timeStrArray[i]), UtilNumber.str2Double(list.get(i).get("NOWNUM")));
		}
		dataset.addSeries(newNumSeries);
	}

	/**
	 * Returns "0", "1", … "dataSize-1". An empty array comes back for size 0, so the callers'
	 * loops add no points.
	 */
	private static String[] timeStrArray(int dataSize) {
		String[] timeStrArray = new String[dataSize];
		for (int i = 0; i < dataSize; i++) {
			timeStrArray[i] = i + "";
		}
		return timeStrArray;
	}

	/**
	 * 创建渲染
	 * 
	 * @param dataList 分时数据（绘图时需要的部分数据）
	 * @param timeList 分时数据（获取交易时间，显示X轴时间等）
	 * @param dateFlag 日期标识
	 * @param lineType 折线类型标识
	 * @param market 市场
	 * @param context 上下文
	 * @param quoteMap 行情数据（涨停、跌停）
	 * 
	 * @return
	 */
	public static XYMultipleSeriesRenderer buildTimeRenderer(ArrayList<Map<String, String>> dataList, ArrayList<Map<String, String>> timeList, String dateFlag,
			String lineType, String market, Context context, Map<String, String> quoteMap) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// With no rows, no series renderers, axis range or labels are set, only gray axes on a
		// white background.
		if (dataList.size() > 0) {
			setTimeRenderer(renderer, dataList, timeList, dateFlag, lineType, market, context, quoteMap);
		} else {
			renderer.setAxesColor(UtilCommon.getGrayColor(context));
			renderer.setBackgroundColor(UtilCommon.getWhiteColor(context));
			renderer.setMarginsColor(UtilCommon.getWhiteColor(context));
			renderer.setApplyBackgroundColor(true);
		}
		return renderer;
	}

	/**
	 * 设置渲染
	 * 
	 * @param renderer
	 * @param dataList 分时数据（绘图时需要的部分数据）
	 * @param timeList 分时数据（获取交易时间，显示X轴时间等）
	 * @param dateFlag 日期标识
	 * @param lineType 折线类型标识
	 * @param market 市场
	 * @param context 上下文
	 * @param quoteMap 行情数据（涨停、跌停）
	 */
	private static void setTimeRenderer(XYMultipleSeriesRenderer renderer, ArrayList<Map<String, String>> dataList, ArrayList<Map<String, String>> timeList,
			String dateFlag, String lineType, String market, Context context, Map<String, String> quoteMap) {
		// 交易时间个数
		int sessionSize = timeList.size();

		// 上一段交易时间的结束时间
		String endTime_before = "";
		// X轴总共分多少分钟
		int perMinuteNum = 0;
		// 上一段交易时间结束时的分钟数
		int beforePerMinuteNum = 0;

		// 循环交易时间
		for (int m = 0; m < sessionSize; m++) {
			// Each session map supplies BEGINTIME and ENDTIME. perMinuteNum accumulates session
			// lengths so each label lands at the cumulative minute offset. With two 120-minute
			// sessions, labels go at 0 (first begin), 120 ("end/begin" of the break) and 240 (last
			// end).
			Map<String, String> timeMap = timeList.get(m);
			// 累加开始时间到结束时间的分钟数
			perMinuteNum += UtilCommon.newGetMinuteNum(timeMap.get("BEGINTIME"), timeMap.get("ENDTIME"));
			// A single session gets only its begin label at 0 and its end label at the total
			// length.
			if (sessionSize == 1) {
				// 只有一段交易时间
				renderer.addXTextLabel(0.0, timeMap.get("BEGINTIME"));
				renderer.addXTextLabel(perMinuteNum, timeMap.get("ENDTIME"));
			} else if (sessionSize == 2) {
				// 只有两段交易时间
				if (m == 0) {
					// 一段交易时间
					renderer.addXTextLabel(0.0, timeMap.get("BEGINTIME"));
				} else if (m == 1) {
					// 二段交易时间
					if (!"OTC".equals(market)) {
						// The joined label sits at the boundary where the previous session
						// stopped. OTC shows no boundary label, only the final end.
						renderer.addXTextLabel(beforePerMinuteNum, endTime_before + "/" + timeMap.get("BEGINTIME"));
					}
					renderer.addXTextLabel(perMinuteNum, timeMap.get("ENDTIME"));
				}
				// This carries the current session's end into the next iteration, where it forms
				// the left half of the joined label.
				endTime_before = timeMap.get("ENDTIME");
			} else {
				// 三段及以上交易时间
				if (m == 0) {
					// 一段交易时间
					renderer.addXTextLabel(0.0, timeMap.get("BEGINTIME"));
				} else if (m == sessionSize - 1) {
					// 最后一段交易时间
					if (!"OTC".equals(market)) {
						renderer.addXTextLabel(beforePerMinuteNum, endTime_before + "/" + timeMap.get("BEGINTIME"));
					}
					renderer.addXTextLabel(perMinuteNum, timeMap.get("ENDTIME"));
				} else if (!"OTC".equals(market)) {
					// 中间交易时间
					renderer.addXTextLabel(beforePerMinuteNum, endTime_before + "/" + timeMap.get("BEGINTIME"));
				}
				endTime_before = timeMap.get("ENDTIME");
			}
			// This records where the next session starts on the X axis, before the next iteration
			// adds its minutes.
			beforePerMinuteNum = perMinuteNum;
		}
		// X轴范围，不显示X轴刻度
		renderer.setXAxisMin(0);
		// The axis spans the whole trading day even when fewer rows exist. With 100 rows and 240
		// minutes, the line stops at x=99 and the rest stays empty.
		renderer.setXAxisMax(perMinuteNum);
		renderer.setShowTickMarks(false);

		XYSeriesRenderer r = new XYSeriesRenderer();
		// For the OTC price curve the first renderer is not added here. The same object is reused
		// below as the only renderer, matching the single series from addTimeXYSeries.
		if (!"OTC".equals(market) || !lineType.equals(Constant.LINETYPE_TIMETRENDCURVE)) {
			// This yellow renderer pairs with the average series for non-OTC curves, or with the
			// only series for the volume type.
			r.setColor(UtilCommon.getYellowColor(context));
			r.setLineWidth(3);
			renderer.addSeriesRenderer(r);
		}
		if (lineType.equals(Constant.LINETYPE_TIMETRENDCURVE)) {
			// 分时折线
			if (!"OTC".equals(market)) {
				// A fresh object is needed outside OTC. Re-adding the same instance would register
				// one renderer twice and recolor the average line too.
				r = new XYSeriesRenderer();
			}
			r.setColor(UtilCommon.getmTime_sharing(context));
			r.setLineWidth(3);
			// 填充折线阴影
			r.setFillBelowLine(true);
			renderer.addSeriesRenderer(r);
		}

		// 边距
		int[] margins = { 15, 8, "OTC".equals(market) ? UtilScreen.dpToPxInt(context, 18) : UtilScreen.dpToPxInt(context, 2), 8 };
		renderer.setMargins(margins);
		renderer.setBackgroundColor(UtilCommon.getmChartBg(context));
		renderer.setMarginsColor(UtilCommon.getmChartBg(context));
		renderer.setApplyBackgroundColor(true);
		// 控制是否可以移动表格
		renderer.setPanEnabled(false, false);

		// 控制是否可以缩放表格
		renderer.setZoomEnabled(false, false);
		// 不显示X刻度
		renderer.setXLabels(0);
		// 不显示Y刻度
		renderer.setYLabels(0);

		renderer.setGridColor(UtilCommon.getLightGray2(context));
		// 自定义网格Y
		renderer.setShowCustomTextGridY(true);
		renderer.setShowCustomTextGridX(true);
		// 数据个数
		int dataSize = dataList.size();
		// 基准价
		double base = UtilNumber.str2Double(dataList.get(0).get("SETPRICE"));

		// 初始最大值
		double maxValue = -99999999D;
		// 初始最小值
		double minValue = 99999999D;

		// maxNum starts from the first row's NOWNUM, and the loop raises it to the largest volume.
		double maxNum = UtilNumber.str2Double(dataList.get(0).get("NOWNUM"));

		// For non-curve types, the price range comes from NEWPRICE. Zero prices are skipped for
		// the minimum so empty rows do not pull the axis down to 0. Volume is scanned for every
		// type.
		for (int i = 0; i < dataSize; i++) {
			if (!lineType.equals(Constant.LINETYPE_TIMETRENDCURVE)) {
				// 寻找最大值
				if (maxValue < UtilNumber.str2Double(dataList.get(i).get("NEWPRICE"))) {
					maxValue = UtilNumber.str2Double(dataList.get(i).get("NEWPRICE"));
				}
				// 寻找最小值
				if (minValue > UtilNumber.str2Double(dataList.get(i).get("NEWPRICE")) && UtilNumber.str2Double(dataList.get(i).get("NEWPRICE")) != 0) {
					minValue = UtilNumber.str2Double(dataList.get(i).get("NEWPRICE"));
				}
			}
			// 寻找现手最大值
			if (maxNum < UtilNumber.str2Double(dataList.get(i).get("NOWNUM"))) {
				maxNum = UtilNumber.str2Double(dataList.get(i).get("NOWNUM"));
			}
		}

		// Curve charts take the range from the last row's HIGHPRICE/LOWPRICE. If either is missing
		// or empty, the corresponding ±99999999 starting value remains.
		if (lineType.equals(Constant.LINETYPE_TIMETRENDCURVE)) {
			int lastIndex = dataSize - 1;
			// 最高价
			if (dataList.get(lastIndex).containsKey("HIGHPRICE") && !"".equals(dataList.get(lastIndex).get("HIGHPRICE"))) {
				maxValue = UtilNumber.str2Double(dataList.get(lastIndex).get("HIGHPRICE"));
			}
			// 最低价
			if (dataList.get(lastIndex).containsKey("LOWPRICE") && !"".equals(dataList.get(lastIndex).get("LOWPRICE"))) {
				minValue = UtilNumber.str2Double(dataList.get(lastIndex).get("LOWPRICE"));
			}
		}

		// 按基准价的小数位数设置Y轴标签格式
		DecimalFormat myCurrencyFormat = null;
		String myPrePrice = dataList.get(0).get("SETPRICE");

		if (myPrePrice.contains(".")) {
			int myNum = myPrePrice.substring(myPrePrice.indexOf(".") + 1).length();
			if (myNum == 1) {
				myCurrencyFormat = new DecimalFormat("#,##0.0");
			} else if (myNum == 2) {
				myCurrencyFormat = new DecimalFormat("#,##0.00");
			} else if (myNum == 3) {
				myCurrencyFormat = new DecimalFormat("#,##0.000");
			} else if (myNum == 4) {
				myCurrencyFormat = new DecimalFormat("#,##0.0000");
			}
		}

		if (lineType.equals(Constant.LINETYPE_TIMETRENDNUMBER)) {
			// Y轴最小值
			double yMin = 0;
			// Y轴最大值
			double yMax;

			// A zero maximum becomes 1000 so the axis has height. An odd whole maximum is raised
			// to the next even number so the half label is whole. For example, 75 becomes 76, with
			// labels 76 and 38.
			if (maxNum == 0) {
				maxNum = 1000;
			} else if (maxNum % 2 == 1) {
				maxNum = maxNum + 1;
			}
			yMax = maxNum;
			// Y轴标签颜色
			renderer.setYLabelsColor(0, UtilCommon.getYellow(context));
			// Y轴最小值
			renderer.setYAxisMin(yMin);
			// Y轴最大值
			renderer.setYAxisMax(yMax);
			// Only the top and midpoint of the volume axis are labeled, not 0.
			renderer.addYTextLabel(yMax, UtilNumber.numBigDecimaStr(yMax + ""));
			renderer.addYTextLabel(yMax / 2, UtilNumber.numBigDecimaStr(yMax / 2 + ""));
		} else {
			// 比较最新价,涨停,跌停,设置Y轴最大值和最小值
			// Y轴最小值
			double yMin;
			// Y轴最大值
			double yMax;
			// Y轴最大值和最小值安全范围
			double mySafeScope = UtilArith.mul(UtilArith.sub(maxValue, minValue), 0);
			// Y轴最大值安全范围
			maxValue = maxValue + mySafeScope;
			// Y轴最小值安全范围
			minValue = minValue - UtilArith.mul(UtilArith.sub(maxValue, minValue), 0);

			// A flat price that equals the limit-up or limit-down value spans the axis from
			// limit-down to limit-up. Any other flat price is widened by ±1%; for example, 10.00
			// gives 9.90 to 10.10. This keeps a nonzero range.
			if (lineType.equals(Constant.LINETYPE_TIMETRENDCURVE) && quoteMap != null) {
				// 最大值等于最小值
				if (maxValue == minValue) {
					// 比较最大值与涨停、跌停
					if (maxValue == UtilNumber.str2Double(quoteMap.get("LIMITUP")) || maxValue == UtilNumber.str2Double(quoteMap.get("LIMITDOWN"))) {
						// 最大值等于涨停
						maxValue = UtilNumber.str2Double(quoteMap.get("LIMITUP"));
						// 最小值等于跌停
						minValue = UtilNumber.str2Double(quoteMap.get("LIMITDOWN"));
					} else if (maxValue == minValue) {
						maxValue = UtilArith.mul(maxValue, 1.01);
						minValue = UtilArith.mul(minValue, 0.99);
					}
				}
			} else if (maxValue == minValue) {
				maxValue = UtilArith.mul(maxValue, 1.01);
				minValue = UtilArith.mul(minValue, 0.99);
			}

			// The range is made symmetric around the base price so the base sits mid-axis. For
			// example, base 10, min 9.8 and max 10.5 give 0.5 > 0.2, so min becomes 9.5. With base
			// 10 above max 9.9 and min 9.6, max becomes 10.4.
			if (base > maxValue) {
				// 当前基准值大于最大值
				maxValue = UtilArith.add(base, UtilArith.sub(base, minValue));
			} else if (base < minValue) {
				// 当前基准值小于最小值
				minValue = UtilArith.sub(base, UtilArith.sub(maxValue, base));
			} else {
				// 当前基准值小于最大值大于最小值
				if (Math.abs(UtilArith.sub(maxValue, base)) > Math.abs(UtilArith.sub(base, minValue))) {
					// 最大值减基准值>基准值减最小值
					minValue = UtilArith.sub(base, UtilArith.sub(maxValue, base));
				} else {
					// 最大值减基准值<=基准值减最小值
					maxValue = UtilArith.add(base, UtilArith.sub(base, minValue));
				}
			}

			yMin = minValue;
			yMax = maxValue;
			// Y轴最小值
			renderer.setYAxisMin(yMin);
			// Y轴最大值
			renderer.setYAxisMax(yMax);
			if (myCurrencyFormat != null) {
				renderer.addYTextLabel(yMin, myCurrencyFormat.format(yMin));
				renderer.addYTextLabel(yMax, myCurrencyFormat.format(yMax));
			} else {
				renderer.addYTextLabel(yMin, Math.round(yMin) + "");
				renderer.addYTextLabel(yMax, Math.round(yMax) + "");
			}
			renderer.addYTextLabel(base, dataList.get(0).get("SETPRICE"));
		}
		// 不显示Y轴网格(即Y轴虚线)
		renderer.setShowGridY(false);
		// 坐标轴颜色
		renderer.setAxesColor(UtilCommon.getGrayColor(context));
		// 标签颜色
		renderer.setLabelsColor(UtilCommon.getLightGray2(context));
		// 设置Y轴标签大小
		renderer.setLabelsTextSize(UtilScreen.dpToPx(context, 10));
		// 设置Y轴标签左右对齐
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		// 控制点的大小
		renderer.setPointSize(5f);
		// 不显示曲线标签
		renderer.setShowLegend(false);
	}

	/**
	 * An empty list gets only axis and background colors. Tick marks are hidden in both cases.
	 */
	public static XYMultipleSeriesRenderer buildKLineRenderer(ArrayList<Map<String, String>> dataList, String lineType, int timeMax,
			boolean timeMaxCheckOut, int period, Context context, String market) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setShowTickMarks(false);
		if (dataList.size() > 0) {
			setKLineRenderer(renderer, dataList, lineType, timeMax, timeMaxCheckOut, period, context, market);
		} else {
			renderer.setAxesColor(UtilCommon.getGrayColor(context));
			renderer.setBackgroundColor(UtilCommon.getWhiteColor(context));
			renderer.setMarginsColor(UtilCommon.getWhiteColor(context));
			renderer.setApplyBackgroundColor(true);
		}
		return renderer;
	}

	/**
	 * One yellow series renderer is set up. Panning and zooming are limited to X from 1 to
	 * dataSize, and the initial window shows timeMax candles.
	 */
	private static void setKLineRenderer(XYMultipleSeriesRenderer renderer, ArrayList<Map<String, String>> dataList, String lineType, int timeMax,
			boolean timeMaxCheckOut, int period, Context context, String market) {
		// 数据个数
		int dataSize = dataList.size();

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(UtilCommon.getYellow(context));
		r.setLineWidth(3);
		renderer.addSeriesRenderer(r);

		// 设置拖动范围
		double[] panlimit = { 1, dataSize, 0, 0 };
		// 设置拖动范围
		renderer.setPanLimits(panlimit);

		// 左边距
		int left = (int) UtilScreen.dpToPx(context, 35);
		// 底边距
		int bottom = (int) UtilScreen.dpToPx(context, 5);
		// 不显示X刻度
		renderer.setXLabels(0);
		// 缩放倍数
		renderer.setZoomRate(3f);
		int right;
		if ("OTC".equals(market)) {
			right = UtilScreen.dpToPxInt(context, 18);
		} else {
			right = UtilScreen.dpToPxInt(context, 2);
		}
		// The volume K-line gets a 5px top margin and yellow Y labels. The price K-line gets 35px
		// and red labels. The third entry is 18dp for OTC, 2dp otherwise.
		if (lineType.equals(Constant.LINETYPE_KLINETRENDNUMBER)) {
			renderer.setYLabelsColor(0, UtilCommon.getYellow(context));
			int[] margins = { 5, left, right, bottom };
			renderer.setMargins(margins);
		} else {
			renderer.setYLabelsColor(0, UtilCommon.getRed(context));
			int[] margins = { 35, left, right, bottom };
			renderer.setMargins(margins);
		}
		renderer.setZoomLimits(new double[] { 1, dataSize, 0, 0 });
		// 允许X轴拖动
		renderer.setPanEnabled(true, false);
		// 显示网格
		renderer.setShowGrid(true);
		// 网格线条以内x轴刻度文本位置(即下面文本的位置)
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		// y轴文本位置
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		// 设置背景颜色
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(UtilCommon.getmChartBg(context));
		// 设置坐标轴颜色
		renderer.setAxesColor(UtilCommon.getGrayColor(context));
		// 设置标签颜色
		renderer.setLabelsColor(UtilCommon.getLightGray2(context));
		// 设置X轴标签颜色
		renderer.setXLabelsColor(UtilCommon.getLightGray(context));
		// 设置标签大小
		renderer.setLabelsTextSize(UtilScreen.dpToPx(context, 10));
		// 设置Y轴标签左右对齐
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// 设置边距颜色
		renderer.setMarginsColor(UtilCommon.getmChartBg(context));

		// 自定义Y轴网格
		renderer.setShowCustomTextGridY(true);
		// 设置网格颜色
		renderer.setGridColor(UtilCommon.getGrayColor(context));
		// 不显示曲线标签
		renderer.setShowLegend(false);
		// 蜡烛间距
		renderer.setBarSpacing(0.3);
		renderer.setZoomEnabled(true, false);

		// K线坐标
		if (timeMaxCheckOut) {
			// With enough data, the window shows the last timeMax candles. For example, 120 rows
			// with timeMax 50 show 71..120. Every other case shows 1..timeMax, which leaves blank
			// space when there are fewer rows.
			if (dataSize >= timeMax) {
				renderer.setXAxisMin(dataSize - timeMax + 1);
				renderer.setXAxisMax(dataSize);
			} else if (dataSize < timeMax && period != 1) {
				renderer.setXAxisMin(1);
				renderer.setXAxisMax(timeMax);
			} else {
				renderer.setXAxisMin(1);
				renderer.setXAxisMax(timeMax);
			}
		} else {
			renderer.setXAxisMin(1);
			renderer.setXAxisMax(timeMax);
		}
		// 不显示Y刻度
		renderer.setYLabels(0);
	}

	/**
	 * Each row's CONTNUM becomes one value in a category series. toXYSeries assigns the X
	 * positions, giving one volume bar per K-line row.
	 */
	public static XYMultipleSeriesDataset buildKlineNumDataset(ArrayList<Map<String, String>> dataList) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		CategorySeries categorySeries = new CategorySeries("");
		for (int k = 0; k < dataList.size(); k++) {
			categorySeries.add(UtilNumber.str2Double(dataList.get(k).get("CONTNUM")));
		}
		dataset.addSeries(categorySeries.toXYSeries());
		return dataset;
	}

}
