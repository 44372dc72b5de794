// Stand-in for the Tencent Weibo SDK's OAuth state: consumer keys, tokens, verifier, last call's status.
package com.tencent.weibo.beans;

public class OAuth {
	// read and set by the stand-in OAuthClient
	public String consumerKey, consumerSecret, callback, token, tokenSecret, verifier;
	public int status; // 0 ok; 1 request token failed; 2 access token failed

	public OAuth(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	public void setOauth_callback(String callback) {
		this.callback = callback;
	}

	public void setOauth_verifier(String verifier) {
		this.verifier = verifier;
	}

	public void setOauth_token(String token) {
		this.token = token;
	}

	public String getOauth_token() {
		return token;
	}

	public String getOauth_token_secret() {
		return tokenSecret;
	}

	public int getStatus() {
		return status;
	}
}
