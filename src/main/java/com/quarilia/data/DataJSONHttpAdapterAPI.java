package com.quarilia.data;

import com.quarilia.commons.exception.ExceptionThrow;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络适配器抽象类, 方法提供了DataJSONHttpHelper的调用方法
 * 
 */
public abstract class DataJSONHttpAdapterAPI {
	/** 请求地址 */
	private String mStrRequestUrl;
	/** 适配器名称 */
	private String mStrAdapter;
	/** JOSN请求对象 */
	protected DataJSONHttpHelper jsonHttpHelper;

	/**
	 * 构造方法
	 * 
	 * @param strServerPath
	 *            服务器IP地址
	 * @param strAdapter
	 *            请求适配器
	 */
	protected DataJSONHttpAdapterAPI(String strServerPath, String strAdapter) {
		// Requests go to the server path followed by this adapter path, for example the server
		// path plus "/commonAdapter.action?"; the ADAPTER code itself travels as a POST parameter.
		this.mStrAdapter = strAdapter;
		this.mStrRequestUrl = strAdapter;
		// Each adapter builds its own helper, which keeps this adapter's server path.
		jsonHttpHelper = new DataJSONHttpHelper(strServerPath);
	}

	/**
	 * post请求Key为String类型，Value为Object类型的Map对象 返回List集合对象，List集合元素为Map对象
	 * 
	 * @param map
	 *            post请求参数
	 * 
	 * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
	 * 
	 * @throws ExceptionThrow
	 *             出现错误信息抛出异常
	 */
	public Map<String, Object> postMapGetObjList(Map<String, String> map)
			throws ExceptionThrow {
		// This uses the adapter path from the constructor; the overload below takes an explicit
		// path.
		return jsonHttpHelper.postMapGetObjList(mStrAdapter, map);
	}

	/**
	 * post请求Key为String类型，Value为Object类型的Map对象 返回List集合对象，List集合元素为Map对象
	 * 
	 * @param strAdapter
	 *            适配器
	 * @param map
	 *            post请求参数
	 * 
	 * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
	 * 
	 * @throws ExceptionThrow
	 *             出现错误信息抛出异常
	 */
	public Map<String, Object> postMapGetObjList(String strAdapter,
			Map<String, String> map) throws ExceptionThrow {
		return jsonHttpHelper.postMapGetObjList(strAdapter, map);
	}

	/**
	 * post请求Key为String类型，Value为Object类型的Map对象
	 * 返回String类型的List对象，Map的Key为字符串，Value为Object类型 该List可能是JSONArray类型
	 * 
	 * @param map
	 *            post请求参数
	 * @param bIsNestedJson
	 *            未使用
	 * @param bIsNumericalFilter
	 *            是否过滤无效数值（"--"或0）
	 * 
	 * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
	 * 
	 * @throws ExceptionThrow
	 *             出现错误信息抛出异常
	 */
	public Map<String, Object> postMapGetObjHeaderList(Map<String, String> map,
			Boolean bIsNestedJson, Boolean bIsNumericalFilter)
			throws ExceptionThrow {
		return jsonHttpHelper.postMapGetObjHeaderList(mStrRequestUrl, map,
				bIsNumericalFilter);
	}

	/**
	 * 行情post请求 Key为String类型，Value为Object类型的Map对象 返回String类型的List对象，Map的Key为字符串，Value为Object类型
	 * 该List可能是JSONArray类型
	 * 
	 * @param map
	 *            post请求参数
	 * @param bIsNestedJson
	 *            未使用
	 * @param bIsNumericalFilter
	 *            是否过滤无效数值（"--"或0）
	 * 
	 * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
	 * 
	 * @throws ExceptionThrow
	 *             出现错误信息抛出异常
	 */
	public Map<String, Object> postMarketMapGetObjHeaderList(
			Map<String, String> map, Boolean bIsNestedJson,
			Boolean bIsNumericalFilter) throws ExceptionThrow {
		return jsonHttpHelper.postMapGetObjHeaderList(mStrRequestUrl, map,
				bIsNumericalFilter);
	}

	/**
	 * post请求Key为String类型，Value为Object类型的Map对象
	 * 返回String类型的List对象，Map的Key为字符串，Value为Object类型 该List可能是JSONArray类型
	 * 
	 * @param strAdapter
	 *            适配器名称
	 * @param map
	 *            post请求参数
	 * @param bIsNestedJson
	 *            未使用
	 * @param bIsNumericalFilter
	 *            是否过滤无效数值（"--"或0）
	 * 
	 * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
	 * 
	 * @throws ExceptionThrow
	 *             出现错误信息抛错异常
	 */
	public Map<String, Object> postMapGetObjHeaderList(String strAdapter,
			Map<String, String> map, Boolean bIsNestedJson,
			Boolean bIsNumericalFilter) throws ExceptionThrow {
		// strAdapter is placed before this adapter's path, not used in place of it.
		return jsonHttpHelper.postMapGetObjHeaderList(strAdapter + mStrAdapter,
				map, bIsNumericalFilter);
	}

	/**
	 * post请求行情适配器
	 * 
	 * @param strAdapter
	 *            适配器（未使用，固定请求"/marketAdapter?"）
	 * @param map
	 *            post请求参数
	 * @param bIsNumericalFilter
	 *            是否过滤无效数值（"--"或0）
	 * 
	 * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
	 * 
	 * @throws ExceptionThrow
	 *             出现错误信息抛出异常
	 */
	public Map<String, Object> postTradeMapGetObjHeaderList(String strAdapter,
			Map<String, String> map, Boolean bIsNumericalFilter)
			throws ExceptionThrow {
		return jsonHttpHelper.postMarketMapGetObjHeaderList(
				"/marketAdapter?", map, bIsNumericalFilter);
	}

	/**
	 * 只请求目标适配器
	 * 
	 * @param map
	 *            post请求参数
	 * @param bIsNumericalFilter
	 *            是否过滤无效数值（"--"或0）
	 * 
	 * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
	 * 
	 * @throws ExceptionThrow
	 *             出现错误信息抛出异常
	 */
	public Map<String, Object> postMapGetObjHeaderList(Map<String, String> map,
			Boolean bIsNumericalFilter) throws ExceptionThrow {
		return jsonHttpHelper.postMapGetObjHeaderList(mStrAdapter, map,
				bIsNumericalFilter);
	}

	/**
	 * 交易适配器通用请求，出错时返回空Map
	 * 
	 * @param map
	 *            post请求参数
	 * @param strAdapter
	 *            适配器名称
	 * @param bIsAtradeAdapter
	 *            是否按表头格式解析结果
	 * @param bIsNumericalFilter
	 *            是否过滤无效数值（"--"或0）
	 * 
	 * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
	 */
	protected Map<String, Object> atradePost(Map<String, String> map,
			String strAdapter, boolean bIsAtradeAdapter, boolean bIsNumericalFilter) {
		// The caller's map is modified, with ADAPTER set or overwritten in it; a null map is
		// replaced by one holding only ADAPTER.
		if (map == null) {
			map = new HashMap<String, String>();
		}

		map.put("ADAPTER", strAdapter);

		Map<String, Object> list = new HashMap<String, Object>();

		try {
			// true expects a table whose first row names the columns and applies the numerical
			// filter; false expects rows given as objects.
			if (bIsAtradeAdapter) {
				list = postMapGetObjHeaderList(map, bIsNumericalFilter);
			} else {
				list = postMapGetObjList(map);
			}
		} catch (ExceptionThrow eTrow) {
			eTrow.printStackTrace();
		}

		return list;
	}
}
