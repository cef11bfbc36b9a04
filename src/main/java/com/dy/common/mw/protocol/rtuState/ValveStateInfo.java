/*
 * Notification carrying a valve state: true means open, false means closed, and the Boolean may
 * also be null.
 */
package com.dy.common.mw.protocol.rtuState;

import com.dy.common.mw.protocol.NotifyInfo;

/**
 * 阀门（水泵）状态通知信息
 */
public class ValveStateInfo implements NotifyInfo {
	//开阀为true，关阀为false
	public Boolean openTrueCloseFalse;

	public ValveStateInfo(Boolean openTrueCloseFalse) {
		this.openTrueCloseFalse = openTrueCloseFalse;
	}
}
