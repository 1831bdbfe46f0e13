package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK client: Facebook's sign-in and graph can't be had here, so
 * authorize signs in at once and the graph is kept in memory. "me" and "me/friends" answer what a
 * test puts into {@link #graph} ("false", as the graph answers a missing object, until then); a
 * POST to a feed and an app request are kept and answered with their ids. See README.md.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** Graph path to its JSON answer. */
	public static final Map<String, String> graph = new HashMap<String, String>();
	/** What was posted to a feed, and the app requests sent, in order. */
	public static final List<Bundle> posts = new ArrayList<Bundle>();
	public static final List<Bundle> requests = new ArrayList<Bundle>();

	/** A signed-in session lasts as long as the real one does without extension. */
	static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	final String appId;
	String accessToken;
	long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int requestCode,
			DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		listener.onComplete(new Bundle());
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (!isSessionValid()) {
			return "false";
		}
		if ("POST".equals(httpMethod)) {
			synchronized (posts) {
				posts.add(parameters);
				return "{\"id\":\"" + graphPath + "_" + posts.size() + "\"}";
			}
		}
		synchronized (graph) {
			String answer = graph.get(graphPath);
			return answer == null ? "false" : answer;
		}
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!isSessionValid()) {
			listener.onFacebookError(new FacebookError("No session"));
			return;
		}
		Bundle values = new Bundle();
		synchronized (requests) {
			requests.add(parameters);
			values.putString("request", action + "_" + requests.size());
		}
		listener.onComplete(values);
	}
}
