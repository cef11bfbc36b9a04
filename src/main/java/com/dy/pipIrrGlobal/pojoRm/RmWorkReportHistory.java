/*
 * History row type for work reports, with no members beyond RmWorkReport.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 阀开工作报历史
 */
public class RmWorkReportHistory extends RmWorkReport {
	public RmWorkReportHistory(){}
}
