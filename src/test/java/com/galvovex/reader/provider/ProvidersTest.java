package com.galvovex.reader.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The providers as the app reaches them through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insert(Uri uri, String column, Object value) {
		ContentValues values = new ContentValues();
		values.put(column, value.toString());
		return resolver.insert(uri, values);
	}

	@Test
	public void insertStampsTimeQueryHonoursSelectionDeleteById() throws Exception {
		Uri first = insert(CollectProvider.CONTENT_URI, CollectColumn.COLLECT_NEWSID, 11);
		Thread.sleep(5);
		insert(CollectProvider.CONTENT_URI, CollectColumn.COLLECT_NEWSID, 12);
		Cursor cursor = resolver.query(CollectProvider.CONTENT_URI, CollectColumn.PROJECTION_COLLECT, null, null,
				CollectColumn.COLLECT_TIME + " desc");
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(12, cursor.getInt(CollectColumn.COLLECT_NEWSID_COLUMN));
		assertFalse(cursor.isNull(CollectColumn.COLLECT_TIME_COLUMN));
		cursor.close();

		assertEquals(1, resolver.query(CollectProvider.CONTENT_URI, null, "COLLECT_NEWSID = 11", null, null).getCount());
		assertEquals(1, resolver.delete(Uri.parse("content://com.galvovex.xinan.provider.collectprovider/collectlib/"
				+ first.getLastPathSegment()), null, null));
		assertEquals(0, resolver.query(CollectProvider.CONTENT_URI, null, "COLLECT_NEWSID = 11", null, null).getCount());

		insert(NewsReadProvider.CONTENT_URI, NewsColumn.NEWS_READ_ID, 5);
		cursor = resolver.query(NewsReadProvider.CONTENT_URI, NewsColumn.PROJECTION_NEWS_READ, "NEWS_READ_ID = 5", null, null);
		cursor.moveToFirst();
		assertFalse(cursor.isNull(NewsColumn.NEWS_READ_TIME_COLUMN));
		assertEquals(0, resolver.query(AutoCompleteTextProvider.CONTENT_URI, AutoCompleteTextColumn.PROJECTION, null, null, null).getCount());
	}

	@Test
	public void aDuplicateIdIsRefusedWithNull() {
		ContentValues values = new ContentValues();
		values.put("_id", 3);
		assertNotNull(resolver.insert(CollectProvider.CONTENT_URI, values));
		assertNull(resolver.insert(CollectProvider.CONTENT_URI, values));
	}
}
