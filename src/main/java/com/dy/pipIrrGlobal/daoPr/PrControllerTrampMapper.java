/*
 * Looks up tramp controllers by rtuAddr as a list, and inserts or updates PrControllerTramp rows
 * by primary key.
 */
package com.dy.pipIrrGlobal.daoPr;

import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;

import java.util.List;

/**
 * 流浪控制器
 */
public interface PrControllerTrampMapper {
	List<PrControllerTramp> getPrControllerTrampByRtuAddr(String rtuAddr);
	int insert(PrControllerTramp po);
	int updateByPrimaryKey(PrControllerTramp po);
}
