/*
 * Reads a command log row by ID and writes its result back by primary key.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmCommandHistory;

/**
 * 命令日志
 */
public interface RmCommandHistoryMapper {
	RmCommandHistory selectByPrimaryKey(Long id);
	/**只写命令结果（result、result_time、result_text）*/
	int updateByPrimaryKey(RmCommandHistory po);
}
