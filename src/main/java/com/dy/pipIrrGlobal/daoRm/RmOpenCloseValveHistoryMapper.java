/*
 * Reads valve open/close history rows by ID, and inserts or updates them.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmOpenCloseValveHistory;

/**
 * 开关阀历史记录
 */
public interface RmOpenCloseValveHistoryMapper {
	RmOpenCloseValveHistory selectByPrimaryKey(Long id);
	int insert(RmOpenCloseValveHistory po);
	int updateByPrimaryKey(RmOpenCloseValveHistory po);
}
