/*
 * Records which news items have been read, using the content provider at
 * NewsReadProvider.CONTENT_URI, and reads a string resource that switches read marking on for list
 * pages. isRead queries for rows with a given NEWS_READ_ID. newsRead calls isRead first and
 * inserts a row only when none is found. Both methods overwrite the data and action of the
 * activity's own intent and read the URI back from it.
 */
package com.galvovex.reader.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.provider.NewsColumn;
import com.galvovex.reader.provider.NewsReadProvider;

/**
 * @Description: 已阅读....
 */
public class ReadStatusHelper {

	/**
	 * 列表页面是否标记已阅读和未阅读状态
	 * @return
	 */
	public static boolean isReadStatusMarked(Context mContext){
		String readStatusMarked = mContext.getString(R.string.list_mark_read_status);
		// The value is non-blank, so "1".endsWith(x) holds only when x is exactly "1"; " 1" or "0"
		// gives false.
		return !StringUtils.isBlank(readStatusMarked) && "1".endsWith(readStatusMarked);
	}
	
	public static boolean isRead(Activity mInstance, Context mContext, int theNewsID) {
		boolean isRead = false;
		// This changes the activity's own intent: its data becomes the provider URI and its action
		// ACTION_PICK.
		Intent intent = mInstance.getIntent();
		intent.setData(NewsReadProvider.CONTENT_URI);
		intent.setAction(Intent.ACTION_PICK);
		
		Uri mUri = intent.getData();
		ContentResolver resolver = mContext.getContentResolver();
		
		// The id is an int, so the where clause is always a plain numeric comparison.
		String where = "NEWS_READ_ID = " + theNewsID;
		Cursor cursor = resolver.query(mUri, NewsColumn.PROJECTION_NEWS_READ, where, null, null);// 查询具体的某一条数据

		if (cursor != null) {
			// Any matching row counts as read, and the cursor is closed before returning.
			if (cursor.getCount() > 0) {
				isRead = true;
			}
			cursor.close();
		}
		return isRead;
	}

	public static void newsRead(Activity mInstance, Context mContext, int theNewsID) {
		
		// The insert is skipped when a row for this id already exists, so repeated calls do not
		// add duplicate rows.
		if (!isRead(mInstance, mContext, theNewsID)) {//若不存在，则添加
			Intent intent = mInstance.getIntent();
			intent.setData(NewsReadProvider.CONTENT_URI);
			intent.setAction(Intent.ACTION_INSERT);
			
			Uri mUri = intent.getData();
			ContentValues values = new ContentValues();
			values.put(NewsColumn.NEWS_READ_ID, theNewsID);

			ContentResolver resolver = mContext.getContentResolver();
			resolver.insert(mUri, values);
		}
	}
	
}
