package com.dy.common.util;

/**
 * 通用回调接口
 */
public interface Callback {

	/**
	 * 回调
	 * @param obj 回调参数
	 */
	void call(Object obj);

	/**
	 * 回调
	 * @param objs 多个回调参数
	 */
	void call(Object... objs);

	/**
	 * 异常回调
	 * @param e 异常
	 */
	void exception(Exception e);
}
