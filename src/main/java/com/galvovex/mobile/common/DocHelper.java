/*
 * Signs in to the document service with the user name and password kept in the given preferences.
 * It posts them through HttpRequestInterface and stores the returned token back in the same
 * preferences for later requests.
 */
package com.galvovex.mobile.common;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *	文档服务的自动登录
 */
public class DocHelper {

	/**
	 * 用 readerMsg 中保存的用户名(userName)和密码(password)登录 serverIP 的文档服务，并保存新的 token
	 * @return 登录成功返回 true；没有保存用户名或登录失败返回 false
	 */
	public static boolean autoLoginSaveInfo(SharedPreferences readerMsg){
		String userName = readerMsg.getString("userName", "");
		if(StringUtils.isBlank(userName)){
			return false;
		}
		Map<Object,Object> params = new HashMap<Object,Object>();
		params.put("userName", userName);
		params.put("password", readerMsg.getString("password", ""));
		// serverIP holds only the scheme, host and port. The login path and the JSON format flag
		// are appended here.
		String httpUrl = readerMsg.getString("serverIP", "")+"/Service/v1/Account.mvc/Login?format=json";
		Map<Object,Object> resultMap = new HttpRequestInterface().doRequestPost(httpUrl, params);
		if(resultMap == null || !resultMap.containsKey("token")){
			return false;
		}
		// commit() writes synchronously, so its result becomes the return value. A failed write
		// reports false even after a successful login.
		return readerMsg.edit().putString("token", resultMap.get("token").toString()).commit();
	}
}
