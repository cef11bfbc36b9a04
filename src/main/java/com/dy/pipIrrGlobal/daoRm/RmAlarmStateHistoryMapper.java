/*
 * Insert-only access: alarm and state history rows are added here, never read or updated.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateHistory;

/**
 * 报警与状态历史
 */
public interface RmAlarmStateHistoryMapper {
	int insert(RmAlarmStateHistory po);
}
