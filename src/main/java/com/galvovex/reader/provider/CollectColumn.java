/*
 * Holds the column names of the saved-item table and the index of each in PROJECTION_COLLECT. Code
 * reading a cursor built from that projection can then fetch fields by constant position.
 */
package com.galvovex.reader.provider;

import android.provider.BaseColumns;

/**
 * 备注：COLLECT_X_COLUMN表示收藏的对应字段下标
 * 
 */
public class CollectColumn implements BaseColumns {
	/**
	 * Indexes run from 0 to 7 in the same order as PROJECTION_COLLECT, so a new column has to be
	 * appended to both.
	 */
	public static final int _ID_COLLECT = 0;
	public static final int COLLECT_TITLE_COLUMN = 1;
	public static final int COLLECT_ABSTRACT_COLUMN = 2;
	public static final int COLLECT_ICON_COLUMN = 3;
	public static final int COLLECT_MIDDLE_COLUMN = 4;
	public static final int COLLECT_URL_COLUMN = 5;
	public static final int COLLECT_TIME_COLUMN = 6;
	public static final int COLLECT_NEWSID_COLUMN = 7;
	public static final String[] PROJECTION_COLLECT = { _ID,//0
			CollectColumn.COLLECT_TITLE,//1
			CollectColumn.COLLECT_ABSTRACT,//2
			CollectColumn.COLLECT_ICON,//3
			CollectColumn.COLLECT_MIDDLE,//4
			CollectColumn.COLLECT_URL,//5
			CollectColumn.COLLECT_TIME,//6
			CollectColumn.COLLECT_NEWSID,//7
	};

	public static final String COLLECT_TITLE = "COLLECT_TITLE";
	public static final String COLLECT_ABSTRACT = "COLLECT_ABSTRACT";
	public static final String COLLECT_ICON = "COLLECT_ICON";
	public static final String COLLECT_MIDDLE = "COLLECT_MIDDLE";
	public static final String COLLECT_URL = "COLLECT_URL";
	/**
	 * DBHelper declares COLLECT_TIME as a timestamp and COLLECT_NEWSID as an integer, and the
	 * remaining columns as text.
	 */
	public static final String COLLECT_TIME = "COLLECT_TIME";
	public static final String COLLECT_NEWSID = "COLLECT_NEWSID";
}
