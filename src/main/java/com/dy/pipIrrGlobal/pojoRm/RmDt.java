/*
 * Null-safe wrappers over DateTime parsing: dt keeps the time of day, and day keeps only the
 * leading date part.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.util.DateTime;

import java.util.Date;

/**
 * 本包内实体从协议数据中取时间的工具（协议数据中时间为"yyyy-MM-dd HH:mm:ss"字符串）
 */
final class RmDt {
	private RmDt(){}

	/**日期时间，为null时得null*/
	static Date dt(String s) throws Exception {
		return s == null ? null : DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(s);
	}

	/**日期（去掉时分秒），为null时得null*/
	static Date day(String s) throws Exception {
		return s == null ? null : DateTime.dateFrom_yyyy_MM_dd1(s);
	}
}
