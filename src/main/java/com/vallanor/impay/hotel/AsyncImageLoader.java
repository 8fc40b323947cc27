/*
 * Loads network bitmaps through a process-wide cache. A hit returns at once; a miss starts a
 * thread that downloads the image, caches it and posts the result to the main thread. Entries are
 * soft references, so the garbage collector may drop them under memory pressure, and the next call
 * then downloads again.
 */
package com.vallanor.impay.hotel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.vallanor.impay.utils.LogUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片：已缓存的图片直接返回，否则在后台下载，下载完成后在主线程回调
 */
public class AsyncImageLoader {

	private static HashMap<String, SoftReference<Bitmap>> imageMap = new HashMap<String, SoftReference<Bitmap>>();
	private static Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	/**
	 * @return the cached bitmap, or null while it loads; the callback then gets the bitmap (null if it
	 *         could not be loaded)
	 */
	public static Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// The map is used from the calling thread and from download threads, so every access locks
		// on it.
		synchronized (imageMap) {
			SoftReference<Bitmap> cached = imageMap.get(imageUrl);
			if (cached != null && cached.get() != null) {
				return cached.get();
			}
		}
		// Each miss starts its own thread, so two calls for the same URL before either finishes
		// download it twice.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// A failed load is not cached, so a later call retries; the callback still runs,
				// with a null bitmap.
				if (bitmap != null) {
					synchronized (imageMap) {
						imageMap.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/** Hotel pictures load the same way. */
	public static Bitmap loadHotelDrawable(String imageUrl, ImageCallback imageCallback) {
		return loadDrawable(imageUrl, imageCallback);
	}

	public static void clearImageMap() {
		synchronized (imageMap) {
			imageMap.clear();
		}
	}

	private static Bitmap loadImageFromUrl(String url) {
		// Any exception is logged and turned into null; decodeStream also returns null for data it
		// cannot decode.
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.printError("image " + url + ": " + e.getMessage());
			return null;
		}
	}
}
