/*
 * Adapts a list of news maps to four row layouts: ad, headline with a large picture, and normal
 * and read rows with title, abstract and an optional thumbnail. getItemViewType picks the layout
 * per position. getView inflates or reuses a row, caches its child views in a tag holder, fills in
 * the text and starts asynchronous image loads whose callbacks find the target ImageView through
 * its URL tag. Clicking a non-ad row builds a bundle from the map and opens ContentViewActivity
 * for a result, greying the title when read status is marked. setData swaps the list that
 * getCount, getItem and getView read.
 */
package com.galvovex.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.activity.ContentViewActivity;
import com.galvovex.reader.common.AsyncImageLoader;
import com.galvovex.reader.common.CacheUtils;
import com.galvovex.reader.common.MapUtils;
import com.galvovex.reader.common.ReadStatusHelper;
import com.wooboo.adlib_android.WoobooAdView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends ArrayAdapter<HashMap<String, String>> {
	
	/**
	 * Must equal the number of TYPE_ constants, which run from 0 to 3, because the list keeps a
	 * recycle pool per type and getItemViewType must return a value from 0 to this count minus
	 * one.
	 */
	final int VIEW_COUNTER = 4;
	final int TYPE_HEADLINE = 0;
	final int TYPE_NORMAL = 1;
	final int TYPE_READ = 2;
	final int TYPE_AD = 3;

	private LayoutInflater inflater = null;
	private ListView listView = null;
	private ArrayList<HashMap<String, String>> dataList = null;
	private AsyncImageLoader asyncImageLoader = null;
	private String pubServer = null;
	private ReaderApplication readApp = null;
	Context mContext;
	Activity activity;

	public NewsAdapter(Activity activity, ArrayList<HashMap<String, String>> newList, ListView listView) {
		super(activity, 0, newList);
		this.activity = activity;
		this.mContext = activity.getApplicationContext();
		inflater = LayoutInflater.from(mContext);
		this.listView = listView;
		this.dataList = newList;
		asyncImageLoader = new AsyncImageLoader(mContext);
		this.readApp = (ReaderApplication) this.activity.getApplication();
		this.pubServer = this.readApp.pubServer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is copied to a final so the click listener can use it later; getCurrentID
		// converts it when the item is opened.
		final int currentID = position;
		final HashMap<String, String> thisMap = this.dataList.get(position);
		ViewCache viewCache = null;
		ViewCacheHeadLine viewCacheHeadLine = null;
		int type = getItemViewType(position);
		// New rows get a holder matching their type. A recycled row comes from the pool of the
		// same type, so the tag cast in the else branch always finds the holder class created here
		// for that type.
		if (convertView == null) {
			switch (type) {
			case TYPE_HEADLINE:
				convertView = inflater.inflate(R.layout.newslistview_item_headline, parent, false);
				viewCacheHeadLine = new ViewCacheHeadLine();
				viewCacheHeadLine.titleView = (TextView) convertView.findViewById(R.id.news_item_abstract);
				viewCacheHeadLine.imageView = (ImageView) convertView.findViewById(R.id.news_item_title);
				convertView.setTag(viewCacheHeadLine);
				break;
			case TYPE_NORMAL:
				convertView = inflater.inflate(R.layout.newslistview_item, parent, false);
				viewCache = new ViewCache();
				viewCache.titleView = (TextView) convertView.findViewById(R.id.news_item_abstract);
				viewCache.abstractView = (TextView) convertView.findViewById(R.id.progressinner);
				viewCache.imageView = (ImageView) convertView.findViewById(R.id.news_item_title);
				convertView.setTag(viewCache);
				break;
			case TYPE_READ:
				convertView = inflater.inflate(R.layout.newslistview_item_isread, parent, false);
				viewCache = new ViewCache();
				viewCache.titleView = (TextView) convertView.findViewById(R.id.news_item_abstract);
				viewCache.abstractView = (TextView) convertView.findViewById(R.id.progressinner);
				viewCache.imageView = (ImageView) convertView.findViewById(R.id.news_item_title);
				convertView.setTag(viewCache);
				break;
			case TYPE_AD:
				convertView = inflater.inflate(com.galvovex.xinan.R.layout.wooboo, parent, false);
				ViewWooBoo viewWooBoo = new ViewWooBoo();
				viewWooBoo.wooboo = (WoobooAdView) convertView.findViewById(com.galvovex.xinan.R.id.list_wooboo);
				convertView.setTag(viewWooBoo);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_HEADLINE:
				viewCacheHeadLine = (ViewCacheHeadLine) convertView.getTag();
				break;
			case TYPE_NORMAL:
			case TYPE_READ:
				viewCache = (ViewCache) convertView.getTag();
				break;
			case TYPE_AD:
				ViewWooBoo viewWooBoo = (ViewWooBoo) convertView.getTag();
				break;
			default:
				break;
			}

		}
		// Ad rows are returned as inflated or reused, with no text, image or click listener set.
		if (type != TYPE_AD) {
			// Only TYPE_NORMAL and TYPE_READ rows have a ViewCache, so headline rows pass null and
			// dealItemClick leaves their text colour alone.
			final TextView view = viewCache == null ? null : viewCache.titleView;
			switch (type) {
			case TYPE_HEADLINE:
				viewCacheHeadLine.titleView.setText(MapUtils.getString(thisMap, "title"));
				viewCacheHeadLine.imageView.setVisibility(View.VISIBLE);
				viewCacheHeadLine.imageView.setBackgroundResource(R.drawable.list_bg);
				final int newsID = MapUtils.getInteger(thisMap, "id");
				// The server prefix is joined to the relative picture path. The full URL is also
				// set as the view's tag, so the callback can find this view by it. If the row has
				// since been recycled for another item, the tag no longer matches and the loaded
				// image is not shown.
				String imageUrl = this.pubServer + MapUtils.getString(thisMap, "middlePicPath");
				viewCacheHeadLine.imageView.setTag(imageUrl);
				viewCacheHeadLine.imageView.setBackgroundResource(R.drawable.list_image_default);
				// A non-null return is applied at once. Otherwise the default background stays
				// until the callback sets the image.
				Drawable cacheDrawable = asyncImageLoader.loadDrawable(newsID,
						MapUtils.getString(thisMap, "middlePicPath"), imageUrl, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if (imageDrawable == null) {
										imageViewByTag.setBackgroundResource(R.drawable.list_image_default);
									} else {
										imageViewByTag.setBackgroundDrawable(imageDrawable);
										CacheUtils.saveDrawable(mContext, newsID, MapUtils.getString(
												thisMap, "middlePicPath"), imageDrawable);
									}
								}
							}
						});
				if (cacheDrawable != null) {
					viewCacheHeadLine.imageView.setBackgroundDrawable(cacheDrawable);
				}
				// The small picture is also requested for headline rows but never shown here; its
				// callback only saves a loaded image through CacheUtils.
				cacheDrawable = asyncImageLoader.loadDrawable(newsID,
						MapUtils.getString(thisMap, "picPath"), this.pubServer + MapUtils.getString(thisMap, "picPath"), new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (imageDrawable != null) {
									CacheUtils.saveDrawable(mContext, newsID,
											MapUtils.getString(thisMap, "picPath"), imageDrawable);
								}
							}
						});
				break;
			case TYPE_NORMAL:
			case TYPE_READ:
				viewCache.titleView.setText(MapUtils.getString(thisMap, "title"));
				// Only the presence of the picPath key decides whether the thumbnail is shown, not
				// whether its value is blank.
				if (!thisMap.containsKey("picPath")) {
					viewCache.imageView.setVisibility(View.GONE);
				} else {
					viewCache.imageView.setVisibility(View.VISIBLE);
					final int newsID2 = MapUtils.getInteger(thisMap, "id");
					String imageUrl2 = this.pubServer + MapUtils.getString(thisMap, "picPath");
					viewCache.imageView.setTag(imageUrl2);
					// The default image is set before loading so a recycled row does not show the
					// previous item's picture while it waits.
					viewCache.imageView.setImageResource(R.drawable.list_image_default);
					Drawable cacheDrawable2 = asyncImageLoader.loadDrawable(newsID2,
							MapUtils.getString(thisMap, "picPath"), imageUrl2, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										if (imageDrawable == null) {
											imageViewByTag.setImageResource(R.drawable.list_image_default);
										} else {
											imageViewByTag.setImageDrawable(imageDrawable);
											CacheUtils.saveDrawable(mContext, newsID2, MapUtils.getString(
													thisMap, "picPath"), imageDrawable);
										}
									}
								}
							});
					if (cacheDrawable2 != null) {
						viewCache.imageView.setImageDrawable(cacheDrawable2);
					}
				}
				viewCache.abstractView.setText(MapUtils.getString(thisMap, "abstract"));
				break;
			default:
				break;
			}
			// The listener is replaced on every bind so a recycled row opens the item now at this
			// position. It also passes the title view, which is null for headline rows.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dealItemClick(view, thisMap, currentID);
				}
			});
			convertView.setBackgroundResource(R.drawable.list_selector);
		}
		return convertView;
	}

	/**
	 * Replaces only this adapter's own list reference, not the list held by the ArrayAdapter
	 * superclass. The list redraws only after notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Counts this adapter's own list, so the count follows setData; a null list gives 0.
	 */
	public int getCount() {
		int counter = 0;
		if (dataList != null) {
			counter = dataList.size();
		}
		return counter;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		HashMap<String, String> thisMap = this.dataList.get(position);
		// A row is an ad only when it has a wooboo key and also some value equal to wooboo; the
		// key alone is not enough.
		if (thisMap.containsKey("wooboo") && thisMap.containsValue("wooboo")) {
			type = TYPE_AD;
		} else {
			// Read status is looked up for every non-ad row, including the one that then becomes
			// the headline.
			boolean isRead = ReadStatusHelper.isRead(this.activity, this.mContext,
					MapUtils.getInteger(thisMap, "id"));
			String middlePicPath = MapUtils.getString(thisMap, "middlePicPath");
			// Only position 0 can be a headline, and only when its middlePicPath is not blank. For
			// example, a first item without a middle picture renders as a normal or read row.
			if (position == 0 && !StringUtils.isBlank(middlePicPath)) {
				type = TYPE_HEADLINE;
			} else {
				// Read rows get their own layout only while read-status marking is on. Otherwise
				// read and unread rows share TYPE_NORMAL.
				if (ReadStatusHelper.isReadStatusMarked(this.mContext)) {
					if (isRead) {
						type = TYPE_READ;
					} else {
						type = TYPE_NORMAL;
					}
				} else {
					type = TYPE_NORMAL;
				}
			}
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_COUNTER;
	}

	public HashMap<String, String> getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int location) {
		return location;
	}

	/**
	 * Passes the item's fields to ContentViewActivity under fixed bundle keys, together with the
	 * total count, the converted position and the current attachment ID. Request code 201
	 * identifies the result when it comes back to the activity.
	 */
	protected void dealItemClick(TextView view, HashMap<String, String> thisMap, int currentID) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("theUrl", MapUtils.getString(thisMap, "url"));
		bundle.putString("theTitle", MapUtils.getString(thisMap, "title"));
		bundle.putString("theAbstract", MapUtils.getString(thisMap, "abstract"));
		bundle.putString("theIcon", MapUtils.getString(thisMap, "picPath"));
		bundle.putString("middlePicPath", MapUtils.getString(thisMap, "middlePicPath"));
		bundle.putInt("totalCounter", DataAdapterFactory.getTotalCounter(this.activity));
		bundle.putInt("currentID", getCurrentID(currentID));
		bundle.putInt("theNewsID", MapUtils.getInteger(thisMap, "id"));
		bundle.putString("pubtime", MapUtils.getString(thisMap, "pubtime"));
		bundle.putInt("thisAttID", this.readApp.thisAttID);
		intent.putExtras(bundle);
		intent.setClass(activity, ContentViewActivity.class);
		this.activity.startActivityForResult(intent, 201);
		// The colour is applied directly to the clicked row's title, so the row looks read before
		// the list binds it again.
		if (ReadStatusHelper.isReadStatusMarked(this.mContext) && view != null) {
			view.setTextColor(this.mContext.getResources().getColor(R.color.newsabstract));
		}
	}

	/**
	 * Maps a list position to the currentID sent to the content screen, and each later check
	 * overrides an earlier one. For example, 2 stays 2, 5 becomes 4 through the id >= 4 branch,
	 * and 14 becomes 12 because id >= 13 overrides that branch.
	 */
	public int getCurrentID(int id) {
		int currentId = 0;
		if (id <= 2)
			currentId = id;
		if (id >= 4)
			currentId = id - 1;
		if (id >= 13)
			currentId = id - 2;
		return currentId;
	}

	/**
	 * Holder for normal and read rows, stored as the row's tag so that reuse skips the
	 * findViewById lookups.
	 */
	private class ViewCache {
		TextView titleView = null;
		TextView abstractView = null;
		ImageView imageView = null;

		public ViewCache() {
		}

		public ViewCache(TextView titleView, TextView abstractView, ImageView imageView) {
			this.titleView = titleView;
			this.abstractView = abstractView;
			this.imageView = imageView;
		}

	}

	/**
	 * Holder for the headline row, which has no abstract view.
	 */
	private class ViewCacheHeadLine {
		TextView titleView = null;
		ImageView imageView = null;

		public ViewCacheHeadLine() {
		}

		public ViewCacheHeadLine(TextView titleView, ImageView imageView) {
			this.titleView = titleView;
			this.imageView = imageView;
		}
	}

	/**
	 * Holder for the ad row's ad view, stored as the row's tag.
	 */
	private class ViewWooBoo {
		WoobooAdView wooboo = null;

		public ViewWooBoo() {
		}

		public ViewWooBoo(WoobooAdView wooboo) {
			this.wooboo = wooboo;
		}
	};
}
