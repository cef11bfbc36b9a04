/*
 * Lists the latest daily intake usage rows by intake ID and inserts or updates them by primary
 * key.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmIntakeAmountDayLast;

import java.util.List;

/**
 * 取水口最新日用水量
 */
public interface RmIntakeAmountDayLastMapper {
	List<RmIntakeAmountDayLast> selectByIntakeId(Long intakeId);
	int insert(RmIntakeAmountDayLast po);
	int updateByPrimaryKey(RmIntakeAmountDayLast po);
}
