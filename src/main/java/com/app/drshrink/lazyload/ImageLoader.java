/*
 * Passes each display request to its own ImageLazyLoader, whose bitmap cache is static, so every
 * loader shares the downloads.
 */
package com.app.drshrink.lazyload;

import android.content.Context;
import android.widget.ImageView;

import com.app.drshrink.Util.ImageLazyLoader;

/**
 * Shows a downloaded image in a view; ImageLazyLoader does the work.
 */
public class ImageLoader {

	private final ImageLazyLoader loader = new ImageLazyLoader();

	public ImageLoader(Context context) {
	}

	/**
	 * Returns at once; the image appears later, on the main thread, only if the download succeeds.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		loader.fetchDrawableOnThread(url, imageView);
	}
}
