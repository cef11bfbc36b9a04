/*
 * Carries one command between web and RTU as public fields. The two createReturn methods turn the
 * same object into a resultCommand by overwriting type, success, message, id and code, and leave
 * the other fields as they were. toString prints every field, shows a byte[] attachment only by
 * its length, and adds success and message only once success is set.
 */
package com.dy.common.mw.protocol;

/**
 * 命令：web发来的内部命令（innerCommand）、发向RTU的外部命令（outerCommand），以及返回给web的结果命令（resultCommand）
 */
public class Command {
	public String id;
	//innerCommand、outerCommand或resultCommand
	public String type;
	public String code;
	public String rtuAddr;
	public String protocol;
	public Short protocolVersion;
	//命令结果回送web的地址
	public String rtuResultSendWebUrl;
	public Object param;
	public Object attachment;
	//结果命令：是否成功及说明
	public Boolean success;
	public String message;

	/**
	 * 构造成功的结果命令
	 * @param message 说明
	 * @param commandId 原命令ID
	 * @param code 原命令功能码
	 * @return 本对象
	 */
	public Command createReturnSuccessCommand(String message, String commandId, String code) {
		return this.createReturnCommand(true, message, commandId, code);
	}

	/**
	 * 构造失败的结果命令
	 * @param message 说明
	 * @param commandId 原命令ID
	 * @param code 原命令功能码
	 * @return 本对象
	 */
	public Command createReturnErrorCommand(String message, String commandId, String code) {
		return this.createReturnCommand(false, message, commandId, code);
	}

	/**
	 * Changes this instance in place and returns it, so a caller reusing a received command loses
	 * its original type, id and code.
	 */
	private Command createReturnCommand(boolean success, String message, String commandId, String code) {
		this.type = "resultCommand";
		this.success = success;
		this.message = message;
		this.id = commandId;
		this.code = code;
		return this;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getRtuAddr() {
		return rtuAddr;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("命令：id=").append(id)
				.append("，type=").append(type)
				.append("，code=").append(code)
				.append("，rtuAddr=").append(rtuAddr)
				.append("，protocol=").append(protocol)
				.append("，protocolVersion=").append(protocolVersion)
				.append("，rtuResultSendWebUrl=").append(rtuResultSendWebUrl)
				.append("，param=").append(param);
		// A byte[] attachment such as upgrade data prints as its length, e.g. byte[512], instead
		// of its contents.
		if (attachment instanceof byte[]) {
			sb.append("，attachment=byte[").append(((byte[]) attachment).length).append("]");
		} else {
			sb.append("，attachment=").append(attachment);
		}
		// Only result commands have success set, so other commands print without success and
		// message.
		if (success != null) {
			sb.append("，success=").append(success).append("，message=").append(message);
		}
		return sb.toString();
	}
}
