/*
 * Holds mutable static strings for a webservice host, port and request address, a push-service
 * address and a URI, each read and written through paired static getters and setters. All of them
 * start as empty strings, so callers must set them before building requests. Because the fields
 * are public and static, any write is seen by every later reader.
 */
package com.quarilia.commons;

public class GlobalConfig {

    public static String HOST = ""; //保存webservice主机地址
    public static String PORT = ""; //保存webservice端口号
    public static String REQUEST_ADDRESS = ""; //保存webservice地址
    public static String TS_REQUEST_ADDRESS = ""; //保存推送服务地址
    public static String URI = "";

    public static String getHOST() {
        return HOST;
    }
    public static void setHOST(String HOST) {
        GlobalConfig.HOST = HOST;
    }

    public static String getPORT() {
        return PORT;
    }
    public static void setPORT(String PORT) {
        GlobalConfig.PORT = PORT;
    }

    public static String getURI() {
        return URI;
    }
    /**
     * The argument, though named URL, is stored in the URI field that getURI returns.
     */
    public static void setURI(String URL) {
        GlobalConfig.URI = URL;
    }

    public static String getREQUEST_ADDRESS() {
        return REQUEST_ADDRESS;
    }
    public static void setREQUEST_ADDRESS(String REQUEST_ADDRESS) {
        GlobalConfig.REQUEST_ADDRESS = REQUEST_ADDRESS;
    }

    public static String getTS_REQUEST_ADDRESS() {
        return TS_REQUEST_ADDRESS;
    }
    public static void setTS_REQUEST_ADDRESS(String TS_REQUEST_ADDRESS) {
        GlobalConfig.TS_REQUEST_ADDRESS = TS_REQUEST_ADDRESS;
    }

}
