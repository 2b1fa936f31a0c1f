/*
 * Keeps a list of server addresses as one comma-joined string stored through UtilPreferences under
 * the "ParamList" key, and probes servers for reachability. Every instance method reads or
 * rewrites that single string through getParamStr and setParamStr. Edits split it on commas and
 * stores join it again with commas, so an element containing a comma would become two. The two
 * static isServerAvailable overloads do not touch the stored list: one posts an HTTP request and
 * inspects the JSON reply, and the other tries a plain TCP connection with a timeout.
 */
package com.quarilia.commons.util;

import android.content.Context;

import com.quarilia.commons.util.http.HttpUtils;
import com.quarilia.commons.util.json.UtilJSON;
import com.quarilia.commons.util.preferences.UtilPreferences;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class UtilServerIP {
	// 文件名
	private final static String mAPP_SETSERVERIP_FILE = "serverIP";
	// 字段名
	private final static String mAPP_SETSERVERIP_FIELD = "ParamList";

	private Context mContext;

	public UtilServerIP(Context voContext) {
		mContext = voContext;
	}

	/**
	 * 获取保存的IP地址
	 */
	public String[] getParams() {
		// Returns null when nothing is stored; a stored empty string splits into an array holding
		// one empty element.
		String strInfo = getParamStr();
		if (strInfo == null) {
			return null;
		}
		return strInfo.split(",");
	}

	/**
	 * 设置IP地址
	 */
	public void setParams(String[] vaAddrList) {
		// A null list stores an empty string instead of removing the entry; for example, {"a","b"}
		// stores "a,b".
		String strResult = "";
		// 如果为空，就设置一个空字符串
		if (vaAddrList == null) {
			setParamStr(strResult);
		} else {
			for (int i = 0; i < vaAddrList.length; i++) {
				strResult += vaAddrList[i];
				// 不是最后一个，则添加上"," 用来分割IP地址
				if (i != vaAddrList.length - 1) {
					strResult += ",";
				}
			}
			setParamStr(strResult);
		}
	}

	/**
	 * 判断所需设置的IP地址与保存的IP地址是否一致
	 */
	public boolean isEqual(String[] voAddrList) {
		String strResult = "";
		// 如果为空，那么strResult也要为空
		if (voAddrList == null) {
			strResult = "";
		} else {
			for (int i = 0; i < voAddrList.length; i++) {
				strResult += voAddrList[i];
				if (i != voAddrList.length - 1) {
					strResult += ",";
				}
			}
		}
		// Builds the string the same way setParams does and compares it with the stored text, so
		// element order matters and a null list matches only an empty stored string.
		return strResult.equals(getParamStr()) ? true : false;
	}

	/**
	 * 添加IP地址
	 */
	public void addParam(String vsElem) {
		// 若字符串为null，或者""都不设置
		if (vsElem == null || vsElem.equals("")) {
			return;
		}
		String strInfo = getParamStr();
		// Avoids a leading comma when the list is missing or empty; duplicates are not checked
		// here, and hasTheParam is the method that looks for them.
		if (strInfo == null || strInfo.equals("")) {
			strInfo = vsElem;
		} else {
			strInfo += ("," + vsElem);
		}
		setParamStr(strInfo);
	}

	/**
	 * 判断是否有相同的IP地址
	 * 
	 */
	public boolean hasTheParam(String vsElem) {
		if (vsElem == null || vsElem.trim().equals("")) {
			return false;
		}
		String strInfo = getParamStr();
		if (strInfo == null) {
			return false;
		}
		// The match is exact and case-sensitive against each split element, and the argument is
		// not trimmed before comparing.
		String[] strParams = strInfo.split(",");
		for (int i = 0; i < strParams.length; i++) {
			if (vsElem.equals(strParams[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除一个IP地址
	 */
	public void delParam(String vsElem) {
		if (vsElem == null || vsElem.trim().equals("")) {
			return;
		}
		String strInfo = getParamStr();
		if (strInfo == null) {
			return;
		}
		String[] strParams = strInfo.split(",");
		String strResult = "";
		// Drops every element equal to vsElem. Removing the last element leaves a trailing comma,
		// which the check below cuts off; for example, "a,b,c" minus "c" builds "a,b," and stores
		// "a,b".
		for (int i = 0; i < strParams.length; i++) {
			if (!vsElem.equals(strParams[i])) {
				strResult += strParams[i];
				if (i != strParams.length - 1) {
					strResult += ",";
				}
			}
		}
		if (!strResult.equals("")) {
			if (strResult.charAt(strResult.length() - 1) == ',') { // 最后一个是','
				setParamStr(strResult.substring(0, strResult.length() - 1));
			} else {
				setParamStr(strResult);
			}
		} else {
			setParamStr("");
		}
	}

	/**
	 * 删除ID指定的IP地址
	 */
	public void delParam(int viId) {
		// The index is zero-based into the split list; an index past the end removes nothing, but
		// the list is still rewritten.
		if (viId < 0) {
			return;
		}
		String strInfo = getParamStr();
		if (strInfo == null) {
			return;
		}
		String[] strParams = strInfo.split(",");
		String strResult = "";
		for (int i = 0; i < strParams.length; i++) {
			if (viId != i) {
				strResult += strParams[i];
				if (i != strParams.length - 1) {
					strResult += ",";
				}
			}
		}
		if (!strResult.equals("")) {
			if (strResult.charAt(strResult.length() - 1) == ',') { // 最后一个是','
				setParamStr(strResult.substring(0, strResult.length() - 1));
			} else {
				setParamStr(strResult);
			}
		} else {
			setParamStr("");
		}
	}

	/**
	 * 获取保存IP地址的字符串
	 */
	public String getParamStr() {
		return UtilPreferences.getString(mContext, mAPP_SETSERVERIP_FIELD);
	}

	private void setParamStr(String vsElem) {
		UtilPreferences.putString(mContext, mAPP_SETSERVERIP_FIELD, vsElem);
	}

	/**
	 * 判断服务器是否可以访问
	 * 
	 */
	public static boolean isServerAvailable(String strServerIP) {
		// Any failure in the request or in parsing is caught and reported as unavailable; only a
		// reply whose parsed map has STATE equal to "0" counts as available.
		boolean isAvailable = false;
		try {
			String strActionUrl = "http://" + strServerIP + "/MIS-Adapter/commonAdapter.action?";
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("ADAPTER", "MT1006");
			String strResponse = HttpUtils.httpPostString(strActionUrl, mapParams);
			// 如果response为空，不可以连接
			mapParams = UtilJSON.parseKeyAndValueToMap(strResponse);
			if (mapParams != null && mapParams.containsKey("STATE")
					&& "0".equals(mapParams.get("STATE"))) {
				isAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

	/**
	 * 判断socket能否连接上
	 * 
	 */
	public static boolean isServerAvailable(String strHostName, int intPort) {
		// Port 0 is replaced with the HTTP default, 80.
		if (intPort == 0) {
			intPort = 80;
		}
		Socket socket = new Socket();
		try {
			// 设置检测一个IP和端口是否可以连接的方法，5000代表超时的设置
			socket.connect(new InetSocketAddress(strHostName, intPort), 5000);
			return socket.isConnected();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
