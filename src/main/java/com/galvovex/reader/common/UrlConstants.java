/*
 * Holds names of config files and server endpoints, plus the page sizes, news type codes and cache
 * folder name that other code refers to.
 */
package com.galvovex.reader.common;

/**
 * 
 *	配置文件读取，所有URL的命名
 * 
 */
public class UrlConstants {
		
	//app config file
	public static final String URL_APP_CONFIGURATION = "AppsConfig.plist";
	
	public static final String URL_GLOBAL_CONFIGURATION = "FounderGlobalConfig.plist";

	
	/**
	 * 基本新闻服务接口
	 */
	public static final String URL_GET_COLUMNS = "GetColumns";
	/**
	 * Endpoint names are relative names with no leading "/", meant to follow a server address.
	 */
	public static final String URL_GET_COLUMN_FILES = "GetColumnFiles";
	
	//APP提交接口-原有接口，默认使用
	public static final String URL_SUBMIT_MSG = "saveinfofromMobile.jsp";
	
	//其他内容提交接口--用户反馈等其他使用
	public static final String URL_UPLOAD_OTHERS = "imageUpLoad.jsp";
	
	//投票接口---根据实际情况，需修改以下三个URL----------------------------------------
	//RESTFUL 接口--常用于获取数据
	public static final String URL_BALLOT_GET_OPTIONS = "GetOptions";
	public static final String URL_BALLOT_GET_ALLITEAMS = "GetAllItems";
	public static final String URL_BALLOT_POST_VOTEITEM = "VoteItem";
	
	//-----设置默认每页显示的文字新闻数（默认15） 和 图片新闻数(默认21)-----
	public final static int TEXT_NEWS_PER = 15;
	public final static int PHOTO_NEWS_PER = 21;
	
	//-----新闻形式------------------------------
	public static final int DOC_TYLE_TEXT = 0;//新闻形式--文本
	public static final int DOC_TYLE_IMAGE = 1;//新闻形式--图片
	public static final int DOC_TYLE_VIDEO = 2;//新闻形式--视频
	//------------------------------------
	
	//缓存文件目录
	public static final String CACHE_FOLDER = "FounderReader";

	
}
