/*
 * Checks the more tab's list. Each row is clicked and the intent it starts is checked. Clearing
 * the cache must delete cached doc folders in both stores, except those of favourited docs. The
 * about page must be downloaded on first open, served through a content provider and reused on the
 * next open. Rows are built through the adapter's getView and clicked there, and the started
 * intent is read from the activity's shadow, so no real screen ever opens.
 */
package com.galvovex.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.galvovex.reader.AppRunner;
import com.galvovex.reader.provider.CollectProvider;
import com.galvovex.xinan.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The more list's rows, clearing the cache, the about page. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	static MoreActivity openMore() throws Exception {
		// The fifth entry of the main tab group, at index 4, opens the more tab.
		AndroidReader reader = AppRunner.startApp();
		((RadioGroup) reader.findViewById(R.id.main_tab)).getChildAt(4).performClick();
		return AppRunner.currentTab(reader, MoreActivity.class);
	}

	/** Clicks row i and gives the intent it started. */
	static Intent clickRow(MoreActivity more, int i) {
		ListView list = (ListView) more.findViewById(R.id.more_listview);
		// A row view is built straight from the adapter, so the click works whether or not the
		// list has laid the row out.
		list.getAdapter().getView(i, null, list).performClick();
		// Returns null when the row started no activity, as clearing the cache does.
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsScreenOrPageAndBackAsks() throws Exception {
		MoreActivity more = openMore();
		assertEquals(8, ((ListView) more.findViewById(R.id.more_listview)).getAdapter().getCount());
		// Row 5 has null here: it opens a web address given as the intent's data, not a screen of
		// the app.
		Class<?>[] screens = {CollectListActivity.class, DiscloseActivity.class, FeedbackActivity.class,
				ShareListActivity.class, AboutActivity.class, null, VideoViewActivity.class};
		for (int i = 0; i < screens.length; i++) {
			Intent intent = clickRow(more, i);
			if (screens[i] == null) assertEquals("http://localhost:18080/index.html", intent.getDataString());
			else assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		// Back shows an exit dialog; its positive button then finishes the tab.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.exit_dialog_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(more::isFinishing);
	}

	@Test
	public void clearCacheDeletesAllButTheFavouritesCache() throws Exception {
		// The external store is marked mounted, so clearing also walks the external folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoreActivity more = openMore();
		// One folder per doc id in each store, each holding one small file named after its id.
		File[] dirs = {new File(more.getFilesDir(), "FounderReader/101"), new File(more.getFilesDir(), "FounderReader/102"),
				new File(Environment.getExternalStorageDirectory(), "FounderReader/103"),
				new File(Environment.getExternalStorageDirectory(), "FounderReader/104")};
		for (File dir : dirs) {
			dir.mkdirs();
			Files.write(new File(dir, dir.getName() + "_t1.png").toPath(), new byte[] {1});
		}
		// Docs 102 and 104 are favourites, one in each store; their folders must be kept.
		for (int id : new int[] {102, 104}) {
			ContentValues values = new ContentValues();
			values.put("COLLECT_NEWSID", id);
			more.getContentResolver().insert(CollectProvider.CONTENT_URI, values);
		}
		assertNull(clickRow(more, 7));
		AppRunner.waitFor(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dirs[0].exists());
		assertTrue(dirs[1].exists());
		assertFalse(dirs[2].exists());
		assertTrue(dirs[3].exists());
	}

	@Test
	public void aboutPageIsDownloadedOnceAndShownThroughTheProvider() throws Exception {
		// Row 4 opens the about page.
		Intent intent = clickRow(openMore(), 4);
		ActivityController<AboutActivity> first = Robolectric.buildActivity(AboutActivity.class, intent).setup();
		// Taken right after setup, this is the loading dialog the page shows while it downloads.
		Dialog loading = ShadowDialog.getLatestDialog();
		WebView web = (WebView) first.get().findViewById(R.id.about_webview);
		String url = AppRunner.waitFor(() -> shadowOf(web).getLastLoadedUrl());
		// the loaded page closes the loading dialog's window, so none is left when the page goes
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(loading.getWindow().getDecorView().isAttachedToWindow());
		assertTrue(url.startsWith("content://com.galvovex.xinan.provider.localhtmlprovider/"));
		assertTrue(url.endsWith("/FounderReader/about.htm"));
		// The page read back through the provider must match the stub server's file byte for byte.
		byte[] page = first.get().getContentResolver().openInputStream(Uri.parse(url)).readAllBytes();
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/www/about.html").toPath()), page);
		first.pause().stop().destroy();
		// 地址未变：再次打开不再下载
		File file = new File(Uri.parse(url).getPath());
		Files.write(file.toPath(), "kept".getBytes());
		AboutActivity second = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		WebView web2 = (WebView) second.findViewById(R.id.about_webview);
		AppRunner.waitFor(() -> shadowOf(web2).getLastLoadedUrl());
		assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
	}
}
