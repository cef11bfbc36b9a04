/*
 * Config holder for the two worker pools; the enable and display flags default to false, and
 * thread counts and timeouts stay null until set.
 */
package com.dy.common.mw.support;

/**
 * 支持模块配置：短、长工作线程池
 * 线程数-1表示不限（最小线程数-1即不保留空闲线程），超时单位毫秒，忙碌超时-1表示不限
 */
public class SupportUnitConfigVo {
	public Integer short_maxThread;
	public Integer short_minThread;
	public Integer short_freeTimeout;
	public Integer short_busyTimeout;
	public Integer long_maxThread;
	public Integer long_minThread;
	public Integer long_freeTimeout;
	public Integer long_busyTimeout;
	public Boolean enableShortThreadPool = false;
	public Boolean enableLongThreadPool = false;
	public Boolean showStartInfo = false;
}
