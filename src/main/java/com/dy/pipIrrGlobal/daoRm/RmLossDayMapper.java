/*
 * Reads daily loss rows by ID or by date, and inserts or updates them.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmLossDay;

import java.util.Date;
import java.util.List;

/**
 * 取水口日漏损量
 */
public interface RmLossDayMapper {
	RmLossDay selectByPrimaryKey(Long id);
	List<RmLossDay> selectByDate(Date dt);
	int insert(RmLossDay po);
	int updateByPrimaryKey(RmLossDay po);
}
