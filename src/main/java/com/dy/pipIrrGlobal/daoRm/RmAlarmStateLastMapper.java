/*
 * Finds the latest alarm and state rows for an intake ID, returned as a list, and inserts or
 * updates such rows.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateLast;

import java.util.List;

/**
 * 取水口最新报警与状态
 */
public interface RmAlarmStateLastMapper {
	List<RmAlarmStateLast> selectByIntakeId(Long intakeId);
	int insert(RmAlarmStateLast po);
	int updateByPrimaryKey(RmAlarmStateLast po);
}
