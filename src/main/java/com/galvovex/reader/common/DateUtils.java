/*
 * Converts date-time text between the server's format and other patterns. Each call creates new
 * SimpleDateFormat objects.
 */
package com.galvovex.reader.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期工具类，服务器时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {
	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 把服务器时间转为 pattern 格式，不能解析时原样返回
	 */
	public static String getFormatTime(String time, String pattern) {
		try {
			// Only ParseException is caught: unparseable text comes back unchanged, but an invalid
			// pattern still throws IllegalArgumentException.
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat(SERVER_PATTERN).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * 按 pattern 解析，不能解析时为null
	 */
	public static Timestamp str2Timestamp(String time, String pattern) {
		try {
			// The parsed date, in the default time zone, becomes a Timestamp with the same
			// milliseconds.
			return new Timestamp(new SimpleDateFormat(pattern).parse(time).getTime());
		} catch (ParseException e) {
			return null;
		}
	}
}
