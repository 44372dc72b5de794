/*
 * Sends HTTP POST requests to a server address joined with an endpoint path, and returns the reply
 * body as text or one of the sentinel strings "", "-1" or "exception". The constructor builds one
 * HttpParams with 30-second connect and read timeouts and with redirects on. Each post method
 * builds a DefaultHttpClient from those params and keeps it in the httpClient field until its
 * finally block shuts the client down. The two methods differ in body form: httpPostData sends raw
 * bytes as application/octet-stream, and httpPostXmlStr sends a string encoded as UTF-8.
 */
package com.galvovex.reader.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 
 *         暂仅针对于爆料提交
 */
public class HttpUtils {

	/**
	 * Built once, by setHttpTimeOut in the constructor, and shared by every request made through
	 * this instance.
	 */
	private HttpParams httpParams = null;
	/**
	 * Holds the client of the most recent call; each post method reassigns it and then shuts it
	 * down in its finally block.
	 */
	private HttpClient httpClient = null;
	
	/**
	 * 设置默认的超时时间
	 */
	public HttpUtils(){
		// 30*1000 = 30000 ms, used for both the connection timeout and the socket read timeout.
		setHttpTimeOut(30*1000, 30*1000);
	}
	
	/**
	 * @param baoliaoServer 报料平台服务器地址，结尾包含“/”
	 * @param data 发送的数据
	 * @param baoliaoUrl 报料平台地址
	 * @return 返回内容；地址为空时返回""，状态不是200时返回"-1"，出错时返回"exception"
	 */
	public String httpPostData(String baoliaoServer, byte[] data, String baoliaoUrl) {
		String requestResult = "";
		// Only an exactly empty endpoint returns early; the server part is not checked.
		if ("".equals(baoliaoUrl)) {
			return "";
		}
		// Plain concatenation, so the server part must end with "/": a server ending in "/" plus
		// "saveinfofromMobile.jsp" gives the full request path.
		String httpUrl = baoliaoServer + baoliaoUrl;
		try {
			ByteArrayEntity arrayEntity = new ByteArrayEntity(data);
			arrayEntity.setContentType("application/octet-stream");

			HttpPost httpPost = new HttpPost(httpUrl);
			httpPost.setEntity(arrayEntity);
			
			// A new client is built on every call from httpParams, so the constructor's timeouts
			// and redirect setting apply to each request; it is shut down when the call ends.
			httpClient = new DefaultHttpClient(httpParams);
		
			HttpResponse responsePost = httpClient.execute(httpPost);
			// Only a 200 reply is read, decoded as UTF-8, with every CRLF pair removed; "ok\r\n"
			// becomes "ok", while a lone "\n" is kept.
			if (responsePost.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
				requestResult = EntityUtils.toString(responsePost.getEntity(), "UTF-8");
				requestResult = requestResult.replaceAll("\r\n", "");
			}else{
				// "-1" keeps a non-200 reply apart from "" (empty endpoint) and "exception" (I/O
				// failure).
				requestResult = "-1";//状态不是200的时候
			}
		} catch (ClientProtocolException e) {
			requestResult = "exception";
			e.printStackTrace();
		} catch (IOException e) {
			requestResult = "exception";
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return requestResult;
	}
	
	/**
	 * @param baoliaoServer 服务器地址
	 * @param paramStr 发送的字符串
	 * @param baoliaoUrl 接口地址
	 * @return 返回内容；地址为空时返回""，出错时返回"exception"
	 */
	public String httpPostXmlStr(String baoliaoServer,
			String paramStr, String baoliaoUrl) {
		
		String requestResult = "";
		if ("".equals(baoliaoUrl)) {
			return "";
		}
		String httpUrl = baoliaoServer + baoliaoUrl;
		try {
			HttpPost httpPost = new HttpPost(httpUrl);
			// Here the client is created before the entity, so if building the entity throws, the
			// finally block still shuts this client down.
			httpClient = new DefaultHttpClient(httpParams);
			
			// Encodes the string as UTF-8; an unsupported charset lands in the
			// UnsupportedEncodingException branch.
			httpPost.setEntity(new StringEntity(paramStr, "UTF-8"));
			HttpResponse responsePost = httpClient.execute(httpPost);
			if (responsePost.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// No fallback charset is passed, so the entity's declared charset is used, or the
				// library default when none is declared.
				requestResult = EntityUtils.toString(responsePost.getEntity());
				requestResult = requestResult.replaceAll("\r\n", "");
			}else{
				// A non-200 reply also returns its raw body, with CRLFs kept, instead of a
				// sentinel.
				requestResult = EntityUtils.toString(responsePost.getEntity());
			}
		} catch (UnsupportedEncodingException e) {
			requestResult = "exception";
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			requestResult = "exception";
			e.printStackTrace();
		} catch (IOException e) {
			requestResult = "exception";
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return requestResult;
	}

	/**
	 * @param iCTime int 连接超时时间（毫秒），小于0时不设置
	 * @param iRTime int 响应超时时间（毫秒），小于0时不设置
	 */
	private void setHttpTimeOut(int iCTime, int iRTime) {
		// A fresh params object replaces any earlier one.
		httpParams = new BasicHttpParams();
		// A negative value leaves that timeout at the library default; 0 is passed on as is, which
		// HttpClient treats as no timeout.
		if (iCTime>=0) {
			HttpConnectionParams.setConnectionTimeout(httpParams, iCTime);
		}
		if (iRTime>=0) {
			HttpConnectionParams.setSoTimeout(httpParams, iRTime);
	 	}
		// Redirect replies are followed automatically by clients built from these params.
		HttpClientParams.setRedirecting(httpParams, true);
	}
	
}
