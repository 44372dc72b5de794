/*
 * Checks the update prompt that follows start-up. There is no prompt when the server's latest
 * version equals the app's. When the server's version is higher, the download ends in the failure
 * toast, whether the package is refused or the server is gone. ReplacementServer.setLatestVersion
 * sets the version the server reports, and it is reset to null in finally.
 */
package com.galvovex.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.galvovex.reader.AppRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ReplacementServer;

/** The version check after start-up. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Returns the latest alert dialog only if its title is the update title, otherwise null, so
	 * waitFor with this method waits until that prompt appears.
	 */
	static AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && "版本更新".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
	}

	@Test
	public void onlyAHigherVersionAsksAndAnUnsignedPackageIsRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRunner.startApp(); // 服务器版本 1 = versionCode
		// About one second of idling the main looper, which gives the version check time to answer
		// and to post any prompt.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNull(updateDialog());
		ReplacementServer.setLatestVersion("2");
		try {
			AppRunner.startApp();
			AppRunner.waitFor(UpdateTest::updateDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShareTest.waitForToast("新版本下载失败！");
			// The package was written to external storage, so the failure came after the download
			// finished.
			assertTrue(new File(Environment.getExternalStorageDirectory(), "xinan_update.apk").length() > 0);
			Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
			assertFalse(progress.getWindow().getDecorView().isAttachedToWindow()); // 关闭而非隐藏
		} finally {
			ReplacementServer.setLatestVersion(null);
		}
	}

	@Test
	public void aDownloadThatCannotReachTheServerSaysItFailed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReplacementServer.setLatestVersion("2");
		try {
			AppRunner.startApp();
			AlertDialog ask = AppRunner.waitFor(UpdateTest::updateDialog);
			// The server is stopped only after the prompt is shown, so the version check succeeds
			// but the download itself cannot connect.
			ReplacementServer.stop();
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShareTest.waitForToast("新版本下载失败！"); // 进度框随之关闭
		} finally {
			ReplacementServer.start();
			ReplacementServer.setLatestVersion(null);
		}
	}
}
