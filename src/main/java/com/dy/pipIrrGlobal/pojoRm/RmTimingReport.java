/*
 * Shared fields for V202404 timing reports. valueFrom takes the receive time from the frame data,
 * and the controller time, total amount and instant flow from the report, converting both times
 * through RmDt.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd83Vo;

import java.util.Date;

/**
 * 定时上报（V202404的83）（最新与历史共用部分）
 */
abstract class RmTimingReport {
	public Long id;
	public Long controllerId;
	public Long intakeId;
	public String rtuAddr;
	public Date dt;//接收时间
	public Date rtuDt;//控制器时钟
	public Double totalAmount;//累计水量
	public Double instantFlow;//瞬时流量

	public void valueFrom(DataV202404 dV, DataCd83Vo vo) throws Exception {
		this.dt = RmDt.dt(dV.dt);
		this.rtuDt = RmDt.dt(vo.rtuDt);
		this.totalAmount = vo.totalAmount;
		this.instantFlow = vo.instantFlow;
	}
}
