/*
 * Insert-only access to on-hour report history rows.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmOnHourReportHistory;

/**
 * 整点上报历史
 */
public interface RmOnHourReportHistoryMapper {
	int insert(RmOnHourReportHistory po);
}
