/*
 * Generic reply with public code, message, payload and success fields. The constructor does not
 * check that success agrees with code.
 */
package com.dy.common.webUtil;

/**
 * Web请求的JSON应答
 */
public class BaseResponse<T> {
	//应答码：成功为0001
	public String code;
	//应答信息
	public String msg;
	//应答内容
	public T content;
	//是否成功
	public boolean success;

	public BaseResponse() {
	}

	public BaseResponse(String code, String msg, T content, boolean success) {
		this.code = code;
		this.msg = msg;
		this.content = content;
		this.success = success;
	}
}
