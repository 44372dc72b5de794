/*
 * Reads, writes and locates files under either the app's private files directory or the external
 * storage root, chosen by an integer place code. It also copies streams into byte arrays. getFile
 * is the only place where the folder and name are joined to the root, so writeFile and isFileExist
 * always agree on the path for the same arguments. Streams opened here are closed here; streams
 * passed in are left to the caller.
 */
package com.galvovex.reader.common;

import android.content.Context;
import android.os.Environment;

import com.galvovex.mobile.common.InfoHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类：手机存储为 getFilesDir()，SD卡为外部存储根目录
 */
public class FileUtils {
	public static final int STORE_PLACE_PHONE = 0;
	public static final int STORE_PLACE_SDCARD = 1;

	/**
	 * SD卡挂载时存SD卡，否则存手机
	 */
	public static int getStorePlace() {
		return InfoHelper.isSDMounted() ? STORE_PLACE_SDCARD : STORE_PLACE_PHONE;
	}

	public static File getFile(Context context, String folder, String name, int storePlace) {
		// Any code other than STORE_PLACE_SDCARD maps to private storage, not only
		// STORE_PLACE_PHONE.
		File root = storePlace == STORE_PLACE_SDCARD ? Environment.getExternalStorageDirectory() : context.getFilesDir();
		return new File(new File(root, folder), name);
	}

	public static boolean isFileExist(Context context, String folder, String name, int storePlace) {
		return getFile(context, folder, name, storePlace).exists();
	}

	/**
	 * 写文件（覆盖），成功返回true
	 */
	public static boolean writeFile(Context context, String folder, String name, byte[] data, int storePlace) {
		if (data == null) {
			return false;
		}
		File file = getFile(context, folder, name, storePlace);
		// Creates the folder chain first without checking the result. A folder that is still
		// missing shows up as an IOException from FileOutputStream, and the method returns false.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static byte[] toBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads in 4096-byte chunks until read returns -1. The stream stays open for the caller to
		// close.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	public static byte[] streamToBytes(InputStream in) throws IOException {
		return toBytes(in);
	}

	/**
	 * Delegates to HttpDownloader. The caller owns the returned stream and must close it.
	 */
	public static InputStream getInputStream(String url) throws IOException {
		return new HttpDownloader().getInputStreamFromUrl(url);
	}

	/**
	 * 读整个文件，读不到时返回null
	 */
	public static byte[] fileToByte(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return toBytes(in);
		} catch (IOException e) {
			// A missing file, an unreadable file and a failed read all give null.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除目录下的全部内容（目录本身由调用者删除）
	 */
	public static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Depth first: a directory's children go before the directory itself, because
				// File.delete fails on a non-empty directory. On a plain file listFiles gives
				// null, which ends the recursion.
				deleteFiles(file);
				file.delete();
			}
		}
	}

	/**
	 * 扩展名（不含点），没有时为空串
	 */
	public static String getFileFormat(String path) {
		int index = path == null ? -1 : path.lastIndexOf('.');
		// Takes the text after the last dot in the path, so "pic/m1.png" gives "png". A null path
		// or a path with no dot gives "".
		return index < 0 ? "" : path.substring(index + 1);
	}

	/**
	 * 路径的最后一段（含扩展名）
	 */
	public static String getFileName(String path) {
		// With no slash, lastIndexOf gives -1 and the whole path is returned. A null path throws.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
