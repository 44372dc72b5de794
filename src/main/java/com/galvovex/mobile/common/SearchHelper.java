/*
 * Fetches search hits and article text or binary content from the reader server with token-based
 * POST requests, and turns the replies into plain maps and strings. Each public method reads the
 * server address and token from the given preferences and posts through HttpRequestInterface. If
 * no token is stored, or a failed reply's error info is "result", and auto-login is allowed and
 * DocHelper.autoLoginSaveInfo succeeds, the method calls itself once more with auto-login off.
 */
package com.galvovex.mobile.common;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHelper {
	
	/**
	 * Searches the server for keyWord and returns "rows" (the total, as text) and "docs" (one
	 * string map per hit). With no stored token the map comes back empty. A failed request, or a
	 * reply whose docs cannot be read, gives rows "0" and an empty docs list.
	 */
	public static Map<String,Object> getSearchDocs(SharedPreferences readerMsg,String keyWord,int begin,int count,boolean isAutoLogin){
		Map<String,Object> searchMap = new HashMap<String,Object>();
		// Left empty on success; set to "result" when no token is stored, or to the error info of
		// a failed reply, and only "result" leads to the retry.
		String flag = "";//十分正常
		HttpRequestInterface hri = new HttpRequestInterface();
		String rows="0";
		String serverAddress = readerMsg.getString("serverIP","");
		String httpUrl = serverAddress+"/Service/v1/Search.mvc/Search?format=json";
		Map<Object,Object> params = new HashMap<Object,Object>();
		String token = readerMsg.getString("token","");
		// Whether a token is stored, not its value, decides if a request is made; without one no
		// rows or docs keys are put.
		if(readerMsg.contains("token"))
		{
			params.put("token", token);
			params.put("keyword", keyWord);
			params.put("begin", begin);
			params.put("count", count);
			List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
			Map<Object,Object> resultMap = hri.doRequestPost(httpUrl, params);
			// The reply counts as a success only when it has both keys; docs is taken as JSON
			// array text and parsed below.
			if(resultMap!=null&&resultMap.containsKey("rows")&&resultMap.containsKey("docs"))
			{
				rows = resultMap.get("rows").toString();
				String docs = resultMap.get("docs").toString();
				// A JSONException drops every hit and gives rows "0", as a failed request does.
				try {
					JSONArray docArray = new JSONArray(docs);
					for(int i=0;i<docArray.length();i++){
						jsonObjectList.add(docArray.getJSONObject(i));
					}
				} catch (JSONException e) {
					rows = "0";
					jsonObjectList.clear();
				}
				
			}
			else
			{
				flag = hri.getErrorInfo(resultMap);
			}
			
			// Each parsed hit is flattened to a String-to-String map, so callers get an empty
			// list, not null, when nothing matched or parsing failed.
			List<Map<String, String>> listMapDoc = new ArrayList<Map<String, String>>();
			for(int i=0;i<jsonObjectList.size();i++)
			{
				Map<String,String> map = getDocMap(jsonObjectList.get(i));
				listMapDoc.add(map);
			}
			searchMap.put("rows", rows);
			searchMap.put("docs", listMapDoc);
		}
		else{
			flag = "result";
		}
		// The retry passes isAutoLogin false, so a second failure returns its own result instead
		// of recursing again.
		if(flag.equals("result")&&isAutoLogin&&DocHelper.autoLoginSaveInfo(readerMsg)){
			searchMap = SearchHelper.getSearchDocs(readerMsg, keyWord, begin, count, false);
		}
		return searchMap;
	}
	

	/**
	 * Copies each key of one hit with its value read through getString; a key whose read throws is
	 * logged and left out, so the map can have fewer keys than the object.
	 */
	private static  Map<String,String> getDocMap(JSONObject jsonObject)
	{
		Map<String,String> jsonMap = new HashMap<String,String>();
		Iterator<?> iterator = jsonObject.keys();
		while(iterator.hasNext())
		{
			try {
				Object obj = iterator.next();
				String refKey = obj.toString();
				String refValue =   jsonObject.getString(refKey);
				jsonMap.put(refKey, refValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonMap;
	}
	
	/**
	 * Returns wordCount, sysTopic, author and content as text, or an empty map when no token is
	 * stored or the reply lacks sysTopic, unless the single retry fills it.
	 */
	public static  Map<String,String> getDocContent(SharedPreferences readerMsg,String docID,boolean isAutoLogin)
	{
		Map<String,String> jsonMap = new HashMap<String,String>();
		String flag = "";//十分正常
		HttpRequestInterface hri = new HttpRequestInterface();
		String serverAddress = readerMsg.getString("serverIP","");
		String httpUrl = serverAddress+"/Service/v1/Article.mvc/GetDocTextContent?format=json";
		Map<Object,Object> params = new HashMap<Object,Object>();
		String token = readerMsg.getString("token","");
		if(readerMsg.contains("token"))
		{
			params.put("token", token);
			params.put("docID", docID);
			Map<Object,Object> resultMap = hri.doRequestPost(httpUrl, params);
			if(resultMap!=null&&resultMap.containsKey("sysTopic"))
			{
				jsonMap.put("wordCount", resultMap.get("wordCount").toString());
				jsonMap.put("sysTopic", resultMap.get("sysTopic").toString());
				jsonMap.put("author", resultMap.get("author").toString());
				jsonMap.put("content", resultMap.get("content").toString());
			}
			else
			{
				flag = hri.getErrorInfo(resultMap);
				
			}
		}
		else
		{
			flag = "result";
		}
		if(flag.equals("result")&&isAutoLogin&&DocHelper.autoLoginSaveInfo(readerMsg)){
			jsonMap = SearchHelper.getDocContent(readerMsg, docID,false);
		}
		return jsonMap;
	}
	/**
	 * Returns the reply's content field as text, or an empty string when no token is stored or the
	 * reply has no content, unless the single retry supplies one.
	 */
	public static String getDocBinary(SharedPreferences readerMsg,String docID,boolean isAutoLogin)
	{
		String content = "";
		String flag = "";//十分正常
		HttpRequestInterface hri = new HttpRequestInterface();
		String serverAddress = readerMsg.getString("serverIP","");
		String httpUrl = serverAddress+"/Service/v1/Article.mvc/GetDocBinaryContent?format=json";
		Map<Object,Object> params = new HashMap<Object,Object>();
		String token = readerMsg.getString("token","");
		if(readerMsg.contains("token"))
		{
			params.put("token", token);
			params.put("docID", docID);
			Map<Object,Object> resultMap = hri.doRequestPost(httpUrl, params);
			if(resultMap!=null&&resultMap.containsKey("content"))
			{
				content = resultMap.get("content").toString();
			}
			else
			{
				flag = hri.getErrorInfo(resultMap);
			}
		}
		else
		{
			flag = "result";
		}
		if(flag.equals("result")&&isAutoLogin&&DocHelper.autoLoginSaveInfo(readerMsg)){
			content = SearchHelper.getDocBinary(readerMsg, docID, false);
		}
		
		return content;
	}

}
