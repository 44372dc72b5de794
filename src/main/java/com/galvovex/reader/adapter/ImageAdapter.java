/*
 * Binds image-set entries to GridView cells, one picture per cell, loaded from pubServer plus
 * picPath. AsyncImageLoader looks each picture up by the entry's id and picPath. On a hit the
 * picture shows at once. On a miss the callback later fills whichever cell is still tagged with
 * that URL: it saves the picture through CacheUtils, or shows the waiting background if loading
 * failed.
 */
package com.galvovex.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.common.AsyncImageLoader;
import com.galvovex.reader.common.CacheUtils;
import com.galvovex.reader.common.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片内容阅读适配器
 */
public class ImageAdapter extends BaseAdapter {

    public final int defResID = R.drawable.waiting;
    private Activity activity = null;//页面对象
    private Context mContext = null;
    private GridView imageGrid = null;
    private LayoutInflater mInflater = null;
    private ArrayList<HashMap<String, String>> images = null;//图集数据
    private AsyncImageLoader asyncImageLoader = null;//异步图片加载
    private String pubServer = null;//访问图片调查服务地址
    public ImageAdapter(Activity activity, Context context, ArrayList<HashMap<String, String>> images, GridView imageGrid) {
        this.activity = activity;
        this.mContext = context;
        this.images = images;
        this.imageGrid = imageGrid;
        asyncImageLoader = new AsyncImageLoader(mContext);
        ReaderApplication readApp = (ReaderApplication)this.activity.getApplication();
        this.pubServer = readApp.pubServer;
        mInflater = activity.getLayoutInflater();
    }

    public void setData(ArrayList<HashMap<String, String>> images) {
        this.images = images;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflating with no parent means the item layout's root layout params are ignored, and
            // the cell takes the GridView's sizing.
            convertView = mInflater.inflate(R.layout.image_item, null);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_abstract);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final HashMap<String, String> imageMap = images.get(position);
        final int newsID = MapUtils.getInteger(imageMap, "id");
        String imageUrl = this.pubServer + MapUtils.getString(imageMap, "picPath");
        holder.imageView.setTag(imageUrl);
        Drawable cacheDrawable = asyncImageLoader.loadDrawable(newsID, MapUtils.getString(imageMap, "picPath"), imageUrl, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) imageGrid.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    // A null drawable means loading failed; the waiting image goes into the
                    // background and the foreground drawable is left unchanged.
                    if (imageDrawable == null) {
                        imageViewByTag.setBackgroundResource(defResID);
                    } else {
                        imageViewByTag.setImageDrawable(imageDrawable);
                        // Only successful loads are saved, under the same id and picPath used for
                        // the lookup.
                        CacheUtils.saveDrawable(mContext, newsID, MapUtils.getString(imageMap, "picPath"), imageDrawable);
                    }
                }
            }
        });
        // On a miss the cell is cleared, so a recycled cell drops the previous item's image; the
        // callback fills it later.
        if (cacheDrawable != null) {
            holder.imageView.setImageDrawable(cacheDrawable);
        } else {
            holder.imageView.setImageDrawable(null);
        }
        return convertView;
    }

    //图集内容，一图集对应一图片
    static class Holder {
        ImageView imageView;
    }

    @Override
    public int getCount() {
        // images must be non-null by the time the grid asks for rows.
        return this.images.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the image map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
