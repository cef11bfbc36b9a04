/*
 * Tests that a string is one or more ASCII digits; null gives false.
 */
package com.dy.common.util;

/**
 * 数字工具
 */
public class NumUtil {

	/**
	 * 是否为非负整数字符串（全部为数字）
	 */
	public static boolean isPlusIntNumber(String s) {
		return s != null && s.matches("[0-9]+");
	}
}
