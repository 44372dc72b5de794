/*
 * Exposes the news-read table through TableProvider, stamping each inserted row with its read
 * time.
 */
package com.galvovex.reader.provider;

import android.net.Uri;

/**
 * 已读新闻
 */
public class NewsReadProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.galvovex.xinan.provider.newsreadprovider/newsreadlib");

	public NewsReadProvider() {
		super(CONTENT_URI, DBHelper.NEWS_READ_TABLE, NewsColumn.NEWS_READ_TIME);
	}
}
