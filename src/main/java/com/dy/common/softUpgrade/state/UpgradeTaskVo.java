/*
 * Plain task holder whose fields are read directly. toString builds a multi-line summary for
 * logging. For the program it prints only the Base64 character count, not the contents. Both the
 * text and the address list are null-checked, so a null list prints a count of 0 followed by
 * "null". Other null fields print as "null".
 */
package com.dy.common.softUpgrade.state;

import java.util.List;

/**
 * RTU远程升级任务（由web平台下发）
 */
public class UpgradeTaskVo {
	public String id;//任务id
	public String softFileName;//升级软件文件名
	public String softStoreAddr;//升级程序存放地址（8字符十六进制）
	public String softStartAddr;//程序覆盖起始地址（8字符十六进制）
	public String softFileData64;//升级程序内容（Base64）
	public byte[] softFileData;//升级程序内容（由softFileData64解码）
	public Integer softBytesCalculate;//公式计算的升级程序有效字节数
	public Integer softByteSrc16;//有效升级程序字节CRC16校验值
	public List<String> rtuAddrList;//升级设备RTU地址
	public String callbackWebUrl;//升级状态回调网址

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("升级任务id：").append(id).append("\n");
		sb.append("   软件文件名：").append(softFileName).append("\n");
		sb.append("   程序存放地址：").append(softStoreAddr).append("\n");
		sb.append("   程序覆盖起始地址：").append(softStartAddr).append("\n");
		// Only the length is printed, so the encoded program never appears in the log text.
		sb.append("   程序内容（Base64）字符数：").append(softFileData64 == null ? 0 : softFileData64.length()).append("\n");
		sb.append("   有效字节数：").append(softBytesCalculate).append("\n");
		sb.append("   CRC16：").append(softByteSrc16).append("\n");
		sb.append("   RTU（").append(rtuAddrList == null ? 0 : rtuAddrList.size()).append("台）：").append(rtuAddrList).append("\n");
		sb.append("   回调网址：").append(callbackWebUrl).append("\n");
		return sb.toString();
	}
}
