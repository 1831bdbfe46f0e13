/*
 * Holds the shared Facebook client, its async runner and the login permissions in static fields.
 */
package com.app.drshrink.facebooknew;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

/**
 * The Facebook client and runner that every screen shares. They are created once, by the first
 * facebookSetup.
 */
public class Utility {

	/**
	 * Both are null until set up, so code that reads them must run after that setup.
	 */
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;

	/**
	 * The user's and the friends' birthdays fill the report form; publish_stream posts to the feed.
	 */
	public static final String[] permissions = { "user_birthday",
			"friends_birthday", "publish_stream" };
}
