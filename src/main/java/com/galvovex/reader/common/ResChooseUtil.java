/*
 * Shows a titled list dialog over an activity and passes the index of the tapped item to a
 * callback supplied by the caller.
 */
package com.galvovex.reader.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ResChooseUtil {
	public interface CallBack{
		/**
		 * pos is the zero-based index into the items array given to resourceChoose.
		 */
		void callBack(int pos);
	}
	
	public static void resourceChoose(Activity instance, String dialogTitle,CharSequence[] items, final CallBack callback) {
		//选择对话框
		AlertDialog alertDialog = new AlertDialog.Builder(instance)
		.setTitle(dialogTitle)
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 // A list item click also dismisses the dialog, so the callback runs at most once
				 // for each dialog shown.
				 callback.callBack(which);
			}
		}).create();
		alertDialog.show();
	}
	
	public static void aaa(){
		
	}
}
