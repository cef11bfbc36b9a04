/*
 * Latest open/close row per intake; it adds the matching history id and public access for emptying
 * the open half.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 取水口最新开关阀记录（每取水口一条）
 */
public class RmOpenCloseValveLast extends RmOpenCloseValve {
	public Long lastHistoryId;//对应的开关阀历史记录ID

	public RmOpenCloseValveLast(){}

	/**清空开阀部分*/
	public void clearOpenValue() {
		this.clearOpen();
	}
}
