/*
 * Null-tolerant string helpers for blank checks, cleaning up form values, splitting on literal
 * text and joining.
 */
package com.galvovex.mobile.common;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null、空串或只含空白时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 表单取值：null转为空串，去掉首尾空白
	 */
	public static String StringToString(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 按整个分隔串拆分，如 split("a:1;b:2", ";") 得到 [a:1, b:2]
	 */
	public static String[] split(String str, String separator) {
		// Pattern.quote makes the separator literal, so "." or "|" split as text rather than as
		// regex. String.split drops trailing empty parts.
		return str == null ? null : str.split(Pattern.quote(separator));
	}

	/**
	 * 以分隔串连接，末尾不加分隔串
	 */
	public static String listToString(List<String> list, String separator) {
		return TextUtils.join(separator, list);
	}
}
