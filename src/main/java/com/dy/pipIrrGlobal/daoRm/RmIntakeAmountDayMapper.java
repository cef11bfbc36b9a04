/*
 * Reads an intake daily usage row by ID and inserts or updates such rows.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmIntakeAmountDay;

/**
 * 取水口日用水量
 */
public interface RmIntakeAmountDayMapper {
	RmIntakeAmountDay selectByPrimaryKey(Long id);
	int insert(RmIntakeAmountDay po);
	int updateByPrimaryKey(RmIntakeAmountDay po);
}
