/*
 * Latest work report row, one per intake, with nothing beyond RmWorkReport.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 取水口最新阀开工作报（每取水口一条）
 */
public class RmWorkReportLast extends RmWorkReport {
	public RmWorkReportLast(){}
}
