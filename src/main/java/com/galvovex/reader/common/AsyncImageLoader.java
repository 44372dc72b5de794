/*
 * Loads remote images off the UI thread and hands each one back through ImageCallback on the
 * thread that called loadDrawable. One overload first looks in the per-news disk cache kept by
 * CacheUtils; the other looks in an in-memory map of soft references keyed by URL. On a hit the
 * drawable is returned at once. On a miss null is returned and a new thread fetches the image with
 * loadImage, then posts it to a Handler. A failed fetch never reaches the callback.
 */
package com.galvovex.reader.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvovex.mobile.common.InfoHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

	private Context mContext = null;
	// 软引用缓存，内存不足时可被垃圾回收器回收
	private Map<String, SoftReference<Drawable>> imageCache = null;

	public AsyncImageLoader(Context con) {
		this.mContext = con;
		// Synchronized because worker threads write to the map while callers on the UI thread read
		// from it.
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	private Drawable getCacheDrawable(String imageUrl) {
		// 读取缓存图片
		Drawable drawable = null;
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// The garbage collector may already have cleared the soft reference, so a null here
			// counts as a miss and triggers a new download.
			drawable = softReference.get();
		}
		return drawable;
	}

	public Drawable loadDrawable(final int newsID, final String imgName,
			final String imageUrl, final ImageCallback imageCallback) {
		Drawable drawable = CacheUtils.getDrawable(mContext, newsID, imgName);
		if (drawable == null) {
			// new Handler() binds to the Looper of the calling thread, so loadDrawable must be
			// called from a thread that has one, usually the main thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImage(imageUrl);
					if (drawable != null) {
						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);
					}
				}
			}.start();
		}
		// Null means a fetch has started: the caller should show a placeholder and update the view
		// when imageLoaded runs.
		return drawable;
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		Drawable drawable = getCacheDrawable(imageUrl);

		if (drawable == null) {
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImage(imageUrl);
					if (drawable != null) {
						// The image is cached before the message is posted, so a call that arrives
						// after the callback finds it without downloading again.
						imageCache.put(imageUrl, new SoftReference<Drawable>(
								drawable));
						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);
					}
				}
			}.start();
		}

		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private Drawable loadImage(final String imageUrl) {
		Drawable drawable = null;
		InputStream is = null;
		// When the network check fails, no connection is attempted and null is returned, so the
		// caller's thread posts no message.
		if (InfoHelper.checkNetWork(mContext)) {
			try {
				URL url = new URL(imageUrl);
				is = url.openStream();
				if (is != null) {
					// The second argument is only a source name for the decoder; a stream it
					// cannot decode leaves the drawable null.
					drawable = Drawable.createFromStream(is, "src");
				}
			} catch (Exception e) {
				e.getMessage();
				Log.e("loadImage", "loadImage error,imageUrl:" + imageUrl);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return drawable;
	}

}
