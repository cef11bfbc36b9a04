package com.dy.rtuMw.server.msCenter;

/**
 * Defaults keep the message center disabled; notifyMsInterval is passed to the timer as its
 * period.
 */
public class MsCenterConfigVo {
	public Boolean showStartInfo = Boolean.valueOf(false);
	public Boolean enable = Boolean.valueOf(false);
	public Long notifyMsInterval = Long.valueOf(1000L);
}
