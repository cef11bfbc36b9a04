package com.dy.pipIrrGlobal.pojoRm;

import java.util.Date;

/**
 * 农户最新日用水量（每农户一条，累计当日数据）
 */
public class RmClientAmountDayLast {
	public Long id;
	public Long clientId;
	public Double amount;//当日用水量
	public Double money;//当日花费金额
	public Date dt;//日期（关阀日）
	public Date openDtLast;//最近开阀时间
	public Date closeDtLast;//最近关阀时间
	public Date rtuDtLast;//最近控制器时钟
	public Double thisAmountLast;//最近一次用水量
	public Double thisMoneyLast;//最近一次花费金额
	public Integer thisTimeLast;//最近一次用水时长（分钟）
	public Long lastHistoryId;//对应的日用水量记录ID

	public RmClientAmountDayLast(){}
}
