/*
 * Defines the reader database file, its six table names and the CREATE TABLE statement for each,
 * built from the column-name constants in the Column classes. SQLiteOpenHelper calls onCreate when
 * the file has no schema yet and onUpgrade when the stored version is lower than the requested
 * one. Here an upgrade drops every table and rebuilds it, so all stored rows are lost.
 * AccessInfoHelper opens the database through the one-argument constructor.
 */
package com.galvovex.reader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String  DATABASE_NAME = "reader.db";//阅读器数据库名称
	/**
	 * Raising this number makes the next open run onUpgrade, which empties all six tables.
	 */
	public static final int DATABASE_VERSION = 9;// 数据库版本，根据需求更改
	public static final String COLLECTLIB_TABLE = "collectlib";// 收藏记录
	public static final String ACCESS_TABLE = "accessinfo";// 授权信息
	public static final String COLUMN_TABLE = "columnlib";// 栏目
	public static final String NEWS_TABLE = "newslib";// 新闻列表
	public static final String NEWS_READ_TABLE = "newsreadlib";// 缓存已读的相关信息
	public static final String AUTOCOMPLETE_TEXT_TABLE = "autocompletelib";// 缓存搜索时输入的内容

	/**
	 * Each table gets an autoincrement integer _id primary key, which is the _ID column that every
	 * projection puts at index 0.
	 */
	public static final String CREATE_COLLECT_LIB = "CREATE TABLE "
			+ COLLECTLIB_TABLE
			+ " (_id integer primary key autoincrement,"
			+ CollectColumn.COLLECT_TITLE
			+ " text,"
			+ CollectColumn.COLLECT_ABSTRACT
			+ " text,"
			+ CollectColumn.COLLECT_ICON
			+ " text,"
			+ CollectColumn.COLLECT_MIDDLE
			+ " text,"
			+ CollectColumn.COLLECT_URL
			+ " text,"
			+ CollectColumn.COLLECT_TIME
			+ " timestamp,"
			+ CollectColumn.COLLECT_NEWSID + " integer" + ")";

	public static final String CREATE_ACCESSINFO_LIB = "CREATE TABLE "
			+ ACCESS_TABLE + " (_id integer primary key autoincrement,"
			+ AccessInfoColumn.USERID + " text," + AccessInfoColumn.ACCESS_TOKEN
			+ " text," + AccessInfoColumn.ACCESS_SECRET + " text,"
			+ AccessInfoColumn.ACCESS_TYPE + " integer" + ")";

	public static final String CREATE_COLUMN_LIB = "CREATE TABLE "
			+ COLUMN_TABLE + " (_id integer primary key autoincrement,"
			+ NewsColumn.COLUMN_ID + " integer," + NewsColumn.COLUMN_NAME + " text"
			+ ")";
	
	public static final String  NEWS_TABLE_LIB = "CREATE TABLE "
			+ NEWS_TABLE + " (_id integer primary key autoincrement,"
			+ NewsColumn.NEWS_ID + " integer,"
			+ NewsColumn.NEWS_COLUMN_ID + " integer,"
			+ NewsColumn.NEWS_TITLE + " text,"
			+ NewsColumn.NEWS_ABSTRACT + " text,"
			+ NewsColumn.NEWS_URL + " text,"
			+ NewsColumn.NEWS_SAMLLPIC_PATH + " text,"
			+ NewsColumn.NEWS_BIGPIC_PATH + " text,"
			+ NewsColumn.NEWS_PUB_TIME + " text,"
			+ NewsColumn.NEWS_COMMENT_COUNTER + " integer,"
			+ NewsColumn.NEWS_IS_READ + " integer" + ")";
	
	/**
	 * The column names here come from NewsColumn, while the autocomplete table below takes them
	 * from AutoCompleteTextColumn, and both classes hold the same strings.
	 */
	public static final String CREAT_NEWS_READ_TABLE = "CREATE TABLE "
			+ NEWS_READ_TABLE + " (_id integer primary key autoincrement,"
			+ NewsColumn.NEWS_READ_ID + " integer,"
			+ NewsColumn.NEWS_READ_TIME + " timestamp" + ")";
	
	public static final String CREAT_AUTOCOMPLETE_TEXT_TABLE = "CREATE TABLE "
			+ AUTOCOMPLETE_TEXT_TABLE + " (_id integer primary key autoincrement,"
			+ AutoCompleteTextColumn.AUTO_COMPLETE_TYPE + " integer,"
			+ AutoCompleteTextColumn.AUTO_COMPLETE_TEXT + " text,"
			+ AutoCompleteTextColumn.AUTO_COMPLETE_CREATE_TIME + " timestamp" + ")";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Uses the given file name and version instead of the defaults, but the schema it creates is
	 * the same.
	 */
	public DBHelper(Context context, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the schema is first created, and the order does not matter because no table
		// refers to another.
		db.execSQL(CREATE_COLLECT_LIB);
		db.execSQL(CREATE_ACCESSINFO_LIB);
		db.execSQL(CREATE_COLUMN_LIB);
		db.execSQL(NEWS_TABLE_LIB);
		db.execSQL(CREAT_NEWS_READ_TABLE);
		db.execSQL(CREAT_AUTOCOMPLETE_TEXT_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps a drop from failing when one of the tables is absent, and onCreate then
		// rebuilds all six tables empty.
		db.execSQL("DROP TABLE IF EXISTS " + COLLECTLIB_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ACCESS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + COLUMN_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + NEWS_READ_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + AUTOCOMPLETE_TEXT_TABLE);
		onCreate(db);
	}
}
