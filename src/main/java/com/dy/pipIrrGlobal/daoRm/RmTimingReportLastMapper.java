/*
 * Lists the latest timed report rows by intake ID and inserts or updates them by primary key.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmTimingReportLast;

import java.util.List;

/**
 * 取水口最新定时上报
 */
public interface RmTimingReportLastMapper {
	List<RmTimingReportLast> getRmTimingReportLast(Long intakeId);
	int insert(RmTimingReportLast po);
	int updateByPrimaryKey(RmTimingReportLast po);
}
