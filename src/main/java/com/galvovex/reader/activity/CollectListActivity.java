/*
 * Shows the saved collection as a list, newest first. onCreate points the launch intent at the
 * collect provider's URI and builds a CollectAdapter from getCollectList. onResume and both delete
 * paths call getCollectList again and push the new rows into the same adapter. Each load is also
 * stored in DataAdapterFactory under key 100, which ContentViewActivity reads to page through the
 * same rows.
 */
package com.galvovex.reader.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.galvovex.reader.R;
import com.galvovex.reader.adapter.CollectAdapter;
import com.galvovex.reader.adapter.CollectDataAdapter;
import com.galvovex.reader.adapter.DataAdapterFactory;
import com.galvovex.reader.provider.CollectColumn;
import com.galvovex.reader.provider.CollectProvider;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏
 */
public class CollectListActivity extends BaseActivity {
	
	/**
	 * CONTEXTITEM0 has the same value as TOOLBAR1, but it is only compared in
	 * onContextItemSelected, so the two never meet.
	 */
	private static final int TOOLBAR0 = 0;
	private static final int TOOLBAR1 = 1;
	private static final int CONTEXTITEM0 = 1;
	private ListView collectListView;
	/**
	 * Each call to getCollectList reassigns and closes this cursor, so it holds no open state
	 * between calls.
	 */
	private Cursor cursor = null;
	private Uri mUri = null;
	private CollectAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list, R.layout.title_contain_back_progress);
		AndroidReader.progressBarDisplay(false);
		initTitleView(getString(R.string.more_collect));
		instance = this;
		mContext = getApplication();
		collectListView = (ListView) findViewById(R.id.collect_listview);
		//查询
		Intent intent = getIntent();
		// mUri is read from the intent after this line, so every query and delete here targets the
		// provider URI, whatever data the activity was started with.
		intent.setData(CollectProvider.CONTENT_URI);//内容提供者URI
		intent.setAction(Intent.ACTION_PICK);//设置动作
		mUri = intent.getData();
		setAdapter();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/**
	 * Reads every row, ordered by COLLECT_TIME descending, into one string map per row. Numeric
	 * columns are turned into strings with String.valueOf. A null or empty cursor gives an empty
	 * list, and that empty list is still stored and returned.
	 */
	private ArrayList<HashMap<String, String>> getCollectList() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String order = "COLLECT_TIME desc";
		cursor = this.getContentResolver().query(mUri,
				CollectColumn.PROJECTION_COLLECT, null, null, order);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("colectID", String.valueOf(cursor.getInt(CollectColumn._ID_COLLECT)));
				map.put("theUrl", cursor.getString(CollectColumn.COLLECT_URL_COLUMN));
				map.put("theIcon", cursor.getString(CollectColumn.COLLECT_ICON_COLUMN));
				map.put("theAbstract", cursor.getString(CollectColumn.COLLECT_ABSTRACT_COLUMN));
				map.put("theTitle", cursor.getString(CollectColumn.COLLECT_TITLE_COLUMN));
				map.put("theNewsID", String.valueOf(cursor.getInt(CollectColumn.COLLECT_NEWSID_COLUMN)));
				map.put("middlePicPath", cursor.getString(CollectColumn.COLLECT_MIDDLE_COLUMN));
				list.add(map);
				cursor.moveToNext();
			}
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		// Key 100 is the slot ContentViewActivity reads when it is opened with isCollect set.
		DataAdapterFactory.setDataList(instance, list, 100);
		return list;
	}

	/**
	 * 获取数据并渲染到适配器中
	 */
	private void setAdapter() {
		this.adapter = new CollectAdapter(this,getCollectList(),collectListView);
		collectListView.setAdapter(this.adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The list is reloaded on every return, so rows added or removed on the content screen
		// show up here.
		if (adapter != null) {
			adapter.setData(this.getCollectList());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, TOOLBAR0, 1, "返回首页").setIcon(
				android.R.drawable.ic_menu_revert);
		menu.add(0, TOOLBAR1, 2, "清空收藏").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// Any item id other than TOOLBAR0 takes the clear path. That path deletes on mUri with
			// no selection and then reloads the list.
			if (item.getItemId() == TOOLBAR0) {
				finish();
			}else{
				this.getContentResolver().delete(mUri, null, null);
				if (adapter != null) {
					adapter.setData(this.getCollectList());
					adapter.notifyDataSetChanged();
				}
			}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// CollectDataAdapter.collectID is a static value. Its id is appended to the path, so the
		// delete affects a single row. The toast and the reload only happen when at least one row
		// was removed.
		if (item.getItemId() == CONTEXTITEM0) {
			Uri uri = Uri
					.parse("content://com.galvovex.xinan.provider.collectprovider/collectlib");
			Uri theUri = ContentUris.withAppendedId(uri,
					CollectDataAdapter.collectID);
			int ret = this.getContentResolver().delete(theUri, null, null);
			if (ret > 0) {
				makeShortText(mContext, "已从我的收藏中移除");
				if (adapter != null) {
					adapter.setData(this.getCollectList());
					adapter.notifyDataSetChanged();
				}
			}
		}
		return super.onContextItemSelected(item);
	}

}
