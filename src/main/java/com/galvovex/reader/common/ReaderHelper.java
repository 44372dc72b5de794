/*
 * Downloads XML documents from publishing servers into a cache folder, reads those cached files
 * back into lists, maps and Config objects, queries ballot servers live, and posts tip-off
 * submissions with optional attachments. Each generate method and its matching reader are paired
 * through one of the file-name builders: the generate call saves under a built name, and the
 * reader rebuilds the same name and parses that file. A reader returns null or an empty result
 * when the file is not there yet. Every parse goes through one static SAX parser and one shared
 * handler, so each method reads the handler's result straight after its own parse.
 */
package com.galvovex.reader.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.bean.Column;
import com.galvovex.reader.bean.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 阅读帮助类
 */
public class ReaderHelper {
	/**
	 * Shared by every generate method; each download in this class goes through this one instance.
	 */
	private static HttpDownloader downloader = new HttpDownloader();

	// 创建一个SAXParserFactory职责类实例
	private static SAXParserFactory saxParseFactory = SAXParserFactory.newInstance();
	/**
	 * Stays null if parser creation fails in the static block; every later parse then throws
	 * NullPointerException, which most readers here catch and turn into a null or empty result.
	 */
	private static SAXParser saxParser = null;
	/**
	 * One handler serves all parse calls and holds the result of the last parse only, so two
	 * threads parsing at once would read each other's results.
	 */
	private static PlistHandler handler = new PlistHandler();
	

	static {
		// 不解析外部实体
		try {
			// External entities are switched off on the factory before the parser is built below,
			// so the built parser inherits the setting; a failure here is only printed and parser
			// creation still goes ahead.
			saxParseFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParseFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			saxParser = saxParseFactory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取栏目文章文件名
	 * 
	 * @param actionName
	 * @param columnid
	 * @param lastfileid
	 * @param filenum
	 * @return
	 */
	public static String getDocFileName(final String actionName, final int columnid, final int lastfileid, final int filenum) {
		// Example: actionName "A", columnid 5, lastfileid 0, filenum 20 gives
		// "A_columnid_5_lastfileid_0_filenum_20"; columnTextFilesDocGenerate and getColumnDocsMap
		// must pass identical values to meet at the same file.
		StringBuffer nameBuffer = new StringBuffer();
		nameBuffer.append(actionName).append("_columnid_").append(columnid).append("_lastfileid_").append(lastfileid)
				.append("_filenum_").append(filenum);
		return nameBuffer.toString();
	}

	/**
	 * 获取栏目图片文件名
	 * 
	 * @param actionName
	 * @param columnid
	 * @param lastfileid
	 * @return
	 */
	public static String getImageFileName(final String actionName, final int columnid, final int lastfileid) {
		// No filenum part, so for the same column and lastfileid the image list file
		// ("A_columnid_5_lastfileid_0") never collides with the article list file.
		StringBuffer nameBuffer = new StringBuffer();
		nameBuffer.append(actionName).append("_columnid_").append(columnid).append("_lastfileid_").append(lastfileid);
		return nameBuffer.toString();
	}

	/**
	 * 获取栏目名称文件名
	 * 
	 * @param actionName
	 * @param siteid
	 * @param attrid
	 * @return
	 */
	public static String getColumnFileName(final String actionName, final int siteid, final int attrid) {
		// columnsDocGenerate saves under this name and getColumns reads it back, so both take
		// siteid and attrid in the same order.
		StringBuffer nameBuffer = new StringBuffer();
		nameBuffer.append(actionName).append("_siteid_").append(siteid).append("_attrid_").append(attrid);
		return nameBuffer.toString();
	}
	
	/**
	 * 栏目解析
	 * 
	 * @param context
	 * @param siteid
	 * @param attrid
	 * @return ArrayList<Column>
	 */
	public static ArrayList<Column> getColumns(Context context, final int siteid, final int attrid) {
		// Stays null when the cache file is missing or parses to no entries, so callers get null
		// rather than an empty list.
		ArrayList<Column> columns = null;
		String s = "GetColumns  siteid="+siteid+"&attrid="+attrid;
		String fileName = getColumnFileName(UrlConstants.URL_GET_COLUMNS, siteid, attrid);
		File file = FileUtils.getFile(context, UrlConstants.CACHE_FOLDER, fileName, FileUtils.getStorePlace());
		InputStream in = null;
		try {
			// Reads the cache only; nothing is fetched here, so columnsDocGenerate must have saved
			// the file first.
			if (file.exists()) {
				in = new FileInputStream(file);
				saxParser.parse(in, handler);
				ArrayList<?> list = handler.getArrayResult();
				int listSize = 0;
				@SuppressWarnings("unchecked")
				HashMap<String,Object> temp = null;
				if(list != null){
					listSize = list.size();
				}
				if (listSize != 0) {
					// Assigned before the loop, so an exception partway through (missing
					// columnName, non-numeric columnId) is caught and the columns built so far are
					// returned.
					columns = new ArrayList<Column>();
					for (int i = 0; i < listSize; i++) {
						temp = (HashMap<String,Object>)list.get(i);
						final Column column = new Column();
						column.setColumnID(Integer.parseInt(temp.get("columnId").toString()));
						column.setColumnName(temp.get("columnName").toString());
						columns.add(column);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return columns;
	}

	/**
	 * 全局配置文件解析
	 * 
	 * @param context
	 * @param appKey
	 * @return Config
	 */
	public static Config getGlobalConfig(Context context,String appKey) {
		ArrayList<Config> configs = new ArrayList<Config>();
		Config config = null;
		String filename = UrlConstants.URL_GLOBAL_CONFIGURATION;
		File file = FileUtils.getFile(context, UrlConstants.CACHE_FOLDER, filename, FileUtils.getStorePlace());
		InputStream in = null;
		try {
            // Reads the file that globalConfigFileGenerate saves under the same constant name.
            if (file.exists()) { 
            	Log.i("ConfigDownThread","file.exists()");
	            in = new FileInputStream(file);
	            saxParser.parse(in, handler);
				// If the handler gives no list, sites.size() throws NullPointerException, which
				// the catch turns into a null return.
				ArrayList<HashMap<String, String>> sites = (ArrayList) handler.getArrayResult();
				int siteSize = sites.size();
				if (siteSize != 0) {
					for (int i = 0; i < siteSize; i++) {
						HashMap<String, String> site = sites.get(i);
						String thisAppKey = MapUtils.getString(site, "AppKey");
						// The first site whose AppKey equals appKey wins; blank keys never match,
						// so a blank appKey always yields null.
						if(!StringUtils.isBlank(thisAppKey) && thisAppKey.equals(appKey)){
							config = new Config();
							config.setSiteId(MapUtils.getInteger(site, "SiteId"));
							config.setPubServer(MapUtils.getString(site, "ServerAddress"));
							break;
						}
					}
				}
            } 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return config;
	}
	
	/**
	 * App支持配置文件解析
	 * 
	 * @param Context
	 * @return Config
	 */
	public static Config getAppConfig(Context context,int siteid) {
		ArrayList<Config> configs = new ArrayList<Config>();
		Config config = null;
		// Reads the file that appConfigFileGenerate saves under the same constant name.
		String filename = UrlConstants.URL_APP_CONFIGURATION;
		File file = FileUtils.getFile(context, UrlConstants.CACHE_FOLDER, filename, FileUtils.getStorePlace());
		InputStream in = null;
		try {
            if (file.exists()) { 
            	Log.i("getAppConfig","file.exists()");
	            in = new FileInputStream(file);
	            saxParser.parse(in, handler);
				ArrayList<HashMap<String, String>> sites = (ArrayList) handler.getArrayResult();
				int siteSize = sites.size();
				if (siteSize != 0) {
					for (int i = 0; i < siteSize; i++) {
						HashMap<String, String> site = sites.get(i);
						// Matches on the lowercase key "siteId", whereas getGlobalConfig reads
						// "SiteId"; the first matching site wins and null is returned when none
						// match.
						if(MapUtils.getInteger(site, "siteId")==siteid){
							//当找到指定的siteid的APP支持配置信息时，跳出循环并赋值默认返回值
							config = new Config();
							config.setSiteId(siteid);
							config.setLastestVersion(MapUtils.getString(site, "androidLastestVersion"));
							config.setLastestVersionUrl(MapUtils.getString(site, "androidLastestUrl"));
							config.setAboutServerAddress(MapUtils.getString(site, "aboutServerAddress4Android"));
							config.setInformServerAddress(MapUtils.getString(site, "informServerAddress"));
							config.setVoteServerAddress(MapUtils.getString(site, "voteServerAddress"));
							break;
						}
					}
				}
            } 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return config;
	}
	
	/**
	 * 栏目内容文章解析
	 * 
	 * @param context
	 * @param columnid
	 * @param lastfileid
	 * @param filenum
	 * @param storePlace
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> getColumnDocsMap(Context context, final int columnid, final int lastfileid,
			final int filenum, final int storePlace) {
		HashMap<String, String> map = null;
		InputStream in = null;
		String s = "GetColumnFiles  columnid="+columnid+"&lastfileid="+lastfileid+"&filenum="+filenum;
		String fileName = getDocFileName(UrlConstants.URL_GET_COLUMN_FILES, columnid, lastfileid, filenum);
		// storePlace comes from the caller, while columnTextFilesDocGenerate saves to
		// FileUtils.getStorePlace(); the file is found only when both name the same place.
		File file = FileUtils.getFile(context, UrlConstants.CACHE_FOLDER, fileName, storePlace);

		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				saxParser.parse(in, handler);
				// The whole parsed map is returned; getColumnDocsList and getColumnDocsCounter
				// pull the "files" list and "totalCount" out of it.
				map = (HashMap) handler.getMapResult();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("getColumnDocsMap,fileName=", fileName);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return map;
	}

	/**
	 * 栏目内容图片解析
	 * 
	 * @param context
	 * @param columnid
	 * @param lastfileid
	 * @param storePlace
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> getColumnImagesMap(Context context, int columnid, int lastfileid, int storePlace) {
		HashMap<String, String> map = null;
		String s = "GetColumnFiles  columnid="+columnid+"&lastfileid="+lastfileid;
		// Uses the image name builder, so this reads the file columnImageFilesDocGenerate saved,
		// not the article list.
		String fileName = getImageFileName(UrlConstants.URL_GET_COLUMN_FILES, columnid, lastfileid);
		File file = FileUtils.getFile(context, UrlConstants.CACHE_FOLDER, fileName, storePlace);
		InputStream in = null;
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				saxParser.parse(in, handler);
				// getColumnImgList filters this map's "files" list afterwards.
				map = (HashMap) handler.getMapResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("getColumnDocsMap,fileName=", fileName);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return map;
	}

	/**
	 * 栏目内容列表解析
	 * 
	 * @param map
	 * @return ArrayList<HashMap<String, String>>
	 */
	public static ArrayList<HashMap<String, String>> getColumnDocsList(@SuppressWarnings("rawtypes") final HashMap map) {
		ArrayList<HashMap<String, String>> docs = new ArrayList<HashMap<String, String>>();
		if (map != null && map.containsKey("files")) {
			// Returns the list held inside the map itself, so changes to it show in the map; a
			// "files" key mapped to null gives null.
			docs = (ArrayList<HashMap<String, String>>) map.get("files");
		}
		return docs;
	}

	/**
	 * 栏目图片列表解析，去掉不含图片的项
	 * 
	 * @param map
	 * @return ArrayList<HashMap<String, String>>
	 */
	public static ArrayList<HashMap<String, String>> getColumnImgList(@SuppressWarnings("rawtypes") final HashMap map) {
		ArrayList<HashMap<String, String>> docs = new ArrayList<HashMap<String, String>>();
		if (map != null && map.containsKey("files")) {
			// The list taken here is the one inside the map, so the removals below also edit the
			// caller's map.
			docs = (ArrayList<HashMap<String, String>>) map.get("files");
		}
		if (docs != null && docs.size() != 0) {
			for (int i = 0; i < docs.size(); i++) {
				if (!docs.get(i).containsKey("picPath")) {
					// The i-- re-checks the index the next element slid into. Example: [p, n, n,
					// p] where n lacks picPath: i=1 removes the first n, i returns to 0 then 1,
					// the second n is removed, leaving [p, p].
					docs.remove(i);
					i--;
				}
			}
		}
		return docs;
	}

	/**
	 * 获取列表返回计数
	 * 
	 * @param map
	 * @return
	 */
	public static int getColumnDocsCounter(Map map) {
		int counter = 0;
		if (map != null && map.containsKey("totalCount")) {
			// A missing key gives 0; a non-numeric value throws NumberFormatException to the
			// caller.
			counter = Integer.parseInt(map.get("totalCount").toString());
		}
		return counter;
	}

	/**
	 * 生成栏目名称xml文件
	 * 
	 * @param context
	 * @param pubServer
	 * @param siteid
	 * @param attrid
	 */
	public static void columnsDocGenerate(final Context context, final String pubServer, final int siteid, final int attrid) {
		// Example: pubServer + path + "?siteid=3&attrid=1", saved under the getColumnFileName name
		// so getColumns(context, 3, 1) reads it.
		String columnsUrl = pubServer + UrlConstants.URL_GET_COLUMNS;
		StringBuffer urlSB = new StringBuffer();
		urlSB.append(columnsUrl).append("?siteid=").append(siteid).append("&attrid=").append(attrid);
		String s = "GetColumns  siteid="+siteid+"&Attrid="+attrid;
		String fileName = getColumnFileName(UrlConstants.URL_GET_COLUMNS, siteid, attrid);
		downloader.downFile(context, urlSB.toString(), UrlConstants.CACHE_FOLDER,fileName, FileUtils.getStorePlace());
	}

	/**
	 * 生成栏目文章xml文件
	 * 
	 * @param context
	 * @param pubServer
	 * @param columnid
	 * @param lastfileid
	 * @param filenum
	 */
	public static void columnTextFilesDocGenerate(Context context, String pubServer, int columnid, int lastfileid, int filenum) {
		// Query and file name both carry columnid, lastfileid and filenum, matching what
		// getColumnDocsMap rebuilds.
		String columnFileUrl = pubServer + UrlConstants.URL_GET_COLUMN_FILES;
		StringBuffer urlSB = new StringBuffer();
		urlSB.append(columnFileUrl).append("?columnid=").append(columnid).append("&lastfileid=").append(lastfileid)
				.append("&filenum=").append(filenum);
		String s = "GetColumnFiles  columnid="+columnid+"&lastfileid="+lastfileid+"&filenum="+filenum;
		String fileName = getDocFileName(UrlConstants.URL_GET_COLUMN_FILES, columnid, lastfileid, filenum);
		downloader.downFile(context, urlSB.toString(), UrlConstants.CACHE_FOLDER, fileName, FileUtils.getStorePlace());
	}
	
	/**
	 * 生成栏目图片xml文件
	 * 
	 * @param context
	 * @param pubServer
	 * @param columnid
	 * @param lastfileid
	 */
	public static void columnImageFilesDocGenerate(Context context,String pubServer, int columnid, int lastfileid) {
		// Omits filenum in both URL and file name, matching getColumnImagesMap.
		String columnFileUrl = pubServer + UrlConstants.URL_GET_COLUMN_FILES;
		StringBuffer urlSB = new StringBuffer();
		urlSB.append(columnFileUrl).append("?columnid=").append(columnid).append("&lastfileid=").append(lastfileid);
		String s = "GetColumnFiles  columnid="+columnid+"&lastfileid="+lastfileid;
		String fileName = getImageFileName(UrlConstants.URL_GET_COLUMN_FILES, columnid, lastfileid);
		downloader.downFile(context, urlSB.toString(), UrlConstants.CACHE_FOLDER, fileName, FileUtils.getStorePlace());
	}

	/**
	 * 生成关于文件
	 * 
	 * @param context
	 * @param fileUrl
	 */
	public static void aboutFileGenerate(Context context, String fileUrl) {
		// Saved under the fixed name "about.htm" in the cache folder.
		downloader.downFile(context, fileUrl, UrlConstants.CACHE_FOLDER, "about.htm", FileUtils.getStorePlace());
	}
	
	/**
	 * 生成全局配置文件，用于保存各单位资讯服务器信息
	 * 
	 * @param context
	 * @param globalServer
	 */
	public static void globalConfigFileGenerate(Context context, String globalServer) {
		String fileUrl = globalServer + UrlConstants.URL_GLOBAL_CONFIGURATION;
		// The local file name equals the URL path constant, which is the name getGlobalConfig
		// reads.
		downloader.downFile(context, fileUrl, UrlConstants.CACHE_FOLDER, UrlConstants.URL_GLOBAL_CONFIGURATION, FileUtils.getStorePlace());
	}
	
	/**
	 * 生成对应单位APP配置文件，用于保存各单位APP支持配置信息
	 * 
	 * @param context
	 * @param pubServer
	 */
	public static void appConfigFileGenerate(Context context, String pubServer) {
		String fileUrl = pubServer + UrlConstants.URL_APP_CONFIGURATION;
		// The local file name equals the URL path constant, which is the name getAppConfig reads.
		downloader.downFile(context, fileUrl, UrlConstants.CACHE_FOLDER, UrlConstants.URL_APP_CONFIGURATION, FileUtils.getStorePlace());
	}
	
	/**
	 * 网络检查 机器信息检查
	 */
	public static void netWorkCheck(Context context) {
		// Airplane mode is checked first, so at most one toast shows and the airplane message
		// takes precedence.
		if (InfoHelper.isAirPlaneMode(context)) {
			Toast.makeText(context, context.getString(R.string.network_airplane), Toast.LENGTH_LONG).show();
		} else if (!InfoHelper.checkNetWork(context)) {
			Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 矿工曝料，包含附件时先传附件，再传文字信息
	 * 调用时，filePath非空串时上传该文件内容，否则上传bitmap；两者都没有时只传文字信息。
	 * 
	 * @param baoliaoInfoMap 需要提交的矿工曝料信息map
	 * @param filePath 附件文件路径
	 * @param bitmap 上传的图片
	 * @param element map需要下传的key值
	 * @param uploadFlag 上传类型标志位
	 * @return
	 */
	public static String subBLInfo(final String baoliaoServer, final Map<String, String> baoliaoInfoMap, final String filePath, final Bitmap bitmap, final String[] element, final String uploadFlag) {
		String result = "";
		String otherStrResult = "";
		// An empty map sends nothing and returns "", which differs from the "-1" failure code.
		if (!baoliaoInfoMap.isEmpty()) {
			HttpUtils httpUtils = new HttpUtils();
			byte[] infoBytes;
			// Either attachment source triggers the upload first; the text is posted only after
			// the upload returns a usable path.
			if (!StringUtils.isBlank(filePath) || bitmap != null) {
				otherStrResult = ReaderHelper.subBLOthers(baoliaoServer, filePath, bitmap, uploadFlag);
				// Any upload result other than "-1", "" or "exception" is taken as the attachment
				// path and written into the caller's map, so that map is modified.
				if (!"-1".equals(otherStrResult) && !"".equals(otherStrResult) && !"exception".equals(otherStrResult)) {
					baoliaoInfoMap.put("attachmentPath", otherStrResult);
					// A null byte array gives "-1" without any post.
					infoBytes = MapUtils.mapToByte(baoliaoInfoMap, element);
					if (infoBytes != null) {
						result = httpUtils.httpPostData(baoliaoServer, infoBytes, UrlConstants.URL_SUBMIT_MSG);
					} else {
						result = "-1";
					}
				} else {
					result = "-1";
				}
			} else {
				// Text-only path: same conversion and "-1" rule as the attachment branch.
				infoBytes = MapUtils.mapToByte(baoliaoInfoMap, element);
				if (infoBytes != null) {
					result = httpUtils.httpPostData(baoliaoServer, infoBytes, UrlConstants.URL_SUBMIT_MSG);
				} else {
					result = "-1";
				}
			}
		}
		return result;
	}
	
	/**
	 * 矿工曝料上传附件
	 * 调用时，filePath非空串时上传该文件内容，否则上传bitmap。
	 * 
	 * @param filePath 附件文件路径
	 * @param bitmap 上传的图片
	 * @param uploadFlag 上传类型标志位，写在数据最前面
	 * @return
	 */
	public static String subBLOthers(final String baoliaoServer, final String filePath, final Bitmap bitmap, final String uploadFlag) {
		String strResult;
		byte[] uploadBytes = null;
		ByteArrayOutputStream out = null;
		byte[] byteArr;
		try {
			out = new ByteArrayOutputStream();
			// Runs before the blank check, so it is called even when the bitmap branch is taken.
			byteArr = FileUtils.fileToByte(filePath);
			// Payload is uploadFlag's bytes in the platform default charset, followed by the raw
			// file bytes or the bitmap as PNG; with a blank filePath the bitmap must be non-null,
			// since only IOException is caught.
			if (!StringUtils.isBlank(filePath)) {
				out.write(uploadFlag.getBytes());
				out.write(byteArr);
			} else {
				out.write(uploadFlag.getBytes());
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out.flush();
			uploadBytes = out.toByteArray();
		} catch (IOException e) {
			uploadBytes = null;
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// "-1" is returned only when building the payload failed; otherwise the server's reply is
		// returned as is.
		if (uploadBytes == null) {
			strResult = "-1";
		} else {
			HttpUtils httpUtils = new HttpUtils();
			strResult = httpUtils.httpPostData(baoliaoServer, uploadBytes, UrlConstants.URL_UPLOAD_OTHERS);
		}
		return strResult;
	}
	
	/**
	 * 获取内容item
	 * 
	 * @param ballotServer
	 * @return
	 */
	public static ArrayList<Map<String, String>> getAllItems(String ballotServer) {
		ArrayList<Map<String, String>> allItemsList = new ArrayList<Map<String, String>>();
		InputStream in = null;
		try {
			// Fetched live from the ballot server on each call; nothing is cached.
			String url_ip = ballotServer + UrlConstants.URL_BALLOT_GET_ALLITEAMS;
			URL url = new URL(url_ip);
			// 获得URL的输入流
			in = url.openStream();

			saxParser.parse(in, handler);
			Map<?, ?> map = handler.getMapResult();
			// A missing or zero totalCount returns the empty list; only the three listed
			// exceptions are caught, so a non-numeric totalCount or a mistyped item throws out of
			// the method.
			if (map.containsKey("totalCount")) {
				int totalCount = Integer.parseInt(map.get("totalCount").toString());
				if (totalCount > 0) {
					List<?> list = (List<?>) map.get("items");
					int iListSize = list.size();
					for (int i = 0; i < iListSize; i++) {
						// Copies only the four known keys into a fresh map, dropping anything else
						// the item carries.
						Map<String, String> mapData = new HashMap<String, String>();
						HashMap<String, String> itemMap = (HashMap<String, String>) list.get(i);
						mapData.put("itemDescription", MapUtils.getString(itemMap, "itemDescription"));
						mapData.put("itemid", MapUtils.getString(itemMap, "itemid"));
						mapData.put("count", MapUtils.getString(itemMap, "count"));
						mapData.put("ismulti", MapUtils.getString(itemMap, "ismulti"));
						allItemsList.add(mapData);
					}
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return allItemsList;
	}

	/**
	 * 获取详情item
	 * 
	 * @param ballotServer
	 * @param itemid
	 * @return
	 */
	public static ArrayList<Map<String, String>> getItemInfo(String ballotServer, int itemid) {
		ArrayList<Map<String, String>> info = new ArrayList<Map<String, String>>();
		InputStream in = null;
		// A negative itemid returns an empty list without any request.
		if (itemid >= 0) {
			try {
				String url_ip = ballotServer + UrlConstants.URL_BALLOT_GET_OPTIONS + "?itemid=" + itemid;
				URL url = new URL(url_ip);
				// 获得URL的输入流
				in = url.openStream();

				saxParser.parse(in, handler);
				Map<?, ?> map = handler.getMapResult();
				if (map.containsKey("itemDescription")) {
					// Result shape: index 0 holds the item header (itemDescription, itemId), and
					// each later entry is one option.
					Map<String, String> itemInfo = new HashMap<String, String>();
					itemInfo.put("itemDescription", map.get("itemDescription").toString());
					itemInfo.put("itemId", map.get("itemId").toString());
					info.add(itemInfo);
					List<?> listItem = (List<?>) map.get("options");
					int listSize = listItem.size();
					for (int j = 0; j < listSize; j++) {
						Map<String, String> mapData = new HashMap<String, String>();
						Map<?, ?> optionMap = (Map<?, ?>) listItem.get(j);
						mapData.put("defaultValue", optionMap.get("defaultValue").toString());
						mapData.put("optionId", optionMap.get("optionId").toString());
						mapData.put("value", optionMap.get("value").toString());
						mapData.put("optionDescription", optionMap.get("optionDescription").toString());
						info.add(mapData);
					}
				}
			} catch (Exception e) {
				// Any failure, including a missing option key, clears the list, so callers get
				// either the full header and options or nothing.
				info.clear();
				Log.e("getItemInfo:Exception", String.valueOf(e));
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return info;
	}

	/**
	 * 提交投票
	 * 
	 * @param ballotServer
	 * @param params
	 * @return
	 */
	public static String subBallotInfo(String ballotServer, Map<String, String> params) {
		String flag = "0";
		InputStream in = null;
		// Without an itemid key, "0" is returned and no request is made.
		if (params.containsKey("itemid")) {
			StringBuffer paramBuffer = new StringBuffer();
			try {
				Iterator<Map.Entry<String, String>>iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					Object key = entry.getKey();
					Object value = entry.getValue();
					// Every entry becomes &key=value with the value URL-encoded in UTF-8 and the
					// key as is; the order follows HashMap iteration and is not fixed.
					paramBuffer.append("&").append(key).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
				}
				String param = paramBuffer.toString();
				if (param != null && param.length() > 0) {
					// Only the first "&" becomes "?", e.g. "&itemid=3&optionid=7" gives
					// "?itemid=3&optionid=7".
					param = param.replaceFirst("&", "?");
				} else {
					return flag;
				}
				String url_ip = ballotServer + UrlConstants.URL_BALLOT_POST_VOTEITEM + param;
				URL url = new URL(url_ip);
				// 获得URL的输入流
				in = url.openStream();

				saxParser.parse(in, handler);
				Map<?, ?> map = handler.getMapResult();
				// Codes: "1" when issuccess is "1"; "2" when it is not but isvoted is "1"; "0"
				// otherwise. A missing isvoted throws, is caught, and gives "0".
				if (map.containsKey("issuccess")) {
					if (map.get("issuccess").toString().equals("1")) {
						flag = "1";
					} else {
						if (map.get("isvoted").equals("1")) {
							flag = "2";
						} else {
							flag = "0";
						}
					}
				}
			} catch (Exception e) {
				e.getMessage();
				flag = "0";
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 根据参数串设置信息map
	 * 
	 * @param param
	 *            参数串
	 * @return
	 */
	public static HashMap<String, String> getParamMap(String param) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Example: "a:1;b:2" gives {a=1, b=2}; a repeated key keeps its last value.
		String[] paramArray = StringUtils.split(param, ";");
		for (int i = 0; i < paramArray.length; i++) {
			String[] temp = StringUtils.split(paramArray[i], ":");
			paramMap.put(temp[0], temp[1]);
		}
		return paramMap;
	}

}
