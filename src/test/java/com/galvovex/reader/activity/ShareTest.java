/*
 * Tests sharing an article against the local ReplacementServer: the share dialog's five targets,
 * posting to the two microblog targets, and binding and unbinding their accounts from the
 * shared-account list. shareArticle returns the intent that a dialog choice starts. authorize
 * plays the user's consent on the authorize page and returns the callback intent, which the test
 * hands back to the caller with newIntent. waitForToast waits for a toast and then clears it, so
 * the next wait only sees a new one. The binding state these steps leave behind is read back
 * through ShareHelper.
 */
package com.galvovex.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.reader.AppRunner;
import com.galvovex.reader.bean.AccessInfo;
import com.galvovex.reader.common.ShareHelper;
import com.galvovex.xinan.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The share dialog, posting to a microblog, binding the shared accounts. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The shared text is the title directly followed by the article address, with no separator.
	 */
	static final String TEXT = "市政府召开常务会议部署冬季供暖工作http://localhost:18080/article/132.html";

	/** The intent that share target i of the headline article's share dialog starts. */
	static Intent shareArticle(int i) throws Exception {
		// Starts the app afresh on each call, then opens the article and picks item i of its share
		// dialog: 0 and 1 are the microblogs, 2 is SMS, 3 mail and 4 other.
		AppRunner.startApp();
		Intent open = new Intent().putExtra("theUrl", "http://localhost:18080/article/132.html").putExtra("theNewsID", 132)
				.putExtra("theTitle", "市政府召开常务会议部署冬季供暖工作").putExtra("middlePicPath", "pic/m1.png");
		ContentViewActivity article = Robolectric.buildActivity(ContentViewActivity.class, open).setup().get();
		article.findViewById(R.id.view_btn_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		return shadowOf(article).getNextStartedActivity();
	}

	/** The user allows access on the authorize page that caller opened: the callback WebViewActivity hands back. */
	static Intent authorize(Activity caller) throws Exception {
		// The authorize page is whatever activity the caller started next; waitFor waits until the
		// caller has started one.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				AppRunner.waitFor(() -> shadowOf(caller).getNextStartedActivity())).setup().get();
		WebView view = (WebView) web.findViewById(R.id.web);
		String url = shadowOf(view).getLastLoadedUrl(), callback;
		// For the first target, the local server answers the authorize address with a redirect,
		// and with redirects off its Location header is the callback. For the other target, the
		// callback is built by hand from the caller's simple class name and the page's
		// oauth_token.
		if (url.startsWith("http://api.t.sina.com.cn/oauth/authorize")) { // 新浪：由替代服务器转到回调地址
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			callback = c.getHeaderField("Location");
		} else {
			callback = "founderapp://" + caller.getClass().getSimpleName() + "?flag=tencent&oauth_token="
					+ Uri.parse(url).getQueryParameter("oauth_token") + "&oauth_verifier=v1";
		}
		// The page's WebViewClient must take over the callback, and the intent it then starts must
		// resolve back to the caller's own class.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback));
		Intent back = shadowOf(web).getNextStartedActivity();
		assertEquals(caller.getClass().getName(), caller.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		return back;
	}

	static void waitForToast(String text) throws Exception {
		AppRunner.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toasts stops an older toast with the same text from satisfying the next
		// wait.
		ShadowToast.reset();
	}

	@Test
	public void shareDialogStartsEachTargetWithTitleAndUrl() throws Exception {
		String[] names = {"sina", "tencent"};
		for (int i = 0; i < 2; i++) {
			Intent weibo = shareArticle(i);
			assertEquals(Share2WeiboActivity.class.getName(), weibo.getComponent().getClassName());
			assertEquals(names[i], weibo.getStringExtra("shareTargetName"));
			assertEquals(TEXT, weibo.getStringExtra("content"));
			assertEquals("pic/m1.png", weibo.getStringExtra("theImagePath"));
		}
		// Item 2 uses the SMS type with the text in sms_body; items 3 and 4 start a chooser whose
		// wrapped ACTION_SEND intent carries the text, as mail and as plain text.
		Intent sms = shareArticle(2);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(TEXT, sms.getStringExtra("sms_body"));
		String[] types = {"message/rfc822", "text/plain"};
		for (int i = 3; i < 5; i++) {
			Intent send = shareArticle(i).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(types[i - 3], send.getType());
			assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void postToEachMicroblogBindsFirstThenSendsTextAndPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 0; i < 2; i++) {
			ActivityController<Share2WeiboActivity> post = Robolectric.buildActivity(Share2WeiboActivity.class, shareArticle(i)).setup();
			TextView account = (TextView) post.get().findViewById(R.id.share_account);
			assertEquals("账号尚未绑定", account.getText().toString());
			// With no account bound, the send button starts authorization instead of posting, and
			// the callback is delivered as a new intent.
			post.get().findViewById(R.id.title_btn_weiboshare).performClick();
			post.newIntent(authorize(post.get()));
			waitForToast("绑定成功");
			assertEquals("账号已绑定", account.getText().toString());
			// Once the account is bound, the same button posts; on success the progress dialog is
			// dismissed and the activity finishes.
			post.get().findViewById(R.id.title_btn_weiboshare).performClick();
			waitForToast("分享成功");
			assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
			assertTrue(post.get().isFinishing());
		}
	}

	@Test
	public void sharedAccountsBindAndUnbind() throws Exception {
		ActivityController<ShareListActivity> list = Robolectric.buildActivity(ShareListActivity.class,
				MoreTest.clickRow(MoreTest.openMore(), 3)).setup();
		ListView rows = (ListView) list.get().findViewById(R.id.more_sharelist);
		// With the server down, binding the first row fails, and no dialog is left showing
		// afterwards.
		ReplacementServer.stop();
		try {
			rows.getAdapter().getView(0, null, rows).findViewById(R.id.share_list_item_button).performClick();
			waitForToast("绑定失败");
		} finally {
			ReplacementServer.start();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		for (int i = 0; i < 2; i++) {
			Button button = (Button) rows.getAdapter().getView(i, null, rows).findViewById(R.id.share_list_item_button);
			assertEquals("立即绑定", button.getText().toString());
			button.performClick();
			list.newIntent(authorize(list.get()));
			waitForToast("绑定成功");
			assertTrue(ShareHelper.isOAuthCertificated(list.get(), i));
			// The row view is built again to read the new label; clicking unbind then changes the
			// same button's label at once and clears the stored binding.
			button = (Button) rows.getAdapter().getView(i, null, rows).findViewById(R.id.share_list_item_button);
			assertEquals("解除绑定", button.getText().toString());
			button.performClick();
			assertEquals("立即绑定", button.getText().toString());
			assertFalse(ShareHelper.isOAuthCertificated(list.get(), i));
		}
	}

	@Test
	public void shareTypeByName() {
		// Names match regardless of case, and a null or blank name falls back to OTHER.
		assertEquals(ShareHelper.SHARE_TYPE_WEIBO_SINA, ShareHelper.getOAuthType("Sina"));
		assertEquals(ShareHelper.SHARE_TYPE_WEIBO_TENCENT, ShareHelper.getOAuthType("tencent"));
		assertEquals(ShareHelper.SHARE_TYPE_MAIL, ShareHelper.getOAuthType("mail"));
		assertEquals(ShareHelper.SHARE_TYPE_OTHER, ShareHelper.getOAuthType(null));
		assertEquals(ShareHelper.SHARE_TYPE_OTHER, ShareHelper.getOAuthType(" "));
	}

	@Test
	public void counterShowsWhatIsLeftOf140AndRefusesMore() throws Exception {
		// Binds the second microblog target in advance with a token and secret, so the post screen
		// opens already bound.
		AccessInfo bound = new AccessInfo();
		bound.setAccessToken("t");
		bound.setAccessSecret("s");
		bound.setAccessType(ShareHelper.SHARE_TYPE_WEIBO_TENCENT);
		ShareHelper.oAuthCertificate(RuntimeEnvironment.getApplication(), bound);
		Share2WeiboActivity post = Robolectric.buildActivity(Share2WeiboActivity.class,
				new Intent().putExtra("shareTargetName", "tencent").putExtra("content", "")).setup().get();
		TextView text = (TextView) post.findViewById(R.id.share_content), counter = (TextView) post.findViewById(R.id.share_counter),
				tips = (TextView) post.findViewById(R.id.share_tips);
		// The counter counts down from 140: 140 characters leave 0, 142 are over by 2, and sending
		// is refused with a toast that names the excess.
		text.setText("字".repeat(140));
		assertEquals("还可以输入0", tips.getText().toString() + counter.getText());
		text.setText("字".repeat(142));
		assertEquals("已超出2", tips.getText().toString() + counter.getText());
		post.findViewById(R.id.title_btn_weiboshare).performClick();
		assertEquals("已超出2字", ShadowToast.getTextOfLatestToast());
	}
}
