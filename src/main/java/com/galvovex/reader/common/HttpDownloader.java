/*
 * Fetches content over HTTP. download reads a whole text response into one string. downFile and
 * downFileByWeibo stream a response into a local file through FileUtils and return an int status.
 * The url field is shared by all methods and overwritten by each call, so concurrent calls on one
 * instance share it.
 */
package com.galvovex.reader.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;

	/**
	 * 根据URL下载文本内容；出错时返回空串，不返回已读到的部分内容
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		System.out.println("down start");
		try {
			url = new URL(urlStr);
			System.out.println(1);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			System.out.println(2);
			System.out.println("urlConn=" + urlConn);
			buffer = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream()));
			System.out.println("buffer=" + buffer);
			// readLine drops line terminators, so the lines are joined with no separator: a
			// response "a\nb" becomes "ab".
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
				System.out.println("----" + line);
			}

		} catch (IOException e) {
			sb.setLength(0);
			e.printStackTrace();
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public int downFile(Context context, String urlStr, String folderName,
			String fileName, int storePlace) {
		// Status codes: -1 means failure, 0 means a new file was written, and 1 means the file
		// already existed and was downloaded again over it.
		int downFileResult = -1;
		InputStream in = null;
		try {
			if (FileUtils.isFileExist(context, folderName, fileName,
					storePlace)) {
				// Set before the download starts, so an exception later in this branch still
				// leaves 1 as the result.
				downFileResult = 1;
				in = getInputStreamFromUrl(urlStr);
				FileUtils.writeFile(context, folderName, fileName, FileUtils
						.toBytes(in), storePlace);
			} else {
				in = getInputStreamFromUrl(urlStr);
				boolean writeFileResult = FileUtils.writeFile(context, folderName, fileName,
						FileUtils.toBytes(in),storePlace);
				if(writeFileResult){
					downFileResult = 0;
				}
				
			}

		} catch (Exception e) {
			// Any exception, including a failed connection or write, leaves the status as it was
			// set so far.
			e.printStackTrace();
		} finally{
			// The stream is closed on every path, whether the write succeeded or threw.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return downFileResult;
	}

	/**
	 * 下载文件并以二进制写入本地
	 */
	public int downFileByWeibo(Context context, String urlStr,
			String folderName, String fileName, int storePlace) {
		int downFileResult = -1;
		InputStream in = null;
		try {
			if (FileUtils.isFileExist(context, folderName, fileName,
					storePlace)) {
				downFileResult = 1;// 文件已存在，重新下载覆盖
				in = getInputStreamFromUrl(urlStr);
				FileUtils.writeFile(context, folderName, fileName, FileUtils
						.streamToBytes(in), storePlace);
			} else {
				in = getInputStreamFromUrl(urlStr);
				boolean writeFileResult = FileUtils.writeFile(context, folderName, fileName,
						FileUtils.streamToBytes(in),storePlace);
				if(writeFileResult){
					downFileResult = 0;// 文件不存在，下载
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return downFileResult;
	}

	/**
	 * 从一个URL里得到InputStream
	 */
	public InputStream getInputStreamFromUrl(String urlStr) throws IOException {
		url = new URL(urlStr);
		// The cast assumes an http or https URL; other schemes give a connection of another type
		// and throw ClassCastException.
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// The caller owns the returned stream and must close it, as both download methods do in
		// their finally blocks.
		InputStream in = urlConn.getInputStream();
		return in;
	}

}
