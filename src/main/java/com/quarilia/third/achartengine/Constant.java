package com.quarilia.third.achartengine;

/**
 * 图表常量类
 * 
 */
public class Constant {
	/** 折线类型 分时折线 */
	public static final String LINETYPE_TIMETRENDCURVE = "0";
	/** 折线类型 分时柱状 */
	public static final String LINETYPE_TIMETRENDNUMBER = "1";
	/** 折线类型 K线图趋势表 */
	public static final String LINETYPE_KLINETREND = "2";
	/** 折线类型 K线图趋势柱状图 */
	public static final String LINETYPE_KLINETRENDNUMBER = "3";
	/** 每次显示的蜡烛数，默认50 */
	public static int numSpa = 50;
}
