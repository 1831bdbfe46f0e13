package com.app.drshrink.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.drshrink.FriendsReportListingActivity;
import com.app.drshrink.Util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friends parsed from a response, held as parallel vectors. Each friend sits at the same index in
 * every vector.
 */
public class FacebookFriendList {
	public static final int INVITE_FB_FRIEND = 0, ADD_FB_FRIEND = 1;
	Context mContext;
	Vector<String> DEVICE_ID, Facebook_ID, PHONE_NO, Name, ImageURL;
	int callType = 0;
	String msg;
	Vector<Bitmap> img;

	public FacebookFriendList(Context mContext, int CallType) {
		this.mContext = mContext;
		this.callType = CallType;
		// The vectors are created here so the getters never return null before parse.
		reset();
	}

	public void reset() {

		DEVICE_ID = new Vector<String>();
		Facebook_ID = new Vector<String>();
		Name = new Vector<String>();
		PHONE_NO = new Vector<String>();
		img = new Vector<Bitmap>();
		ImageURL = new Vector<String>();
	}

	public void parse(String resp) {
		try {
			JSONObject jobj = new JSONObject(resp);

			// Reset runs only after the response parses as JSON, so unparseable text leaves the
			// old lists intact. Any later failure is logged and stops the loop, keeping the
			// entries added so far.
			reset();
			msg = jobj.getString("msg");

			// The list is read as text and re-parsed, so it can arrive as a JSON array or as a
			// string holding one.
			JSONArray jArray = new JSONArray(jobj.getString("friend_list"));

			for (int i = 0; i < jArray.length(); i++) {
				DEVICE_ID.add(jArray.getJSONObject(i).getString("device_id"));
				Facebook_ID
						.add(jArray.getJSONObject(i).getString("facebook_id"));
				PHONE_NO.add(jArray.getJSONObject(i).getString("phone_no"));
				Name.add(jArray.getJSONObject(i).getString("name"));
				if (callType == FriendsReportListingActivity.GET_FRIENDS_LIST_FB) {
					try {
						Logger.debugE("http://graph.facebook.com/"
								+ jArray.getJSONObject(i).getString(
										"facebook_id") + "/picture");

						ImageURL.add("http://graph.facebook.com/"
								+ jArray.getJSONObject(i).getString(
										"facebook_id") + "/picture");
					} catch (Exception e) {
						// Only the URL for this friend is skipped here, so the other vectors still
						// get their entries.
						Logger.debugE("" + e.getMessage());
					}
				}
			}

		} catch (Exception e) {
			Logger.debugE("" + e.getMessage());
		}
	}

	/**
	 * @return the dEVICE_ID
	 */
	public Vector<String> getDevice_ID() {
		// getDevice_ID and getDEVICE_ID return the same live vector.
		return DEVICE_ID;
	}

	/**
	 * @param device_ID
	 *            the dEVICE_ID to set
	 */
	public void setDevice_ID(Vector<String> device_ID) {
		DEVICE_ID = device_ID;
	}

	/**
	 * @return the name
	 */
	public Vector<String> getName() {
		return Name;
	}

	/**
	 * @param userName
	 *            the name to set
	 */
	public void setUserName(Vector<String> userName) {
		this.Name = userName;
	}

	/**
	 * @return the facebook_ID
	 */
	public Vector<String> getFB_ID() {
		// getFB_ID and getFacebook_ID return the same live vector, which also sets the adapter's
		// row count.
		return Facebook_ID;
	}

	/**
	 * @param facebook_ID
	 *            the facebook_ID to set
	 */
	public void setFB_ID(Vector<String> facebook_ID) {
		// Setters replace a vector without any length check, so callers must keep all vectors
		// parallel.
		Facebook_ID = facebook_ID;
	}

	/**
	 * @return the pHONE_NO
	 */
	public Vector<String> getPhone_ID() {
		return PHONE_NO;
	}

	/**
	 * @param phone_ID
	 *            the pHONE_NO to set
	 */
	public void setPhone_ID(Vector<String> phone_ID) {
		PHONE_NO = phone_ID;
	}

	/**
	 * @return the dEVICE_ID
	 */
	public Vector<String> getDEVICE_ID() {
		return DEVICE_ID;
	}

	/**
	 * @param dEVICE_ID
	 *            the dEVICE_ID to set
	 */
	public void setDEVICE_ID(Vector<String> dEVICE_ID) {
		DEVICE_ID = dEVICE_ID;
	}

	/**
	 * @return the facebook_ID
	 */
	public Vector<String> getFacebook_ID() {
		return Facebook_ID;
	}

	/**
	 * @param facebook_ID
	 *            the facebook_ID to set
	 */
	public void setFacebook_ID(Vector<String> facebook_ID) {
		Facebook_ID = facebook_ID;
	}

	/**
	 * @return the pHONE_NO
	 */
	public Vector<String> getPHONE_NO() {
		return PHONE_NO;
	}

	/**
	 * @param pHONE_NO
	 *            the pHONE_NO to set
	 */
	public void setPHONE_NO(Vector<String> pHONE_NO) {
		PHONE_NO = pHONE_NO;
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
	 * @param name
	 *            the name to set
	 */
	public void setName(Vector<String> name) {
		this.Name = name;
	}

	/**
	 * @return the callType
	 */
	public int getCallType() {
		return callType;
	}

	/**
	 * @param callType
	 *            the callType to set
	 */
	public void setCallType(int callType) {
		this.callType = callType;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param msg
	 *            the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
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

}
