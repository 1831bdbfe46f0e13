/*
 * Decodes a drawable resource in two passes: the first reads only its bounds, to pick a sample
 * size, and the second decodes the pixels at that size.
 */
package com.app.drshrink.Util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageProcessing {

	/**
	 * Decodes the resource at the largest power-of-two sample size that keeps both sides at least
	 * the requested size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		// Example: a 1000x800 image with 200x200 requested. 500x400 and 250x200 pass, 125x100
		// fails, so the sample size is 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
