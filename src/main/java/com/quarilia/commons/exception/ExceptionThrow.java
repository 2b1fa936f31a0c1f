/*
 * An error that carries an integer category code and its own message. It extends Throwable
 * directly, so catch (Exception e) does not catch it; callers catch ExceptionThrow or Throwable.
 * getMessage returns the message stored here, not the one held by Throwable.
 */
package com.quarilia.commons.exception;

public class ExceptionThrow extends Throwable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Category codes 9001 to 9005 for exce_type; the constructor does not check that the code it
	 * is given is one of them.
	 */
	public static int EXCE_TYPE_NETWORK = 9001;
	public static int EXCE_TYPE_APPERROR = 9002;
	public static int EXCE_TYPE_BLLERROR = 9003;
	public static int EXCE_TYPE_JSONERROR = 9004;
	public static int EXCE_TYPE_UNKNOWN = 9005;
	
	public static String MSG_SOCKET__ERROR = "Socket连接超时，请稍后重试！";
	public static String MSG_TIMEOUT_ERROR = "服务器连接超时，请稍后重试！";
	public static String MSG_CONNECT_ERROR = "服务端比较繁忙，请稍后重试！";
	public static String MSG_OUT_OF_MEMORY_ERROR = "内存溢出异常，请重新启动程序";
	private int exce_type;
	private String message;

	public ExceptionThrow(int exce_type, String message) {
		this.setExce_type(exce_type);
		this.setMessage(message);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	/**
	 * 获取异常类型
	 * 
	 * @return 异常类型
	 */
	public int getExce_type() {
		return exce_type;
	}

	/**
	 * 设置异常类型
	 * 
	 * @param exce_type 异常类型
	 */
	public void setExce_type(int exce_type) {
		this.exce_type = exce_type;
	}
}
