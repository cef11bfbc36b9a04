/*
 * Holds only a command ID and its result fields. Setters cover the three result fields, and the ID
 * is set directly.
 */
package com.dy.pipIrrGlobal.pojoRm;

import java.util.Date;

/**
 * 命令日志（由平台下发命令时产生，本中间件只写命令结果）
 */
public class RmCommandHistory {
	public Long id;//命令ID
	public Byte result;//结果：1成功，0失败
	public Date resultTime;//结果时间
	public String resultText;//结果内容

	public RmCommandHistory(){}

	public void setResultTime(Date resultTime) {
		this.resultTime = resultTime;
	}
	public void setResult(Byte result) {
		this.result = result;
	}
	public void setResultText(String resultText) {
		this.resultText = resultText;
	}
}
