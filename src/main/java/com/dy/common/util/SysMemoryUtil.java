/*
 * Turns an OSHI GlobalMemory reading into totals in MB and a usage percentage, counting available
 * memory as free. toString prints the figures as a report.
 */
package com.dy.common.util;

import oshi.hardware.GlobalMemory;

/**
 * 主机内存信息
 */
public class SysMemoryUtil {

	private static final long MB = 1024L * 1024L;

	public static MemInfoVo info(GlobalMemory mem) {
		MemInfoVo vo = new MemInfoVo();
		vo.total = mem.getTotal() / MB;
		vo.free = mem.getAvailable() / MB;
		vo.used = vo.total - vo.free;
		// Usage keeps two decimals: 3000 used of 8000 total gives round(3750)/100 = 37.5. A zero
		// total gives 0 instead of dividing by zero.
		vo.usage = vo.total > 0 ? Math.round(vo.used * 10000.0 / vo.total) / 100.0 : 0d;
		return vo;
	}

	/**
	 * 内存信息（单位MB，使用率为百分数）
	 */
	public static class MemInfoVo {
		public Long total;
		public Long used;
		public Long free;
		public Double usage;

		@Override
		public String toString() {
			return "   内存信息：\n"
					+ "      总内存：" + total + "MB\n"
					+ "      已用内存：" + used + "MB\n"
					+ "      剩余内存：" + free + "MB\n"
					+ "      使用率：" + usage + "%\n";
		}
	}
}
