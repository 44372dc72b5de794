/*
 * Holds one account's authorisation result for a microblog service: the user ID, the access token
 * and secret, and which service issued them. It is a plain bean with no checks.
 */
package com.galvovex.reader.bean;

/**
 * 微博授权信息（accessType 0 新浪，1 腾讯）
 */
public class AccessInfo {
	private String userID;
	private String accessToken;
	private String accessSecret;
	/**
	 * Expected to be 0 or 1, but no other value is rejected here. An unset field reads as 0.
	 */
	private int accessType;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}
}
