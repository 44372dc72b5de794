/*
 * Holds the column names of the table that caches search box entries, along with the fixed
 * position of each in PROJECTION.
 */
package com.galvovex.reader.provider;

import android.provider.BaseColumns;

/**
 * 备注：缓存编辑搜索框内容
 * 
 */
public class AutoCompleteTextColumn implements BaseColumns {
	/**
	 * These indexes follow the PROJECTION order, starting with _id at 0, so the two must change
	 * together.
	 */
	public static final int _ID_COMPLETE = 0;
	public static final int AUTO_COMPLETE_TYPE_COLUMN = 1;
	public static final int AUTO_COMPLETE_TEXT_COLUMN = 2;
	public static final int AUTO_COMPLETE_CREATE_TIME_COLUMN = 3;
	public static final String[] PROJECTION = { _ID,//0
			AutoCompleteTextColumn.AUTO_COMPLETE_TYPE,//1
			AutoCompleteTextColumn.AUTO_COMPLETE_TEXT,//2
			AutoCompleteTextColumn.AUTO_COMPLETE_CREATE_TIME ,//3
	};

	public static final String AUTO_COMPLETE_TYPE = "AUTO_COMPLETE_TYPE";
	public static final String AUTO_COMPLETE_TEXT = "AUTO_COMPLETE_TEXT";
	public static final String AUTO_COMPLETE_CREATE_TIME = "AUTO_COMPLETE_CREATE_TIME";
}
