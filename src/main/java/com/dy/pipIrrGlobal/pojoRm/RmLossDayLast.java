/*
 * Latest daily loss row, which adds only the id of its matching daily row.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 取水口最新日漏损量（每取水口一条）
 */
public class RmLossDayLast extends RmLoss {
	public Long lastHistoryId;//对应的日漏损记录ID

	public RmLossDayLast(){}
}
