/*
 * Shows the columns of one attachment group as a tab bar and renders the selected column either as
 * an image grid or as a video/news list. Cached column and document data are shown first, and
 * background Runnables download fresh data and then post to columnsHandler or handler, which
 * redraw on the UI thread through initData. The selected column ID and index are shared between
 * the threads and the UI, saved in preferences under keys suffixed with readApp.thisAttID in
 * onStop, and read back in onCreate so the tab reopens on the same column. getAttID must run
 * before the preferences are read, because the keys depend on the attachment ID it sets.
 */
package com.galvovex.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.mobile.common.DialogUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.adapter.DataAdapterFactory;
import com.galvovex.reader.adapter.ImageAdapter;
import com.galvovex.reader.adapter.VideoAdapter;
import com.galvovex.reader.bean.Column;
import com.galvovex.reader.common.FileUtils;
import com.galvovex.reader.common.MapUtils;
import com.galvovex.reader.common.ReaderHelper;
import com.galvovex.reader.common.SharedPreferencesUtils;
import com.galvovex.reader.common.UrlConstants;
import com.galvovex.reader.view.TabBarView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridActivity extends BaseActivity {
	/**
	 * Column restored from preferences; 0 is treated as "nothing saved" by initColumnTab.
	 */
	private int lastColumnID = 0;
	private int lastColumnIndex = 0; // 在栏目中的index
	private int thisColumnIndex = 0;
	private int thisColumnID = 0;
	private String columnName = "";
	private View progressView = null;
	private GridView imageGrid = null;
	private ListView videoListView = null;
	private ImageAdapter imageAdapter = null;
	private VideoAdapter videoAdapter = null;
	private ArrayList<Column> columns = null;
	/**
	 * Set by the download threads after a networked download, and read by handler only for
	 * logging.
	 */
	private boolean isDownColumns = false; // 栏目数据是否下载了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_image);

		instance = this;
		mContext = this.getApplicationContext();
		// Preferences store that holds the last selected column per attachment group.
		readerMsg = this.getSharedPreferences("readerMsg", MODE_PRIVATE);

		imageGrid = (GridView) findViewById(R.id.main_votelist);
		videoListView = (ListView) findViewById(R.id.main_news);
		mTabBarView = (TabBarView) findViewById(R.id.two);
		readApp = (ReaderApplication) this.getApplication();

		progressView = findViewById(R.id.share_list_item_image);

		getAttID(); // 得到attID，设置readApp.thisAttID
		// 读回onStop保存的栏目，标签重开时停在上次的栏目
		lastColumnID = readerMsg.getInt("lastcolumnID" + readApp.thisAttID, 0);
		lastColumnIndex = readerMsg.getInt("lastColumnIndex" + readApp.thisAttID, 0);

		// Flag 1 selects the grid as the view to reveal later, but while doing is true only the
		// progress view is visible.
		setProgressBar(true, 1);

		AndroidReader.progressBarDisplay(true);
		initColumnAndNewsData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The title refresh button is a static member of AndroidReader, so it is rebound on every
		// resume to refresh this activity's current column; it does nothing before any columns are
		// loaded.
		AndroidReader.titleRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (columns != null && columns.size() != 0) {
					setProgressBar(true, 1);
					columnClick(columns, thisColumnIndex);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Key names must match those read in onCreate, including the attachment ID suffix.
		map.put("lastcolumnID" + readApp.thisAttID, thisColumnID);
		map.put("lastColumnIndex" + readApp.thisAttID, thisColumnIndex);
		SharedPreferencesUtils.sharedPreferencesSave(readerMsg, map);
	}

	private void getAttID() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// The extra is read as a String and parsed, so a non-numeric value throws
			// NumberFormatException; without the extra, thisAttID keeps its previous
			// application-wide value.
			if (bundle != null && bundle.containsKey("thisAttID"))
				readApp.thisAttID = Integer.parseInt(bundle
						.getString("thisAttID"));
		}
	}

	/**
	 * Renders the column's cached data at once through initData, then NewsDocsDownThread downloads
	 * fresh documents and handler redraws with them.
	 */
	private void columnClick(ArrayList<Column> columns, int index) {
		thisColumnID = columns.get(index).getColumnID();
		columnName = columns.get(index).getColumnName();

		thisColumnIndex = index;

		// 列表跳转显示等待
		AndroidReader.progressBarDisplay(true);

		initData();

		Thread thread = new Thread(new NewsDocsDownThread());
		thread.start();
	}

	private void initImageGrid() {
		// Images come from files cached for the column on local storage; nothing here goes to the
		// network.
		HashMap<String, String> imageMap = ReaderHelper.getColumnImagesMap(
				mContext, thisColumnID, 0, FileUtils.getStorePlace());
		final ArrayList<HashMap<String, String>> images = ReaderHelper
				.getColumnImgList(imageMap);
		int totalCounter = 0;
		if (images != null && images.size() != 0) {
			totalCounter = images.size();
		}
		// An empty or null list still goes to the adapter in the else branch, so the grid replaces
		// the previous column's images instead of keeping them.
		if (totalCounter > 0) {
			setProgressBar(false, 1);
			if (imageAdapter != null) {
				imageAdapter.setData(images);
				imageAdapter.notifyDataSetChanged();
			} else {
				imageAdapter = new ImageAdapter(instance, mContext, images,
						imageGrid);
				imageGrid.setAdapter(imageAdapter);
			}

			// Copied to a final local so the anonymous click listener can pass the count to
			// ImageViewActivity.
			final int totalCount = totalCounter;
			imageGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							// 检查网络
							if (InfoHelper.checkNetWork(mContext)) {
								HashMap<String, String> thisMap = images
										.get(position);
								String videoPath = MapUtils.getString(thisMap,
										"videoPath");
								// Items with a video path open an external player; all others open
								// the image viewer at the tapped position.
								if (!StringUtils.isBlank(videoPath)) {
									// 视频直接播放
									Uri uri = Uri.parse(MapUtils.getString(
											thisMap, "videoPath"));
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// Intent.setType clears the data URI, so setDataAndType below
									// is what actually sets both the URI and the MIME type.
									intent.setType("video/*");
									intent.setDataAndType(uri, "video/*");
									startActivityForResult(intent, 0);

								} else {
									// 图片跳转到图片浏览窗口
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("columnid", thisColumnID);
									// The viewer receives the column, page size, position and
									// total so it can page through the same column's images.
									bundle.putInt("filenum", UrlConstants.PHOTO_NEWS_PER);
									bundle.putInt("position", position);
									bundle.putInt("totalCounter", totalCount);
									bundle.putString("title", MapUtils
											.getString(thisMap, "title"));
									bundle.putString("url", MapUtils.getString(
											thisMap, "url"));
									bundle.putString("middlePicPath", MapUtils
											.getString(thisMap, "middlePicPath"));

									intent.putExtras(bundle);
									intent.setClass(mContext,
											ImageViewActivity.class);
									startActivityForResult(intent, 0);
								}
							} else {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.network_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		} else {
			if (imageAdapter != null) {
				imageAdapter.setData(images);
				imageAdapter.notifyDataSetChanged();
			} else {
				imageAdapter = new ImageAdapter(instance, mContext, images,
						imageGrid);
				imageGrid.setAdapter(imageAdapter);
			}
		}
	}

	// 显示grid或list,隐藏progressview
	private void setProgressBar(boolean doing, int flag) {
		// doing true shows only the progress view; doing false hides it and shows the grid for
		// flag 1 or the list for any other flag.
		if (doing) {
			progressView.setVisibility(View.VISIBLE);
			imageGrid.setVisibility(View.GONE);
			videoListView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.GONE);
			if (flag == 1) {
				imageGrid.setVisibility(View.VISIBLE);
				videoListView.setVisibility(View.GONE);
			} else {
				imageGrid.setVisibility(View.GONE);
				videoListView.setVisibility(View.VISIBLE);
			}
		}
	}

	// 根据定义采用图片浏览样式或列表阅读
	private void initData() {
		// The image_grid_all resource set to "1" puts every column in grid mode; otherwise only
		// the column whose name equals image_grid_columnname is a grid and the rest use the list.
		if (getString(R.string.image_grid_all).equals("1")) {
			progressView.setVisibility(View.GONE);
			imageGrid.setVisibility(View.VISIBLE);
			videoListView.setVisibility(View.GONE);
			initImageGrid();
		} else {
			String gridColumnName = getString(R.string.image_grid_columnname);
			if (gridColumnName.equals(columnName)) { // 对应栏目图片新闻、视频列表格式显示
				progressView.setVisibility(View.GONE);
				imageGrid.setVisibility(View.VISIBLE);
				videoListView.setVisibility(View.GONE);
				initImageGrid();
			} else {
				progressView.setVisibility(View.GONE);
				imageGrid.setVisibility(View.GONE);
				videoListView.setVisibility(View.VISIBLE);
				initListView();
			}
		}
	}

	private void initListView() {
		// The same cached column map used by the grid is turned into a document list and stored in
		// DataAdapterFactory under this activity and attachment ID, where the adapter reads it
		// back.
		HashMap<String, String> map = ReaderHelper.getColumnImagesMap(mContext,
				thisColumnID, 0, FileUtils.getStorePlace());
		DataAdapterFactory.setDataList(instance, ReaderHelper.getColumnDocsList(map),
				readApp.thisAttID);
		// With no cached data the list is left as it was and no adapter is created.
		if (map != null && !map.isEmpty()) {
			setProgressBar(false, 2);

			videoListView.setCacheColorHint(Color.TRANSPARENT);
			// The adapter is created once and then only given new data on later calls.
			if (videoAdapter == null) {
				videoAdapter = new VideoAdapter(ImageGridActivity.this,
						DataAdapterFactory.getDataList(instance, readApp.thisAttID),
						videoListView);
			}
			videoListView.setAdapter(videoAdapter);
			videoAdapter.setData(DataAdapterFactory
					.getDataList(instance, readApp.thisAttID));
			videoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}

	// 退出处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			// Back shows an exit confirmation rather than closing the tab directly; only the first
			// key-down of a press is handled.
			DialogUtils.dialogBuilder(this,
					getString(R.string.exit_dialog_title),
					getString(R.string.exit_dialog_message),
					new DialogUtils.DialogCallBack() {

						@Override
						public void callBack() {
							ImageGridActivity.this.finish();
						}
					});

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initColumnAndNewsData() {
		columns = ReaderHelper.getColumns(mContext, readApp.siteid,
				readApp.thisAttID);
		// With cached columns, the tabs are built immediately and fixed thisColumnID before the
		// refresh thread starts, because that thread downloads documents for thisColumnID; without
		// a cache, the first-run thread picks the first column itself.
		if (columns != null && columns.size() != 0) {
			initColumnTab();

			Thread thread = new Thread(new ColumnsAndDocsDownThread());
			thread.start();
		} else {
			Thread thread = new Thread(new FirstColumnsAndDocsDownThread());
			thread.start();
		}

	}

	// 初始化columns，设置阅读栏目ID值
	private void initColumnTab() {
		if (columns != null && columns.size() != 0) {
			// A saved ID or index of 0 counts as unsaved; for example, a stored ID of 0 falls back
			// to the first column's ID.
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

			// Each tab tap goes through columnClick, which updates the selected column and reloads
			// its data.
			mTabBarView.setTabBar(mContext, columns, thisColumnIndex,
					new ColumnCallBack() {
						@Override
						public void callBack(int index) {
							columnClick(columns, index);
						}
					});
		}
	}

	class ColumnsAndDocsDownThread implements Runnable {
		@Override
		public void run() {
			// Without a network connection nothing is downloaded, but handler still redraws from
			// the cache.
			if (InfoHelper.checkNetWork(mContext)) {
				ReaderHelper.columnsDocGenerate(mContext, readApp.pubServer,
						readApp.siteid, readApp.thisAttID);

				// Columns are reread from the freshly generated cache so that the list matches
				// what was just downloaded.
				columns = ReaderHelper.getColumns(mContext, readApp.siteid,
						readApp.thisAttID);
				if (columns != null && columns.size() != 0) {
					// 新闻稿件列表（initColumnTab已选定的栏目）
					ReaderHelper.columnImageFilesDocGenerate(mContext,
							readApp.pubServer, thisColumnID, 0);
				}

				isDownColumns = true;
			}

			handler.sendEmptyMessage(-1);
		}
	}

	class FirstColumnsAndDocsDownThread implements Runnable {
		@Override
		public void run() {
			if (InfoHelper.checkNetWork(mContext)) {
				ReaderHelper.columnsDocGenerate(mContext, readApp.pubServer,
						readApp.siteid, readApp.thisAttID);
				columns = ReaderHelper.getColumns(mContext, readApp.siteid,
						readApp.thisAttID);
				if (columns != null && columns.size() != 0) {
					// On a first run with no cache, the first column is selected before its
					// documents are downloaded.
					thisColumnIndex = 0; // 缺省第一个栏目
					thisColumnID = columns.get(0).getColumnID();
					columnName = columns.get(0).getColumnName();
					// 新闻稿件列表
					ReaderHelper.columnImageFilesDocGenerate(mContext,
							readApp.pubServer, thisColumnID, 0);
				}
				isDownColumns = true;
			}
			// Posts to columnsHandler rather than handler because the tab bar still has to be
			// built.
			columnsHandler.sendEmptyMessage(-1);
		}
	}

	Handler columnsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AndroidReader.progressBarDisplay(false);

			// Runs on the UI thread, reloads the columns from the cache and resolves the current
			// index to an ID and name before building the tabs and drawing the data.
			columns = ReaderHelper.getColumns(mContext, readApp.siteid,
					readApp.thisAttID);
			if (columns != null && columns.size() != 0) {
				thisColumnID = columns.get(thisColumnIndex).getColumnID();
				columnName = columns.get(thisColumnIndex).getColumnName();
				initColumnTab();

				initData();
			}
		}
	};

	class NewsDocsDownThread implements Runnable {
		@Override
		public void run() {
			// Documents are fetched for thisColumnID as it stood when the thread ran, so a tab
			// tapped during the download changes what gets fetched.
			if (InfoHelper.checkNetWork(mContext)) {
				// 新闻稿件列表
				ReaderHelper.columnImageFilesDocGenerate(mContext,
						readApp.pubServer, thisColumnID, 0);
			}

			handler.sendEmptyMessage(-1);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			AndroidReader.progressBarDisplay(false);
			// Both branches redraw the current column; they differ only in the log line.
			if (isDownColumns) {
				initData();
				Log.i("Handler", "isDownColumns");
			} else {
				initData();
				Log.i("Handler", "NO isDownColumns");
			}

			AndroidReader.progressBarDisplay(false);
		}
	};

}
