/*
 * Shows a paged news list for one column, with a tab bar to switch columns, and remembers the
 * chosen column per thisAttID across stops. Background threads fetch columns and documents into
 * local storage through ReaderHelper. The list is then filled by reading that storage back. Worker
 * threads signal the main-thread handler with -1 after a first-run column download or -2 after a
 * column's first-page download, and the handler then builds the tabs or redraws the list. Paging
 * uses thisLastdocID, the ID of the last loaded document, as a cursor.
 */
package com.galvovex.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.adapter.DataAdapterFactory;
import com.galvovex.reader.adapter.NewsAdapter;
import com.galvovex.reader.bean.Column;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.SharedPreferencesUtils;
import com.galvovex.reader.common.UrlConstants;
import com.galvovex.reader.view.FooterView;
import com.galvovex.reader.view.TabBarView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListActivity extends BaseActivity {

	private int siteID = 0;
	/**
	 * Restored from preferences in initView. Zero means nothing was saved for this thisAttID.
	 */
	private int lastColumnID = 0;
	private int lastColumnIndex = 0;
	private int thisColumnID = 0;
	private int thisColumnIndex = 0;
	/**
	 * Paging cursor. It is set from the last document of each loaded page and passed as the start
	 * point when the next page is fetched.
	 */
	private int thisLastdocID = 0;

	private ListView listView = null;
	private FooterView footerView = null;
	private NewsAdapter adapter = null;
	/**
	 * Set by ColumnsAndDocsDownThread only when columns were downloaded. It tells the handler to
	 * build the tab bar instead of redrawing the list.
	 */
	private boolean isDownColumns = false;

	private View progressView = null;
	private View columnView = null;
	private ArrayList<Column> columns = null;
	/**
	 * Cleared by onActivityResult for request 201. In onCreate a false value skips loading columns
	 * and resets the flag to true.
	 */
	private boolean isListView2Top = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news);
		mContext = getApplicationContext();
		readApp = (ReaderApplication) getApplication();
		siteID = readApp.siteid;
		// Must run before initView, because the preference keys read there include
		// readApp.thisAttID.
		getAttID();
		initView();
		initTitleView();
		if (isListView2Top) {
			columns = ReaderHelper.getColumns(mContext, this.siteID, readApp.thisAttID);
			// Columns already in storage are shown at once. Otherwise a worker downloads them, and
			// the handler builds the tabs when it reports back.
			if (null != columns && columns.size() != 0) {
				initColumnTab();
			} else {
				AndroidReader.progressBarDisplay(true);
				setProgressBar(true);
				Thread thread = new Thread(new ColumnsAndDocsDownThread());
				thread.start();
			}
			listView.setSelection(0);
		} else {
			isListView2Top = true;
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebound on each resume so the shared title refresh button reloads this activity's
		// current column. Without stored columns (e.g. a first start with no network) it does nothing.
		AndroidReader.titleRefreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != columns && columns.size() != 0) {
					listView.setVisibility(View.GONE);
					progressView.setVisibility(View.VISIBLE);
					columnClick(columns, thisColumnIndex);
				}
			}
		});
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Restores the last column for this thisAttID from keys such as "lastColumnIndex5" for
	 * thisAttID 5. onStop writes the same keys.
	 */
	private void initView() {
		instance = this;
		mContext = getApplicationContext();
		readerMsg = getSharedPreferences("readerMsg", MODE_PRIVATE);
		this.lastColumnIndex = readerMsg.getInt("lastColumnIndex" + readApp.thisAttID, 0);
		this.lastColumnID = readerMsg.getInt("lastcolumnID" + readApp.thisAttID, 0);
		mTabBarView = (TabBarView) findViewById(R.id.two);
		listView = (ListView) findViewById(R.id.news_listView);
		columnView = findViewById(R.id.two);
		progressView = findViewById(R.id.share_list_item_image);
		footerView = new FooterView(mContext);
		footerView.setTextView("更多新闻");
		footerView.setGravity(Gravity.CENTER);
		footerView.setBackgroundResource(R.drawable.list_selector);
	}
	
	private void initTitleView(){
		if (AndroidReader.titleBarView != null){
			AndroidReader.titleBarView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listView.setSelection(0);
				}
			});			
		}
	}
	
	/**
	 * A saved column ID of 0 falls back to the first column's ID. A saved index of 0 or a missing
	 * one gives index 0. The chosen index is passed to the tab bar as the selected tab, and each
	 * tab tap reloads that column and scrolls to the top.
	 */
	private void initColumnTab() {
		if (columns != null && columns.size() != 0) {
			// 初始化ID,index
			if (lastColumnID != 0) {
				thisColumnID = lastColumnID;
			} else {
				if (columns != null && columns.size() != 0) {
					thisColumnID = columns.get(0).getColumnID();
				}
			}
			if (lastColumnIndex != 0) {
				thisColumnIndex = lastColumnIndex;
			} else {
				thisColumnIndex = 0;
			}
			mTabBarView.setTabBar(mContext, columns, thisColumnIndex, new ColumnCallBack() {
				@Override
				public void callBack(int whichOne) {
					columnClick(columns, whichOne);
					listView.setSelection(0);
				}
			});
		}
	}

	/**
	 * Requires a non-empty list, which both callers check. An index past the end is clamped, so
	 * index 6 with 4 columns becomes 3. Cached documents are shown first by setListView, then
	 * DocsDownThread fetches the first page, and the handler redraws it.
	 */
	private void columnClick(ArrayList<Column> columns, int index) {
		if (index >= columns.size()) {
			index = columns.size() - 1;
		}
		thisColumnID = columns.get(index).getColumnID();
		thisColumnIndex = index;
		AndroidReader.progressBarDisplay(true);
		// Analytics label is thisAttID and column index, so thisAttID 3, index 2 gives "3-2".
		String label = readApp.thisAttID + "-" + thisColumnIndex;
		MobclickAgent.onEvent(mContext, "columnClick", label);
		setListView();
		Thread thread = new Thread(new DocsDownThread(thisColumnID));
		thread.start();
	}

	private void getAttID() {
		Intent intent = this.getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			// A missing extra gives 0, and a non-numeric string makes parseInt throw. When the
			// intent is null, the value already on the application is kept.
			readApp.thisAttID = (bundle != null && bundle.containsKey("thisAttID")) ? Integer.parseInt(bundle.getString("thisAttID")) : 0;
		}
	}

	// 添加数据 生成adapter
	private void setListView() {		
		// Reads the first page (offset 0, TEXT_NEWS_PER items) from local storage. It does not
		// touch the network.
		HashMap<String, String> values = ReaderHelper.getColumnDocsMap(mContext, thisColumnID, 0, UrlConstants.TEXT_NEWS_PER,
				FileUtils.getStorePlace());
		DataAdapterFactory.setDataList(instance, ReaderHelper.getColumnDocsList(values), readApp.thisAttID);
		DataAdapterFactory.setTotalCounter(instance, ReaderHelper.getColumnDocsCounter(values));
		if (DataAdapterFactory.getDataList(instance, readApp.thisAttID) != null
				&& DataAdapterFactory.getDataList(instance, readApp.thisAttID).size() > 0) {
			int listSize = DataAdapterFactory.getDataList(instance, readApp.thisAttID).size();
			HashMap<String, String> thisLastDoc = DataAdapterFactory.getDataList(instance, readApp.thisAttID).get(listSize - 1);
			// The last document's ID becomes the cursor that getNextData passes to fetch the next
			// page.
			if (thisLastDoc != null && thisLastDoc.containsKey("id")) {
				thisLastdocID = Integer.parseInt(thisLastDoc.get("id").toString());
			}
		} else {
			listView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		}
		boolean isListViewCreate = false;
		// Counts are stored on the application object, so they are shared beyond this activity.
		readApp.currentCounter = DataAdapterFactory.getDataList(instance, readApp.thisAttID).size();
		readApp.totalCounter = DataAdapterFactory.getTotalCounter(instance);
		listView.setCacheColorHint(Color.TRANSPARENT);
		if (adapter == null) {
			isListViewCreate = true;
			adapter = new NewsAdapter(this, getADData(DataAdapterFactory.getDataList(instance, readApp.thisAttID)), listView);
		}		
		// The footer is added before setAdapter on first use, because older ListView versions
		// accept footers only before an adapter is set. The count check keeps it from being added
		// twice.
		if (listView.getFooterViewsCount() != 1) {
			listView.addFooterView(footerView);
		}		
		if(isListViewCreate){
			listView.setAdapter(adapter);
		}
		adapter.setData(getADData(DataAdapterFactory.getDataList(instance, readApp.thisAttID)));
		adapter.notifyDataSetChanged();
		// With 20 loaded and a total of 45, the footer stays and loads more on click. With 45 of
		// 45 it is removed.
		if ((readApp.currentCounter) < readApp.totalCounter) {//判断显示"更多新闻"按钮
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getNextData();
				}
			});
			footerView.setTextView("更多新闻");
			footerView.setBackgroundResource(R.drawable.list_selector);
		} else {
			listView.removeFooterView(footerView);
		}
	}	

	// 加载更多
	private void getNextData() {
		footerView.setTextView("数据获取中..");
		footerView.setProgressVisibility(View.VISIBLE);
		AndroidReader.progressBarDisplay(true);
		// 拉取数据
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				footerView.setTextView("更多新闻");
				footerView.setProgressVisibility(View.GONE);
				AndroidReader.progressBarDisplay(false);
				setProgressBar(false);
				int totalCount = ReaderHelper.getColumnDocsCounter((HashMap<String, String>) msg.obj);
				ArrayList<HashMap<String, String>> appendList = ReaderHelper.getColumnDocsList((HashMap<String, String>) msg.obj);
				ArrayList<HashMap<String, String>> currentList = DataAdapterFactory.getDataList(instance, readApp.thisAttID);
				if (appendList != null && currentList != null) {
					if (appendList.size() > 0) {
						HashMap<String, String> thisLastDoc = appendList.get(appendList.size() - 1);
						if (thisLastDoc != null && thisLastDoc.containsKey("id")) {
							thisLastdocID = Integer.parseInt(thisLastDoc.get("id").toString());
						}
					}
					// A new list is built instead of appending in place. It holds the current
					// items followed by the new page.
					ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
					data.addAll(currentList);
					data.addAll(appendList);
					data.trimToSize();								
					DataAdapterFactory.setDataList(instance, data, readApp.thisAttID);
					DataAdapterFactory.setTotalCounter(instance, totalCount);
				}
				adapter.setData(getADData(DataAdapterFactory.getDataList(instance, readApp.thisAttID)));
				adapter.notifyDataSetChanged();
				// With 40 of 45 loaded the footer stays. The next page of 5 brings the count to
				// 45, which equals the total, so the footer is removed.
				if ((DataAdapterFactory.getDataList(instance, readApp.thisAttID).size()) == (DataAdapterFactory.getTotalCounter(instance))) {
					listView.removeFooterView(footerView);
				} else if (listView.getFooterViewsCount() != 1) {
					listView.addFooterView(footerView);
				}
			}
		};
		new Thread() {
			public void run() {
				// 添加数据文件
				ReaderHelper.columnTextFilesDocGenerate(mContext, readApp.pubServer, thisColumnID, thisLastdocID,
						UrlConstants.TEXT_NEWS_PER);
				HashMap<String, String> values = ReaderHelper.getColumnDocsMap(mContext, thisColumnID, thisLastdocID,
						UrlConstants.TEXT_NEWS_PER, FileUtils.getStorePlace());
				Message msg = handler.obtainMessage(0, values);
				handler.sendMessage(msg);
			}
		}.start();
	}	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first press of Back is consumed. It opens an exit confirmation, and the
		// activity finishes only if the user confirms.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			DialogUtils.dialogBuilder(this, getString(R.string.exit_dialog_title), getString(R.string.exit_dialog_message), new DialogUtils.DialogCallBack() {
				public void callBack() {
					finish();	
				}
			});
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	protected void onStop() {
		super.onStop();
		HashMap<String, Object> values = new HashMap<String, Object>();
		// Saved per thisAttID so that initView reselects this column on the next start.
		values.put("lastcolumnID" + readApp.thisAttID, thisColumnID);
		values.put("lastColumnIndex" + readApp.thisAttID, thisColumnIndex);
		SharedPreferencesUtils.sharedPreferencesSave(readerMsg, values);
	}

	class ColumnsAndDocsDownThread implements Runnable {
		public void run() {
			// Without a network nothing is downloaded, but the handler is still signalled. Its
			// list redraw then shows what storage holds.
			if (InfoHelper.checkNetWork(mContext)) {
				ReaderHelper.columnsDocGenerate(mContext, readApp.pubServer, siteID, readApp.thisAttID);
				columns = ReaderHelper.getColumns(mContext, siteID, readApp.thisAttID);
				if (columns != null && columns.size() != 0) {
					// Only the first column's first page is fetched here. Other columns load when
					// they are selected.
					int thisColumnID = columns.get(0).getColumnID();
					ReaderHelper.columnTextFilesDocGenerate(mContext, readApp.pubServer, thisColumnID, 0, UrlConstants.TEXT_NEWS_PER);
					isDownColumns = true;
				}
			}
			handler.sendEmptyMessage(-1);
		}
	}

	private void setProgressBar(boolean isShow) {
		if (isShow) {
			listView.setVisibility(View.GONE);
			columnView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			columnView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (201 == requestCode) {
			isListView2Top = false;
		}
	}

	class DocsDownThread implements Runnable {
		private int columnID;

		public DocsDownThread(int columnID) {
			this.columnID = columnID;
		}

		public void run() {
			if (InfoHelper.checkNetWork(mContext)) {
				// Fetches the first page (cursor 0) for the column. Message -2 is sent whether or
				// not a network was available, so the list is always redrawn from storage.
				ReaderHelper.columnTextFilesDocGenerate(mContext, readApp.pubServer, columnID, 0, UrlConstants.TEXT_NEWS_PER);
			}
			handler.sendEmptyMessage(-2);
		}

	}

	/**
	 * Created with the activity on the main thread, so worker messages are handled there. A -1
	 * message comes from ColumnsAndDocsDownThread and a -2 from DocsDownThread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AndroidReader.progressBarDisplay(false);
			// The flag is reset after use, so later messages redraw the list instead of rebuilding
			// the tabs.
			if (isDownColumns) {
				initColumnTab();
				isDownColumns = false;
			} else {
				setListView();
				setProgressBar(false);
			}
			// Only a column document download scrolls to the top, so the first-run column download
			// does not move the list.
			if (msg.what == -2) {
				listView.setSelection(0);
			}
		}
	};
}
