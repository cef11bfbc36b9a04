/*
 * to1010 writes one character per alarm in vals() order, '1' only for a flag equal to 1, so the 15
 * flags give a 15-character string.
 */
package com.dy.common.mw.protocol.p206V2.upVos;

/**
 * 报警数据，同p206V1，另有to1010()
 */
public class DataAlarmVo extends com.dy.common.mw.protocol.p206V1.upVos.DataAlarmVo {

	/** 各报警依次以1或0表示的字符串 */
	public String to1010() {
		StringBuilder sb = new StringBuilder();
		for (Byte v : vals()) sb.append(v != null && v == 1 ? '1' : '0');
		return sb.toString();
	}
}
