/*
 * Posts form-encoded parameters to a service URL and turns a JSON object reply into a flat map of
 * its top-level keys. It returns null on a non-200 status, an I/O error, or a reply that is not a
 * JSON object. Callers such as DocHelper inspect that map, and getErrorInfo reads the service's
 * error kind from it. Each instance keeps one set of connection settings, and every request it
 * sends reuses them.
 */
package com.galvovex.mobile.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *	文档服务的 POST 请求与 JSON 解析
 */
public class HttpRequestInterface {

	private HttpParams httpParams = null;

	public HttpRequestInterface(){
		httpParams = new BasicHttpParams();
		// The connect and read timeouts are both 30 seconds. A stalled server can block the
		// calling thread up to that long per phase before the IOException turns into a null
		// result.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		HttpClientParams.setRedirecting(httpParams, true);
	}

	/**
	 * @param url 接口地址
	 * @param params 以表单(UTF-8)方式提交的参数
	 * @return 返回的 JSON 对象的第一层键值，值保持 org.json 类型（如 docs 为 JSONArray）；失败时返回 null
	 */
	public Map<Object,Object> doRequestPost(String url, Map<Object,Object> params){
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for(Map.Entry<Object,Object> entry : params.entrySet()){
				// Keys and values become strings. A null value becomes the text "null" through
				// String.valueOf. A null key throws a NullPointerException, which is not caught
				// here.
				pairs.add(new BasicNameValuePair(entry.getKey().toString(), String.valueOf(entry.getValue())));
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// A new DefaultHttpClient is built for each call and shares only httpParams, so it
			// follows redirects as the constructor set.
			HttpResponse response = new DefaultHttpClient(httpParams).execute(httpPost);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				return null;
			}
			// The whole body is read as UTF-8. A body that is not a JSON object, such as an array
			// or an HTML page, raises JSONException and yields null.
			JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			Map<Object,Object> resultMap = new HashMap<Object,Object>();
			Iterator<?> iter = obj.keys();
			while(iter.hasNext()){
				String key = iter.next().toString();
				// Values stay as org.json types: nested objects stay JSONObject and numbers stay
				// Number. Callers must call toString or cast.
				resultMap.put(key, obj.get(key));
			}
			return resultMap;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 服务器出错时返回 {"error":"类型","message":"说明"}
	 * @return 出错类型（"result" 表示 token 无效或缺失，需重新登录）；没有出错信息时返回 ""
	 */
	public String getErrorInfo(Map<Object,Object> resultMap){
		// A null map from a failed request is treated like a reply without an error. This result
		// alone cannot tell the two cases apart.
		if(resultMap == null || !resultMap.containsKey("error")){
			return "";
		}
		return resultMap.get("error").toString();
	}
}
