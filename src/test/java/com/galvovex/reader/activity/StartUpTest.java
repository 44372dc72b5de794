/*
 * Starts the reader through AppRunner and checks what the splash leaves behind: the site id and
 * publishing server from the downloaded config, the five-tab shell and its title bar. Without the
 * server, the config fields stay unset but the shell still opens.
 */
package com.galvovex.reader.activity;

import static org.junit.Assert.*;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvovex.reader.AppRunner;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.xinan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

/** The splash's downloads, and the tab shell. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	private ReaderApplication app() {
		return (ReaderApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void splashFetchesTheConfigThenOpensTheFiveTabs() throws Exception {
		AndroidReader reader = AppRunner.startApp();
		assertEquals(1, app().siteid);
		assertEquals("http://localhost:18080/", app().pubServer);
		RadioGroup tabs = (RadioGroup) reader.findViewById(R.id.main_tab);
		assertEquals(5, tabs.getChildCount());
		assertEquals("更多", ((TextView) tabs.getChildAt(4)).getText().toString());
		assertEquals("新闻", AndroidReader.titleText.getText().toString());
	}

	@Test
	public void withoutTheServerTheReaderStillOpens() throws Exception {
		// startReader is used here instead of startApp, and the server is restarted in finally so
		// the other tests can reach it.
		ReplacementServer.stop();
		try {
			AndroidReader reader = AppRunner.startReader();
			assertNull(app().pubServer);
			assertEquals(5, ((RadioGroup) reader.findViewById(R.id.main_tab)).getChildCount());
		} finally {
			ReplacementServer.start();
		}
	}

	@Test
	public void aTabClickMakesItCurrentAndTitlesTheBar() throws Exception {
		AndroidReader reader = AppRunner.startApp();
		RadioGroup tabs = (RadioGroup) reader.findViewById(R.id.main_tab);
		tabs.getChildAt(2).performClick();
		// Clicking the third tab makes index 2 current, copies its label into the title bar and
		// sets thisAttID to 3.
		assertEquals(2, reader.getTabHost().getCurrentTab());
		assertEquals(((TextView) tabs.getChildAt(2)).getText(), AndroidReader.titleText.getText());
		assertEquals(3, app().thisAttID);
	}
}
