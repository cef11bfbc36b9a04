package com.dy.common.softUpgrade;

/**
 * 升级命令0x1601（软件存储区擦除）参数
 */
public class Com1601Vo {
	public String softStoreAddr;//升级程序存放地址（8字符十六进制）
	public String softStartAddr;//程序覆盖起始地址（8字符十六进制）
	public Integer totalByte;//升级程序有效字节数
	public Integer softCrc;//有效升级程序字节CRC16校验值
}
