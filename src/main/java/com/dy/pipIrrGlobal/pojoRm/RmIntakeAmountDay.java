package com.dy.pipIrrGlobal.pojoRm;

import java.util.Date;

/**
 * 取水口日用水量（每取水口每日一条）
 */
public class RmIntakeAmountDay {
	public Long id;
	public Long intakeId;
	public Long controllerIdLast;//最近上报的控制器ID
	public String rtuAddrLast;//最近上报的控制器地址
	public Date dt;//日期
	public Date dtLast;//最近接收时间
	public Date rtuDtLast;//最近控制器时钟
	public Double totalAmountLast;//最近累计水量
	public Double amount;//当日用水量
	public Double money;//当日花费金额
	public Integer times;//当日上报次数

	public RmIntakeAmountDay(){}
}
