/*
 * Reply to the valve status query; comLog adds valve and IC-card wording only when stateVo is set,
 * and treats null bits as closed and invalid.
 */
package com.dy.common.mw.protocol.p206V2.upVos;

import com.dy.common.mw.protocol.UpComResVo;

/**
 * 查询阀门状态应答（97）
 */
public class DataCd97Vo extends UpComResVo {
	public Boolean success;//是否成功
	public DataStateVo stateVo;//状态

	@Override
	public String comLog() {
		String s = "命令97（查询阀门状态）执行" + (success != null && success ? "成功" : "失败");
		if (stateVo != null) {
			s += "：阀门" + (stateVo.valveState != null && stateVo.valveState == 1 ? "开" : "关")
					+ "，IC卡功能" + (stateVo.stateIcEnable != null && stateVo.stateIcEnable == 1 ? "有效" : "无效");
		}
		return s;
	}
}
