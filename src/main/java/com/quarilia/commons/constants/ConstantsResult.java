/*
 * Collects the names and codes used to read server result maps: the MSG, STATE, DATAS and SIZE
 * keys, the success code "0" with its message, and numeric error codes with user-facing messages.
 * Classes that implement it, such as FragmentBase and DataBase, use these without qualification.
 */
package com.quarilia.commons.constants;

public interface ConstantsResult {
	/**
	 * 请求成功
	 */
	public static final String RESULTS_SUCCESSFUL = "0";

	/**
	 * 请求成功 提示信息
	 */
	public static final String MSG_SUCCESS = "成功";

	/**
	 * 结果信息
	 */
	public static final String RESULTS_NAME_MSG = "MSG";
	/**
	 * 同MSG
	 */

	public static final String RESULTS_NAME_STATE = "STATE";
	/**
	 * 结果数据
	 */
	public static final String RESULTS_NAME_DATAS = "DATAS";
	/**
	 * 结果size
	 */
	public static final String RESULTS_NAME_SIZE = "SIZE";

	/**
	 * 系统异常
	 */
	public final static int ERROR_BUSSINESS_THROW = 11114;
	public final static String MSG_NETERROR = "网络不稳定，请稍后重试";

	public final static int ERROR_BLL_HANDLE_THROW = 11115;
	public final static String MSG_BLLERROR = "业务异常";

	public final static int ERROR_NETWORK_CONNECTED = 11111;

	/**
	 * 签名错误
	 */
	public static final int SIGNATURE_ERROR = -3;

	/**
	 * 在其他设备登录
	 */
	public static final int LOGIN_ON_OTHER_DEVICE = -2;

	/**
	 * 在其他设备登录v2
	 */
	public static final int LOGIN_ON_OTHER_DEVICE2 = 108;

}
