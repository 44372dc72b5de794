/*
 * Maps share-channel names to integer types, manages stored OAuth access records through
 * AccessInfoHelper, lists share channels from two XML resources and starts the Android intent for
 * a chosen channel. Each OAuth method opens a new AccessInfoHelper, does one operation and closes
 * it in finally, even when the operation throws. doShareAction resolves the channel name through
 * getOAuthType and switches on the resulting type.
 */
package com.galvovex.reader.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.bean.AccessInfo;
import com.galvovex.reader.bean.IntentObject;
import com.galvovex.reader.provider.AccessInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareHelper {
	//分享类型
	public static final HashMap<String,Integer> SHARE_TYPE_MAP = new HashMap<String,Integer>();
	/**
	 * Only "sina" and "tencent" have display names here.
	 */
	public static final HashMap<String,String> SHARE_NAME_MAP = new HashMap<String,String>();
	
	/**
	 * These values are both the values of SHARE_TYPE_MAP and the cases in doShareAction.
	 */
	public static final int SHARE_TYPE_WEIBO_SINA = 0;
	public static final int SHARE_TYPE_WEIBO_TENCENT = 1;
	public static final int SHARE_TYPE_MESSAGE = 2;
	public static final int SHARE_TYPE_MAIL = 3;
	public static final int SHARE_TYPE_OTHER = 4;
	
	static {
		SHARE_TYPE_MAP.put("sina", ShareHelper.SHARE_TYPE_WEIBO_SINA);
		SHARE_NAME_MAP.put("sina", "新浪微博");
		SHARE_TYPE_MAP.put("tencent", ShareHelper.SHARE_TYPE_WEIBO_TENCENT);
		SHARE_NAME_MAP.put("tencent", "腾讯微博");
		SHARE_TYPE_MAP.put("message", ShareHelper.SHARE_TYPE_MESSAGE);
		SHARE_TYPE_MAP.put("mail", ShareHelper.SHARE_TYPE_MAIL);
		SHARE_TYPE_MAP.put("other", ShareHelper.SHARE_TYPE_OTHER);
	}
	
	/**
	 * @param name 微博或其他分享名称
	 * @return int 具体参见SHARE_TYPE_MAP
	 */
	public static int getOAuthType(String name) {
		// A blank or null name falls back to "other" (4), and "Sina" becomes "sina" (0); a name
		// with no entry gives a null Integer, and unboxing it to int throws NullPointerException.
		String temp = "other";
		if (!StringUtils.isBlank(name)) {
			temp = name;
		}
		return SHARE_TYPE_MAP.get(temp.toLowerCase());
	}
	
	
	/**
	 * 是否已有OAuth信息
	 * @param mContext
	 * @param accessType
	 * @return
	 */
	public static boolean isOAuthCertificated(Context mContext, int accessType) {
		AccessInfoHelper accessDBHelper = new AccessInfoHelper(mContext);
		accessDBHelper.open();
		try {
			// A non-null stored record for this type means the channel is already authorized.
			return accessDBHelper.getAccessInfo(accessType) != null;
		} finally{
			accessDBHelper.close();
		}
	}

	/**
	 * 增加OAuth认证
	 * @param mContext
	 * @param accessInfo
	 * @return
	 */
	public static boolean oAuthCertificate(Context mContext, AccessInfo accessInfo) {
		AccessInfoHelper accessDBHelper = new AccessInfoHelper(mContext);
		accessDBHelper.open();
		try {
			// A result above 0 from create counts as success.
			return accessDBHelper.create(accessInfo) > 0;
		} finally{
			accessDBHelper.close();
		}
	}

	/**
	 * 删除OAuth认证
	 * @param mContext
	 * @param accessType
	 * @return
	 */
	public static boolean deleteOAuth(Context mContext, int accessType) {
		AccessInfoHelper accessDBHelper = new AccessInfoHelper(mContext);
		accessDBHelper.open();
		try {
			return accessDBHelper.delete(accessType);
		} finally{
			accessDBHelper.close();
		}
	}
	
	/**
	 * 获取accessInfo基本信息
	 * @param mContext
	 * @param accessType
	 * @return
	 */
	public static AccessInfo getAccessInfo(Context mContext, int accessType) {
		AccessInfoHelper accessDBHelper = new AccessInfoHelper(mContext);
		accessDBHelper.open();
		try {
			return accessDBHelper.getAccessInfo(accessType);
		} finally{
			accessDBHelper.close();
		}
	}

	
	/**
	 * 取得分享类别列表
	 * mContext 当前Context
	 * @param type 1-取name，其他-取title对应的字符串资源
	 * @return
	 */
	public static String[] getShareArr(Context mContext, int type) {
		ArrayList<String> list = new ArrayList<String>();
		
		// Entries from share_list_add come first, followed by those from share_list_default, and
		// the two lists are concatenated unchanged.
		list.addAll(getShareArr(mContext, R.xml.share_list_add, type));
		list.addAll(getShareArr(mContext, R.xml.share_list_default, type));

		return list.toArray(new String[list.size()]);
	}
	
	private static ArrayList<String> getShareArr(Context mContext, int resID, int type){
		ArrayList<String> list = new ArrayList<String>();

		ArrayList<HashMap<String, String>> shareList = XmlParseUtils
				.getList(mContext, resID, "item");

		// A null or empty parse result adds nothing.
		if (shareList != null && shareList.size() != 0) {
			for (int i = 0; i < shareList.size(); i++) {
				// Type 1 takes the raw "name" attribute; any other type treats "title" as a string
				// resource name, looks up its id with InfoHelper.getStringID and loads the text. A
				// missing attribute adds "", so both modes keep the same positions.
				if(1 == type){
					list.add(shareList.get(i).containsKey("name") ? shareList.get(i).get("name").toString() : "");
				}else{
					String title = shareList.get(i).containsKey("title")
							? mContext.getString(InfoHelper.getStringID(mContext, shareList.get(i).get("title").toString()))
							: "";
					list.add(title);
				}
			}
		}
		
		return list;
	}

	/**
	 * @param shareTypeName 分享类型：i.e. 新浪微博/腾讯微博等
	 * @param intentObj com.galvovex.reader.bean.IntentObject 
	 */
	public static void doShareAction(Activity instance, String shareTypeName, IntentObject intentObj) {
		// Goes through getOAuthType, so a blank name takes the default branch.
		int shareType = getOAuthType(shareTypeName);
		
		switch (shareType){
		case SHARE_TYPE_WEIBO_SINA:
		case SHARE_TYPE_WEIBO_TENCENT:
		{
			// The Weibo channels only start the intent already built into intentObj.
			instance.startActivity(intentObj.intent);
		}
			break;
		case SHARE_TYPE_MESSAGE:
		{
			// ACTION_VIEW with the mms-sms type opens the messaging composer, and sms_body fills
			// in the description.
			Intent intent = new Intent(Intent.ACTION_VIEW);        
			intent.putExtra("sms_body", intentObj.description);        
			intent.setType("vnd.android-dir/mms-sms");       
			instance.startActivity(intent);                   
		}
			break;
		case SHARE_TYPE_MAIL:
		{
			Intent intent = new Intent(Intent.ACTION_SEND); 
			// message/rfc822 limits the chooser to apps that handle that MIME type, typically mail
			// clients.
			intent.setType("message/rfc822"); 
			intent.putExtra(Intent.EXTRA_SUBJECT, intentObj.title); 
			intent.putExtra(Intent.EXTRA_TEXT, intentObj.description); 
			instance.startActivity(Intent.createChooser(intent, "邮件分享"));
		}
			break;
		// The default covers SHARE_TYPE_OTHER and any other value, sharing plain text under a
		// fixed subject through a chooser.
		default: //Intent.ACTION_SEND
		{
			Intent intent = new Intent(Intent.ACTION_SEND); 
			intent.setType("text/plain"); //此处可发送多种文档
			intent.putExtra(Intent.EXTRA_SUBJECT, "新闻分享"); // 主题
			intent.putExtra(Intent.EXTRA_TEXT, intentObj.description);
			instance.startActivity(Intent.createChooser(intent, "新闻分享"));
		}
		}
	}
	
}
