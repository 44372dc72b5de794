// Stand-in for the Tencent Weibo SDK's posting API: answers locally, {"ret":0,"msg":"ok"} when a token and text are given.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;
import java.io.File;
import org.json.JSONObject;

public class T_API {
	public String addByMobile(OAuth oauth, String format, String content, String clientip,
			String consumerSecret, String accessSecret, String accessToken) throws Exception {
		return addByMobile_pic(oauth, format, content, clientip, consumerSecret, accessSecret, accessToken, null);
	}

	public String addByMobile_pic(OAuth oauth, String format, String content, String clientip,
			String consumerSecret, String accessSecret, String accessToken, File pic) throws Exception {
		JSONObject reply = new JSONObject();
		if (isBlank(accessToken) || isBlank(accessSecret))
			return reply.put("ret", 3).put("msg", "no access token").toString();
		if (isBlank(content) || (pic != null && !pic.isFile()))
			return reply.put("ret", 1).put("msg", isBlank(content) ? "empty text" : "no picture file").toString();
		reply.put("ret", 0).put("msg", "ok").put("text", content);
		if (pic != null)
			reply.put("pic", pic.getName());
		return reply.toString();
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
