/*
 * History row type for on-hour reports, with no members beyond RmOnHourReport.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 整点上报历史
 */
public class RmOnHourReportHistory extends RmOnHourReport {
	public RmOnHourReportHistory(){}
}
