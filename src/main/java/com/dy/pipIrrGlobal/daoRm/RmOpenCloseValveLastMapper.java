/*
 * Lists the latest valve open/close rows by intake ID and inserts or updates them by primary key.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmOpenCloseValveLast;

import java.util.List;

/**
 * 取水口最新开关阀记录
 */
public interface RmOpenCloseValveLastMapper {
	List<RmOpenCloseValveLast> selectByIntakeId(Long intakeId);
	int insert(RmOpenCloseValveLast po);
	int updateByPrimaryKey(RmOpenCloseValveLast po);
}
