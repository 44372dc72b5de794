/*
 * Runs the app start end to end and prints what the first screens show: the title bar text, each
 * bottom tab's label, the column names in the news tab's navigation bar, and the titles in its
 * news list. Beyond the waits succeeding it asserts nothing, so its value is in the printed
 * output.
 */
package com.galvovex.reader;

import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.view.ViewGroup;

import com.galvovex.reader.activity.AndroidReader;
import com.galvovex.reader.activity.NewsListActivity;
import com.galvovex.xinan.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): the app against the replacement server, printing what its first screens show. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AndroidReader reader = AppRunner.startApp();
		// titleText is a static view on AndroidReader, read once the reader has been set up.
		System.out.println("== 标题栏: " + AndroidReader.titleText.getText());
		RadioGroup tabs = (RadioGroup) reader.findViewById(R.id.main_tab);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			System.out.println("== 标签 " + i + ": " + ((TextView) tabs.getChildAt(i)).getText());
		}
		NewsListActivity news = AppRunner.currentTab(reader, NewsListActivity.class);
		final ListView list = (ListView) news.findViewById(R.id.main_newslist);
		// The adapter must exist and hold more than one item before the columns and titles are
		// read.
		AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		ViewGroup columns = (ViewGroup) news.mTabBarView.findViewById(R.id.layout_webnav);
		for (int i = 0; i < columns.getChildCount(); i++) {
			System.out.println("== 栏目 " + i + ": " + ((TextView) columns.getChildAt(i).findViewById(R.id.text_c_title_item_name)).getText());
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not maps with a title key are skipped.
			if (item instanceof Map && ((Map<?, ?>) item).containsKey("title")) {
				System.out.println("== 新闻: " + ((Map<?, ?>) item).get("title"));
			}
		}
	}
}
