/*
 * Drives the picture tab, the picture viewer and the in-app video player through Robolectric
 * against the local ReplacementServer, and checks views, started intents, toasts and dialogs. Most
 * tests reach the tab with pictureTab and wait for its cells with grid. They open a viewer by
 * building ImageViewActivity from the intent that a grid click started, because Robolectric
 * records started activities rather than launching them. touch feeds synthetic down, move and up
 * events, so swipes and taps go through the viewer's own gesture handling. Tests that stop the
 * server restart it in finally, so later tests can still reach it.
 */
package com.galvovex.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvovex.reader.AppRunner;
import com.galvovex.reader.adapter.ImageAdapter;
import com.galvovex.reader.common.AsyncImageLoader;
import com.galvovex.xinan.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.ReplacementServer;

/** The picture tab, the picture viewer, the in-app player. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	/**
	 * Extras for building ImageGridActivity directly, outside the tab host; thisAttID "3" is the
	 * same id that StartUpTest expects once the third tab is clicked.
	 */
	private static final Intent TAB = new Intent().putExtra("thisAttID", "3");

	/**
	 * Starts the app, clicks the third main tab (index 2) and returns the activity the tab host
	 * shows; its cells load afterwards, so callers still wait with grid.
	 */
	private ImageGridActivity pictureTab() throws Exception {
		AndroidReader reader = AppRunner.startApp();
		((RadioGroup) reader.findViewById(R.id.main_tab)).getChildAt(2).performClick();
		return AppRunner.currentTab(reader, ImageGridActivity.class);
	}

	/**
	 * Waits until the grid is visible and has exactly cells child views, so no test reads a
	 * half-filled grid; a second call with another count waits for the next column's cells in the
	 * same GridView.
	 */
	private static GridView grid(ImageGridActivity tab, int cells) throws Exception {
		GridView grid = (GridView) tab.findViewById(R.id.main_image_gridview);
		AppRunner.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == cells);
		return grid;
	}

	/**
	 * Returns the title text of the i-th column in the tab bar row; tests click its parent, the
	 * whole column item.
	 */
	private static TextView column(ImageGridActivity tab, int i) {
		ViewGroup row = (ViewGroup) tab.mTabBarView.findViewById(R.id.layout_webnav);
		return (TextView) row.getChildAt(i).findViewById(R.id.text_c_title_item_name);
	}

	/**
	 * Waits for the video column's list to be visible with its three rows.
	 */
	private static ListView videoList(ImageGridActivity tab) throws Exception {
		ListView list = (ListView) tab.findViewById(R.id.main_votelist);
		AppRunner.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
		return list;
	}

	private static void assertPlays(Intent intent, String doc) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("video/*", intent.getType());
		assertEquals("http://localhost:18080/video/" + doc + ".mp4", intent.getDataString());
	}

	/**
	 * All three events share down time t and y 300, and the move lands halfway; touch(v, 400, 100)
	 * is a 300-pixel leftward swipe over 100 ms, and equal fromX and toX make a tap with no
	 * travel.
	 */
	private static void touch(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void pictureTabShowsAGridThenTheVideoColumnAsAListWhoseRowsPlay() throws Exception {
		ImageGridActivity tab = pictureTab();
		GridView grid = grid(tab, 4);
		// Column 1 is the video column; switching to it hides the grid and shows a list.
		assertEquals("视频", column(tab, 1).getText().toString());
		((View) column(tab, 1).getParent()).performClick();
		ListView list = videoList(tab);
		assertEquals(View.GONE, grid.getVisibility());
		// Row 1 of the list plays document 902.
		list.getChildAt(1).performClick();
		assertPlays(shadowOf(tab).getNextStartedActivity(), "902");
		// Refreshing shows the title bar progress until the reload ends, and the video column is
		// still a list afterwards.
		AndroidReader.titleRefreshBtn.performClick();
		assertEquals(View.VISIBLE, AndroidReader.titleProgressView.getVisibility());
		AppRunner.waitFor(() -> AndroidReader.titleProgressView.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, videoList(tab).getVisibility());
	}

	@Test
	public void aPictureOpensTheViewerThatSwipesTapsSharesAndCloses() throws Exception {
		ImageGridActivity tab = pictureTab();
		GridView grid = grid(tab, 4);
		// Opens the second picture (position 1); setup takes the viewer through resume, so its
		// views take touches.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		TextView counter = (TextView) viewer.findViewById(R.id.title_view_title);
		TextView caption = (TextView) viewer.findViewById(R.id.image_abstract);
		View switcher = viewer.findViewById(R.id.image_switcher);
		assertEquals("2/4 清晨的钟楼在薄雾中格外宁静。", counter.getText() + " " + caption.getText());
		// A leftward swipe moves to the next picture, from 2/4 to 3/4.
		touch(switcher, 400, 100);
		assertEquals("3/4 河畔垂柳挂满霜花，吸引市民拍照。", counter.getText() + " " + caption.getText());
		// Three rightward swipes go to 2 and then 1, and the third has nowhere left to go: the
		// counter stays at 1/4 and a toast says so.
		touch(switcher, 100, 400);
		touch(switcher, 100, 400);
		touch(switcher, 100, 400);
		assertEquals("1/4 已经是第一张图片了", counter.getText() + " " + ShadowToast.getTextOfLatestToast());
		View bars = viewer.findViewById(R.id.content_bottom);
		// After two taps the bottom bars and the caption are hidden, and a third tap shows the
		// bars again.
		touch(switcher, 200, 200);
		touch(switcher, 200, 200);
		assertEquals(View.GONE, bars.getVisibility());
		assertEquals(View.GONE, caption.getVisibility());
		touch(switcher, 200, 200);
		assertEquals(View.VISIBLE, bars.getVisibility());
		// External storage is not set as mounted in this test, so saving is refused with the
		// not-mounted message.
		viewer.findViewById(R.id.image_photo_switch_download).performClick();
		assertEquals(viewer.getString(R.string.sdcard_no_mounted), ShadowToast.getTextOfLatestToast());
		// Share opens a list of five targets, in the order that ShareTest picks by index 0 to 4.
		viewer.findViewById(R.id.image_photo_switch_share).performClick();
		assertEquals("[新浪微博, 腾讯微博, 短信, 邮件, 其他]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		viewer.findViewById(R.id.image_photo_list_switch_btn).performClick();
		assertTrue(viewer.isFinishing());
	}

	/**
	 * The drawable in the switcher's current ImageView; tests compare these by identity to tell
	 * whether a picture was replaced.
	 */
	private static Drawable shown(View switcher) {
		return ((ImageView) ((ImageSwitcher) switcher).getCurrentView()).getDrawable();
	}

	/** Lets the picture downloads under way finish; what they deliver waits on the main looper. */
	private static void downloaded() throws InterruptedException {
		// Joins every thread whose class is AsyncImageLoader or is nested in it (class names that
		// begin with its name, such as AsyncImageLoader$1), so every started download has finished
		// before the test idles the looper.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(AsyncImageLoader.class.getName())) t.join();
		}
	}

	/**
	 * Opens picture i with create only; the viewer is never resumed, but its switcher still shows
	 * pictures and takes the touches dispatched to it.
	 */
	private static ImageViewActivity viewer(ImageGridActivity tab, GridView grid, int i) {
		grid.performItemClick(grid.getChildAt(i), i, i);
		return Robolectric.buildActivity(ImageViewActivity.class, shadowOf(tab).getNextStartedActivity()).create().get();
	}

	@Test
	public void aPictureThatArrivesAfterASwipeIsDroppedButARetriedOneShows() throws Exception {
		ImageGridActivity tab = pictureTab();
		GridView grid = grid(tab, 4);
		// The third picture is loaded first, so it is cached before the second viewer swipes to
		// it.
		View third = viewer(tab, grid, 2).findViewById(R.id.image_switcher);
		Drawable waiting = shown(third);
		AppRunner.waitFor(() -> shown(third) != waiting); // the third picture, now cached
		View switcher = viewer(tab, grid, 1).findViewById(R.id.image_switcher);
		touch(switcher, 400, 100); // before the second picture arrives
		// Right after the swipe the cached third picture is shown; once the late second picture is
		// delivered, the same drawable must still be shown.
		Drawable cached = shown(switcher);
		downloaded();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(cached, shown(switcher));

		View first;
		// With the server down, the first picture's download fails; the server is back before the
		// retry.
		ReplacementServer.stop();
		try {
			first = viewer(tab, grid, 0).findViewById(R.id.image_switcher);
			downloaded(); // failed, so the placeholder stays
		} finally {
			ReplacementServer.start();
		}
		touch(first, 200, 100); // too short to change pictures: reloads this one
		Drawable placeholder = shown(first);
		AppRunner.waitFor(() -> shown(first) != placeholder);
	}

	@Test
	public void aClosedViewerIsNotKeptInMemory() throws Exception {
		ImageGridActivity tab = pictureTab();
		GridView grid = grid(tab, 4);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Only a weak reference to the destroyed viewer is kept, and pending downloads are
		// finished and delivered first, so nothing they post still holds it.
		WeakReference<ImageViewActivity> closed = new WeakReference<ImageViewActivity>(Robolectric
				.buildActivity(ImageViewActivity.class, shadowOf(tab).getNextStartedActivity()).setup().pause().stop().destroy().get());
		downloaded();
		shadowOf(Looper.getMainLooper()).idle();
		// Collects up to 20 times with 50 ms pauses, about one second in all, and stops early once
		// the viewer is gone.
		for (int i = 0; i < 20 && closed.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(closed.get());
	}

	@Test
	public void aRecycledGridCellDropsThePreviousPictureUntilItsOwnArrives() throws Exception {
		ImageGridActivity tab = pictureTab();
		GridView grid = grid(tab, 4);
		// Cell 0's ImageView is kept, and it must show a picture before the adapter rebinds it.
		ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.image_item_imageview);
		AppRunner.waitFor(() -> cell.getDrawable() != null);
		// A single row whose picture has not been loaded yet; setData replaces the four rows with
		// it.
		HashMap<String, String> video = new HashMap<String, String>(); // not loaded yet
		video.put("id", "903");
		video.put("picPath", "pic/t4.png");
		ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
		adapter.setData(new ArrayList<HashMap<String, String>>(Arrays.asList(video)));
		// Passing the old cell as convertView makes the adapter reuse it, as scrolling does; the
		// earlier picture must be cleared rather than stay until the new one arrives.
		adapter.getView(0, grid.getChildAt(0), grid);
		assertNull(cell.getDrawable());
	}

	@Test
	public void refreshBeforeAnyColumnIsStoredOrDownloadedDoesNothing() throws Exception {
		AppRunner.startApp();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network and a freshly built tab, so there is nothing stored and nothing to
		// download.
		shadowOf(net).setActiveNetworkInfo(null);
		ImageGridActivity tab = Robolectric.buildActivity(ImageGridActivity.class, TAB).setup().get();
		// The refresh leaves the tab's inner progress view showing.
		AndroidReader.titleRefreshBtn.performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.progressinner).getVisibility());
	}

	@Test
	public void theViewerSavesThePictureOnTheSdCard() throws Exception {
		// Mounted storage makes the download button save the picture instead of refusing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageGridActivity tab = pictureTab();
		GridView grid = grid(tab, 4);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		viewer.findViewById(R.id.image_photo_switch_download).performClick();
		// waitFor returns the first non-null toast text, which is a fixed prefix followed by the
		// saved file's path.
		String said = AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast());
		File saved = new File(said.substring("图片保存到：".length()));
		// The file lies directly in the app's folder under external storage and is not empty.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "FounderReader"), saved.getParentFile());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void theMoreListsTestRowPlaysItsVideoInTheApp() throws Exception {
		AndroidReader reader = AppRunner.startApp();
		((RadioGroup) reader.findViewById(R.id.main_tab)).getChildAt(4).performClick();
		// Tab index 4 is the More tab.
		MoreActivity more = AppRunner.currentTab(reader, MoreActivity.class);
		ListView rows = (ListView) more.findViewById(R.id.more_listview);
		// Row 6 is built through the adapter with no view to reuse and is clicked, which starts
		// the in-app player.
		rows.getAdapter().getView(6, null, rows).performClick();
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.show_video_view));
		// The player gets a file path on external storage and has been told to start.
		assertEquals("/sdcard/FounderReader/test.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	/** image_grid_all "1": every column is a grid. */
	public static class AllGrid extends ImageGridActivity {
		/**
		 * Built on the first call and returned on every later one, so all callers see the same
		 * Resources.
		 */
		private Resources res;

		@Override
		public Resources getResources() {
			Resources r = super.getResources();
			// The copy shares the real assets, display metrics and configuration, and changes only
			// image_grid_all to "1"; every other string comes from the real resources.
			return res != null ? res : (res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
				@Override
				public String getString(int id) {
					return id == R.string.image_grid_all ? "1" : super.getString(id);
				}
			});
		}
	}

	@Test
	public void withImageGridAllEveryColumnIsAGridWhoseVideoCellsPlay() throws Exception {
		AppRunner.startApp();
		// Built directly with TAB, because AllGrid is not in the tab host.
		ImageGridActivity tab = Robolectric.buildActivity(AllGrid.class, TAB).setup().get();
		grid(tab, 4);
		((View) column(tab, 1).getParent()).performClick();
		// With every column a grid, the video column fills the same grid with its three cells, and
		// a cell click plays document 903.
		GridView grid = grid(tab, 3);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertPlays(shadowOf(tab).getNextStartedActivity(), "903");
	}

	@Test
	public void theTabReopensOnTheColumnItLastShowed() throws Exception {
		AppRunner.startApp();
		// The first instance switches to the video column, then is paused and stopped before a
		// second instance opens.
		ActivityController<ImageGridActivity> first = Robolectric.buildActivity(ImageGridActivity.class, TAB).setup();
		grid(first.get(), 4);
		((View) column(first.get(), 1).getParent()).performClick();
		videoList(first.get());
		first.pause().stop();
		// A new instance with the same extras opens straight on the list.
		ImageGridActivity again = Robolectric.buildActivity(ImageGridActivity.class, TAB).setup().get();
		videoList(again);
		AppRunner.waitFor(() -> AndroidReader.titleProgressView.getVisibility() == View.GONE);
		// A further wait after the title progress ends gives any late reload time to replace the
		// list; the list must still be there, with column 1's title in white.
		Thread.sleep(500);
		videoList(again);
		assertEquals(Color.WHITE, column(again, 1).getCurrentTextColor());
	}
}
