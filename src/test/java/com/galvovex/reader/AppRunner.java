/*
 * Helpers that drive the app under Robolectric the way the host would. They start
 * ReplacementServer and let SplashActivity finish its work, then build AndroidReader from the
 * intent the splash started and a tab's activity from its tab's intent. waitFor holds these steps
 * together by pumping the main looper, so results that worker threads post reach the activities.
 */
package com.galvovex.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvovex.reader.activity.AndroidReader;
import com.galvovex.reader.activity.SplashActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubserver.ReplacementServer;

/** Runs the app as the host would: the splash against the replacement server, then AndroidReader and a tab's activity. */
public class AppRunner {

	/** Runs the main looper (worker threads post to it) until the condition gives a value other than null or false. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		// Up to 200 tries with 50 ms sleeps, about ten seconds plus idling time, before the wait
		// fails.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Null and Boolean.FALSE both mean "not yet", so the condition can be either a
			// predicate or a lookup.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for the app");
	}

	/** SplashActivity does its downloads, then AndroidReader is built from the intent it started. */
	public static AndroidReader startApp() throws Exception {
		ReplacementServer.start();
		return startReader();
	}

	public static AndroidReader startReader() throws Exception {
		final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Waits until the splash has started its next activity, then uses that intent.
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		return Robolectric.buildActivity(AndroidReader.class, next).setup().get();
	}

	/** The current tab's activity, built with the intent that its tab was given. */
	public static <T extends Activity> T currentTab(AndroidReader reader, Class<T> tabClass) {
		// Builds a new activity on each call from the current tab spec's intent; it is not the
		// instance the TabHost may hold.
		Intent intent = shadowOf(shadowOf(reader.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(tabClass, intent).setup().get();
	}
}
