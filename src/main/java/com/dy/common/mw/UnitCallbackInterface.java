package com.dy.common.mw;

/**
 * 中间件组件启动、停止的回调
 */
public interface UnitCallbackInterface {

	/**
	 * 回调
	 * @param obj 回调参数
	 * @throws Exception 异常
	 */
	void call(Object obj) throws Exception;
}
