/*
 * Latest timing report row, one per intake, with nothing beyond RmTimingReport.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 取水口最新定时上报（每取水口一条）
 */
public class RmTimingReportLast extends RmTimingReport {
	public RmTimingReportLast(){}
}
