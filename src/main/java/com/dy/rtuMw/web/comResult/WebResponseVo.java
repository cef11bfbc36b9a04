/*
 * Reply from the web platform to a command-result callback. Unknown JSON properties are ignored
 * when it is bound.
 */
package com.dy.rtuMw.web.comResult;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * web平台对命令结果回调的应答
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebResponseVo {
	public String code;//应答码
	public String msg;//应答消息
	public Object content;//应答内容
	public Boolean success;//是否成功
}
