/*
 * Caches a news article's HTML and images for offline reading. getHtmlImgs pulls src values out of
 * img tags, and getAbsoluteHtmlImgs resolves relative ones against the page URL's directory.
 * downloadHtmlImages saves each image as newsID_i under CACHE_FOLDER/newsID, and downloadHtmlFile
 * replaces each original src with the same newsID_i name before saving newsID.html in that folder.
 * The index i is the only link between an image file and its reference, so both methods must get
 * their lists in the same order. isLatestNewsExist compares a publish time with the time prefix of
 * a cached file name.
 */
package com.galvovex.reader.common;

import android.content.Context;

import com.galvovex.mobile.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewUtils {
	
	
	private static String getBaseUrl(String theUrl){
		String base;
		// Keeps everything up to and including the last '/', so "a/b/page.html" gives "a/b/"; with
		// no '/', the index is -1 and the result is "".
		int i = theUrl.lastIndexOf('/');
		base = theUrl.substring(0, i+1);
		return base;
	}
	
	
	public static ArrayList<String> getHtmlImgs(String htmlContent){
		String img = "";
		ArrayList<String> imgs = new ArrayList<String>();
		Pattern p_image;
        Matcher m_image;
		// The match is case-insensitive, and img holds the tag just found.
		String regEx_img = "<img.*src=(.*?)[^>]*?>"; //图片链接地址
        // ".*" is greedy and does not cross line breaks, so several tags on one line can come back
        // as one match; the inner loop below still collects every src= inside that match.
        p_image = Pattern.compile(regEx_img,Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(htmlContent);
        while(m_image.find()){
     	   // 得到<img />数据
     	   img = m_image.group();
        
     	   // 匹配<img>中的src数据
        
     	   Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(img);
     	   // Group 1 is the text after src= and an optional opening quote, up to the next quote,
     	   // '>' or whitespace; src="a/b.jpg" alt gives a/b.jpg.
     	   while(m.find()){
     		   imgs.add(m.group(1));
     	   }
        }
        
        return imgs;
	}
	
	public static ArrayList<String> getAbsoluteHtmlImgs(String htmlUrl, String htmlContent,ArrayList<String> imgs){
		String baseUrl = getBaseUrl(htmlUrl);
		ArrayList<String> absoluteImgs = new ArrayList<String>();
		for (int i = 0; i < imgs.size(); i++) {
			absoluteImgs.add(imgs.get(i).matches("(?i)https?://.*") ? imgs.get(i) : baseUrl + imgs.get(i));
		}
		return absoluteImgs;
	}
	
	
	/**
	 * 依次下载图片，出错时停止下载
	 * @param absolutePics 新闻图片的绝对地址
	 * @param newsID	新闻ID
	 */
	public static void downloadHtmlImages(Context mContext, int newsID, ArrayList<String> absolutePics){
		InputStream in = null;
		int imgsCounter = absolutePics.size();
		try {
			for (int i = 0; i < imgsCounter; i++) {
				in = FileUtils.getInputStream(absolutePics.get(i));
				// A null stream skips that image but still uses up its index, so later files keep
				// names that match their positions.
				if (in != null) {
					byte[] buffer = FileUtils.toBytes(in);
					// Each stream is closed right after it is read; an IOException ends the whole
					// loop, and the finally block only has to close the last stream.
					in.close();
					if (buffer != null) {//保存到缓存
						StringBuffer localFolderBuffer = new StringBuffer(),
									 localNameBuffer   = new StringBuffer();
							
						// The file name has no extension, for example 12544569_0 for the first
						// image.
						localNameBuffer.append(newsID).append("_").append(i);

						localFolderBuffer.append(UrlConstants.CACHE_FOLDER)
									 .append(File.separator).append(newsID);
						
						FileUtils.writeFile(mContext, localFolderBuffer.toString(),localNameBuffer.toString(),
								buffer, FileUtils.STORE_PLACE_PHONE);
						
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @param newsID
	 * @param pubtime
	 * @param htmlContent	数据存入本地缓存
	 */
	public static void downloadHtmlFile(Context mContext, int newsID, String pubtime, String htmlContent, ArrayList<String> imgs){
		
		String replacedContent = htmlContent;
		if (imgs != null && imgs.size() != 0) {
			int imgCounter = imgs.size();
			for (int i = 0; i < imgCounter; i++) {
				StringBuffer localNameBuffer   = new StringBuffer();
				localNameBuffer.append(newsID).append("_").append(i);
				// String.replace swaps every occurrence of the original src, so "img/1.jpg"
				// becomes "12544569_0" wherever it appears in the HTML.
				replacedContent = replacedContent.replace(imgs.get(i), localNameBuffer.toString());
			}
		}
		
		StringBuffer localFolderBuffer = new StringBuffer();

		localFolderBuffer.append(UrlConstants.CACHE_FOLDER)
					 .append(File.separator).append(newsID);
		
		if (!StringUtils.isBlank(replacedContent)) {
			String fileName = getFileName(newsID);
			// getBytes() encodes with the platform default charset, which is UTF-8 on Android.
			FileUtils.writeFile(mContext,localFolderBuffer.toString(),fileName,
					replacedContent.getBytes(), FileUtils.STORE_PLACE_PHONE);
		}
	}
	
	/**
	 * @param newsID
	 * @param pubtime
	 * @return
	 */
	public static String getFileName(int newsID, String pubtime) {
		// Gives the formatted time, an underscore, the id and ".html", the layout that
		// isLatestNewsExist parses.
		return DateUtils.getFormatTime(pubtime, "yyyy-MM-dd-HH-mm-ss") + "_" + newsID + ".html";
	}
	
	/**
	 * @param newsID
	 * @return
	 */
	public static String getFileName(int newsID) {
		return newsID + ".html";
	}
	
	
	// 文件名形如 2012-12-03-15-33-55_12544569.html
	/**
	 * @param newsID
	 * @param pubtime
	 * @param fileName
	 * @return pubtime 是否晚于文件名中的时间
	 */
	public static boolean isLatestNewsExist(int newsID, String pubtime, String fileName){
		String formatTime = DateUtils.getFormatTime(pubtime, "yyyy-MM-dd-HH-mm-ss");
		// The local time is the text before the first '_'; a name with no '_' makes indexOf return
		// -1, and substring then throws StringIndexOutOfBoundsException.
		Timestamp localTimestamp = DateUtils.str2Timestamp(fileName.substring(0, fileName.indexOf('_')), "yyyy-MM-dd-HH-mm-ss");
		Timestamp lasterTimestamp = DateUtils.str2Timestamp(formatTime, "yyyy-MM-dd-HH-mm-ss");
		// Only a strictly later publish time returns true; equal times return false.
		return lasterTimestamp.getTime() - localTimestamp.getTime() > 0;
	}
}
