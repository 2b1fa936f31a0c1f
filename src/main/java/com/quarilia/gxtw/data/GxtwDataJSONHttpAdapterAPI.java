/*
 * Wraps the base JSON HTTP adapter with request helpers that stamp each parameter map with routing
 * and signature fields before posting. gxtwAtradePost only adds SIGNATURE and hands off to
 * atradePost. The marketPost overloads add ADAPTER and, for most adapters, MODE=GT, then use a
 * header-list post when trade is true and a plain list post otherwise. Adapter MT2002 goes to the
 * optional post methods defined here, which build their URL from ATradeApp.SERVER plus the request
 * path kept by the constructor. The caller's params map is changed in place, and ExceptionThrow is
 * caught and printed, so a failed marketPost returns an empty map.
 */
package com.quarilia.gxtw.data;

import com.quarilia.commons.exception.ExceptionThrow;
import com.quarilia.data.DataJSONHttpAdapterAPI;
import com.quarilia.gxtw.ATradeApp;

import java.util.HashMap;
import java.util.Map;

/**
 * - 大集中系统数据交互处理
 *
 */
public class GxtwDataJSONHttpAdapterAPI extends
		DataJSONHttpAdapterAPI {
	private String mStrRequestUrl;

	protected GxtwDataJSONHttpAdapterAPI(String serverIP, String strRequestUrl) {
		super(serverIP, strRequestUrl);
		// Kept so the optional post methods can join it to ATradeApp.SERVER.
		this.mStrRequestUrl = strRequestUrl;
	}

	/**
	 * <p>Title: gxtwAtradePost</p>
	 * <p>Description: 请求通用装饰方法</p>
	 *
	 * @param params        请求参数
	 * @param adapter       功能号
	 * @param trade
	 * @param tradePassword 是否需要密码
	 * @return
	 */
	protected Map<String, Object> gxtwAtradePost(Map<String, String> params,
												 String adapter, boolean trade, boolean tradePassword) {
		// A null map is replaced with a new one. Otherwise the caller's map is written to, so the
		// SIGNATURE key stays in it after the call.
		if (null == params) {
			params = new HashMap<String, String>();
		}
		// Put even when null, whereas the marketPost overloads skip a null signature.
		params.put("SIGNATURE", ATradeApp.SIGNATURE);
		return atradePost(params, adapter, trade, tradePassword);
	}

	/**
	 * <p>Title: marketPost</p>
	 * <p>Description: Goldtrade请求通用装饰方法</p>
	 *
	 * @param params        请求参数
	 * @param adapter       功能号
	 * @param trade
	 * @param tradePassword
	 * @return
	 */
	protected Map<String, Object> marketPost(Map<String, String> params,
											 String adapter, boolean trade, boolean tradePassword) {
		// Starts as an empty map, which is returned as is when the post throws ExceptionThrow.
		Map<String, Object> mapReturn = new HashMap<String, Object>();
		if (null == params) {
			params = new HashMap<String, String>();
		}
		params.put("ADAPTER", adapter);
		// MT2002 gets no MODE entry. When trade is true it is sent by
		// postOptionalMapGetObjHeaderList rather than by the header-list post.
		if (!"MT2002".equals(adapter)) {
			params.put("MODE", "GT");
			// This overload reads the static ATradeApp.SIGNATURE; the other marketPost overloads
			// read it from ATradeApp.mAppMode.
			if (ATradeApp.SIGNATURE != null)
				params.put("SIGNATURE", ATradeApp.SIGNATURE);
			try {
				if (trade) {
					mapReturn = postTradeMapGetObjHeaderList("", params,
							tradePassword);
				} else {
					mapReturn = postMapGetObjList(params);
				}
			} catch (ExceptionThrow e) {
				e.printStackTrace();
			}
		} else {
			if (ATradeApp.SIGNATURE != null)
				params.put("SIGNATURE", ATradeApp.SIGNATURE);
			try {
				if (trade) {
					mapReturn = postOptionalMapGetObjHeaderList(params, tradePassword);
				} else {
					mapReturn = postMapGetObjList(params);
				}
			} catch (ExceptionThrow e) {
				e.printStackTrace();
			}
		}
		return mapReturn;
	}

	/**
	 * <p>Title: marketPost</p>
	 * <p>Description: Goldtrade请求通用装饰方法</p>
	 *
	 * @param url
	 * @param params
	 * @param adapter
	 * @param trade
	 * @param tradePassword
	 * @return
	 */
	protected Map<String, Object> marketPost(String url,
											 Map<String, String> params, String adapter,
											 boolean trade, boolean tradePassword) {
		Map<String, Object> mapReturn = new HashMap<String, Object>();
		if (null == params) {
			params = new HashMap<String, String>();
		}
		params.put("ADAPTER", adapter);
		// Only the non-MT2002 branch passes url on. MT2002 requests go through the same url-less
		// calls as the previous overload.
		if (!"MT2002".equals(adapter)) {
			params.put("MODE", "GT");
			if (ATradeApp.mAppMode.getSIGNATURE() != null)
				params.put("SIGNATURE", ATradeApp.mAppMode.getSIGNATURE());
			try {
				if (trade) {
					mapReturn = postTradeMapGetObjHeaderList(url, params,
							tradePassword);
				} else {
					mapReturn = postMapGetObjList(url, params);
				}
			} catch (ExceptionThrow e) {
				e.printStackTrace();
			}
		} else {
			if (ATradeApp.mAppMode.getSIGNATURE() != null)
				params.put("SIGNATURE", ATradeApp.mAppMode.getSIGNATURE());
			try {
				if (trade) {
					mapReturn = postOptionalMapGetObjHeaderList(params,
							tradePassword);
				} else {
					mapReturn = postMapGetObjList(params);
				}
			} catch (ExceptionThrow e) {
				e.printStackTrace();
			}
		}
		return mapReturn;
	}

	/**
	 * <p>Title: marketPost</p>
	 * <p>Description: 请求通用装饰方法</p>
	 *
	 * @param params         请求参数
	 * @param adapter        功能号
	 * @param trade
	 * @param tradePassword  是否需要密码
	 * @param moneyFormatted 资金格式化
	 * @return
	 */
	protected Map<String, Object> marketPost(Map<String, String> params,
											 String adapter, boolean trade, boolean tradePassword,
											 boolean moneyFormatted) {
		if (null == params) {
			params = new HashMap<String, String>();
		}
		params.put("ADAPTER", adapter);
		// These two overloads set MODE for every adapter, MT2002 included, and pass moneyFormatted
		// to the header-list post.
		params.put("MODE", "GT");
		if (ATradeApp.mAppMode.getSIGNATURE() != null)
			params.put("SIGNATURE", ATradeApp.mAppMode.getSIGNATURE());
		Map<String, Object> mapReturn = new HashMap<String, Object>();

		try {
			if (trade) {
				mapReturn = postMapGetObjHeaderList(params, tradePassword, moneyFormatted);
			} else {
				mapReturn = postMapGetObjList(params);
			}
		} catch (ExceptionThrow e) {
			e.printStackTrace();
		}
		return mapReturn;
	}

	/**
	 * <p>Title: marketPost</p>
	 * <p>Description: Goldtrade请求通用装饰方法</p>
	 *
	 * @param url
	 * @param params
	 * @param adapter
	 * @param trade
	 * @param tradePassword
	 * @param moneyFormatted
	 * @return
	 */
	protected Map<String, Object> marketPost(String url,
											 Map<String, String> params, String adapter,
											 boolean trade, boolean tradePassword,
											 boolean moneyFormatted) {
		if (null == params) {
			params = new HashMap<String, String>();
		}
		params.put("ADAPTER", adapter);
		params.put("MODE", "GT");
		if (ATradeApp.mAppMode.getSIGNATURE() != null)
			params.put("SIGNATURE", ATradeApp.mAppMode.getSIGNATURE());
		Map<String, Object> mapReturn = new HashMap<String, Object>();

		try {
			if (trade) {
				mapReturn = postMapGetObjHeaderList(url, params, tradePassword, moneyFormatted);
			} else {
				mapReturn = postMapGetObjList(url, params);
			}
		} catch (ExceptionThrow e) {
			e.printStackTrace();
		}
		return mapReturn;
	}

	/**
	 * <p>Title: postOptionalMapGetObjHeaderList</p>
	 * <p>Description:自选专用Post请求</p>
	 *
	 * @param params        请求参数
	 * @param tradePassword 是否需要密码
	 * @return
	 * @throws ExceptionThrow
	 */
	public Map<String, Object> postOptionalMapGetObjHeaderList(Map<String, String> params,
															   Boolean tradePassword) throws ExceptionThrow {
		// The address is ATradeApp.SERVER followed by the request path given to the constructor.
		// jsonHttpHelper is inherited from the base adapter.
		String url = ATradeApp.SERVER + mStrRequestUrl;
		return jsonHttpHelper.postOptionalMapGetObjHeaderList(url, params, tradePassword);

	}

	/**
	 * <p>Title: postOptionalMapGetObjHeaderList</p>
	 * <p>Description:自选专用Post请求</p>
	 *
	 * @param params         请求参数
	 * @param tradePassword  是否需要密码
	 * @param moneyFormatted 资金格式化
	 * @return
	 */
	public Map<String, Object> postOptionalMapGetObjHeaderList(Map<String, String> params,
															   Boolean tradePassword, Boolean moneyFormatted) throws ExceptionThrow {
		// Builds the same address as the two-argument form.
		String url = ATradeApp.SERVER + mStrRequestUrl;
		return jsonHttpHelper.postOptionalMapGetObjHeaderList(url, params, moneyFormatted);

	}

}
