package com.dy.common.mw.protocol;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * RTU命令应答数据VO的父类（无属性时也可转为JSON）
 */
@JsonAutoDetect
public class UpComResVo {

	/**
	 * 命令执行结果的文字描述，子类覆盖
	 * @return 无自有描述时返回null
	 */
	public String comLog() {
		return null;
	}

	/**
	 * 通用的命令执行结果描述
	 * @param code 功能码
	 * @return 描述
	 */
	public String comLog(String code) {
		return "命令（功能码" + code + "）已执行";
	}
}
