/*
 * Static, stateless queries about the device and the app's resources: network and airplane-mode
 * state, external storage, resource IDs looked up by name, a time-based file name, and a Bitmap
 * turned into a PNG stream.
 */
package com.galvovex.mobile.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机信息、资源信息帮助类
 */
public class InfoHelper {

	/**
	 * 网络是否可用
	 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which is why null is checked
		// before isConnected.
		return info != null && info.isConnected();
	}

	/**
	 * 是否飞行模式
	 */
	public static boolean isAirPlaneMode(Context context) {
		// The default is 0, so a missing setting counts as not in airplane mode.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * SD卡是否挂载
	 */
	public static boolean isSDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getStringID(Context context, String name) {
		return getIdentifier(context, "string", name);
	}

	public static int getResID(Context context, String name) {
		return getIdentifier(context, "drawable", name);
	}

	public static int getLayoutID(Context context, String name) {
		return getIdentifier(context, "layout", name);
	}

	private static int getIdentifier(Context context, String type, String name) {
		// Builds a fully qualified name such as <package>:drawable/name, so the type and package
		// arguments can be null. getIdentifier returns 0 when no such resource exists.
		return context.getResources().getIdentifier(context.getPackageName() + ":" + type + "/" + name, null, null);
	}

	/**
	 * 以当前时间（到毫秒）命名
	 */
	public static String getFileName() {
		// Gives 17 digits with no separators, so the names sort by time. Two calls in the same
		// millisecond give the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	public static InputStream getInputStream(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect. The image bytes are held in memory
		// twice: in baos and in the copied array.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
