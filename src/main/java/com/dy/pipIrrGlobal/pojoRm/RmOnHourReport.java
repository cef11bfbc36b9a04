/*
 * Shared fields and parsing for on-hour C0 reports from V1 or V2 controllers. Both overloads
 * funnel into set, which converts the receive and controller times through RmDt and copies the
 * amounts.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V2.DataV2;

import java.util.Date;

/**
 * 整点上报（C0）（最新与历史共用部分）
 */
abstract class RmOnHourReport {
	public Long id;
	public Long controllerId;
	public Long intakeId;
	public String rtuAddr;
	public Date dt;//接收时间
	public Date rtuDt;//控制器时钟
	public Double totalAmount;//累计水量（V1协议无）
	public Double lossAmount;//当日漏损量

	public void valueFrom(DataV1 dV1, com.dy.common.mw.protocol.p206V1.upVos.DataCdC0Vo vo) throws Exception {
		set(dV1.dt, vo.rtuDt, null, vo.lossAmount);
	}
	public void valueFrom(DataV2 dV2, com.dy.common.mw.protocol.p206V2.upVos.DataCdC0Vo vo) throws Exception {
		set(dV2.dt, vo.rtuDt, vo.totalAmount, vo.lossAmount);
	}

	/**
	 * Every field is assigned even when the argument is null, so reusing an object replaces all of
	 * its earlier values.
	 */
	private void set(String dt, String rtuDt, Double totalAmount, Double lossAmount) throws Exception {
		this.dt = RmDt.dt(dt);
		this.rtuDt = RmDt.dt(rtuDt);
		this.totalAmount = totalAmount;
		this.lossAmount = lossAmount;
	}
}
