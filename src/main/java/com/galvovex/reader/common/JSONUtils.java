/*
 * Fetches a URL with GET and turns a reply that is a top-level JSON object into a HashMap of its
 * top-level keys. getJSONArrayResult then flattens a JSONArray of objects into one map per
 * element, holding only the requested keys. Every call shares the static params (30-second
 * timeouts, redirects on) but gets its own client. The two test methods show the intended chain:
 * doRequestGet, then MapUtils.getJSONArray on one key, then getJSONArrayResult with the wanted
 * field names. Caught failures are printed, and the caller gets an empty map or list rather than
 * null.
 */
package com.galvovex.reader.common;

import com.galvovex.mobile.common.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *	JSON 数据的 GET 请求与解析
 */
public class JSONUtils {
	/**
	 * Shared by all callers; each doRequestGet builds its own client from these params.
	 */
	private static HttpParams httpParams = null;
	
	static{
		// Runs once when the class loads; both timeouts are 30000 ms.
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30*1000);
		HttpClientParams.setRedirecting(httpParams, true);
	}
	
	/**
	 * @param url
	 * @return Map Key值为字符串 value对应为Object 若后者再为Map或Array 则可以继续使用MapUtils和JSONArray对其进行解析
	 * 如：
	 * String version = MapUtils.getString(map, "version");
	 * JSONArray columns = MapUtils.getJSONArray(map, "columns");
	 * 
	 */
	public static HashMap<String, Object> doRequestGet(String url) {
		// This map is what every path returns; it stays empty on a failed request, a non-200
		// status, a blank body or a body that is not a JSON object.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		HttpGet requestGet = new HttpGet(url);
		// A new client for each call, shut down in the finally block.
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpResponse responseGet = httpClient.execute(requestGet);
			// Only a 200 reply that carries an entity is parsed.
			if (responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK && responseGet.getEntity() != null) {
				StringBuilder builder  = new StringBuilder();
				// No charset is given, so the reader decodes with the platform default, which is
				// UTF-8 on Android.
				BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(responseGet.getEntity().getContent()));
				// Lines are joined with no separator, so line breaks vanish; a break inside a JSON
				// string value would join the text on either side.
				String jsonString = bufferedreader.readLine();
				while (jsonString != null) {
					builder.append(jsonString);
					jsonString = bufferedreader.readLine();
				}
				if (!StringUtils.isBlank(builder.toString())) {
					try {
						// The body must be a JSON object; a top-level array throws JSONException,
						// which is caught below and leaves the map empty.
						JSONObject obj = new JSONObject(builder.toString());  
						@SuppressWarnings("rawtypes")
						Iterator iter1 = obj.keys();
						while(iter1.hasNext()){
							Object key = iter1.next();
							// Values keep their org.json types: nested objects as JSONObject,
							// arrays as JSONArray, and JSON null as JSONObject.NULL.
							resultMap.put(key.toString(), obj.get(key.toString()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return resultMap;
	}
	
	/**
	 * @param jsonArray
	 * @param keyArr
	 * @return ArrayList
	 * 
	 */
	public static ArrayList<HashMap<String, Object>> getJSONArrayResult(JSONArray jsonArray, String[] keyArr) {
		// A null array gives an empty list.
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		if (jsonArray != null) {
			try {
				int jsonArrLength = jsonArray.length();
				for (int i = 0; i < jsonArrLength; i++) {
					// Each element is cast to JSONObject, so the array must hold objects only.
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					// Only the requested keys are copied, and missing ones are left out rather
					// than mapped to null; keys {"columnId","columnName"} on {"columnId":3} give
					// {columnId=3}.
					for (int j = 0; j < keyArr.length; j++) {
						if (jsonObject.has(keyArr[j])) {
							hashMap.put(keyArr[j], jsonObject.get(keyArr[j]));
						}
					}
					// One map is added per element, even when it is empty, so list positions match
					// array positions.
					arrayList.add(hashMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
	
	/**
	 * test 
	 * 模拟 url = http://172.19.32.90:8023/ListJson/getColumns&siteid=1&attrid=1&version=1.json
	 * 返回的json格式中包含的字段有columnId、columnName，需其他字段若服务器返回时一并处理
	 * 栏目树解析
	 */
	public static void testGetColumns() {
		String url = "http://172.19.32.197:8023/ListJson/getColumns&siteid=2&attrid=1&version=1.json";
		// Fetches the column tree, then reads "version" and the "columns" array, keeping columnId
		// and columnName for each column.
		HashMap<String, Object> columnsMap = doRequestGet(url);
		if(columnsMap != null){
			String version = MapUtils.getString(columnsMap, "version");
			JSONArray columns = MapUtils.getJSONArray(columnsMap, "columns");
			
			String[] array = new String[]{"columnId","columnName"};		//根据实际情况确定需要提取的值
			ArrayList<HashMap<String, Object>> column = getJSONArrayResult(columns, array);
		}
	}
	
	/**
	 * test 
	 * 模拟 http://172.19.32.90:8023/ListJson/getArticles&columnid=12&version=1&count=10.json
	 * 新闻数据接口
	 */
	public static void testGetArticles() {
		String url = "http://172.19.32.197:8023/ListJson/getArticles&columnid=228&version=-1&count=20.json";
		// Same chain for an article list; each article keeps fileId, title, attAbstract,
		// publishtime and imageUrl.
		HashMap<String, Object> articlesMap = doRequestGet(url);
		if(articlesMap != null){
			String version = MapUtils.getString(articlesMap, "version");
			JSONArray articles = MapUtils.getJSONArray(articlesMap, "articles");
			String[] array = new String[]{"fileId","title","attAbstract","publishtime","imageUrl" };		//根据实际情况确定需要提取的值
			ArrayList<HashMap<String, Object>> article = getJSONArrayResult(articles, array);
		}
	}

}
