/*
 * Reply to the remote close command; comLog reports failure whenever success is null or false.
 */
package com.dy.common.mw.protocol.p206V2.upVos;

import com.dy.common.mw.protocol.UpComResVo;

/**
 * 远程关阀应答（93）
 */
public class DataCd93Vo extends UpComResVo {
	public Boolean success;//是否成功

	@Override
	public String comLog() {
		return "命令93（远程关阀）执行" + (success != null && success ? "成功" : "失败");
	}
}
