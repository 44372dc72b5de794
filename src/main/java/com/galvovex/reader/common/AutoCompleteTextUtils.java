/*
 * Stores previously typed texts through a ContentResolver and reads them back, grouped by an
 * integer type. This keeps feedback contacts (type 0) apart from tip-off contacts (type 1). Both
 * queries filter on AUTO_COMPLETE_TYPE and sort newest first by AUTO_COMPLETE_CREATE_TIME.
 */
package com.galvovex.reader.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galvovex.reader.provider.AutoCompleteTextColumn;

public class AutoCompleteTextUtils {
	// ==========手机反馈内容等的联系方式==========
	public static final int AUTO_COMPLETE_TEXT_FEEDBACK_CONTACT = 0;
	
	// ==========报料的联系方式==========
	public static final int AUTO_COMPLETE_TEXT_BAOLIAO_CONTACT = 1;
	
	public static void insertAutoCompleteText(ContentResolver resolver , Uri mUri ,ContentValues values){
		resolver.insert(mUri, values);
	}
	
	public static String[] getAutoCompleteTexts(ContentResolver resolver, Uri mUri , int autoCompleteType){
		// Stays null when no rows match, so callers get null rather than an empty array.
		String[] textArray = null ;
		// The type is an int, so concatenating it into the selection cannot inject text.
		String selection = "AUTO_COMPLETE_TYPE = " + autoCompleteType ;
		String sortOrder = "AUTO_COMPLETE_CREATE_TIME desc" ;
		Cursor cursor = resolver.query(mUri, AutoCompleteTextColumn.PROJECTION, selection, null, sortOrder);
		int textCounter = cursor.getCount() ;
		if(textCounter > 0){
			textArray = new String[textCounter];
			cursor.moveToFirst() ;
			int index = 0 ;
			while(!cursor.isAfterLast()){
				// Fills the array in cursor order, which puts the most recently created text at
				// index 0.
				textArray[index] = cursor.getString(AutoCompleteTextColumn.AUTO_COMPLETE_TEXT_COLUMN) ;
				index++ ;
				cursor.moveToNext() ;
			}
		}
		cursor.close();
		
		return textArray ;
	}
	
	public static boolean isTextExist(ContentResolver resolver, Uri mUri, int autoCompleteType, String text){
		boolean isExist = false ;
		String selection = "AUTO_COMPLETE_TYPE = " + autoCompleteType + " and AUTO_COMPLETE_TEXT = ?";
		// The text is a bound argument, so quotes inside it do not break the selection. A null
		// text becomes the literal string "null".
		String[] selectionArgs = new String[] { String.valueOf(text) };
		String sortOrder = "AUTO_COMPLETE_CREATE_TIME desc" ;
		Cursor cursor = resolver.query(mUri, AutoCompleteTextColumn.PROJECTION, selection, selectionArgs, sortOrder);
		int textCounter = cursor.getCount() ;
		if(textCounter > 0){
			isExist = true ;
		}
		cursor.close();
		return isExist ;
	}
}
