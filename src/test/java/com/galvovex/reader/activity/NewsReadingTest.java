/*
 * Checks reading the news. This covers the news tab's columns and paging, where ads go in the
 * list, opening an article from a row with next and previous paging, read marks, and favourites,
 * against the replacement server's stub docs. news() starts the app and keeps it in the reader
 * field so later steps can switch tabs. open() builds the row's view through the adapter, clicks
 * it and creates the article activity from the started intent, with its page load already
 * reported. page() idles the main looper and reduces the article to "file title", such as
 * "131.html 2/15".
 */
package com.galvovex.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvovex.reader.AppRunner;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.provider.CollectProvider;
import com.galvovex.xinan.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The news list, the article, read marks, favourites. */
@RunWith(RobolectricTestRunner.class)
public class NewsReadingTest {

	/**
	 * Set by news(), so a test can later switch tabs in the same app.
	 */
	private AndroidReader reader;

	private NewsListActivity news() throws Exception {
		reader = AppRunner.startApp();
		NewsListActivity news = AppRunner.currentTab(reader, NewsListActivity.class);
		// More than one adapter item means the first column's docs have arrived.
		AppRunner.waitFor(() -> list(news).getAdapter().getCount() > 1);
		return news;
	}

	private static ListView list(Activity a) {
		// The favourites screen and the news tab use different list ids, and this picks the one
		// that matches the activity.
		return (ListView) a.findViewById(a instanceof CollectListActivity ? R.id.collect_listview : R.id.main_newslist);
	}

	/** The doc id a list row shows ("null" for an ad, the footer's position otherwise). */
	private static String id(ListView l, int row) {
		Object item = l.getAdapter().getItem(row);
		return item instanceof Map ? String.valueOf(((Map<?, ?>) item).get("id")) : String.valueOf(item);
	}

	/** Clicks a row as the list binds it and builds the article it starts. */
	private static ContentViewActivity open(Activity a, int row) {
		ListView l = list(a);
		l.getAdapter().getView(row, null, l).performClick();
		ContentViewActivity c = Robolectric.buildActivity(ContentViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Reports a finished page load to the web view's clients, so the article acts as it would
		// once its page has loaded.
		shadowOf(web(c)).performSuccessfulPageLoadClientCallbacks();
		return c;
	}

	private static WebView web(Activity c) {
		return (WebView) c.findViewById(R.id.content_view);
	}

	private static String page(ContentViewActivity c) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web(c)).getLastLoadedUrl().replace("http://localhost:18080/article/", "") + " "
				+ ((TextView) c.findViewById(R.id.view_title)).getText();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void newsTabShowsColumnsAndDocsSwitchesRefreshesAndAsksBeforeLeaving() throws Exception {
		NewsListActivity news = news();
		ViewGroup bar = (ViewGroup) news.mTabBarView.findViewById(R.id.layout_webnav);
		// The column bar has five entries.
		assertEquals(5, bar.getChildCount());
		ListView l = list(news);
		// 15 docs, ads at 3 and 12, the "more" footer
		assertEquals(18, l.getAdapter().getCount());
		assertEquals("132 131 null 118", id(l, 0) + " " + id(l, 1) + " " + id(l, 12) + " " + id(l, 16));
		// The headline row has no abstract view, and row 3 holds the first ad.
		assertNull(l.getChildAt(0).findViewById(R.id.news_item_abstract));
		assertNotNull(l.getChildAt(3).findViewById(R.id.list_wooboo));
		Context app = RuntimeEnvironment.getApplication();
		AppRunner.waitFor(() -> new File(app.getFilesDir(), "FounderReader/132/132_m1.png").exists());
		// the headline's small picture is cached from its own address (pic/t1.png is 96 px wide, pic/m1.png 480)
		File small = new File(app.getFilesDir(), "FounderReader/132/132_t1.png");
		AppRunner.waitFor(small::exists);
		assertEquals(96, BitmapFactory.decodeFile(small.getPath()).getWidth());

		bar.getChildAt(1).performClick();
		// Column 1 has three docs, and the ad added after them makes 4 rows; every doc is shown,
		// so there is no footer.
		AppRunner.waitFor(() -> l.getAdapter().getCount() == 4);
		assertEquals("203 202 201 null", id(l, 0) + " " + id(l, 1) + " " + id(l, 2) + " " + id(l, 3));
		assertEquals(0, l.getFooterViewsCount());

		assertEquals(View.VISIBLE, AndroidReader.titleRefreshBtn.getVisibility());
		AndroidReader.titleRefreshBtn.performClick();
		// Refreshing hides the list until the reload ends, then shows it and the button again,
		// with the same first doc.
		assertEquals(View.GONE, l.getVisibility());
		AppRunner.waitFor(() -> l.getVisibility() == View.VISIBLE && AndroidReader.titleRefreshBtn.getVisibility() == View.VISIBLE);
		assertEquals("203", id(l, 0));

		// Back is consumed and asks first. The tab finishes only after the positive button and a
		// looper idle.
		assertTrue(news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(news.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(news.isFinishing());
	}

	@Test
	public void withoutANetworkAtFirstStartTheRefreshButtonKeepsTheEmptyList() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the first start loads nothing. The refresh button must not hide
		// the empty list.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsListActivity news = AppRunner.currentTab(AppRunner.startApp(), NewsListActivity.class);
		AppRunner.waitFor(() -> list(news).getVisibility() == View.VISIBLE);
		AndroidReader.titleRefreshBtn.performClick();
		assertEquals(View.VISIBLE, list(news).getVisibility());
	}

	@Test
	public void aFirstStartWhoseServerDoesNotAnswerShowsTheEmptyList() throws Exception {
		// With the server down, the first start still ends with the empty list shown. The server
		// is restarted in finally.
		ReplacementServer.stop();
		try {
			NewsListActivity news = AppRunner.currentTab(AppRunner.startReader(), NewsListActivity.class);
			AppRunner.waitFor(() -> list(news).getVisibility() == View.VISIBLE);
		} finally {
			ReplacementServer.start();
		}
	}

	@Test
	public void moreNewsPagesAfterTheLastIdUntilTheServerTotalIsShown() throws Exception {
		ListView l = list(news());
		// Row 17 is the footer. Clicking it loads the page after the last id, 118, which gives 30
		// docs, 2 ads and the footer, 33 rows, running from 117 down to 103.
		l.getAdapter().getView(17, null, l).performClick();
		AppRunner.waitFor(() -> l.getAdapter().getCount() == 33);
		assertEquals("117 103 1", id(l, 17) + " " + id(l, 31) + " " + l.getFooterViewsCount());
		// The next page adds only 102 and 101, and 101 is the last doc the server has, so the
		// footer goes away and 34 rows remain.
		l.getAdapter().getView(32, null, l).performClick();
		AppRunner.waitFor(() -> l.getAdapter().getCount() == 34);
		assertEquals("101 0", id(l, 33) + " " + l.getFooterViewsCount());
	}

	private static String ads(BaseActivity a, int docs) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < docs; i++) {
			list.add(new HashMap<String, String>());
		}
		String at = "";
		// getADData adds a map with a "wooboo" key for each ad. The string lists the positions of
		// those maps and the final size, such as "3 12 of 13".
		list = a.getADData(list);
		for (int i = 0; i < list.size(); i++) {
			at += list.get(i).containsKey("wooboo") ? i + " " : "";
		}
		return at + "of " + list.size();
	}

	@Test
	public void adsGoInAtThreeAndTwelve() {
		NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class).get();
		// Two docs get no ad. From three docs on, an ad sits at 3, and eleven or more docs also
		// get one at 12, appended at the end when there are exactly eleven.
		assertEquals("of 2", ads(a, 2));
		assertEquals("3 of 4", ads(a, 3));
		assertEquals("3 of 11", ads(a, 10));
		assertEquals("3 12 of 13", ads(a, 11));
		assertEquals("3 12 of 14", ads(a, 12));
	}

	@Test
	public void pictureListsDropDocsWithoutPictures() {
		ReplacementServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// Builds column 11's picture docs from the server, then reads them back from the store.
		// getColumnImgList keeps only the docs that have pictures.
		ReaderHelper.columnImageFilesDocGenerate(app, "http://localhost:18080/", 11, 0);
		String ids = "";
		for (Map<String, String> doc : ReaderHelper.getColumnImgList(ReaderHelper.getColumnImagesMap(app, 11, 0, FileUtils.getStorePlace()))) {
			ids += doc.get("id") + " ";
		}
		assertEquals("132 130 127 124 120 115 ", ids);
	}

	@Test
	public void aRowOpensItsArticleThatPagesZoomsFavouritesAndShares() throws Exception {
		ContentViewActivity c = open(news(), 1);
		// Row 1 is the second of 15 docs. Next and previous move one doc either way through the
		// list order.
		assertEquals("131.html 2/15", page(c));
		click(c, R.id.view_btn_next);
		assertEquals("130.html 3/15", page(c));
		click(c, R.id.view_btn_pre);
		assertEquals("131.html 2/15", page(c));

		// Zoom out sets the content font to 15px through a javascript: URL, and zoom in then sets
		// 14px.
		click(c, R.id.view_btn_zoomout);
		assertEquals("javascript:document.getElementById('div_content').style.fontSize='15px'", shadowOf(web(c)).getLastLoadedUrl());
		click(c, R.id.view_btn_zoomin);
		assertTrue(shadowOf(web(c)).getLastLoadedUrl().endsWith("'14px'"));

		// Favouriting hides the favourite button and shows a toast; cancelling shows it again.
		click(c, R.id.view_btn_collect);
		assertEquals("已添加到我的收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, c.findViewById(R.id.view_btn_collect).getVisibility());
		click(c, R.id.view_btn_collect_cancle);
		assertEquals("已从我的收藏中移除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, c.findViewById(R.id.view_btn_collect).getVisibility());

		// Share offers five targets in an alert dialog list.
		click(c, R.id.view_btn_share);
		ListView targets = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(5, targets.getAdapter().getCount());
		assertEquals("新浪微博", targets.getAdapter().getItem(0));
	}

	@Test
	public void rowsPastAnAdOpenTheirOwnDocAndPagingStopsAtTheEnds() throws Exception {
		NewsListActivity news = news();
		// Row 13 comes after the ads at 3 and 12, so it opens the 12th doc, 121. Next on the last
		// doc and previous on the first stay where they are.
		assertEquals("121.html 12/15", page(open(news, 13)));
		ContentViewActivity last = open(news, 16);
		click(last, R.id.view_btn_next);
		assertEquals("118.html 15/15", page(last));
		ContentViewActivity first = open(news, 0);
		click(first, R.id.view_btn_pre);
		assertEquals("132.html 1/15", page(first));
	}

	@Test
	public void anOpenedDocShowsAsReadInTheList() throws Exception {
		open(news(), 1);
		NewsListActivity again = AppRunner.currentTab(reader, NewsListActivity.class);
		ListView l = list(again);
		AppRunner.waitFor(() -> l.getChildCount() > 2);
		// A doc that has been read has its title drawn in the newsabstract colour, while an unread
		// one does not.
		int read = again.getResources().getColor(R.color.newsabstract);
		assertEquals(read, ((TextView) l.getChildAt(1).findViewById(R.id.news_item_title)).getCurrentTextColor());
		assertNotEquals(read, ((TextView) l.getChildAt(2).findViewById(R.id.news_item_title)).getCurrentTextColor());
	}

	@Test
	public void favouritesListNewestFirstOpenRemoveOneAndClearAll() throws Exception {
		NewsListActivity news = news();
		for (int row : new int[] {1, 2}) {
			click(open(news, row), R.id.view_btn_collect);
			// A second passes between the two favourites, so their stored order is clear. The list
			// then shows the later one, 130, first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		((RadioGroup) reader.findViewById(R.id.main_tab)).getChildAt(4).performClick();
		MoreActivity more = AppRunner.currentTab(reader, MoreActivity.class);
		((ListView) more.findViewById(R.id.more_listview)).getChildAt(0).performClick();
		CollectListActivity fav = Robolectric.buildActivity(CollectListActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		ListView l = list(fav);
		assertEquals(2, l.getAdapter().getCount());

		ContentViewActivity c = open(fav, 0);
		// Paging inside favourites runs over the two favourites only, as 1/2 and 2/2.
		assertEquals("130.html 1/2", page(c));
		click(c, R.id.view_btn_next);
		assertEquals("131.html 2/2", page(c));

		shadowOf(Looper.getMainLooper()).idle();
		// A long click opens a dialog whose first entry removes that favourite. Menu item 1 then
		// clears them all.
		assertTrue(l.getChildAt(1).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("已从我的收藏中移除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("全市中小学开展冬季安全教育周活动", ((TextView) l.getChildAt(0).findViewById(R.id.news_item_title)).getText().toString());

		shadowOf(fav).clickMenuItem(1);
		assertEquals(0, l.getAdapter().getCount());
	}

	/** The favourites provider, keeping every cursor that it gives out. */
	public static class KeptCursors extends CollectProvider {
		/**
		 * Static and shared across tests, so each test that uses it clears it first.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			cursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void favouriteLookupsThatFindNoRowCloseTheirCursors() throws Exception {
		KeptCursors.cursors.clear();
		// Registers KeptCursors under the favourites authority, so the activities' look-ups go
		// through it.
		Robolectric.setupContentProvider(KeptCursors.class, CollectProvider.CONTENT_URI.getAuthority());
		// an article not in the favourites, then added: the look-ups on load and before the insert
		ContentViewActivity c = open(news(), 1);
		click(c, R.id.view_btn_collect);
		CollectListActivity fav = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		// from the favourites: removed, then added again
		ContentViewActivity f = open(fav, 0);
		click(f, R.id.view_btn_collect_cancle);
		click(f, R.id.view_btn_collect);
		assertEquals("已添加到我的收藏", ShadowToast.getTextOfLatestToast());
		// the list read back from an empty table
		shadowOf(fav).clickMenuItem(1);
		assertEquals(0, list(fav).getAdapter().getCount());
		// More than six cursors shows the look-ups described above really ran; each one must have
		// been closed, including those that found no row.
		assertTrue(KeptCursors.cursors.size() > 6);
		for (Cursor cursor : KeptCursors.cursors) {
			assertTrue(cursor.isClosed());
		}
	}
}
