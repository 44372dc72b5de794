/*
 * Exposes the collect table through TableProvider, stamping each inserted row with its collect
 * time.
 */
package com.galvovex.reader.provider;

import android.net.Uri;

/**
 * 收藏
 */
public class CollectProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.galvovex.xinan.provider.collectprovider/collectlib");

	public CollectProvider() {
		super(CONTENT_URI, DBHelper.COLLECTLIB_TABLE, CollectColumn.COLLECT_TIME);
	}
}
