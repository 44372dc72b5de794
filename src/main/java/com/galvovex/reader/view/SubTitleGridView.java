/*
 * Vertical LinearLayout wrapping a GridView of subtitle tabs, each labelled by the "ItemText"
 * entry of a map in the given list. The constructor sets up auto-fitting columns of the given
 * width, an adapter that highlights the tab at index, and a click handler. A click moves the
 * highlight through the adapter and then reports the position and the tab count to the listener
 * set by setOnSubTitleSwitchListener.
 */
package com.galvovex.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.reader.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubTitleGridView extends LinearLayout {
	protected Context oContext;
	protected GridView gvColumnTitle;
	/**
	 * Same list object the adapter holds, so its size matches the adapter's count.
	 */
	protected ArrayList<HashMap<String, String>> listColumnTitle;
	protected OnSubTitleSwitchListener switchListener;

	public SubTitleGridView(Context context, int itemWidth,
			ArrayList<HashMap<String, String>> data, int index) {
		super(context);
		oContext = context;
		this.setOrientation(LinearLayout.VERTICAL);

		gvColumnTitle = new GridView(context);
		gvColumnTitle.setCacheColorHint(Color.TRANSPARENT);
		gvColumnTitle.setColumnWidth(itemWidth);
		
		// AUTO_FIT fits as many itemWidth columns as the width allows. For example, 100px columns
		// in a 480px grid give 4 before spacing.
		gvColumnTitle.setNumColumns(GridView.AUTO_FIT);
		addView(gvColumnTitle, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		listColumnTitle = data;
		gvColumnTitle.setAdapter(new myGridViewAdapter(context, data, index));
		Drawable drawable = getResources().getDrawable(R.drawable.title_selected);
		gvColumnTitle.setSelector(drawable);

		gvColumnTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				gvColumnTitle.setSelection(position);
				myGridViewAdapter myAdapter = (myGridViewAdapter) adapter
						.getAdapter();
				myAdapter.setSelectedTab(position);
				// A listener must be set before the first click, because it is called without a
				// null check.
				switchListener.onSubTitleSwitchListener(position,
						listColumnTitle.size());
			}
		});

	}

	public interface OnSubTitleSwitchListener {
		public void onSubTitleSwitchListener(int pageID, int pageCount);
	}

	public void setOnSubTitleSwitchListener(OnSubTitleSwitchListener listen) {
		switchListener = listen;
	}

	class myGridViewAdapter extends BaseAdapter {
		/**
		 * Position drawn highlighted. It starts at the constructor's index and changes only
		 * through setSelectedTab.
		 */
		int mSelectedTab = 0;
		Context mContext;
		ArrayList<HashMap<String, String>> dataTitle;

		myGridViewAdapter(Context context,
				ArrayList<HashMap<String, String>> listTitle, int index) {
			mContext = context;
			dataTitle = listTitle;
			mSelectedTab = index;
		}

		@Override
		public int getCount() {
			return dataTitle.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return dataTitle.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Item ids are the positions themselves.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so a row's look comes only from mSelectedTab,
			// never from a recycled view.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.gv_subtitle_item, parent, false);
			TextView tvColumnName = (TextView) view
					.findViewById(R.id.image_item_imageview);
			tvColumnName.setText(getItem(position).get("ItemText"));

			// Only the selected position gets white text and the slidebar background; the others
			// keep the layout's defaults.
			if (position == mSelectedTab) {
				tvColumnName.setTextColor(Color.WHITE);
				view.setBackgroundResource(R.drawable.slidebar);
			}
			return view;
		}

		public void setSelectedTab(int tab) {
			// Refreshes only on a real change, so clicking the current tab redraws nothing.
			if (tab != mSelectedTab) {
				mSelectedTab = tab;
				notifyDataSetChanged();
			}
		}
	}
}
