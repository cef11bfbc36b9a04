/*
 * Reply to the remote open command; comLog reports failure whenever success is null or false.
 */
package com.dy.common.mw.protocol.p206V1.upVos;

import com.dy.common.mw.protocol.UpComResVo;

/**
 * 远程开阀应答（92）
 */
public class DataCd92Vo extends UpComResVo {
	public Boolean success;//是否成功

	@Override
	public String comLog() {
		return "命令92（远程开阀）执行" + (success != null && success ? "成功" : "失败");
	}
}
