/*
 * Reads the clock once and returns it both as a yyyy-MM-dd HH:mm:ss string and as epoch
 * milliseconds, so the two values always agree.
 */
package com.dy.rtuMw.server.local.localProtocol;

import com.dy.common.util.DateTime;

import java.util.Date;

/**
 * 查询通信中间件时钟
 */
public class ClockDeal {
	public ClockVo deal() throws Exception {
		Date now = new Date();
		ClockVo vo = new ClockVo();
		vo.dt = DateTime.yyyy_MM_dd_HH_mm_ss(now);
		vo.millis = now.getTime();
		return vo;
	}
}
