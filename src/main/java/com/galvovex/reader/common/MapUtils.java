/*
 * Null-tolerant getters that read typed values from maps of service replies, plus a builder that
 * wraps map entries in nested XML elements for posting. Missing keys give empty defaults, except
 * in getJSONArray, which gives null.
 */
package com.galvovex.reader.common;

import android.text.TextUtils;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Map取值工具类
 */
public class MapUtils {

	/**
	 * 取字符串，没有时为空串
	 */
	public static String getString(Map<String, ?> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	/**
	 * 取整数，没有或不是数字时为0
	 */
	public static int getInteger(Map<String, ?> map, String key) {
		try {
			// Parses getString's result, so a missing key ("") and text such as "12.0" both give
			// 0.
			return Integer.parseInt(getString(map, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static JSONArray getJSONArray(Map<String, ?> map, String key) {
		Object value = map.get(key);
		// A value of any other type, such as a string, also gives null. Unlike getString, a null
		// map throws here.
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	/**
	 * 取列表，没有时为空列表
	 */
	public static ArrayList<HashMap<String, String>> getList(Map<String, ArrayList<HashMap<String, String>>> map, String key) {
		ArrayList<HashMap<String, String>> list = map.get(key);
		return list == null ? new ArrayList<HashMap<String, String>>() : list;
	}

	/**
	 * 生成提交的XML：element 依次为外层元素名，map 每一项为一个子元素，UTF-8编码
	 */
	public static byte[] mapToByte(Map<String, String> map, String[] element) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		for (String name : element) {
			sb.append('<').append(name).append('>');
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append('<').append(entry.getKey()).append('>')
					.append(TextUtils.htmlEncode(getString(map, entry.getKey())))
					.append("</").append(entry.getKey()).append('>');
		}
		// Closes the outer elements in reverse, so {"a","b"} gives <a><b>…</b></a>.
		for (int i = element.length - 1; i >= 0; i--) {
			sb.append("</").append(element[i]).append('>');
		}
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
