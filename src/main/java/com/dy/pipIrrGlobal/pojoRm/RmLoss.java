/*
 * Shared fields and parsing for a per-intake daily loss record, filled from a V1 or V2 C0 report.
 * Both overloads pass the same three values to set, which converts the time strings through RmDt.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V2.DataV2;

import java.util.Date;

/**
 * 取水口日漏损量（最新与日记录共用部分）
 */
abstract class RmLoss {
	public Long id;
	public Long controllerId;
	public Long intakeId;
	public String rtuAddr;
	public Date dt;//日期（接收日）
	public Date dtLast;//最近接收时间
	public Date dtRtu;//最近控制器时钟
	public Double lossAmount;//当日漏损量

	public void valueFrom(DataV1 dV1, com.dy.common.mw.protocol.p206V1.upVos.DataCdC0Vo vo) throws Exception {
		set(dV1.dt, vo.rtuDt, vo.lossAmount);
	}
	public void valueFrom(DataV2 dV2, com.dy.common.mw.protocol.p206V2.upVos.DataCdC0Vo vo) throws Exception {
		set(dV2.dt, vo.rtuDt, vo.lossAmount);
	}

	/**
	 * The single receive string feeds both dt, through RmDt.day, and dtLast, through RmDt.dt. If a
	 * conversion throws, fields assigned before it keep their new values and lossAmount keeps its
	 * old one.
	 */
	private void set(String dt, String rtuDt, Double lossAmount) throws Exception {
		this.dt = RmDt.day(dt);
		this.dtLast = RmDt.dt(dt);
		this.dtRtu = RmDt.dt(rtuDt);
		this.lossAmount = lossAmount;
	}
}
