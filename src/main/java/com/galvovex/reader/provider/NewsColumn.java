/*
 * Collects column names and cursor positions for three tables that DBHelper creates: the section
 * table, the news list and the read-news record. It also has a projection for search-entry columns
 * whose strings match AutoCompleteTextColumn. Each int constant is the index of its column in the
 * matching PROJECTION array, so a cursor queried with that projection can be read by fixed
 * position.
 */
package com.galvovex.reader.provider;

import android.provider.BaseColumns;

/**
 * 新闻栏目，新闻，收藏，已读，搜索历史字段
 * 
 */
public class NewsColumn implements BaseColumns {
	/**
	 * Three separate index sets, each starting at 0 in its own projection: columnlib uses
	 * PROJECTION_COLUMN, newslib uses PROJECTION_NEWS, and newsreadlib uses
	 * PROJECTION_NEWS_READ.
	 */
	public static final int _ID_COLUMN = 0;
	public static final int COLUMN_ID_COLUMN = 1;
	public static final int COLUMN_NAME_COLUMN = 2;

	/**
	 * These cover indexes 0 to 10 of PROJECTION_NEWS. For example, NEWS_PUB_TIME_COLUMN is 8
	 * because NEWS_PUB_TIME is the ninth entry after _id at 0.
	 */
	public static final int _ID_NEWS = 0;
	public static final int NEWS_ID_COLUMN = 1;
	public static final int NEWS_COLUMN_ID_COLUMN = 2;
	public static final int NEWS_TITLE_COLUMN = 3;
	public static final int NEWS_ABSTRACT_COLUMN = 4;
	public static final int NEWS_URL_COLUMN = 5;
	public static final int NEWS_SAMLLPIC_PATH_COLUMN = 6;
	public static final int NEWS_BIGPIC_PATH_COLUMN = 7;
	/**
	 * DBHelper stores the publish time as text rather than a timestamp.
	 */
	public static final int NEWS_PUB_TIME_COLUMN = 8;
	public static final int NEWS_COMMENT_COUNTER_COLUMN = 9;
	/**
	 * The read flag is stored in an integer column.
	 */
	public static final int NEWS_IS_READ_COLUMN = 10;

	public static final int _ID_READ_NEWS = 0;
	public static final int NEWS_READ_ID_COLUMN = 1;
	public static final int NEWS_READ_TIME_COLUMN = 2;
	
	public static final String[] PROJECTION_COLUMN = {_ID,//0
			 NewsColumn.COLUMN_ID,//1(栏目ID)
             NewsColumn.COLUMN_NAME,//2（栏目名称）
	};

	public static final String[] PROJECTION_NEWS = { _ID,//0
		    NewsColumn.NEWS_ID,//1(新闻ID)
			NewsColumn.NEWS_COLUMN_ID,//2(栏目ID)
			NewsColumn.NEWS_TITLE, //3
			NewsColumn.NEWS_ABSTRACT, //4
			NewsColumn.NEWS_URL, //5(新闻地址)
			NewsColumn.NEWS_SAMLLPIC_PATH, //6(新闻图片地址)
			NewsColumn.NEWS_BIGPIC_PATH, //7(新闻大图片地址)
			NewsColumn.NEWS_PUB_TIME,// 8(发布时间)
			NewsColumn.NEWS_COMMENT_COUNTER,// 9(评论条数)
			NewsColumn.NEWS_IS_READ,//10 新闻是否已读
	};
	
	/**
	 * A trailing comma adds no empty entry, so the four projections hold 3, 11, 3 and 4 names.
	 */
	public static final String[] PROJECTION_NEWS_READ = {_ID,//0
			NewsColumn.NEWS_READ_ID,//1
			NewsColumn.NEWS_READ_TIME,//2 

	};
	
	/**
	 * No index constants are defined here for this projection, and its order matches
	 * AutoCompleteTextColumn's indexes.
	 */
	public static final String[] PROJECTION_AUTOCOMPLETE = {_ID,//0
		    NewsColumn.AUTO_COMPLETE_TYPE,//1
		    NewsColumn.AUTO_COMPLETE_TEXT,//2 
		    NewsColumn.AUTO_COMPLETE_CREATE_TIME,//3
     };

	public static final String COLUMN_ID = "COLUMN_ID";
	public static final String COLUMN_NAME = "COLUMN_NAME";

	public static final String NEWS_ID = "NEWS_ID";
	public static final String NEWS_COLUMN_ID = "NEWS_COLUMN_ID";
	public static final String NEWS_TITLE = "NEWS_TITLE";
	public static final String NEWS_ABSTRACT = "NEWS_ABSTRACT";
	public static final String NEWS_URL = "NEWS_URL";
	public static final String NEWS_SAMLLPIC_PATH = "NEWS_SAMLLPIC_PATH";
	public static final String NEWS_BIGPIC_PATH = "NEWS_BIGPIC_PATH";
	public static final String NEWS_PUB_TIME = "NEWS_PUB_TIME";
	public static final String NEWS_COMMENT_COUNTER = "NEWS_COMMENT_COUNTER";
	public static final String NEWS_IS_READ = "NEWS_IS_READ";

	public static final String NEWS_READ_ID = "NEWS_READ_ID";
	public static final String NEWS_READ_TIME = "NEWS_READ_TIME";
	
	public static final String AUTO_COMPLETE_TYPE = "AUTO_COMPLETE_TYPE";
	public static final String AUTO_COMPLETE_TEXT = "AUTO_COMPLETE_TEXT";
	public static final String AUTO_COMPLETE_CREATE_TIME = "AUTO_COMPLETE_CREATE_TIME";
}
