/*
 * Calls WebServiceRequest against the local backend or a closed port. It checks the reply strings
 * and the static isSuccess flag, and the URL rewriting done through the server property. Every
 * Message.what the calls post to a main-looper handler is collected in told.
 */
package com.app.drshrink.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend calls' error codes and the setting. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceRequestTest {

	final List<Integer> told = new ArrayList<Integer>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			told.add(msg.what);
		}
	};
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The handler runs on the main looper, so get idles it before returning; any code posted by
	 * the call is in told by then.
	 */
	String get(String query) {
		String reply = WebServiceRequest.getData(app, query, "", handler);
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	@Test
	public void aReplyOtherThan200IsAServerErrorAndItsEndDecidesIsSuccess() throws Exception {
		// serverUrl sends this to the local server, whose access.php answers 200, so isSuccess
		// turns true and no code is posted.
		assertTrue(new JSONObject(WebServiceRequest.postData(app,
				"https://service.example/facebook/webservice/access.php", new JSONObject(), handler)).has("accessCodes"));
		assertTrue(WebServiceRequest.isSuccess);
		// An unknown data operation gets 400 from the backend: the reply is
		// SERVER_NOT_RESPONDING's code, isSuccess is false and code 2 is posted.
		assertEquals("" + WebServiceRequest.SERVER_NOT_RESPONDING, get("?data=nosuch"));
		assertFalse(WebServiceRequest.isSuccess);
		assertEquals(List.of(2), told);
	}

	@Test
	public void noAnswerIsANetworkErrorAndNoNetworkIsNoConnection() throws Exception {
		// A port just freed has nothing listening, so the connection is refused at once.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty(WebServiceRequest.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
		assertEquals("" + WebServiceRequest.CONNECTION_TIMEOUT, get("?data=report"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("" + WebServiceRequest.CONNECTION_TIMEOUT, get("?data=report"));
		// Both calls reply CONNECTION_TIMEOUT, but the posted codes differ: 0 for the refused
		// connection and 1 once there is no active network.
		assertEquals(List.of(0, 1), told);
	}

	@Test
	public void theSettingReplacesSchemeAndHostAndUnsetLeavesTheUrl() {
		System.setProperty(WebServiceRequest.SERVER_PROPERTY, "http://127.0.0.1:8123");
		assertEquals("http://127.0.0.1:8123/facebook/webservice/point.php?data=x",
				WebServiceRequest.serverUrl("http://api.example/facebook/webservice/point.php?data=x"));
		System.clearProperty(WebServiceRequest.SERVER_PROPERTY);
		assertEquals("https://service.example/a", WebServiceRequest.serverUrl("https://service.example/a"));
	}
}
