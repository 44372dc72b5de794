/*
 * Base ContentProvider that maps one SQLite table from DBHelper onto a content URI. A URI with one
 * path segment addresses the whole table and uses the caller's selection. With two segments, the
 * last one is taken as the row _id and replaces any selection. Subclasses pass only the URI, the
 * table and the time column.
 */
package com.galvovex.reader.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * DBHelper 中一张表的 ContentProvider：uri 为 .../表名 或 .../表名/_id；插入时写入时间列
 */
public abstract class TableProvider extends ContentProvider {
	private final Uri contentUri;
	private final String table;
	private final String timeColumn;
	/**
	 * Created in onCreate, so it is null until the system has created the provider.
	 */
	private DBHelper dbHelper;

	protected TableProvider(Uri contentUri, String table, String timeColumn) {
		this.contentUri = contentUri;
		this.table = table;
		this.timeColumn = timeColumn;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		// Copies values so the caller's object is left unchanged. The time column always gets the
		// current epoch milliseconds, replacing any value passed in.
		row.put(timeColumn, System.currentTimeMillis());
		long rowId = dbHelper.getWritableDatabase().insert(table, null, row);
		// The database insert gives -1 on failure, which is reported as null. Otherwise the row id
		// is appended, so row 7 gives <contentUri>/7.
		return rowId < 0 ? null : ContentUris.withAppendedId(contentUri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().delete(table, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().update(table, values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static boolean isItem(Uri uri) {
		// Counts path segments: /collectlib has 1 (the whole table) and /collectlib/7 has 2 (one
		// row).
		return uri.getPathSegments().size() > 1;
	}

	private static String where(Uri uri, String selection) {
		return isItem(uri) ? "_id = ?" : selection;
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		// For an item URI, the caller's selectionArgs are ignored along with its selection.
		return isItem(uri) ? new String[] { uri.getLastPathSegment() } : selectionArgs;
	}
}
