/*
 * Declares the request layer's contract: each abstract method sends a POST with a context string
 * and a map of string parameters, returns the result as a map of objects, and may throw
 * ExceptionThrow. Per their comments, the variants cover plain, push and market-service requests,
 * and two of them take an extra Boolean flag.
 */
package com.quarilia.commons.base.data;

import com.quarilia.commons.constants.ConstantsResult;
import com.quarilia.commons.exception.ExceptionThrow;

import java.util.Map;

/**
 * Implementing ConstantsResult lets implementations use result keys such as MSG and DATAS and the
 * error codes without qualification.
 */
abstract public class DataBase implements ConstantsResult {

    // 发送post请求
    public abstract Map<String, Object> postMapGetObjList(String context,
                                                          Map<String, String> map) throws ExceptionThrow;

    // 发送post请求
    public abstract Map<String, Object> postMapGetObjHeaderList(
            String context, Map<String, String> map, Boolean what)
            throws ExceptionThrow;

    // 发送post请求 PUSH
    public abstract Map<String, Object> postPushGetObjList(String context,
                                                           Map<String, String> map) throws ExceptionThrow;

    // 发送POST请求，MARKETSERVICE服务
    public abstract Map<String, Object> postMarketMapGetObjHeaderList(
            String context, Map<String, String> map, Boolean what)
            throws ExceptionThrow;
}
