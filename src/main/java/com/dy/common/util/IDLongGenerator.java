/*
 * Holds one process-wide suffix, starting at 0, which setSuffix replaces.
 */
package com.dy.common.util;

/**
 * 数据库长整型ID生成器的配置
 */
public class IDLongGenerator {

	//ID后缀（0~99），区分不同的部署实例
	private static Integer suffix = 0;

	public static void setSuffix(Integer suffix) {
		IDLongGenerator.suffix = suffix;
	}
}
