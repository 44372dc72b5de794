/*
 * Supports app updates: it reads the installed package version and compares it with a version
 * number from the server. It can also download a new package to a file and open the system
 * installer on it.
 */
package com.galvovex.reader.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 版本更新帮助类
 */
public class VerUpdateHelper {

	/**
	 * 当前安装的版本，取不到时为null
	 */
	public static PackageInfo getVersionCur(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 服务器版本号是否高于当前的 versionCode
	 */
	public static boolean isHighVersionExists(int lastestVersion, PackageInfo packInfo) {
		// Compares against versionCode, the integer build number: server 12 against installed 11
		// gives true, and equal numbers give false. A null PackageInfo never reports an update.
		return packInfo != null && lastestVersion > packInfo.versionCode;
	}

	/**
	 * 打开安装文件
	 */
	public static void openFile(Activity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * 下载 url 到绝对路径 path
	 */
	public static File targetFileGet(Context context, String url, String path) throws Exception {
		InputStream in = FileUtils.getInputStream(url);
		File file = new File(path);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The whole download is held in memory before it is written.
			out.write(FileUtils.toBytes(in));
		} finally {
			// Both streams are closed even when reading or writing fails. The file may then be
			// left empty or partly written.
			out.close();
			in.close();
		}
		return file;
	}
}
