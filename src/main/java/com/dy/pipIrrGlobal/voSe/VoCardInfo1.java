/*
 * Public-field holder that pairs a card id with its balance.
 */
package com.dy.pipIrrGlobal.voSe;

/**
 * 卡（实体卡或虚拟卡）的ID与余额
 */
public class VoCardInfo1 {
	public Long id;
	public Double money;//卡余额

	public VoCardInfo1(){}
}
