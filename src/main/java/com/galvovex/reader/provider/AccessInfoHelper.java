/*
 * Stores and reads sign-in credential rows in the accessinfo table through a writable database
 * from DBHelper. Callers must call open() before create, update, getAccessInfo or delete, since
 * all of them use the database field that open() sets, and call close() afterwards. Rows are found
 * by access type, optionally narrowed by user ID.
 */
package com.galvovex.reader.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.reader.bean.AccessInfo;

public class AccessInfoHelper {

	private Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase newsDB;

	public AccessInfoHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so that construction and opening can be chained, and each call builds a fresh
	 * DBHelper and reassigns both fields.
	 */
	public AccessInfoHelper open() {
		dbHelper = new DBHelper(context);
		newsDB = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Skips closing when open() was never called.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * 添加授权信息
	 * 
	 * @param ai
	 * @return
	 */
	public long create(AccessInfo ai) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(AccessInfoColumn.USERID, ai.getUserID());
		initialValues.put(AccessInfoColumn.ACCESS_TOKEN, ai.getAccessToken());
		initialValues
				.put(AccessInfoColumn.ACCESS_SECRET, ai.getAccessSecret());
		initialValues.put(AccessInfoColumn.ACCESS_TYPE, ai.getAccessType());
		// insert returns the new row ID, or -1 when the insert fails.
		return newsDB.insert(DBHelper.ACCESS_TABLE, null, initialValues);
	}

	/**
	 * 更新授权信息
	 * 
	 * @param ai
	 * @return
	 */
	public boolean update(AccessInfo ai) {
		ContentValues args = new ContentValues();
		args.put(AccessInfoColumn.USERID, ai.getUserID());
		args.put(AccessInfoColumn.ACCESS_TOKEN, ai.getAccessToken());
		args.put(AccessInfoColumn.ACCESS_SECRET, ai.getAccessSecret());
		args.put(AccessInfoColumn.ACCESS_TYPE, ai.getAccessType());
		// The user ID is bound as a parameter, while the access type is written into the SQL text.
		// The result is true when at least one row changed, so a missing row gives false and
		// nothing is inserted.
		String where = AccessInfoColumn.USERID + "=? and "
				+ AccessInfoColumn.ACCESS_TYPE + "=" + ai.getAccessType();
		return newsDB.update(DBHelper.ACCESS_TABLE, args, where,
				new String[] { String.valueOf(ai.getUserID()) }) > 0;
	}

	/**
	 * 获取用户授权信息
	 * @param userID
	 * @param accessType
	 * @return
	 */
	public AccessInfo getAccessInfo(String userID, int accessType) {
		AccessInfo ai = null;
		String where = AccessInfoColumn.USERID + "=? and "
				+ AccessInfoColumn.ACCESS_TYPE + "=" + accessType;
		Cursor cursor = newsDB.query(DBHelper.ACCESS_TABLE,
				AccessInfoColumn.PROJECTION, where,
				new String[] { String.valueOf(userID) }, null, null, null);
		// Only the first matching row is read, filling user ID, token and secret. Null is returned
		// when nothing matches.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			ai = new AccessInfo();
			ai.setUserID(cursor.getString(AccessInfoColumn.USERID_COLUMN));
			ai.setAccessToken(cursor
					.getString(AccessInfoColumn.ACCESS_TOKEN_COLUMN));
			ai.setAccessSecret(cursor
					.getString(AccessInfoColumn.ACCESS_SECRET_COLUMN));
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
		return ai;
	}

	/**
	 * 获取用户授权信息
	 * 
	 * @param accessType
	 * @return
	 */
	public AccessInfo getAccessInfo(int accessType) {
		AccessInfo ai = null;
		// With no user filter, when several rows share this access type, the first row the query
		// returns is used.
		String where = AccessInfoColumn.ACCESS_TYPE + "=" + accessType;
		Cursor cursor = newsDB.query(DBHelper.ACCESS_TABLE,
				AccessInfoColumn.PROJECTION, where, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			ai = new AccessInfo();
			ai.setUserID(cursor.getString(AccessInfoColumn.USERID_COLUMN));
			ai.setAccessToken(cursor
					.getString(AccessInfoColumn.ACCESS_TOKEN_COLUMN));
			ai.setAccessSecret(cursor
					.getString(AccessInfoColumn.ACCESS_SECRET_COLUMN));
		}
		if (cursor != null) {
			cursor.close();
		}
		return ai;
	}

	/**
	 * 删除授权信息
	 * @param accessType
	 * @return
	 */
	public boolean delete(int accessType) {
		String where = AccessInfoColumn.ACCESS_TYPE + "=" + accessType;
		// Removes every row of this access type, whatever the user, and is true when at least one
		// row was deleted.
		return newsDB.delete(DBHelper.ACCESS_TABLE, where, null) > 0;
	}
}
