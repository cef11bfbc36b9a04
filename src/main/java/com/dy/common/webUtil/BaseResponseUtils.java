/*
 * Builds BaseResponse objects with the two codes below. Success uses 0001 with content; errors use
 * 1001 with either a message or a content payload.
 */
package com.dy.common.webUtil;

/**
 * 构造Web应答
 */
public class BaseResponseUtils {

	//成功与失败的应答码
	private static final String SUCCESS = "0001";
	private static final String ERROR = "1001";

	public static <T> BaseResponse<T> buildSuccess(T content) {
		return new BaseResponse<>(SUCCESS, "成功", content, true);
	}

	/**
	 * 失败应答，只带信息
	 */
	public static <T> BaseResponse<T> buildError(String msg) {
		return new BaseResponse<>(ERROR, msg, null, false);
	}

	/**
	 * 失败应答，带内容
	 */
	public static <T> BaseResponse<T> buildError(T content) {
		return new BaseResponse<>(ERROR, "失败", content, false);
	}

	/**
	 * 指定应答码的应答，码为0001时表示成功
	 */
	public static <T> BaseResponse<T> buildResult(String code, String msg, T content) {
		// success comes from comparing the code with 0001, so a null or any other code gives
		// false.
		return new BaseResponse<>(code, msg, content, SUCCESS.equals(code));
	}
}
