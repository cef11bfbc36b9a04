/*
 * Takes a snapshot of the running JVM as a JvmInfoVo. Name, version and home come from the runtime
 * bean and system properties, and the start time is formatted with DateTime. Uptime is turned into
 * day, hour and minute text, and heap figures are given in whole megabytes. toString prints the
 * snapshot as an indented report.
 */
package com.dy.common.util;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;

/**
 * 当前JVM信息
 */
public class SysJvmUtil {

	private static final long MB = 1024L * 1024L;

	public static JvmInfoVo info() {
		RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
		Runtime r = Runtime.getRuntime();
		JvmInfoVo vo = new JvmInfoVo();
		vo.name = rt.getVmName();
		vo.version = System.getProperty("java.version");
		vo.home = System.getProperty("java.home");
		vo.startTime = DateTime.yyyy_MM_dd_HH_mm_ss(new Date(rt.getStartTime()));
		// Uptime is cut to whole minutes, then split by 1440 and 60. For example, 90061000 ms
		// gives m=1501, which prints as 1天1小时1分.
		long m = rt.getUptime() / 60000L;
		vo.runTime = (m / 1440) + "天" + (m % 1440 / 60) + "小时" + (m % 60) + "分";
		vo.maxMemory = r.maxMemory() / MB;
		vo.totalMemory = r.totalMemory() / MB;
		vo.freeMemory = r.freeMemory() / MB;
		// Used memory is the difference of two values already cut to whole MB, so it can be one
		// off from the exact figure.
		vo.usedMemory = vo.totalMemory - vo.freeMemory;
		return vo;
	}

	/**
	 * JVM信息（内存单位MB）
	 */
	public static class JvmInfoVo {
		public String name;
		public String version;
		public String home;
		public String startTime;
		public String runTime;
		public Long maxMemory;
		public Long totalMemory;
		public Long freeMemory;
		public Long usedMemory;

		@Override
		public String toString() {
			return "   JVM信息：\n"
					+ "      名称：" + name + "\n"
					+ "      版本：" + version + "\n"
					+ "      安装路径：" + home + "\n"
					+ "      启动时间：" + startTime + "\n"
					+ "      运行时长：" + runTime + "\n"
					+ "      最大可用内存：" + maxMemory + "MB\n"
					+ "      已申请内存：" + totalMemory + "MB\n"
					+ "      已使用内存：" + usedMemory + "MB\n"
					+ "      空闲内存：" + freeMemory + "MB\n";
		}
	}
}
