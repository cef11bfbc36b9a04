/*
 * Shared reply for the three upgrade codes; comLog reports failure when success is null or false.
 */
package com.dy.common.mw.protocol.p206V2.upVos;

import com.dy.common.mw.protocol.UpComResVo;

/**
 * 升级命令应答（9601、9602、9603）
 */
public class DataCd960XVo extends UpComResVo {
	public Boolean success;//是否成功

	@Override
	public String comLog() {
		return "升级命令执行" + (success != null && success ? "成功" : "失败");
	}
}
