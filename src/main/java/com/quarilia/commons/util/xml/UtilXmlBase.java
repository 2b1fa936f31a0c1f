package com.quarilia.commons.util.xml;

import android.content.Context;

/**
 * Two-way mapping for T. parse takes only a Context, so implementations locate their own source.
 */
public interface UtilXmlBase<T> {
	/**
	 * 序列化
	 * 
	 * @param t
	 *            泛型
	 * @return 序列化结果
	 * @throws Exception
	 *             异常
	 */
	public String serialize(T t) throws Exception;

	/**
	 * 解析
	 * 
	 * @param context
	 *            对象
	 * @return 泛型
	 * @throws Exception
	 *             异常
	 */
	public T parse(Context context) throws Exception;
}
