/*
 * Lists the latest daily loss rows by intake ID or by date, and inserts or updates them by primary
 * key.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmLossDayLast;

import java.util.Date;
import java.util.List;

/**
 * 取水口最新日漏损量
 */
public interface RmLossDayLastMapper {
	List<RmLossDayLast> selectByIntakeId(Long intakeId);
	List<RmLossDayLast> selectByDate(Date dt);
	int insert(RmLossDayLast po);
	int updateByPrimaryKey(RmLossDayLast po);
}
