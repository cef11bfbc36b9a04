package com.dy.pipIrrGlobal.pojoRm;

import java.util.Date;

/**
 * 取水口最新日用水量（每取水口一条，累计当日数据）
 */
public class RmIntakeAmountDayLast {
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
	public Long lastHistoryId;//对应的日用水量记录ID

	public RmIntakeAmountDayLast(){}
}
