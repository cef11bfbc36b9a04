/*
 * Holds the message-center settings: whether it runs, and the notify timer period.
 */
package com.dy.rtuMw.server.msCenter;

public class MsCenterConfigVo {
	public Boolean showStartInfo = false;
	public Boolean enable = false;
	public Long notifyMsInterval = 1000L;
}
