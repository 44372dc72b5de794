/*
 * Tells whether a file extension names a picture format, ignoring case. For example, "JPG" gives
 * "photo" and "pdf" gives an empty string.
 */
package com.galvovex.mobile.common;

import java.util.Arrays;

/**
 * 多媒体类型工具类
 */
public class MediaUtils {

	private static final String[] PHOTO_FORMATS = { "jpg", "jpeg", "png", "gif", "bmp" };

	/**
	 * 图片扩展名返回"photo"，其他返回空串
	 */
	public static String getContentType(String fileFormat) {
		return fileFormat != null && Arrays.asList(PHOTO_FORMATS).contains(fileFormat.toLowerCase()) ? "photo" : "";
	}
}
