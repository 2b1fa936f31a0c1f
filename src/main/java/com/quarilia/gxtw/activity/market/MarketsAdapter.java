/*
 * Wraps the market HTTP requests. Each method maps one query to a fixed transaction code and calls
 * the inherited gxtwAtradePost or marketPost, which returns the response as a map. The base
 * address comes from GlobalConfig.REQUEST_ADDRESS, with MARKET_ADAPTER as the default path. Calls
 * that pass MARKET_ACTION_TRADE as their first argument send the request to that path. The boolean
 * flags are passed through unchanged to the base class.
 */
package com.quarilia.gxtw.activity.market;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.gxtw.activity.market.constants.ConstantsMarketAdapter;
import com.quarilia.gxtw.commons.constants.ConstantsAdapter;
import com.quarilia.gxtw.data.GxtwDataJSONHttpAdapterAPI;

import java.util.HashMap;
import java.util.Map;

public class MarketsAdapter extends GxtwDataJSONHttpAdapterAPI implements
		ConstantsAdapter, ConstantsMarketAdapter {

	// 市场交易
	private static final String MARKET_ADAPTER = "/gxwAdapter?";
	/**
	 * The alternate path is used by the timeline, ware-detail, five-level and single-kind
	 * requests.
	 */
	private static final String MARKET_ACTION_TRADE = "/marketAdapter?";

	public MarketsAdapter() {
		// Binds every request made by this adapter to the global request address and the default
		// path.
		super(GlobalConfig.REQUEST_ADDRESS, MARKET_ADAPTER);
	}

	/** 查询行情类目信息 */
	public Map<String, Object> getMarketsCategories(Map<String, String> params) {
		Map map = null;
		map = gxtwAtradePost(params, "GXW2001", false, false);
		return map;
	}

	/** 获取国内上市的商品 */
	public Map<String, Object> getInternalMarketsLists(
			Map<String, String> params) {
		Map map = null;
		map = gxtwAtradePost(params, "GXW2002", false,
				false);
		return map;
	}

	/** 获取国际上市的商品 */
	public Map<String, Object> getWorldMarketsLists(Map<String, String> params) {
		Map map = null;
		map = gxtwAtradePost(params, "GXW2003", false, false);
		return map;
	}

	/** 行情列表 */
	public Map<String, Object> getQuotationList(Map<String, String> params) {
		Map map = null;
		// Uses the default path. The first flag is true here, the same as for the optional list,
		// timeline and K-line requests.
		map = marketPost(params, "MT2001", true, false);
		return map;
	}

	/** 自选列表 */
	public Map<String, Object> getOptionalList(Map<String, String> params) {
		Map map = null;
		map = marketPost(params, "MT2002", true, false);
		return map;
	}

	/** 分时数据 */
	public Map<String, Object> getTimeLineList(Map<String, String> params) {
		// This is the only call that passes true for both flags.
		return marketPost(MARKET_ACTION_TRADE, params, "MT2004", true,
				true);
	}

	/** K线数据 */
	public Map<String, Object> getKLineList(String WAREID, String KTYPE,
			String ROWS, String PAGE) {
		Map<String, Object> map = null;
		// Builds the request from the four arguments. A null argument is put in as a null value
		// and is not left out.
		Map<String, String> params = new HashMap<String, String>();
		params.put("WAREID", WAREID);
		params.put("KTYPE", KTYPE);
		params.put("ROWS", ROWS);
		params.put("PAGE", PAGE);
		map = marketPost(params, "MT2007", true, false);
		return map;
	}
	/** 获取商品详情 */
	public Map<String, Object> getWareDetail(Map<String, String> params) {
		Map<String, Object> map = null;
		map = marketPost(MARKET_ACTION_TRADE, params, "MT2006",
				false, false);
		return map;
	}

	/** 获取买卖五档与成交记录 */
	public Map<String, Object> getStock5Records(Map<String, String> params) {
		Map<String, Object> map = null;
		map = marketPost(MARKET_ACTION_TRADE, params, "MT2005",
				false, false);
		return map;
	}

	/** 查询单个商品的买卖明细 */
	public Map<String, Object> getSingleKindDetail(Map<String, String> params) {
		Map<String, Object> map = null;
		map = marketPost(MARKET_ACTION_TRADE, params, "MT2003",
				false, false);
		return map;
	}

	/** 查询场外登录后商品的买卖明细 */
	public Map<String, Object> getOTCSingleKindDetail(
			Map<String, String> params) {
		Map<String, Object> map = null;
		// Same transaction code as the overload below. This one passes no hasPrd value.
		map = marketPost(params, "MT2008", false,
				false);
		return map;
	}

	/** 查询场外登录后商品的买卖明细 */
	public Map<String, Object> getOTCSingleKindDetail(
			Map<String, String> params, boolean hasPrd) {
		Map<String, Object> map = null;
		// Passes hasPrd as an extra flag between the two false values, using the five-flag form of
		// marketPost.
		map = marketPost(params, "MT2008", false,
				hasPrd, false);

		return map;
	}

}
