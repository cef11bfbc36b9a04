/*
 * Lists the latest work report rows by intake ID and inserts or updates them by primary key.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmWorkReportLast;

import java.util.List;

/**
 * 取水口最新阀开工作报
 */
public interface RmWorkReportLastMapper {
	List<RmWorkReportLast> selectByIntakeId(Long intakeId);
	int insert(RmWorkReportLast po);
	int updateByPrimaryKey(RmWorkReportLast po);
}
