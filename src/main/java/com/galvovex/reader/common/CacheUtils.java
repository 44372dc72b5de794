/*
 * Keeps per-news image files on disk and prunes them. saveDrawable and getDrawable build the same
 * folder, CACHE_FOLDER/<newsID>, and the same file name through getFileName, so an image saved
 * with a given newsID and imgName is found again with the same pair. FileUtils does the storage in
 * phone memory. deleteCache scans the cache folder in the app's files directory and on external
 * storage. It removes every news folder whose numeric name is not in the given list of collected
 * ids.
 */
package com.galvovex.reader.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class CacheUtils {

	public static void getCache(int columnId) {

	}

	public static void saveDrawable(Context mContext, int newsID,
			String imgName, Drawable drawable) {

		if (drawable != null) {
			// The cast requires a BitmapDrawable; any other Drawable subtype throws
			// ClassCastException.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bytes = baos.toByteArray();

			StringBuffer localFolderBuffer = new StringBuffer();
			localFolderBuffer.append(UrlConstants.CACHE_FOLDER).append(File.separator)
					.append(newsID);
			String fileName = getFileName(newsID, imgName);
			FileUtils.writeFile(mContext, localFolderBuffer.toString(),
					fileName, bytes, FileUtils.STORE_PLACE_PHONE);
		}
	}

	public static Drawable getDrawable(Context mContext, int newsID,
			String imgName) {
		Drawable drawable = null;

		StringBuffer localFolderBuffer = new StringBuffer();
		localFolderBuffer.append(UrlConstants.CACHE_FOLDER).append(File.separator)
				.append(newsID);

		String fileName = getFileName(newsID, imgName);
		File file = FileUtils.getFile(mContext, localFolderBuffer.toString(),
				fileName, FileUtils.STORE_PLACE_PHONE);
		// A missing file yields null, which makes AsyncImageLoader fall back to downloading.
		if (file != null && file.exists()) {
			drawable = Drawable.createFromPath(file.getAbsolutePath());
		}

		return drawable;
	}

	public static void deleteCache(Context mContext,
			ArrayList<Integer> collectIDList) {

		// 删除手机里未收藏新闻的缓存文件.
		File phoneFile = mContext.getFilesDir();

		StringBuffer phonePathBuffer = new StringBuffer();
		phonePathBuffer.append(phoneFile.getAbsolutePath());
		phonePathBuffer.append(File.separator).append(UrlConstants.CACHE_FOLDER);

		File file = new File(phonePathBuffer.toString());

		File[] phoneMembers = getChildDirectorys(file);
		if (phoneMembers != null) {
			for (int i = 0, len = phoneMembers.length; i < len; i++) {
				String absoluteName = phoneMembers[i].getAbsolutePath();

				// The last path segment is the news id. With collected ids [7, 42], folder "42" is
				// kept and folder "15" is removed. A folder name that is not an integer makes
				// Integer.parseInt throw, which ends the whole cleanup.
				String folderName = absoluteName.substring(absoluteName
						.lastIndexOf(File.separator) + 1, absoluteName.length());
				// 可以判断某个新闻的ID是否在收藏列表之中.如果确定不在，则删除
				if (!collectIDList.contains(Integer.parseInt(folderName))) {
					// The contents are cleared first because File.delete only removes an empty
					// directory.
					FileUtils.deleteFiles(phoneMembers[i]);
					phoneMembers[i].delete();
				}
			}
		}

		// Loose files directly under the phone cache folder are always deleted, whether or not
		// their news is collected.
		File[] phoneFiles = getChildFiles(file);
		for (int i = 0; i < phoneFiles.length; i++) {
			phoneFiles[i].delete();
		}

		// 删除SD卡里未收藏新闻的缓存文件.
		StringBuffer pathBuffer = new StringBuffer();
		pathBuffer.append(Environment.getExternalStorageDirectory())
				.append(File.separator).append(UrlConstants.CACHE_FOLDER);

		File sdcardFile = new File(pathBuffer.toString());
		// listFiles returns null when the external folder does not exist, which the check below
		// handles.
		File[] members = sdcardFile.listFiles();
		if (members != null) {
			for (int i = 0, len = members.length; i < len; i++) {
				String absoluteName = members[i].getAbsolutePath();

				String folder = absoluteName.substring(absoluteName
						.lastIndexOf(File.separator) + 1, absoluteName.length());
				// Only directories are checked on external storage; plain files there are left in
				// place.
				if (members[i].isDirectory()) {
					int newsID = Integer.parseInt(folder);

					if (!collectIDList.contains(newsID)) {
						FileUtils.deleteFiles(members[i]);
						members[i].delete();
					}

				}

			}
		}

	}

	/**
	 * 获取某个目录下所有子目录
	 */
	public static File[] getChildDirectorys(File file) {
		ArrayList<File> list = new ArrayList<File>();
		File[] files = file.listFiles();
		if (files == null) {
			return new File[0];
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				list.add(files[i]);
			}
		}
		return list.toArray(new File[list.size()]);
	}

	/**
	 * 获取某个目录下的所有文件
	 */
	private static File[] getChildFiles(File file) {
		ArrayList<File> list = new ArrayList<File>();
		File[] files = file.listFiles();
		if (files == null) {
			return new File[0];
		}

		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				list.add(files[i]);
			}
		}

		return list.toArray(new File[list.size()]);
	}

	private static String getFileName(int newsID, String imgName) {
		// Keeps only the text after the last '/'. For newsID 42 and "img/pic/a.jpg" the result is
		// "42_a.jpg". With no '/', lastIndexOf gives -1, so the whole name is kept.
		String shortName = imgName.substring(imgName.lastIndexOf('/') + 1,
				imgName.length());
		return newsID + "_" + shortName;
	}

}
