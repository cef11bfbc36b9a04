/*
 * Lists the latest on-hour report rows by intake ID and inserts or updates them by primary key.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmOnHourReportLast;

import java.util.List;

/**
 * 取水口最新整点上报
 */
public interface RmOnHourReportLastMapper {
	List<RmOnHourReportLast> getRmOnHourReportLast(Long intakeId);
	int insert(RmOnHourReportLast po);
	int updateByPrimaryKey(RmOnHourReportLast po);
}
