package com.dy.common.mw.protocol.p206V1.upVos;

import com.dy.common.mw.protocol.UpComResVo;

/**
 * 命令97应答
 */
public class DataCd97Vo extends UpComResVo {
	public Boolean success;//是否成功

	@Override
	public String comLog() {
		return "命令97执行" + (success != null && success ? "成功" : "失败");
	}
}
