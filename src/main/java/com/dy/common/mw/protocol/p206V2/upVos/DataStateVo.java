/*
 * to1010 gives two characters, valve first and IC card second, each '1' only when its bit equals
 * 1; a valve that is open with an invalid card gives "10".
 */
package com.dy.common.mw.protocol.p206V2.upVos;

/**
 * 状态数据，同p206V1，另有to1010()
 */
public class DataStateVo extends com.dy.common.mw.protocol.p206V1.upVos.DataStateVo {

	/** 各状态依次以1或0表示的字符串 */
	public String to1010() {
		return (valveState != null && valveState == 1 ? "1" : "0") + (stateIcEnable != null && stateIcEnable == 1 ? "1" : "0");
	}
}
