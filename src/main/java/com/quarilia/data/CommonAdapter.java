/*
 * Builds request parameter maps for a fixed set of business calls, tags each with an ADAPTER code
 * such as MT1001 and posts it through the inherited postMapGetObjList to the path in
 * COMMONADAPTER. Nearly every public method goes through commonPost, which returns the parsed
 * response map (STATE, other top-level fields and DATAS), or an empty map when the post throws
 * ExceptionThrow. getTradingDayList goes one step further and turns the SECTIONS field of a
 * successful MT1007 response into a list of maps. yshanghuiCheckUpdate bypasses the adapter path
 * and calls the helper's update-center request directly.
 */
package com.quarilia.data;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.EntyPhoneInfo;
import com.quarilia.commons.exception.ExceptionThrow;
import com.quarilia.commons.util.json.UtilJSON;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.data.constants.ConstantsCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 常用适配器接口类
 *
 */
public class CommonAdapter extends DataJSONHttpAdapterAPI implements
        ConstantsCommon {
    /** 日志输出指定TAG */
    private static final String TAG = Log.makeTag(CommonAdapter.class, true);
    /** 常用适配器接口 */
    private static final String COMMONADAPTER = "/commonAdapter.action?";

    /**
     * 构造方法
     * 
     * @param strServerPath
     *            服务器IP地址
     */
    public CommonAdapter(String strServerPath) {
        // The base class keeps COMMONADAPTER as the suffix that its helper appends to
        // strServerPath for every post made by this adapter.
        super(strServerPath, COMMONADAPTER);
    }

    /**
     * 注册系统
     * 
     * @param entyPhoneInfo
     *            手机信息
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> registerSystem(EntyPhoneInfo entyPhoneInfo) {
        // The keys here are the field names the MT1001 call sends; commonPost then adds ADAPTER to
        // this same map.
        Map<String, String> map = new HashMap<String, String>();

        map.put("BRAND", entyPhoneInfo.getmBrand());
        map.put("MODEL", entyPhoneInfo.getmModel());
        map.put("OS", entyPhoneInfo.getmOs());
        map.put("OSVERSION", entyPhoneInfo.getmOsVersion());
        map.put("SCREEN", entyPhoneInfo.getmScreen());
        map.put("RESOLUTION", entyPhoneInfo.getmResolution());
        map.put("MIDU", entyPhoneInfo.getmMidu());
        map.put("UQID", entyPhoneInfo.getmUqid());
        map.put("OSID", entyPhoneInfo.getmOsid());
        map.put("TVERSION", entyPhoneInfo.getmTversion());
        map.put("TYPE", entyPhoneInfo.getmType());

        return commonPost(map, "MT1001");
    }

    /**
     * 获取验证码
     * 
     * @param map
     *            post请求参数
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> getCheckCode(Map<String, String> map) {
        // commonPost writes ADAPTER into the caller's map, so the map passed in is changed, and
        // any ADAPTER already in it is replaced by MT1005.
        return commonPost(map, "MT1005");
    }

    /**
     * 获取广告图片和新闻详情
     * 
     * @param map
     *            post请求参数
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> getAdPicNews(Map<String, String> map) {
        return commonPost(map, "MT1014");
    }

    /**
     * 检查系统更新
     * 
     * @param map
     *            post请求参数
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> checkUpdate(Map<String, String> map) {
        return commonPost(map, "MT1002");
    }

    /**
     * 登录转账系统
     * 
     * @param map
     *            post请求参数
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> loginTransSystem(Map<String, String> map) {
        return commonPost(map, "MT1003");
    }

    /**
     * 修改登录密码和转账密码
     * 
     * @param map
     *            post请求参数
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> changePassword(Map<String, String> map) {
        return commonPost(map, "MT1004");
    }

    /**
     * 获取服务器网络状况
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> getCheckNetwork() {
        // A null map is allowed: commonPost creates an empty one, so this request carries only
        // ADAPTER=MT1006.
        return commonPost(null, "MT1006");
    }

    /**
     * 清空服务器缓存
     * 
     * @param map
     *            post请求参数
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> clearServerCache(Map<String, String> map) {
        return commonPost(map, "MT1008");
    }

    /**
     * 获取交易令牌
     * 
     * @param map
     *            post请求参数
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> getToken(Map<String, String> map) {
        return commonPost(map, "MT1009");
    }

    /**
     * 获取交易日列表
     * 
     * @param strWareId
     *            品种代码
     * @param strSignature
     *            验证msg
     * 
     * @return 返回List对象，其中list中元素为Map集合 返回List对象
     */
    public List<Map<String, String>> getTradingDayList(String strWareId,
            String strSignature) {
        Map<String, String> map = new HashMap<String, String>();

        // Same parameters as commonPost would send, but the response is parsed further below
        // instead of being returned as is.
        map.put("ADAPTER", "MT1007");
        map.put("WAREID", strWareId);
        map.put("SIGNATURE", strSignature);

        Map<String, Object> list = null;
        List<Map<String, String>> listMap = null;

        try {
            // If the post throws ExceptionThrow, the assignment on the next line never runs, so
            // the method returns null rather than an empty list.
            list = postMapGetObjList(map);
            listMap = new ArrayList<Map<String, String>>();

            // A list is only filled when STATE is "0" and SECTIONS is present; any other response
            // yields an empty list.
            if (UtilMap.mapObjectContainName(list, "STATE")
                    && "0".equals(list.get("STATE").toString())
                    && UtilMap.mapObjectContainName(list, "SECTIONS")) {
                // SECTIONS arrives as a JSON array string and is parsed with org.json; each
                // element becomes one key/value map in order.
                JSONArray jsonArray = new JSONArray(list.get("SECTIONS")
                        .toString());

                for (int i = 0; i < jsonArray.length(); i++) {
                    listMap.add(UtilJSON.parseKeyAndValueToMap(jsonArray.get(i)
                            .toString()));
                }
            }
        } catch (JSONException e) {
            // On a JSONException the list keeps the sections parsed before the failing element, so
            // a partial list can be returned.
            e.printStackTrace();
            Log.e(TAG, "请求MT1007分时交易节出错======>");
        } catch (ExceptionThrow e) {
            e.printStackTrace();

        }

        return listMap;
    }

    /**
     * 获取交易日列表
     * 
     * @param map
     *            post请求参数
     * 
     * @return 返回List对象，其中list中元素为Map集合 返回List对象
     */
    public List<Map<String, String>> getTradingDayList(Map<String, String> map) {
        // The map must not be null here (put would throw NullPointerException), and the caller's
        // map is modified with ADAPTER=MT1007.
        map.put("ADAPTER", "MT1007");

        Map<String, Object> list = null;
        List<Map<String, String>> listMap = null;

        try {
            list = postMapGetObjList(map);
            listMap = new ArrayList<Map<String, String>>();

            if (UtilMap.mapObjectContainName(list, "STATE")
                    && "0".equals(list.get("STATE").toString())
                    && UtilMap.mapObjectContainName(list, "SECTIONS")) {
                JSONArray jsonArray = new JSONArray(list.get("SECTIONS")
                        .toString());

                for (int i = 0; i < jsonArray.length(); i++) {
                    listMap.add(UtilJSON.parseKeyAndValueToMap(jsonArray.get(i)
                            .toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "请求MT1007分时交易节出错======>");
        } catch (ExceptionThrow e) {
            e.printStackTrace();

        }

        return listMap;
    }

    /**
     * 向更新中心服务器检查更新
     * 
     * @param map
     *            参数
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    public Map<String, Object> yshanghuiCheckUpdate(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<String, String>();
        }

        Map<String, Object> list = new HashMap<String, Object>();

        try {
            // Posts to the helper's fixed update-center address, not to strServerPath, and adds no
            // ADAPTER key; on ExceptionThrow the empty map created above is returned.
            list = jsonHttpHelper.YSHANGHUIpostGetObjList(map);
        } catch (ExceptionThrow e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * commonPost
     * 
     * @param map
     *            参数
     * @param strAdapter
     *            适配器
     * 
     * @return 返回Map Key：String类型 Value：返回值为0或any 返回值为0，表示成功，否则为出错信息
     */
    private Map<String, Object> commonPost(Map<String, String> map,
            String strAdapter) {
        if (map == null) {
            map = new HashMap<String, String>();
        }

        // Overwrites any ADAPTER value the caller put in the map.
        map.put("ADAPTER", strAdapter);

        Map<String, Object> list = new HashMap<String, Object>();

        try {
            // On ExceptionThrow the empty map is returned, so it has no STATE key; callers tell
            // success apart by checking STATE.
            list = postMapGetObjList(map);
        } catch (ExceptionThrow e) {
            e.printStackTrace();
        }

        return list;
    }
}
