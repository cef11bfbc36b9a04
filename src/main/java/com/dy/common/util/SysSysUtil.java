/*
 * Gathers host facts into a SysInfoVo from OSHI operating-system and processor data, JVM system
 * properties and the local address. Each call builds a new SystemInfo, and toString prints the
 * result as a report.
 */
package com.dy.common.util;

import java.net.InetAddress;

import oshi.SystemInfo;
import oshi.software.os.OperatingSystem;

/**
 * 主机操作系统信息
 */
public class SysSysUtil {

	public static SysInfoVo info() {
		SystemInfo si = new SystemInfo();
		OperatingSystem os = si.getOperatingSystem();
		SysInfoVo vo = new SysInfoVo();
		vo.osName = os.toString();
		vo.osArch = System.getProperty("os.arch");
		vo.hostName = os.getNetworkParams().getHostName();
		try {
			// If the local host can't be resolved, hostIp is an empty string and the rest of the
			// snapshot is still filled.
			vo.hostIp = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			vo.hostIp = "";
		}
		// This is the logical processor count, not the physical one.
		vo.cpuCores = si.getHardware().getProcessor().getLogicalProcessorCount();
		vo.userDir = System.getProperty("user.dir");
		return vo;
	}

	/**
	 * 操作系统信息
	 */
	public static class SysInfoVo {
		public String osName;
		public String osArch;
		public String hostName;
		public String hostIp;
		public Integer cpuCores;
		public String userDir;

		@Override
		public String toString() {
			return "   主机信息：\n"
					+ "      操作系统：" + osName + "\n"
					+ "      系统架构：" + osArch + "\n"
					+ "      主机名：" + hostName + "\n"
					+ "      主机IP：" + hostIp + "\n"
					+ "      CPU逻辑核数：" + cpuCores + "\n"
					+ "      工作目录：" + userDir + "\n";
		}
	}
}
