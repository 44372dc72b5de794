/*
 * Binds saved articles, each a string map, to ListView rows with an icon, a title and an abstract.
 * getView reuses rows through ViewCache and loads each icon asynchronously from pubServer plus the
 * item's theIcon. Each ImageView is tagged with its URL, so a late callback only updates a row
 * that still shows that URL. Tapping a row opens ContentViewActivity with the item's fields when a
 * network is available. Long-pressing offers removal and records the item's ID in the static
 * CollectDataAdapter.collectID.
 */
package com.galvovex.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.reader.R;
import com.galvovex.reader.ReaderApplication;
import com.galvovex.reader.activity.ContentViewActivity;
import com.galvovex.reader.common.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏数据适配器
 */
public class CollectAdapter extends BaseAdapter {
    private Activity activity = null;//页面对象
    private Context mContext;
    private ListView listView = null;
    private ArrayList<HashMap<String, String>> dataList = null;//新闻列表集合
    private AsyncImageLoader asyncImageLoader = null;//异步图片加载
    private String pubServer = null;//访问图片调查服务地址

    /**
     * pubServer is read once here, so later changes to the application's value do not reach this
     * adapter.
     */
    public CollectAdapter(Activity activity, ArrayList<HashMap<String, String>> dataList, ListView listView) {
        this.activity = activity;
        this.mContext = activity.getApplicationContext();
        this.listView = listView;
        this.dataList = dataList;
        asyncImageLoader = new AsyncImageLoader(mContext);
        ReaderApplication readApp = (ReaderApplication)activity.getApplication();
        this.pubServer = readApp.pubServer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured when the row is bound; the click handler sends this count, not the list size at
        // click time.
        final int counter = this.dataList.size();
        final HashMap<String, String> map = dataList.get(position);
        final int currentID = position;
        View view = convertView;
        ViewCache viewCache;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.newslistview_item, parent, false);
            viewCache = new ViewCache(view);
            view.setTag(viewCache);
        } else {
            viewCache = (ViewCache) view.getTag();
        }

        ImageView imageView = viewCache.getImageView();
        TextView titleView = viewCache.getTitleView();
        TextView abstractView = viewCache.getAbstractView();
        // Reset because a recycled row may still have its icon hidden from an earlier item.
        imageView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        //设置列表项小图标
        if (!StringUtils.isBlank(map.get("theIcon"))) {
            imageView.setVisibility(View.VISIBLE);
            // The URL is pubServer followed directly by theIcon with nothing inserted, so the two
            // must join into a valid address.
            String imageUrl = this.pubServer + map.get("theIcon");
            // The tag lets the callback find this view only while it still shows this URL; a row
            // reused for another item is skipped.
            imageView.setTag(imageUrl);
            Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null) {
                        imageViewByTag.setImageDrawable(imageDrawable);
                    }
                }
            });
            // A null result means the icon is not cached yet; the default image shows until the
            // callback supplies it.
            if (cachedImage == null) {
                imageView.setImageResource(R.drawable.list_image_default);
            } else {
                imageView.setImageDrawable(cachedImage);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        titleView.setText(map.get("theTitle"));

        abstractView.setText(map.get("theAbstract"));
        abstractView.setEllipsize(TextUtils.TruncateAt.END);//超出TextView长度的部分用“...”省略
        //设置列表点击的背景图样
        view.setBackgroundResource(R.drawable.list_selector_background);

        // Set on every bind, so the listener captures this position's map and not the one the
        // recycled view held before.
        view.setOnClickListener(new View.OnClickListener() {//设置点击事件　

            @Override
            public void onClick(View v) {//跳转到文章内容阅读页
                // Without a network the article is not opened and only a toast is shown.
                if(InfoHelper.checkNetWork(mContext)){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("theUrl", map.get("theUrl"));
                    bundle.putString("theTitle", map.get("theTitle"));
                    bundle.putString("theAbstract", map.get("theAbstract"));
                    bundle.putString("theIcon", map.get("theIcon"));
                    bundle.putString("middlePicPath", map.get("middlePicPath"));

                    bundle.putInt("totalCounter", counter);
                    bundle.putInt("currentID", currentID);

                    // colectID and theNewsID must be integer strings; a missing or non-numeric
                    // value throws NumberFormatException.
                    bundle.putInt("colectID", Integer.parseInt(map.get("colectID")));
                    bundle.putInt("theNewsID", Integer.parseInt(map.get("theNewsID")));

                    bundle.putBoolean("isCollect", true);

                    intent.putExtras(bundle);
                    intent.setClass(activity, ContentViewActivity.class);
                    activity.startActivity(intent);
                }else {
                    Toast.makeText(mContext,mContext.getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                }

            }
        });

        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("收藏夹操作");
                // Group 0, item ID 1, order 0.
                menu.add(0, 1, 0, "移除");

                // Static, so only the ID from the most recently opened menu is kept.
                CollectDataAdapter.collectID = Integer.parseInt(map.get("colectID"));
            }
        });
        return view;
    }

    /**
     * Swaps the list reference only; the list view redraws only after notifyDataSetChanged is
     * called.
     */
    public void setData(ArrayList<HashMap<String, String>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int location) {
        return location;
    }

    ;

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the item's map.
        return position;
    }

    ;

    //得到map中key对应的字符串
    public String getString(HashMap<String, String> map, String key) {
        String value = "";
        if (map.containsKey(key)) {
            value = map.get(key).toString();
        }
        return value;
    }


    //新闻列表项缓存，一条新闻对应两个TextView,一个ImageView
    private class ViewCache {

        private View baseView = null;
        private TextView titleView = null;
        private TextView abstractView = null;
        private ImageView imageView = null;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getTitleView() {

            if (titleView == null) {
                titleView = (TextView) baseView.findViewById(R.id.news_item_abstract);
            }
            return titleView;

        }

        public TextView getAbstractView() {
            if (abstractView == null) {
                abstractView = (TextView) baseView.findViewById(R.id.progressinner);
            }
            return abstractView;
        }

        public ImageView getImageView() {
            if (imageView == null) {
                imageView = (ImageView) baseView.findViewById(R.id.news_item_title);
            }
            return imageView;
        }

    }
}
