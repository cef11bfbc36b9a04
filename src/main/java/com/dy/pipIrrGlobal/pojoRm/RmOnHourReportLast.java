/*
 * Latest on-hour report row, one per intake, with nothing beyond RmOnHourReport.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 取水口最新整点上报（每取水口一条）
 */
public class RmOnHourReportLast extends RmOnHourReport {
	public RmOnHourReportLast(){}
}
