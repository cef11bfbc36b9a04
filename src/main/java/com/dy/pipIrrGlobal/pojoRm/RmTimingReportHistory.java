/*
 * History row type for timing reports, with no members beyond RmTimingReport.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 定时上报历史
 */
public class RmTimingReportHistory extends RmTimingReport {
	public RmTimingReportHistory(){}
}
