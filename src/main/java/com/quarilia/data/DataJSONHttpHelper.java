/*
 * Sends form-encoded POST requests and turns the JSON text that comes back into a Map whose DATAS
 * entry holds a list of string maps. Each request method picks a base address (the instance's
 * SERVER_PATH, GlobalConfig.REQUEST_ADDRESS, the fixed update-center constant or a full URL),
 * posts with HttpUtils or SimpleClient, and hands the text to one of the parsers. json2Map
 * requires a STATE key and parses DATAS as a plain array of objects or as a nested grouped layout;
 * jsonHeader2Map expects DATAS as a table whose first row holds column names. A response that does
 * not fit its expected shape is logged and raised as ExceptionThrow.
 */
package com.quarilia.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quarilia.commons.GlobalConfig;
import com.quarilia.commons.base.data.DataBase;
import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.exception.ExceptionThrow;
import com.quarilia.commons.util.http.HttpUtils;
import com.quarilia.commons.util.http.SimpleClient;
import com.quarilia.commons.util.json.UtilJSON;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.string.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSOH网络请求工具类
 * 
 */
public class DataJSONHttpHelper extends DataBase {
    /** 输出日志指定TAG */
    private static final String TAG = Log.makeTag(DataJSONHttpHelper.class,
            true);
    /** 服务器IP地址 */
    private String SERVER_PATH;

    /** 更新中心服务器地址 */
    private  static final String YSHANGHUI_SERVER_PATH= "http://mp.appcenter.example:81/service/appUpdateAction?";



    /**
     * 构造函数
     * 
     * @param strServerPath 服务器
     */
    public DataJSONHttpHelper(String strServerPath) {
        // Each helper keeps its own server address for its requests.
        SERVER_PATH = strServerPath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quarilia.commons.base.data.DataBase#postMapGetObjList(java.lang.String,
     * java.util.Map)
     */
    @Override
    public Map<String, Object> postMapGetObjList(String strAdapter,
            Map<String, String> map) throws ExceptionThrow {
        // A null parameter map is replaced with an empty one, so the post still goes out with no
        // form fields.
        if (map == null) {
            map = new HashMap<String, String>();
        }

        // The adapter suffix is appended to SERVER_PATH verbatim; for CommonAdapter the suffix is
        // its COMMONADAPTER path, so SERVER_PATH must form a full URL prefix on its own.
        String strResult = HttpUtils.httpPostString(SERVER_PATH + strAdapter,
                map);

        return json2Map(strResult);
    }


    /**
     * Push variant: posts through SimpleClient rather than HttpUtils and validates with
     * jsonPush2Map, which expects lower-case code, success and data keys instead of STATE and
     * DATAS.
     */
    @Override
    public Map<String, Object> postPushGetObjList(String strAdapter, Map<String, String> map) throws ExceptionThrow {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        SimpleClient.getInstance();
        String strResult = SimpleClient.doPost(SERVER_PATH + strAdapter,
            map);

        return jsonPush2Map(strResult);
    }

 /**
     * 请求更新中心服务器
     * 
     * @param map
     *            参数
     * 
     * @return 返回Map对象，其中map中元素为Object类型
     */
    public Map<String, Object> YSHANGHUIpostGetObjList(Map<String, String> map) throws ExceptionThrow {
        if (map == null) {
            map = new HashMap<String, String>();
        }

        // The address is the class constant, so SERVER_PATH has no effect on update-center
        // requests.
        String strResult = HttpUtils.httpPostString(YSHANGHUI_SERVER_PATH, map);
        return json2Map(strResult);
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quarilia.commons.base.data.DataBase#postMapGetObjHeaderList(java.lang
     * .String, java.util.Map)
     */
    @Override
    public Map<String, Object> postMapGetObjHeaderList(String strAdapter,
            Map<String, String> map, Boolean bIsNumericalFilter)
            throws ExceptionThrow {
        if (null == map) {
            map = new HashMap<String, String>();
        }

        String strResult = HttpUtils.httpPostString(SERVER_PATH + strAdapter,
                map);

        // Unlike postMapGetObjList, DATAS here is parsed as a header table by newGetJson2List.
        return jsonHeader2Map(strResult, bIsNumericalFilter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quarilia.commons.base.data.DataBase#postMarketMapGetObjHeaderList(
     * java.lang.String, java.util.Map)
     */
    @Override
    public Map<String, Object> postMarketMapGetObjHeaderList(String strAdapter,
            Map<String, String> map, Boolean bIsNumericalFilter)
            throws ExceptionThrow {
        if (null == map) {
            map = new HashMap<String, String>();
        }

        // Uses GlobalConfig.REQUEST_ADDRESS as the base instead of this instance's SERVER_PATH, so
        // market requests go to the global address whatever server the adapter was built with.
        String strResult = HttpUtils.httpPostString(GlobalConfig.REQUEST_ADDRESS
                + strAdapter, map);

        return jsonHeader2Map(strResult, bIsNumericalFilter);
    }

    /**
     * 请求服务器返回的字符串转换为List集合 返回List集合对象，List集合元素为Map对象
     * 
     * @param strJson
     *            请求结果(json格式)
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     * 
     * @throws ExceptionThrow
     *             抛出异常
     */
    private Map<String, Object> json2Map(String strJson) throws ExceptionThrow {
        Map<String, Object> listMap = new HashMap<String, Object>();
        Map<String, String> map = UtilJSON.parseKeyAndValueToMap(strJson);

        // Only the presence of STATE is checked, not its value, so a server error such as STATE
        // other than "0" is returned to the caller rather than thrown.
        if (UtilMap.isEmpty(map) || !map.containsKey("STATE")) {
            // 记录接口传递来的json数据
            Log.e(TAG, "非按约定传递的json数据========>" + strJson);

            throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                    ExceptionThrow.MSG_CONNECT_ERROR);
        }

        // All top-level fields are copied as strings first; DATAS is then replaced below by its
        // parsed list.
        listMap.putAll(map);

        if (UtilMap.mapContainName(map, "DATAS")) {
            // The nested parser is chosen when the response itself names ADAPTER GXW2003 or sets
            // NESTJSON to "Y"; every other response uses the flat array parser.
            if (map.containsKey("ADAPTER")
                    && "GXW2003".equals(map.get("ADAPTER"))) {
                listMap.put("DATAS", getJsonNest2ListMap(map.get("DATAS").toString()));
            } else if(map.containsKey("NESTJSON") && "Y".equals(map.get("NESTJSON"))){
            	listMap.put("DATAS", getJsonNest2ListMap(map.get("DATAS").toString()));
            } else {
                listMap.put("DATAS", getJson2ListMap(map.get("DATAS").toString()));
            }
        } else {
            // DATAS is always set to a list, even when the response lacks it, so callers can read
            // it without a key check.
            listMap.put("DATAS", new ArrayList<Map<String, String>>());
        }

        return listMap;
    }

    /**
     * 请求服务器返回的字符串转换为json对象
     *
     * @param strJson
     *            请求结果(json格式)
     *
     * @return 返回Json组装对象
     *
     */
    private Map<String, Object> jsonPush2Map(String strJson) throws ExceptionThrow {
        // The full raw response is written to the error log on every call, not only on failure.
        Log.e(TAG, "消息推送详情获取结果：" + strJson );
        Map<String, Object> listMap = new HashMap<String, Object>();
        Map<String, String> map = UtilJSON.parseKeyAndValueToMap(strJson);
        // Push responses must carry both code and success; STATE is not required here.
        if (UtilMap.isEmpty(map) || !map.containsKey("code") || !map.containsKey("success")) {
            // 记录接口传递来的json数据
            Log.e(TAG, "非按约定传递的json数据========>" + strJson);
            throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                    ExceptionThrow.MSG_CONNECT_ERROR);
        }
        listMap.putAll(map);
        // A non-blank data value is stored as its raw string, not parsed, while a missing or blank
        // one becomes an empty list, so the type of data differs between the two cases.
        if (UtilMap.mapContainName(map, "data")&& !"".equals(map.get("data").toString().trim())) {
                listMap.put("data", map.get("data").toString());
        } else {
            listMap.put("data", new ArrayList<Map<String, String>>());
        }

        return listMap;
    }

    /**
     * 请求服务器返回的字符串转换为List集合 返回List集合对象，List集合元素为Map对象
     * 
     * @param strJson
     *            请求结果(json格式)
     * @param bNumericalFilter
     *            是否过滤无效数值（"--"或0）
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     * 
     * @throws ExceptionThrow
     *             抛出异常
     */
    private Map<String, Object> jsonHeader2Map(String strJson,
            Boolean bNumericalFilter) throws ExceptionThrow {
        Map<String, Object> listMap = new HashMap<String, Object>();
        Map<String, String> map = UtilJSON.parseKeyAndValueToMap(strJson);

        // Same validation as json2Map: an empty result or a missing STATE is logged and thrown.
        if (UtilMap.isEmpty(map) || !map.containsKey("STATE")) {
            // 记录接口传递来的json数据
            Log.e(TAG, "非按约定传递的json数据========>" + strJson);
            throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                    ExceptionThrow.MSG_CONNECT_ERROR);
        }

        listMap.putAll(map);

        if (UtilMap.mapContainName(map, "DATAS")) {
            // DATAS is read as a header table, with bNumericalFilter deciding whether rows without
            // a valid NEWPRICE are dropped.
            listMap.put("DATAS",
                    newGetJson2List(map.get("DATAS").toString(), bNumericalFilter));
        } else {
            listMap.put("DATAS", new ArrayList<Map<String, String>>());
        }

        return listMap;
    }

    /**
     * 解析JSON字符串为List对象，List对象的元素为Map对象
     * 
     * @param strJson
     *            json字符串
     * 
     * @return List集合对象，List元素为Map对象
     * 
     * @throws ExceptionThrow
     *             抛出异常
     */
    private List<Map<String, String>> getJson2ListMap(String strJson)
            throws ExceptionThrow {
        List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

        // An empty DATAS string gives an empty list without any parsing or exception.
        if (!UtilString.isEmpty(strJson)) {
            try {
                // Normal case: DATAS is a JSON array and each element becomes one map, in array
                // order.
                JSONArray jsonArray = com.alibaba.fastjson.JSON.parseArray(strJson);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        listMap.add(UtilJSON.parseKeyAndValueToMap(jsonArray
                                .get(i).toString()));
                    }
                }
            } catch (Exception e) {
                // If DATAS is not an array, a single JSON object is accepted and returned as a
                // one-element list; text that is neither is logged and thrown.
                try {
                	// 不是数组时校验是否为单个JSON对象
                	com.alibaba.fastjson.JSON.parseObject(strJson);
                	
                    listMap.add(UtilJSON.parseKeyAndValueToMap(strJson));
                } catch (com.alibaba.fastjson.JSONException e1) {
                    // 记录接口传递来的json数据
                    Log.e(TAG, "非法JSON数组字符串======>" + strJson);

                    throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                            ExceptionThrow.MSG_CONNECT_ERROR);
                }
            }
        }

        return listMap;
    }

    /**
     * 解析嵌套的JSON字符串为List对象，List对象的元素为Map对象
     * 
     * @param strJson
     *            json字符串
     * 
     * @return List集合对象，List元素为Map对象
     * 
     * @throws ExceptionThrow
     *             抛出异常
     */
    private List<Map<String, String>> getJsonNest2ListMap(String strJson)
            throws ExceptionThrow {
        List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

        if (!UtilString.isEmpty(strJson)) {
            try {
                JSONArray jsonArray = com.alibaba.fastjson.JSON.parseArray(strJson);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        try {
                        	// Each array element must itself be a JSON object whose key names a
                        	// group and whose value is that group's array of rows.
                        	JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(jsonArray
                                    .get(i).toString());
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("TYPE", "HEADER");
                            
                            String strDetialKey = "";

                            // After this loop strDetialKey and CODE hold the last key iterated, so
                            // only one key per element is used for the group.
                            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                            	strDetialKey = entry.getKey().toString();
                                map.put("CODE", strDetialKey);
                            }
                            
                            // The PRICE caption depends on the group key; for example an element
                            // keyed 伦敦 gets 价格（美元/吨）, and any key not listed here gets 价格（元/吨）.
                            if ("纽约".equals(strDetialKey)) {
                                map.put("PRICE", "价格（美分/磅）");
                            } else if ("伦敦".equals(strDetialKey)) {
                                map.put("PRICE", "价格（美元/吨）");
                            } else if ("东京".equals(strDetialKey)) {
                                map.put("PRICE", "价格（美分/磅）");
                            } else {
                                map.put("PRICE", "价格（元/吨）");
                            }
                            
                            map.put("ZD", "涨跌");

                            // The header row is added before the group's rows, so the flat list
                            // reads header, rows, next header, rows.
                            listMap.add(map);

                            // A blank group value produces the header row with no rows under it.
                            if (!"".equals(jsonObject.getString(strDetialKey).trim())) {
                            	JSONArray jsonArraySub = com.alibaba.fastjson.JSON
                                        .parseArray(jsonObject.get(strDetialKey).toString());

                                if (jsonArraySub != null) {
                                    for (int j = 0; j < jsonArraySub.size(); j++) {
                                        Map<String, String> subMap = UtilJSON.parseKeyAndValueToMap(jsonArraySub.get(j).toString());
                                        
                                        // Each row is tagged with its group key so consumers can
                                        // tie it back to the header row added above.
                                        subMap.put("HEADER", strDetialKey);

                                        listMap.add(subMap);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 记录接口传递来的json数据
                            Log.e(TAG, "非法JSON数组字符串======>" + strJson);

                            // A failure in any element logs the whole DATAS text and raises
                            // ExceptionThrow.
                            throw new ExceptionThrow(
                                    ExceptionThrow.EXCE_TYPE_BLLERROR,
                                    ExceptionThrow.MSG_CONNECT_ERROR);
                        }
                    }
                }
            } catch (Exception e) {
                // Same fallback as getJson2ListMap: a single object becomes a one-element list
                // without any header rows.
                try {
                	// 不是数组时校验是否为单个JSON对象
                	JSONObject.parseObject(strJson);
                	
                    listMap.add(UtilJSON.parseKeyAndValueToMap(strJson));
                } catch (com.alibaba.fastjson.JSONException e1) {
                    // 记录接口传递来的json数据
                    Log.e(TAG, "非法JSON数组字符串======>" + strJson);

                    throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                            ExceptionThrow.MSG_CONNECT_ERROR);
                }
            }
        }

        return listMap;
    }

    /**
     * 解析JSON字符串为List对象，List对象的元素为Map对象
     * 
     * @param strJson
     *            json字符串
     * @param bNumericalFilter
     *            是否过滤无效数值（"--"或0）
     * 
     * @return List集合对象，List元素为Map对象
     * 
     * @throws ExceptionThrow
     *             抛出异常
     */
    private List<Map<String, String>> newGetJson2List(String strJson, boolean bNumericalFilter)
            throws ExceptionThrow {
        List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

        try {
            // parseArray fails on text that is not an array, and the catch at the end turns that
            // into ExceptionThrow.
            JSONArray jsonArray = com.alibaba.fastjson.JSON.parseArray(strJson);

            // At least two rows are needed, one for column names and one for data; for example
            // [["CODE"]] yields an empty list.
            if (jsonArray == null || jsonArray.size() <= 1) {
                return listMap;
            }

            // 第一行为列名
            String[] strColName = null;
            // Row 0 supplies the keys used for every data row that follows.
            JSONArray jsonRow = JSON.parseArray(jsonArray.get(0).toString());

            if (jsonRow.size() <= 0) {
                return listMap;
            } else {
                strColName = new String[jsonRow.size()];

                for (int i = 0; i < jsonRow.size(); i++) {
                    strColName[i] = jsonRow.get(i).toString();
                }
            }

            // 从第二行开始为数据
            for (int i = 1; i < jsonArray.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                jsonRow = JSON.parseArray(jsonArray.get(i).toString());

                for (int j = 0; j < jsonRow.size(); j++) {
                    // Values map to column names by position; a row shorter than the header leaves
                    // its trailing columns absent, while a longer row indexes past strColName and
                    // ends in the catch below.
                    map.put(strColName[j], jsonRow.get(j).toString());
                }
                
                // 行情界面专用，用于动态的去掉无价数据
                if (bNumericalFilter) {
                	// With filtering on, rows whose NEWPRICE is "--" or "0" are dropped; a row
                	// without a NEWPRICE column is kept, since null matches neither. For example
                	// rows A with "--" and B with "12" leave only B.
                	if (!"--".equals(map.get("NEWPRICE")) && !"0".equals(map.get("NEWPRICE"))) {
                		// 将Map对象存储数据转存入list集合中
                        listMap.add(map);
                    }
				} else {
					// 将Map对象存储数据转存入list集合中
	                listMap.add(map);
				}
            }
        } catch (Exception e) {
            // Any parse error is printed, logged and raised as a connect error.
            e.printStackTrace();
            // 记录接口传递来的json数据
            Log.e(TAG, "非法JSON数组字符串======>" + strJson);

            throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                    ExceptionThrow.MSG_CONNECT_ERROR);
        }

        return listMap;
    }

    /**
     * Posts to the given URL as is, with no base address prepended, and merges the JQ, XS and OTC
     * sections of the response.
     */
    public Map<String, Object> postOptionalMapGetObjHeaderList(String url, Map<String, String> map, Boolean bIsNumericalFilter) throws ExceptionThrow {
        if (null == map) {
            map = new HashMap<String, String>();
        }

        String strResult = HttpUtils.httpPostString(url, map);

        return jsonOptionalHeader2Map(strResult, bIsNumericalFilter);
    }

    /**
     * 自选时使用的转换方式，因为该接口返回的结果集比较乱，没有规律
     * Map中的数据都是一个一个的Map
     * 把它们合并到一个list中输出一个一级list
     * @param strJson
     *            请求结果(json格式)
     * @param bNumericalFilter
     *            是否过滤无效数值（"--"或0）
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     * 
     * @throws ExceptionThrow
     *             抛出异常
     */
    private Map<String, Object> jsonOptionalHeader2Map(String strJson,
                                              Boolean bNumericalFilter) throws ExceptionThrow {
        Map<String, Object> listMap = new HashMap<String, Object>();
        // The response is expected to hold up to three sections, JQ, XS and OTC, each itself a
        // JSON object string with STATE and DATAS.
        Map<String, String> map = UtilJSON.parseKeyAndValueToMap(strJson);
        Map<String, String> subMap = null;
        List<Map<String, String>> list = new ArrayList<>();
        // A section that is present must have STATE, or the whole call is logged and thrown;
        // missing sections are skipped.
        if (map.containsKey("JQ") && map.get("JQ") != null) {
            subMap = UtilJSON.parseKeyAndValueToMap(map.get("JQ"));
            if (UtilMap.isEmpty(subMap) || !subMap.containsKey("STATE")) {
                // 记录接口传递来的json数据
                Log.e(TAG, "非按约定传递的json数据========>" + strJson);
                throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                    ExceptionThrow.MSG_CONNECT_ERROR);
            }
            // putAll lets a later section overwrite fields of an earlier one, so the top-level
            // STATE and other fields come from the last section present.
            listMap.putAll(subMap);
            if (UtilMap.mapContainName(subMap, "DATAS")) {
                // Rows are appended in the order JQ, XS, OTC, each parsed as a header table with
                // the same filter.
                list.addAll(newGetJson2List(subMap.get("DATAS").toString(), bNumericalFilter));
            } else {
                listMap.put("DATAS", new ArrayList<Map<String, String>>());
            }

        }

        if (map.containsKey("XS") && map.get("XS") != null) {
            subMap = UtilJSON.parseKeyAndValueToMap(map.get("XS"));
            if (UtilMap.isEmpty(subMap) || !subMap.containsKey("STATE")) {
                // 记录接口传递来的json数据
                Log.e(TAG, "非按约定传递的json数据========>" + strJson);
                throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                    ExceptionThrow.MSG_CONNECT_ERROR);
            }
            listMap.putAll(subMap);
            if (UtilMap.mapContainName(subMap, "DATAS")) {
                list.addAll(newGetJson2List(subMap.get("DATAS").toString(), bNumericalFilter));
            } else {
                listMap.put("DATAS", new ArrayList<Map<String, String>>());
            }

        }

        if (map.containsKey("OTC") && map.get("OTC") != null) {
            subMap = UtilJSON.parseKeyAndValueToMap(map.get("OTC"));
            if (UtilMap.isEmpty(subMap) || !subMap.containsKey("STATE")) {
                // 记录接口传递来的json数据
                Log.e(TAG, "非按约定传递的json数据========>" + strJson);
                throw new ExceptionThrow(ExceptionThrow.EXCE_TYPE_BLLERROR,
                    ExceptionThrow.MSG_CONNECT_ERROR);
            }
            listMap.putAll(subMap);
            if (UtilMap.mapContainName(subMap, "DATAS")) {
                list.addAll(newGetJson2List(subMap.get("DATAS").toString(), bNumericalFilter));
            } else {
                listMap.put("DATAS", new ArrayList<Map<String, String>>());
            }

        }
        // DATAS is always set to the merged list, replacing any value copied from a section; if no
        // section is present the result holds only an empty DATAS and no STATE, with no exception.
        listMap.put("DATAS", list);
        return listMap;
    }

}
