/*
 * Shows a two-button confirmation dialog over an Activity. The caller-supplied action runs only
 * when the user confirms.
 */
package com.galvovex.mobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 对话框工具类
 */
public class DialogUtils {

	/**
	 * dialogBuilder runs this after the confirm button has dismissed the dialog. The callBack
	 * argument must not be null, or the confirm click throws.
	 */
	public static interface DialogCallBack{
		public void callBack();
	}

	/**
	 * 对话框 
	 * @param instance
	 * @param title
	 * @param message
	 * @param callBack
	 */
	public static void dialogBuilder(final Activity instance, final String title, final String message, final DialogCallBack callBack){
		AlertDialog.Builder builder = new AlertDialog.Builder(instance); 
		builder.setMessage(message); 
		builder.setTitle(title); 
		// Confirm dismisses and then runs the callback; cancel only dismisses.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) { 
			dialog.dismiss();
			callBack.callBack();
		} 
		});
		 
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) { 
			dialog.dismiss(); 
			} 
		}); 
		
		// create() builds the dialog and show() displays it, and then the method returns at once.
		// The callback therefore runs later, after this call has finished.
		builder.create().show();
		
	}
}
