/*
 * Runs ahead of the app's own onCreate. It clears static state kept by DSConfig, HomeActivity, the
 * Facebook helper and the billing controller, and gives the package a signature. It then starts
 * the local backend server and stores its address in the server property, so ApplicationClass
 * starts against it.
 */
package com.app.drshrink;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import backend.Backend;

import com.app.drshrink.Util.WebServiceRequest;
import com.app.drshrink.facebooknew.Utility;
import com.facebook.android.Facebook;

import net.robotmedia.billing.BillingController;

/**
 * The host's part, in place of the manifest's application under Robolectric: each run is a new
 * process, so the statics start empty; the package gets a signature, as on a device; the backend
 * replacement starts and the setting points the app at it before the app's first request.
 */
public class TestApplicationClass extends ApplicationClass {

	@Override
	public void onCreate() {
		DSConfig.adv = null;
		DSConfig.position = "";
		DSConfig.lati = DSConfig.longi = 0;
		DSConfig.DEVICE_TOKEN = null;
		HomeActivity.LANG_UPDATE = false;
		Utility.mFacebook = null;
		Facebook.graph.clear();
		Facebook.posts.clear();
		Facebook.requests.clear();
		BillingController.observers.clear();
		BillingController.transactions.clear();
		BillingController.transactionsRestored = false;
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		// If the server can't start, for example because no port is free or questions.txt is
		// missing, onCreate fails here rather than letting the app start without a backend.
		try {
			System.setProperty(WebServiceRequest.SERVER_PROPERTY, Backend.start());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
