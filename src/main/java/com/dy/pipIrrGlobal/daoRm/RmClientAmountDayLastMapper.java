/*
 * Lists the latest daily usage rows by client ID and inserts or updates them by primary key.
 */
package com.dy.pipIrrGlobal.daoRm;

import com.dy.pipIrrGlobal.pojoRm.RmClientAmountDayLast;

import java.util.List;

/**
 * 农户最新日用水量
 */
public interface RmClientAmountDayLastMapper {
	List<RmClientAmountDayLast> selectByClientId(Long clientId);
	int insert(RmClientAmountDayLast po);
	int updateByPrimaryKey(RmClientAmountDayLast po);
}
