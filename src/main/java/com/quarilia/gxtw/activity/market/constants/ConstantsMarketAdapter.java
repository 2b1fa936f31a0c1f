/*
 * Server operation codes for market-data requests, one string per call; the trailing comments
 * state what each returns, and MT2002 is listed last, out of numeric order.
 */
package com.quarilia.gxtw.activity.market.constants;

/**
 * 行情业务需要使用的常量
 * 
 */
public interface ConstantsMarketAdapter {
	String QUOTATIONLIST = "MT2001";// 获取实时行情报价列表（一次取全部，如：滚动行情）
	String SINGLEKINDDETAI = "MT2003";// 获取单个品种详情信息（包含：开盘价、最高、最低、闭盘价等）
	String TIMELINELIST = "MT2004";// 获取分时主行情（首页、品种详情分时图等）
	String STOCK5RECORDS = "MT2005";// 获取品种交易状态，几档买、卖的信息
	String WAREDETAILLIST = "MT2006";// 获取品种列表
	String KLINELIST = "MT2007";// 获取K线图
	String OTCSINGLEKINDDETAIL = "MT2008";// 获取otc的单个品种明细信息
	
	String OPTIONALLIST = "MT2002";// 获取自选品种列表（个人中心-自选列表）

}
