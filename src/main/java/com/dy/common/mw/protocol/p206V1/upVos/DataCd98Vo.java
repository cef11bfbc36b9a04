package com.dy.common.mw.protocol.p206V1.upVos;

import com.dy.common.mw.protocol.UpComResVo;

/**
 * 命令98应答
 */
public class DataCd98Vo extends UpComResVo {
	public Boolean success;//是否成功

	@Override
	public String comLog() {
		return "命令98执行" + (success != null && success ? "成功" : "失败");
	}
}
