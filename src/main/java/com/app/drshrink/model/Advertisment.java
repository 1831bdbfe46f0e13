/*
 * Parses the advertisement array of a JSON response into two parallel lists, image and link. Each
 * image is downloaded synchronously through ImageLazyLoader's cache, so parse blocks for every
 * download it has to make.
 */
package com.app.drshrink.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.drshrink.Util.ImageLazyLoader;
import com.app.drshrink.Util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The advertisements of a response: each image is downloaded while parsing, and its link is kept at
 * the same index. An image that can't be had is left out together with its link.
 */
public class Advertisment {
	Context mContext;
	ArrayList<Bitmap> image = new ArrayList<Bitmap>();
	ArrayList<String> videoUrl = new ArrayList<String>();

	public Advertisment(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Appends to the lists, so parsing twice doubles them.
	 */
	public void parse(String resp) {
		try {
			JSONArray jArray = new JSONObject(resp).getJSONArray("advertisement");
			// An exception on any entry ends the loop; the entries already read stay in the lists.
			for (int i = 0; i < jArray.length(); i++) {
				Bitmap bit = ImageLazyLoader.fetchBitmap(jArray.getJSONObject(i)
						.getString("image"));
				if (bit != null) {
					image.add(bit);
					// The link is added only after its image, which keeps index i of both lists
					// paired.
					videoUrl.add(jArray.getJSONObject(i).getString("link"));
				}
			}
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage());
		}
	}

	public ArrayList<Bitmap> getImage() {
		return image;
	}

	public ArrayList<String> getVideoUrl() {
		return videoUrl;
	}
}
