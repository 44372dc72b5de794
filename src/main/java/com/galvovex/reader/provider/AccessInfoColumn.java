/*
 * Names the columns of the stored sign-in credential table and fixes the position of each in
 * PROJECTION, so cursor reads can use constant indexes.
 */
package com.galvovex.reader.provider;

import android.provider.BaseColumns;

public class AccessInfoColumn implements BaseColumns {
	/**
	 * Each index must match the entry order in PROJECTION below, and they must change together.
	 */
	public static final int _ID_ACCESS = 0;
	public static final int USERID_COLUMN = 1;
	public static final int ACCESS_TOKEN_COLUMN = 2;
	public static final int ACCESS_SECRET_COLUMN = 3;
	public static final int ACCESS_TYPE_COLUMN = 4;

	public static final String[] PROJECTION = { _ID, //0
			AccessInfoColumn.USERID, //1
			AccessInfoColumn.ACCESS_TOKEN, //2
			AccessInfoColumn.ACCESS_SECRET,// 3
			AccessInfoColumn.ACCESS_TYPE,// 4
	};

	public static final String USERID = "USERID";// 用户ID
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";// 访问令牌
	public static final String ACCESS_SECRET = "ACCESS_SECRET";// 访问密钥
	public static final String ACCESS_TYPE = "ACCESS_TYPE";// 登陆类型
}
