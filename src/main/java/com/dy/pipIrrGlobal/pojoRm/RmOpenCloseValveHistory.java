/*
 * History row type, holding the open and close halves of RmOpenCloseValve.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 开关阀历史记录（一次开阀与其对应的关阀为一条）
 */
public class RmOpenCloseValveHistory extends RmOpenCloseValve {

	public RmOpenCloseValveHistory(){}
}
