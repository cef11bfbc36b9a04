/*
 * Daily loss row type; all its fields and parsing come from RmLoss.
 */
package com.dy.pipIrrGlobal.pojoRm;

/**
 * 取水口日漏损量（每取水口每日一条）
 */
public class RmLossDay extends RmLoss {
	public RmLossDay(){}
}
