/*
 * Loads a bitmap from a URL on a new thread for each call and posts it to a main-thread handler.
 * The handler sets the bitmap only if the view's tag still holds that URL. fetchBitmap serves both
 * this path and direct callers. It checks a process-wide map under its lock, then downloads and
 * decodes with the lock released. It stores only non-null bitmaps, so a failed URL is tried again
 * on its next call.
 */
package com.app.drshrink.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads images on a worker thread, keeps them in memory and sets them on the UI thread. A
 * failed download leaves the image the view had.
 */
public class ImageLazyLoader {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void fetchDrawableOnThread(final String url, final ImageView imageView) {
		// The view shows the URL asked for last: a recycled row drops its earlier row's download.
		imageView.setTag(url);
		new Thread() {
			@Override
			public void run() {
				// Runs on the worker thread and may block for the whole download.
				final Bitmap bitmap = fetchBitmap(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						public void run() {
							// The tag check runs on the main thread, the same thread that setTag
							// is called from.
							if (url.equals(imageView.getTag()))
								imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Blocking download, kept in memory; null when it fails.
	 */
	public static Bitmap fetchBitmap(String url) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// A stream that isn't an image decodes to null; it is returned but not cached.
			if (bitmap != null) {
				synchronized (cache) {
					cache.put(url, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			Logger.debugE("ImageLazyLoader", e + " " + url);
			return null;
		}
	}
}
