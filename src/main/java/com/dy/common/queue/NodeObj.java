package com.dy.common.queue;

/**
 * 队列节点中存放的对象
 */
public interface NodeObj {

	/**
	 * 对象自我处理
	 * @return 处理完成（可从队列中移除）返回true
	 */
	default boolean dealSelf() {
		return true;
	}
}
