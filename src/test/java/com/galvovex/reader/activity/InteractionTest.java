/*
 * Drives the interaction tab's tip form and polls, and the separately started tip and feedback
 * forms, under Robolectric against the replacement server. Each test reaches a form through
 * AppRunner, types into its fields, may attach media by picking an entry of the attachment menu
 * and feeding back a faked activity result, then presses submit. It then polls the server's
 * recorded submissions and upload lines until the expected one appears. Tip content ends in
 * System.nanoTime, so the one submission can be found among all those the server keeps. Work
 * finishes on other threads, so checks wait on conditions with waitFor instead of asserting at
 * once.
 */
package com.galvovex.reader.activity;

import static com.galvovex.reader.AppRunner.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.reader.AppRunner;
import com.galvovex.reader.common.HttpUtils;
import com.galvovex.reader.common.MapUtils;
import com.galvovex.xinan.R;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** Tip forms, polls and feedback against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

	/** The interaction tab once its config is loaded, with no view focused. */
	private static InteractionActivity unfocused() throws Exception {
		// The fifth entry of the main tab group, at index 3, opens the interaction tab, and
		// currentTab returns its activity.
		AndroidReader reader = AppRunner.startApp();
		((RadioGroup) reader.findViewById(R.id.main_tab)).getChildAt(3).performClick();
		InteractionActivity a = AppRunner.currentTab(reader, InteractionActivity.class);
		// A clickable submit button is the sign used here that the tab is ready, so no test
		// presses submit before it has loaded.
		waitFor(() -> a.findViewById(R.id.BL_btn_sub).isClickable());
		return a;
	}

	private static InteractionActivity interaction() throws Exception {
		InteractionActivity a = unfocused();
		// setCurrentFocus makes the activity's getCurrentFocus return a view, as on a device;
		// unfocused() skips this so a test can check the case where nothing is focused.
		View content = a.getWindow().getDecorView(); // focused as TabHost focuses the tab it shows
		content.requestFocus();
		shadowOf(a).setCurrentFocus(content.findFocus());
		return a;
	}

	/**
	 * The app is started first so its own setup runs, then the form's activity is created alone
	 * and the test waits until its submit button, given by id, can be clicked.
	 */
	private static <T extends Activity> T form(Class<T> c, int submit) throws Exception {
		AppRunner.startApp();
		T a = Robolectric.setupActivity(c);
		waitFor(() -> a.findViewById(submit).isClickable());
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Fills the tip form; the content, unique, finds the submission on the server. */
	private static String fill(Activity a) {
		// The nanoTime suffix makes each call's content different, so sent() matches this tip and
		// never one left over from another test.
		String content = "路灯坏了 " + System.nanoTime();
		type(a, R.id.BL_ET_name, "张三");
		type(a, R.id.BL_ET_tel, "13800000000");
		type(a, R.id.BL_ET_content, content);
		return content;
	}

	/** Picks entry `item` of the attachment menu; the host answers with `data`. */
	private static void attach(Activity a, int item, Intent data) throws Exception {
		// The selector opens an alert dialog; in these tests entry 0 picks a picture, 1 takes one
		// with the camera and 2 picks a video.
		a.findViewById(R.id.BL_img_sel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The intent the menu entry started is answered with RESULT_OK and the given data, as if
		// the picker or camera had returned.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
	}

	/** Waits for the attachment's thumbnail and delete button. */
	private static void shown(Activity a) throws Exception {
		waitFor(() -> a.findViewById(R.id.BL_img_del).isShown());
	}

	/** A file of 22 bytes put in the host's media store (Robolectric's), and the picker's answer for it. */
	private static Intent picked(Activity a, Uri store, String name) throws Exception {
		ContentResolver r = a.getContentResolver();
		ContentValues v = new ContentValues();
		v.put("_display_name", name);
		// The store gives the new row a file path in its _data column, which the query below reads
		// back.
		Uri u = r.insert(store, v);
		Cursor c = r.query(u, new String[] { "_data" }, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		v.put("_display_name", f.getName()); // the store adds a suffix to the file's name
		// The display name is rewritten to the stored file's real name so the activity sees a name
		// that matches the file.
		r.update(u, v, null, null);
		f.getParentFile().mkdirs();
		// The text written is 22 bytes long, which is the "bytes=22" the upload checks expect.
		Files.write(f.toPath(), "bytes of a picked file".getBytes());
		// Thumbnail look-ups in the shadow store return this 8×8 bitmap, so the form has a
		// thumbnail to show.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		return new Intent().setData(u);
	}

	private static Intent camera() {
		// A camera answers with the picture as a bitmap extra named "data" and no Uri.
		return new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
	}

	private static Map<String, String> sent(String content) throws Exception {
		// Yields the first submission whose content field equals the given text, and null while
		// none has arrived.
		return waitFor(() -> {
			List<Map<String, String>> all = ReplacementServer.submissions();
			// The server appends from its own thread, so the list is read while holding its lock.
			synchronized (all) {
				return all.stream().filter(m -> content.equals(m.get("content"))).findFirst().orElse(null);
			}
		});
	}

	private static boolean uploaded(String line) {
		List<String> all = ReplacementServer.received();
		synchronized (all) {
			// A prefix match lets a caller leave out the byte count, as when the size of a camera
			// picture is not known.
			return all.stream().anyMatch(l -> l.startsWith(line));
		}
	}

	private static void toast(String text) throws Exception {
		// Waits until the latest toast shows exactly this text.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The submission names the path of the uploaded file, and the upload line for that path must
	 * carry flag 1 and the 22 bytes of the picked file. After success the content field is
	 * cleared. The second tip, sent with no new pick, has an empty attachmentPath, so an
	 * attachment is never sent twice.
	 */
	@Test
	public void aTipWithAGalleryPictureUploadsItThenItsTextAndTheNextTipNothing() throws Exception {
		InteractionActivity a = interaction();
		String content = fill(a);
		attach(a, 0, picked(a, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "lamp.jpg"));
		shown(a);
		a.findViewById(R.id.BL_btn_sub).performClick();
		String path = sent(content).get("attachmentPath");
		assertTrue(uploaded("upload flag=1 path=" + path + " bytes=22"));
		toast(a.getString(R.string.disclose_submit_success));
		assertEquals("", ((TextView) a.findViewById(R.id.BL_ET_content)).getText().toString());
		content = fill(a);
		a.findViewById(R.id.BL_btn_sub).performClick();
		assertEquals("", sent(content).get("attachmentPath"));
	}

	/**
	 * A picked video that is deleted before submit leaves attachmentPath empty. A camera picture
	 * is uploaded with flag 1. When a video is picked after a camera picture, the video replaces
	 * it and is uploaded with flag 6.
	 */
	@Test
	public void aDeletedVideoIsNotSentButACameraPictureIsAndAVideoChosenAfterIt() throws Exception {
		InteractionActivity a = interaction();
		String content = fill(a);
		attach(a, 2, picked(a, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"));
		shown(a);
		a.findViewById(R.id.BL_img_del).performClick();
		a.findViewById(R.id.BL_btn_sub).performClick();
		assertEquals("", sent(content).get("attachmentPath"));
		toast(a.getString(R.string.disclose_submit_success));
		content = fill(a);
		attach(a, 1, camera());
		shown(a);
		a.findViewById(R.id.BL_btn_sub).performClick();
		assertTrue(uploaded("upload flag=1 path=" + sent(content).get("attachmentPath")));
		toast(a.getString(R.string.disclose_submit_success));
		content = fill(a);
		attach(a, 1, camera());
		shown(a);
		attach(a, 2, picked(a, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"));
		// Submit is pressed only once VisitActivity.iFlag has become 2 after the video pick.
		waitFor(() -> VisitActivity.iFlag == 2);
		a.findViewById(R.id.BL_btn_sub).performClick();
		String path = sent(content).get("attachmentPath");
		assertTrue(path.endsWith(".mp4") && uploaded("upload flag=6 path=" + path + " bytes=22"));
	}

	/**
	 * No activity takes part here: the server is started directly, and HttpUtils posts the XML
	 * built by MapUtils.
	 */
	@Test
	public void aTipPostedAsAnXmlStringKeepsItsChineseText() throws Exception {
		ReplacementServer.start();
		String content = "lamp " + System.nanoTime();
		Map<String, String> tip = new LinkedHashMap<String, String>();
		// All six keys are set to empty strings first, and the LinkedHashMap keeps them in this
		// order in the XML.
		for (String key : new String[] { "realName", "mobile", "title", "content", "attachmentPath", "isSuggestion" }) tip.put(key, "");
		tip.put("realName", "张三");
		tip.put("content", content);
		String xml = new String(MapUtils.mapToByte(tip, new String[] { "founder", "paper" }), "UTF-8");
		String server = RuntimeEnvironment.getApplication().getString(R.string.app_global_address);
		// The server answers "1" for an accepted tip, and the stored realName must come back as
		// the same Chinese text, so the encoding survives the round trip.
		assertEquals("1", new HttpUtils().httpPostXmlStr(server, xml, "saveinfofromMobile.jsp"));
		assertEquals("张三", sent(content).get("realName"));
	}

	/**
	 * Each press with one field still empty shows that field's check toast; the field is then
	 * filled, so the next press fails on the next field, in the order name, phone, content.
	 */
	@Test
	public void theTipFormRefusesMissingFieldsAndNonPicturesStaysUsableAfterAnUnreadablePickAndAsksBeforeDroppingText() throws Exception {
		InteractionActivity a = interaction();
		int[] fields = { R.id.BL_ET_name, R.id.BL_ET_tel, R.id.BL_ET_content };
		int[] checks = { R.string.disclose_check_name, R.string.disclose_check_number, R.string.disclose_check_content };
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.BL_btn_sub).performClick();
			assertEquals(a.getString(checks[i]), ShadowToast.getTextOfLatestToast());
			type(a, fields[i], "x");
		}
		// A video given to the picture entry is refused with a toast.
		attach(a, 0, picked(a, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"));
		assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast());
		// Row "0" of the video store does not exist, so reading it fails; the form shows an error
		// toast and its submit button stays usable.
		attach(a, 2, new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "0")));
		toast("获取图片出错，请重试");
		assertTrue(a.findViewById(R.id.BL_btn_sub).isClickable());
		// Back with text typed does not leave at once; it shows the exit dialog first.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.back_exit_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static ListView list(Activity a, int id) throws Exception {
		ListView l = (ListView) a.findViewById(id);
		// The rows must exist and the list must be on screen before a caller reads or clicks its
		// children.
		waitFor(() -> l.getAdapter() != null && l.getChildCount() > 0 && l.isShown());
		return l;
	}

	/** The count in row `i` of the results, "votes/all votes" (null while options show). */
	private static String count(ListView l, int i) {
		// In results mode the row's first child is a RelativeLayout whose second child holds the
		// count text; in options mode it is not, so null comes back. For example, after votes for
		// options 0 and 2, row 0 shows "1/2".
		View v = ((ViewGroup) l.getChildAt(i)).getChildAt(0);
		return v instanceof RelativeLayout ? ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString() : null;
	}

	/**
	 * Clicks each given row in turn, then the vote button; with no rows nothing is chosen, and a
	 * row given twice is clicked twice.
	 */
	private static void vote(InteractionActivity a, int... rows) throws Exception {
		ListView options = list(a, R.id.ballot_item_answer_listview);
		for (int r : rows) options.getChildAt(r).performClick();
		a.findViewById(R.id.ballot_click_vote).performClick();
	}

	private static ListView polls(InteractionActivity a) throws Exception {
		// The tab bar view with id 1 opens the polls page, and the list of poll items is returned
		// once it shows.
		a.mTabBarView.findViewById(1).performClick();
		return list(a, R.id.show_ballot_result);
	}

	@Test
	public void aVoteIsCountedAndShownAndASecondOneRefused() throws Exception {
		InteractionActivity a = interaction();
		// A new device id for each run, so the server has seen no earlier vote from it and the
		// first vote is accepted.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev" + System.nanoTime());
		ListView items = polls(a);
		// Item 1 is the multi-choice question and starts with a count of 0.
		assertEquals("您希望本报增加哪些栏目？（可多选）", ((TextView) items.getChildAt(1).findViewById(R.id.ballot_text_content)).getText().toString());
		assertEquals("0", ((TextView) items.getChildAt(1).findViewById(R.id.ballot_text_num)).getText().toString());
		items.getChildAt(1).performClick();
		// Picking options 0 and 2 gives two votes in all, so the results read 1/2, 0/2, 1/2, 0/2.
		vote(a, 0, 2);
		toast("投票成功，将跳转到结果页面");
		ListView results = (ListView) a.findViewById(R.id.ballot_item_answer_listview);
		waitFor(() -> "1/2".equals(count(results, 0)));
		assertEquals("0/2", count(results, 1));
		assertEquals("1/2", count(results, 2));
		assertEquals("0/2", count(results, 3));
		// Going back and voting on the same item again from this device is refused with a toast.
		a.findViewById(R.id.ballot_back_vote).performClick();
		list(a, R.id.show_ballot_result).getChildAt(1).performClick();
		vote(a, 1);
		toast("您已经参与过投票了，请不要重复投票！");
	}

	@Test
	public void nextAndPreviousMoveBetweenItemsAndAVoteNeedsAChoiceAndADeviceId() throws Exception {
		// Item 0 is single-choice and has radio buttons; item 1 is multi-choice and has check
		// boxes. The left arrow is hidden on the first item.
		InteractionActivity a = interaction();
		polls(a).getChildAt(0).performClick();
		TextView question = (TextView) a.findViewById(R.id.ballot_alone_item_content);
		waitFor(() -> question.getText().toString().equals("您对本市公交线路调整满意吗？"));
		assertTrue(((ViewGroup) list(a, R.id.ballot_item_answer_listview).getChildAt(0)).getChildAt(0) instanceof RadioButton);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ballot_left_img).getVisibility());
		// Two items, so "next" goes from one end to the other: an item opened from the list gets
		// freshly inflated arrows, and only this step shows that the previous arrow comes back.
		a.findViewById(R.id.ballot_right_img).performClick();
		waitFor(() -> question.getText().toString().equals("您希望本报增加哪些栏目？（可多选）"));
		waitFor(() -> ((ViewGroup) list(a, R.id.ballot_item_answer_listview).getChildAt(0)).getChildAt(0) instanceof CheckBox);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ballot_left_img).getVisibility());
		a.findViewById(R.id.ballot_left_img).performClick();
		assertEquals("您对本市公交线路调整满意吗？", question.getText().toString());
		// Voting with nothing chosen is refused before anything is sent.
		vote(a);
		toast("您没有选中任何选项！");
		vote(a, 0, 0); // a second tap keeps the option chosen
		// Here an option is chosen but no device id was set in this test, so the vote fails.
		toast("投票失败！");
	}

	/** A finger's tap: a touch listener sees it before the click listener. */
	private static void tap(View v) {
		// Both events use the same time and the point (1,1); they go through dispatchTouchEvent,
		// unlike performClick, so the touch listener runs.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * With nothing focused, item 0 fails to load while the server is stopped. The arrows must
	 * still work after that, and when item 0 is reached again from item 1's results it is fetched,
	 * so its results show counts.
	 */
	@Test
	public void pollsOpenWithNothingFocusedAndAnItemThatFailedToLoadLeavesTheArrowsWorkingAndIsFetchedForItsResults() throws Exception {
		InteractionActivity a = unfocused();
		a.findViewById(R.id.linear_imageview).performClick();
		ListView items = polls(a);
		// The server is restarted in finally so a failed check cannot leave it down for the tests
		// that follow.
		ReplacementServer.stop();
		try {
			items.getChildAt(0).performClick();
			toast("投票信息获取异常，请稍后再试！");
		} finally {
			ReplacementServer.start();
		}
		TextView question = (TextView) a.findViewById(R.id.ballot_alone_item_content);
		// A real tap is used here, so the right arrow's touch listener runs as well as its click.
		tap(a.findViewById(R.id.ballot_right_img));
		waitFor(() -> question.getText().toString().equals("您希望本报增加哪些栏目？（可多选）"));
		a.findViewById(R.id.ballot_show_result).performClick();
		a.findViewById(R.id.ballot_left_img).performClick();
		waitFor(() -> question.getText().toString().equals("您对本市公交线路调整满意吗？"));
		// A non-null count means item 0 opened in results mode with its data fetched, not as the
		// empty item that failed to load.
		assertNotNull(count(list(a, R.id.ballot_item_answer_listview), 0));
	}

	@Test
	@Config(qualifiers = "land")
	public void aChosenOptionStaysCheckedWhenTheOptionsScroll() throws Exception {
		InteractionActivity a = interaction();
		polls(a).getChildAt(1).performClick();
		ListView options = list(a, R.id.ballot_item_answer_listview);
		options.getChildAt(0).performClick();
		options.scrollListBy(options.getHeight()); // sideways the four options do not fit, so rows are rebuilt
		options.scrollListBy(-options.getHeight());
		// The first option was checked before the scroll, and its rebuilt row must still show it
		// checked.
		assertTrue(((CheckBox) ((ViewGroup) options.getChildAt(0)).getChildAt(0)).isChecked());
	}

	@Test
	public void theMoreListTipFormUploadsAVideoThenItsText() throws Exception {
		// The same tip form, opened from the more list as DiscloseActivity. Its video is uploaded
		// with flag 6, then its text is sent. On success the activity finishes and its progress
		// dialog is dismissed.
		DiscloseActivity d = form(DiscloseActivity.class, R.id.BL_btn_sub);
		String content = fill(d);
		attach(d, 2, picked(d, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"));
		shown(d);
		d.findViewById(R.id.BL_btn_sub).performClick();
		String path = sent(content).get("attachmentPath");
		assertTrue(path.endsWith(".mp4") && uploaded("upload flag=6 path=" + path + " bytes=22"));
		toast(d.getString(R.string.disclose_submit_success));
		assertTrue(d.isFinishing());
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
		// getUploadType is case-sensitive: m4v, mp4, mov, 3gp and 3g2 map to 5 to 9, while "MP4"
		// and "avi" get the empty string.
		String[] types = { "m4v", "mp4", "mov", "3gp", "3g2", "MP4", "avi" }, flags = { "5", "6", "7", "8", "9", "", "" };
		for (int i = 0; i < types.length; i++) {
			assertEquals(flags[i], d.getUploadType(types[i]));
		}
	}

	@Test
	public void theMoreListTipFormChecksItsFieldsCountsANetworkErrorAsFailureAndDropsADeletedPicture() throws Exception {
		// This form checks the phone number first, then the content. A three-digit number is
		// enough to pass the phone check.
		DiscloseActivity d = form(DiscloseActivity.class, R.id.BL_btn_sub);
		d.findViewById(R.id.BL_btn_sub).performClick();
		assertEquals(d.getString(R.string.disclose_check_number), ShadowToast.getTextOfLatestToast());
		type(d, R.id.BL_ET_tel, "138");
		d.findViewById(R.id.BL_btn_sub).performClick();
		assertEquals(d.getString(R.string.disclose_check_content), ShadowToast.getTextOfLatestToast());
		String content = fill(d);
		// With the server down, the submit shows the error toast and the form stays open. The
		// server is restarted in finally.
		ReplacementServer.stop();
		try {
			d.findViewById(R.id.BL_btn_sub).performClick();
			toast(d.getString(R.string.disclose_submit_error));
		} finally {
			ReplacementServer.start();
		}
		assertFalse(d.isFinishing());
		// A camera picture that is deleted before submit is not sent, so attachmentPath is empty.
		attach(d, 1, camera());
		shown(d);
		d.findViewById(R.id.BL_img_del).performClick();
		d.findViewById(R.id.BL_btn_sub).performClick();
		assertEquals("", sent(content).get("attachmentPath"));
	}

	@Test
	public void feedbackIsSentAsASuggestionAndItsEmailOfferedNextTime() throws Exception {
		// Feedback is sent as a tip with isSuggestion "1" and the feedback_tag string as its
		// title. After success the activity finishes and its dialog is dismissed.
		FeedbackActivity f = form(FeedbackActivity.class, R.id.feedback_submit);
		String content = "字太小 " + System.nanoTime();
		type(f, R.id.feedback_name, "李四");
		type(f, R.id.feedback_number, "13900000000");
		type(f, R.id.feedback_email, "li@example.com");
		type(f, R.id.feedback_content, content);
		f.findViewById(R.id.feedback_submit).performClick();
		Map<String, String> sent = sent(content);
		assertEquals("1", sent.get("isSuggestion"));
		assertEquals(f.getString(R.string.feedback_tag), sent.get("title"));
		toast(f.getString(R.string.feedback_submit_success));
		assertTrue(f.isFinishing());
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
		// A new feedback form offers the email address sent last time as its first suggestion.
		AutoCompleteTextView email = (AutoCompleteTextView) Robolectric.setupActivity(FeedbackActivity.class).findViewById(R.id.feedback_email);
		assertEquals("li@example.com", email.getAdapter().getItem(0));
	}

	@Test
	public void feedbackChecksEachFieldAndItsBackButtonAsksBeforeDroppingText() throws Exception {
		// Each empty field is reported in the order name, number, email, content. The back button
		// then asks before dropping the typed text, and the form stays open.
		FeedbackActivity f = form(FeedbackActivity.class, R.id.feedback_submit);
		int[] fields = { R.id.feedback_name, R.id.feedback_number, R.id.feedback_email, R.id.feedback_content };
		int[] checks = { R.string.feedback_check_name, R.string.feedback_check_number, R.string.feedback_check_email, R.string.feedback_check_content };
		for (int i = 0; i < 4; i++) {
			f.findViewById(R.id.feedback_submit).performClick();
			assertEquals(f.getString(checks[i]), ShadowToast.getTextOfLatestToast());
			type(f, fields[i], "x");
		}
		f.findViewById(R.id.title_btn_back).performClick();
		assertEquals(f.getString(R.string.back_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(f.isFinishing());
	}
}
