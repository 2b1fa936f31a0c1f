/*
 * Posts push-message requests through a DataJSONHttpHelper bound to a host given at construction.
 * Each method passes its requesttype and params straight to the helper. ExceptionThrow is caught
 * and printed and an empty map is returned, so callers cannot tell a failed request from an empty
 * reply.
 */
package com.quarilia.gxtw.data;

import com.quarilia.commons.exception.ExceptionThrow;
import com.quarilia.data.DataJSONHttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息推送请求接口
 */
public class GxtwMsgHttpAdapterAPI {

    private String host;

    protected DataJSONHttpHelper jsonHttpHelper;

    public GxtwMsgHttpAdapterAPI(String strHostIP) {
        // Only the host is passed in, so the plain http scheme is prefixed here. The helper is
        // built once and shared by every call.
        host = "http://" + strHostIP;
        jsonHttpHelper = new DataJSONHttpHelper(host);
    }


    public Map<String, Object> bindAccount2XgToken(String requesttype, Map<String, String> params) {
        Map<String, Object> result = new HashMap<>();
        try {
            result = jsonHttpHelper.postPushGetObjList(requesttype, params);
        } catch (ExceptionThrow e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>Title: getPushMsgList</p>
     * <p>Description: 获取消息推送表</p>
     *
     * @param requesttype
     * @param params
     * @return
     */
    public Map<String, Object> getPushMsgList(String requesttype, Map<String, String> params) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // This method uses postMapGetObjList, while the other three methods use
            // postPushGetObjList.
            result = jsonHttpHelper.postMapGetObjList(requesttype, params);
        } catch (ExceptionThrow e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>Title: getPushMsgDetails</p>
     * <p>Description: 获取消息推送详情</p>
     *
     * @param requesttype
     * @param params
     * @return
     */
    public Map<String, Object> getPushMsgDetails(String requesttype, Map<String, String> params) {
        Map<String, Object> result = new HashMap<>();
        try {
            result = jsonHttpHelper.postPushGetObjList(requesttype, params);
        } catch (ExceptionThrow e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>Title: getPushMsgLists</p>
     * <p>Description: 获取消息推送信息</p>
     *
     * @param requesttype
     * @param params
     * @return
     */
    public Map<String, Object> getPushMsgLists(String requesttype, Map<String, String> params) {
        Map<String, Object> result = new HashMap<>();
        try {
            result = jsonHttpHelper.postPushGetObjList(requesttype, params);
        } catch (ExceptionThrow e) {
            e.printStackTrace();
        }
        return result;
    }

}
