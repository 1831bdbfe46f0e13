package com.app.drshrink.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.drshrink.Util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friends parsed from a response's "data" array, held as parallel vectors indexed by friend.
 */
public class FriendList {
	public static final int INVITE_FB_FRIEND = 0, ADD_FB_FRIEND = 1;
	Context mContext;
	Vector<String> FB_ID, UserName, Gender, BDAY, FName, LName, ImageURL;
	int callType = 0;
	Vector<Bitmap> img;

	public FriendList(Context mContext, int CallType) {
		this.mContext = mContext;
		this.callType = CallType;
		reset();
	}

	/**
	 * Reset replaces the vectors instead of clearing them. References taken earlier from the
	 * getters keep their old contents.
	 */
	public void reset() {

		FB_ID = new Vector<String>();
		UserName = new Vector<String>();
		ImageURL = new Vector<String>();
		img = new Vector<Bitmap>();
		FName = new Vector<String>();
		LName = new Vector<String>();
		Gender = new Vector<String>();
		BDAY = new Vector<String>();
	}

	public void parse(String resp) {
		try {
			JSONObject jobj = new JSONObject(resp);

			// Reset follows a successful JSON parse, so unparseable text leaves the previous lists
			// in place.
			reset();

			JSONArray jArray = new JSONArray(jobj.getString("data"));

			for (int i = 0; i < jArray.length(); i++) {
				FB_ID.add(jArray.getJSONObject(i).getString("id"));
				UserName.add(jArray.getJSONObject(i).getString("name"));
				// first_name, last_name and gender are required. A missing one ends parsing there,
				// after this friend's id and name were already added.
				FName.add(jArray.getJSONObject(i).getString("first_name"));
				LName.add(jArray.getJSONObject(i).getString("last_name"));
				Gender.add(jArray.getJSONObject(i).getString("gender"));

				// Birthday is optional. An empty string keeps BDAY aligned with the other vectors.
				if (jArray.getJSONObject(i).has("birthday"))
					BDAY.add(jArray.getJSONObject(i).getString("birthday"));
				else
					BDAY.add("");

				// Only the default branch exists, so every callType builds a picture URL. The id
				// was already read for FB_ID, so ImageURL normally lines up one-to-one with it.
				switch (callType) {
				default:
					try {

						ImageURL.add("http://graph.facebook.com/"
								+ jArray.getJSONObject(i).getString("id")
								+ "/picture");
					} catch (Exception e) {
						Logger.debugE("" + e.getMessage().toString());
					}

					break;
				}
			}

		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	/**
	 * @return the fB_ID
	 */
	public Vector<String> getFB_ID() {
		return FB_ID;
	}

	/**
	 * @param fB_ID
	 *            the fB_ID to set
	 */
	public void setFB_ID(Vector<String> fB_ID) {
		FB_ID = fB_ID;
	}

	/**
	 * @return the userName
	 */
	public Vector<String> getUserName() {
		return UserName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(Vector<String> userName) {
		UserName = userName;
	}

	/**
	 * @return the imageURL
	 */
	public Vector<String> getImageURL() {
		return ImageURL;
	}

	/**
	 * @param imageURL
	 *            the imageURL to set
	 */
	public void setImageURL(Vector<String> imageURL) {
		ImageURL = imageURL;
	}

	/**
	 * @return the img
	 */
	public Vector<Bitmap> getImg() {
		return img;
	}

	/**
	 * @param img
	 *            the img to set
	 */
	public void setImg(Vector<Bitmap> img) {
		this.img = img;
	}

	/**
	 * @return the mContext
	 */
	public Context getmContext() {
		return mContext;
	}

	/**
	 * @param mContext
	 *            the mContext to set
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * @return the fName
	 */
	public Vector<String> getFName() {
		return FName;
	}

	/**
	 * @param fName
	 *            the fName to set
	 */
	public void setFName(Vector<String> fName) {
		FName = fName;
	}

	/**
	 * @return the lName
	 */
	public Vector<String> getLName() {
		return LName;
	}

	/**
	 * @param lName
	 *            the lName to set
	 */
	public void setLName(Vector<String> lName) {
		LName = lName;
	}

	/**
	 * @return the gender
	 */
	public Vector<String> getGender() {
		return Gender;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(Vector<String> gender) {
		Gender = gender;
	}

	/**
	 * @return the bDAY
	 */
	public Vector<String> getBDAY() {
		return BDAY;
	}

	/**
	 * @param bDAY
	 *            the bDAY to set
	 */
	public void setBDAY(Vector<String> bDAY) {
		BDAY = bDAY;
	}

}
