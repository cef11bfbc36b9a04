package com.dy.common.mw.protocol;

/**
 * 中间结果的后续处理动作
 */
public interface MidResultAction {

	/**
	 * 处理中间结果
	 * @param result 中间结果
	 */
	void doAction(MidResult result);
}
