package com.dy.rtuMw.server.local.localProtocol;

/**
 * 通信中间件时钟
 */
public class ClockVo {
	public String dt;//日期时间（yyyy-MM-dd HH:mm:ss）
	public Long millis;//时间戳（毫秒）
}
