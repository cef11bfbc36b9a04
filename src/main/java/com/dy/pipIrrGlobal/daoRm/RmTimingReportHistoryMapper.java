/*
 * Insert-only access to timed report history rows.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmTimingReportHistory;

/**
 * 定时上报历史
 */
public interface RmTimingReportHistoryMapper {
	int insert(RmTimingReportHistory po);
}
