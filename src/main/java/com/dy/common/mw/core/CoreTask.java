package com.dy.common.mw.core;

import com.dy.common.queue.NodeObj;

/**
 * 核心任务，由核心线程执行：推入的任务执行一次，常驻任务每轮执行
 */
public abstract class CoreTask implements NodeObj {

	//任务数据
	public Object data;

	/**
	 * 执行任务
	 * @return 执行结果
	 */
	public abstract Integer execute();
}
