/*
 * Exposes the autocomplete table through TableProvider at its own content URI, stamping each
 * inserted row with its creation time.
 */
package com.galvovex.reader.provider;

import android.net.Uri;

/**
 * 输入框自动完成内容
 */
public class AutoCompleteTextProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.galvovex.xinan.provider.autocompletetextprovider/autocompletelib");

	public AutoCompleteTextProvider() {
		super(CONTENT_URI, DBHelper.AUTOCOMPLETE_TEXT_TABLE, AutoCompleteTextColumn.AUTO_COMPLETE_CREATE_TIME);
	}
}
