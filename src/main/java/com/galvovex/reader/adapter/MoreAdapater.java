/*
 * Backs a list of menu entries, where each row shows an entry's title and icon. Tapping a row
 * starts the entry's intent, except for the entry named deletecache, which clears cached news on a
 * background thread. To do that, it first reads the IDs of collected news from the collect
 * provider and passes them to CacheUtils.deleteCache. It then posts an empty message to the
 * handler, which shows a toast on the thread that created the adapter.
 */
package com.galvovex.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.bean.IntentObject;
import com.galvovex.reader.common.CacheUtils;
import com.galvovex.reader.provider.CollectColumn;
import com.galvovex.reader.provider.CollectProvider;

import java.util.ArrayList;

public class MoreAdapater extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<IntentObject> intentList;
	private Activity mInstanct;
	private SharedPreferences sharedPreferences = null;
	private ReaderApplication readApp = null;

	/**
	 * Receives the empty message sent after the background cache deletion and shows the
	 * confirmation toast. The message content is ignored, so any message posted here produces the
	 * same toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mInstanct.getApplicationContext(), "缓存清除成功", Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Every item needs a title, resID and intent (the deletecache item excepted), because getView
	 * uses all three without checks.
	 */
	public MoreAdapater(Activity instanct, ArrayList<IntentObject> intentList) {
		this.mInstanct = instanct;
		this.mInflater = LayoutInflater.from(instanct.getApplicationContext());
		this.intentList = intentList;
		this.sharedPreferences = mInstanct.getSharedPreferences("readerMsg", Context.MODE_PRIVATE);
		this.readApp = (ReaderApplication) mInstanct.getApplication();
	}

	@Override
	public int getCount() {
		int counter = 0;
		// A null list and an empty list both give 0, so the list shows no rows instead of failing
		// on null.
		if (intentList != null && intentList.size() != 0) {
			counter = intentList.size();
		}
		return counter;
	}

	@Override
	public Object getItem(int position) {
		return intentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a non-null convertView keeps its old layout. Title, icon and click
		// listener are set again on each call, so nothing from the previous position remains.
		final IntentObject intentObject = this.intentList.get(position);
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.more_list_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.news_item_image);
		textView.setText(intentObject.title);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.more_list_item_text);
		imageView.setBackgroundResource(intentObject.resID);
		// The listener captures this position's item, so replacing it on every bind makes a
		// recycled row act on the entry now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除缓存一项没有intent：删除未收藏新闻的缓存后提示
				if ("deletecache".equals(intentObject.name)) {
					// Deletion and the provider query run off the UI thread. The toast goes
					// through the handler because the handler runs on the thread that created the
					// adapter, not on this worker.
					new Thread() {
						public void run() {
							CacheUtils.deleteCache(mInstanct, getCollectIDList());
							handler.sendEmptyMessage(0);
						}
					}.start();
				} else {
					mInstanct.startActivity(intentObject.intent);
				}
			}
		});
		convertView.setBackgroundResource(R.drawable.list_selector);
		return convertView;
	}

	/**
	 * 收藏新闻的ID
	 */
	private ArrayList<Integer> getCollectIDList() {
		// Queries only the collected-news ID column, so column 0 of each row is that ID. An empty
		// table yields an empty list.
		ArrayList<Integer> collectIDList = new ArrayList<Integer>();
		Cursor cursor = mInstanct.getContentResolver().query(CollectProvider.CONTENT_URI,
				new String[] { CollectColumn.COLLECT_NEWSID }, null, null, null);
		while (cursor.moveToNext()) {
			collectIDList.add(cursor.getInt(0));
		}
		// The cursor is closed before returning so the query's resources are released even though
		// only the ID list is kept.
		cursor.close();
		return collectIDList;
	}

}
