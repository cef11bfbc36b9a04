/*
 * Insert-only access to valve-open work report history rows.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmWorkReportHistory;

/**
 * 阀开工作报历史
 */
public interface RmWorkReportHistoryMapper {
	int insert(RmWorkReportHistory po);
}
