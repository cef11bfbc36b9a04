/*
 * Names the downlink commands accepted for p206V202404: 99 is named here, codes starting with 16
 * are looked up through CommandV1, and any other code gives null.
 */
package com.dy.common.mw.protocol.p206V202404;

import com.dy.common.mw.protocol.p206V1.CommandV1;

/**
 * p206V202404 所支持的下行命令（帧由CommandV1构造，协议号3）：99清空命令，无数据；1600~1603升级命令，同p206V1
 */
public class CommandV202404 {

	/**
	 * 命令名称，不支持的命令返回null
	 */
	public static String name(String code) {
		return code.equals("99") ? "清空命令" : code.startsWith("16") ? CommandV1.name(code) : null;
	}
}
