package com.dy.common.mw;

/**
 * 中间件组件（模块）接口
 */
public interface UnitInterface {

	/**
	 * 设置组件适配器
	 * @param adapter 适配器
	 * @throws Exception 异常
	 */
	void setAdapter(UnitAdapterInterface adapter) throws Exception;

	/**
	 * 启动组件
	 * @param callback 启动完成后的回调
	 * @throws Exception 异常
	 */
	void start(UnitCallbackInterface callback) throws Exception;

	/**
	 * 停止组件
	 * @param callback 停止完成后的回调
	 * @throws Exception 异常
	 */
	void stop(UnitCallbackInterface callback) throws Exception;
}
