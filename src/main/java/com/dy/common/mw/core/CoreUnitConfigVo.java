/*
 * Core unit settings with defaults: 100 ms rounds, queue warning 1000000, maximum 1100000.
 */
package com.dy.common.mw.core;

/**
 * 核心模块配置
 */
public class CoreUnitConfigVo {
	//核心线程每轮处理的间隔（毫秒）
	public Long coreInterval = 100L;
	//任务队列的警告值与最大值
	public Integer queueWarnSize = 1000000;
	public Integer queueMaxSize = 1100000;
	public Boolean showStartInfo = false;
}
