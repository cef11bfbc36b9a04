/*
 * Reads client daily usage rows by ID, or by client and date, and inserts or updates them.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmClientAmountDay;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 农户日用水量
 */
public interface RmClientAmountDayMapper {
	RmClientAmountDay selectByPrimaryKey(Long id);
	/**
	 * Both arguments are bound under the names clientId and dt.
	 */
	List<RmClientAmountDay> selectByClientAndDate(@Param("clientId") Long clientId, @Param("dt") Date dt);
	int insert(RmClientAmountDay po);
	int updateByPrimaryKey(RmClientAmountDay po);
}
