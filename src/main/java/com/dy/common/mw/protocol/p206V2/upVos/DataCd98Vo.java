/*
 * Reply to the real-time water query; comLog appends the clock and both amounts only when
 * totalAmount is non-null, and counts a null success as failure.
 */
package com.dy.common.mw.protocol.p206V2.upVos;

import com.dy.common.mw.protocol.UpComResVo;

/**
 * 查询实时水量应答（98）
 */
public class DataCd98Vo extends UpComResVo {
	public Boolean success;//是否成功
	public String rtuDt;//控制器时钟
	public Double totalAmount;//累计水量（m³）
	public Double thisAmount;//本次（当前开阀）用水量（m³），关阀时为0

	@Override
	public String comLog() {
		String s = "命令98（查询实时水量）执行" + (success != null && success ? "成功" : "失败");
		if (totalAmount != null) {
			s += "：控制器时钟" + rtuDt + "，累计水量" + totalAmount + "m³，本次用水量" + thisAmount + "m³";
		}
		return s;
	}
}
