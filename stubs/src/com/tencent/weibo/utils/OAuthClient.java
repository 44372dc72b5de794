// Stand-in for the Tencent Weibo SDK's OAuth client: tokens are issued locally, in memory.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthClient {
	// request tokens issued and not yet exchanged → their secret
	static final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();

	public OAuth requestToken(OAuth oauth) throws Exception {
		if (isBlank(oauth.consumerKey) || isBlank(oauth.consumerSecret)) {
			oauth.status = 1;
			return oauth;
		}
		oauth.token = UUID.randomUUID().toString();
		oauth.tokenSecret = UUID.randomUUID().toString();
		requestTokens.put(oauth.token, oauth.tokenSecret);
		oauth.status = 0;
		return oauth;
	}

	public OAuth requestTokenHttp(OAuth oauth) throws Exception {
		return requestToken(oauth);
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		if (oauth.token == null || isBlank(oauth.verifier) || requestTokens.remove(oauth.token) == null) {
			oauth.status = 2;
			return oauth;
		}
		oauth.token = UUID.randomUUID().toString();
		oauth.tokenSecret = UUID.randomUUID().toString();
		oauth.status = 0;
		return oauth;
	}

	public OAuth accessTokenHttp(OAuth oauth) throws Exception {
		return accessToken(oauth);
	}

	static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
