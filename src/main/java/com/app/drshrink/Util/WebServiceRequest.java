/*
 * Sends a GET when there is no body and a JSON POST when there is one, after first checking for a
 * connected network. Every path ends one of two ways. One is the reply text, with isSuccess set to
 * true. The other is fail, which clears isSuccess, sends the handler its what code and returns the
 * error number as text. serverUrl rewrites each URL against a system property before the
 * connection opens, so a run can point the app at a local server.
 */
package com.app.drshrink.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.app.drshrink.DSConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking HTTP calls to the backend, made from worker threads. A failure returns
 * CONNECTION_TIMEOUT or SERVER_NOT_RESPONDING as text and sends the caller's handler what 0
 * (network error), 1 (no connection) or 2 (server error).
 */
public class WebServiceRequest {

	public static final int CONNECTION_TIMEOUT = -1;
	public static final int SERVER_NOT_RESPONDING = -2;

	/**
	 * The setting: a scheme and host (for example http://127.0.0.1:8123) that replace those of every
	 * URL requested. Unset, URLs go out as written.
	 */
	public static final String SERVER_PROPERTY = "drshrink.server";

	/**
	 * Whether the request that ended last came back with HTTP 200. Set when a request ends.
	 */
	public static boolean isSuccess = false;

	public static String getData(Context context, String query, String params,
			Handler handler) {
		// The query and params are appended to the base URL as they are, with no encoding.
		return request(context, DSConfig.BASEURL + query + params, null, handler);
	}

	public static String postData(Context context, String url, JSONObject data,
			Handler handler) {
		return request(context, url, data.toString(), handler);
	}

	/**
	 * getData passes a null body, which is what makes the request a GET.
	 */
	static String request(Context context, String url, String body, Handler handler) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no connected network no connection is tried; the handler gets 1 and the caller gets
		// "-1".
		if (network == null || !network.isConnected()) {
			return fail(handler, 1, CONNECTION_TIMEOUT);
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(serverUrl(url))
					.openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/json");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 is reported as a server error (what 2, "-2") without
			// reading the body.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return fail(handler, 2, SERVER_NOT_RESPONDING);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until end of stream; the whole reply is held in memory,
			// then decoded as UTF-8.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			isSuccess = true;
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Logger.debugE("WebServiceRequest", e + " " + url);
		}
		// Reached only after an exception, such as a timeout or a malformed URL: the handler gets
		// 0 and the caller gets "-1".
		return fail(handler, 0, CONNECTION_TIMEOUT);
	}

	static String fail(Handler handler, int what, int code) {
		isSuccess = false;
		handler.sendEmptyMessage(what);
		// The code comes back as its decimal text, "-1" or "-2", in place of a reply.
		return "" + code;
	}

	/**
	 * Puts the setting's scheme and host in place of the URL's own.
	 */
	static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
	}
}
