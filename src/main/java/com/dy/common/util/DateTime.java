/*
 * Formats Date values as text and parses text back with two fixed patterns. Each call builds its
 * own strict SimpleDateFormat through fmt, so no formatter is shared between threads. The variants
 * without arguments format the current time.
 */
package com.dy.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具（每次新建格式化对象，线程安全）
 */
public class DateTime {

	private static SimpleDateFormat fmt(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Strict parsing makes out-of-range fields, such as month 13 or hour 25, throw
		// ParseException instead of rolling over.
		f.setLenient(false);
		return f;
	}

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String yyyy_MM_dd_HH_mm_ss() {
		return yyyy_MM_dd_HH_mm_ss(new Date());
	}

	public static String yyyy_MM_dd_HH_mm_ss(Date d) {
		return fmt("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/**
	 * 当前日期，格式yyyy-MM-dd
	 */
	public static String yyyy_MM_dd() {
		return yyyy_MM_dd(new Date());
	}

	public static String yyyy_MM_dd(Date d) {
		return fmt("yyyy-MM-dd").format(d);
	}

	/**
	 * 只取字符串开头的yyyy-MM-dd部分（其后的时间被忽略），得到当日零时
	 */
	public static Date dateFrom_yyyy_MM_dd1(String s) throws ParseException {
		return fmt("yyyy-MM-dd").parse(s);
	}

	/**
	 * 由yyyy-MM-dd HH:mm:ss格式字符串得到时间
	 */
	public static Date dateFrom_yyyy_MM_dd_HH_mm_ss(String s) throws ParseException {
		return fmt("yyyy-MM-dd HH:mm:ss").parse(s);
	}
}
