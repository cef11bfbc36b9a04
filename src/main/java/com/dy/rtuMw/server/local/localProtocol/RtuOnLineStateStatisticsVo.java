/*
 * Public-field holder for the counts of online and offline RTUs.
 */
package com.dy.rtuMw.server.local.localProtocol;

/**
 * RTU在线离线统计
 */
public class RtuOnLineStateStatisticsVo {
	public Integer onLineNum;//在线RTU数
	public Integer offLineNum;//离线RTU数
}
