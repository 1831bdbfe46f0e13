/*
 * Sets up process-wide state when the app starts. It reads display density, the preference file,
 * the chosen language and the stored device and credit values into DSConfig's static fields, then
 * restores the Facebook session and, if enabled, takes a location reading. Network work runs on
 * plain threads that call WebServiceRequest.getData and then read its static isSuccess flag. The
 * one-time language reset retries through a Handler, and GCM registration sends its token to the
 * server. setDeviceID must run before any request, since every request sends DSConfig.DEVICE_IMEI.
 */
package com.app.drshrink;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.app.drshrink.Util.LocationUtil;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;
import com.app.drshrink.facebooknew.SessionStore;
import com.app.drshrink.facebooknew.Utility;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.android.gcm.GCMRegistrar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

public class ApplicationClass extends Application {

	/**
	 * Retry budget for resetLanguage, shared by its worker threads and handNWerror1. Each attempt
	 * decrements it before sending; the handler retries only while it is above zero, so starting
	 * at 5 allows five attempts (5→4 … 1→0).
	 */
	int NoOfTries = 5;
	@Override
	public void onCreate() {
		super.onCreate();

		DSConfig.GraphicThreshold = getResources().getDisplayMetrics().density;
		// The preference file must be opened first, because every later step and every screen
		// reads DSConfig.pref.
		DSConfig.pref = getSharedPreferences(DSConfig.Pref_File,
				Context.MODE_PRIVATE);
		// The language is stored as a string index into DSConfig.LOCALE and must be 0 to 5. For
		// example, "2" selects "de"; with nothing stored, "0" selects English.
		int LangStatus = Integer.parseInt(DSConfig.pref.getString(
				DSConfig.pref_Language, "0"));

		// Fills DSConfig.DEVICE_IMEI, which resetLanguage and loadGCM send, so it has to come
		// before them.
		setDeviceID();
		Locale locale = new Locale(DSConfig.LOCALE[LangStatus]);

		Locale.setDefault(locale);

		// Overrides the base context's locale so resources load in the stored language rather than
		// the system one.
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getBaseContext().getResources().getDisplayMetrics());

		// Values saved by updateCredits on an earlier run; "0" if none were stored.
		DSConfig.DEVICE_ID = DSConfig.pref.getString(DSConfig.pref_device_id,
				"0");
		DSConfig.Balance = DSConfig.pref.getString(DSConfig.pref_credits, "0");
		facebookSetup();
		// A reading is taken only when location is turned on. lat and lng are copied right after
		// getLocation returns, so they hold whatever that call has set by then.
		if (DSConfig.pref.getBoolean(DSConfig.pref_LocationSet, false)) {
			LocationUtil loc = new LocationUtil();
			loc.getLocation(getApplicationContext(), false);
			DSConfig.lati = loc.lat;
			DSConfig.longi = loc.lng;
			Logger.debugE(DSConfig.lati + "," + DSConfig.longi);
		}

		// Runs on each launch until a successful reset stores pref_LangReset as true.
		if (!DSConfig.pref.getBoolean(DSConfig.pref_LangReset, false)) {
			resetLanguage();
		}
		loadGCM();

		
		// Logs a Base64 SHA digest of each certificate the package is signed with; the result goes
		// only to the debug log.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Logger.debugE("KeyHash:  ***** "
						+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.debugE(e.getMessage().toString());
		} catch (NoSuchAlgorithmException e) {
			Logger.debugE(e.getMessage().toString());
		}
	}

	public void facebookSetup() {
		// The Facebook object and its async runner are created once and shared through Utility;
		// later calls only reload the saved session into it.
		if (Utility.mFacebook == null) {
			Utility.mFacebook = new Facebook(DSConfig.FB_APP_KEY);
			Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		}
		SessionStore.restore(Utility.mFacebook, this);
	}

	@SuppressLint("NewApi")
	public void setDeviceID() {
		// Uses the telephony device ID when there is one; where it is null, such as on devices
		// without telephony, Build.SERIAL is used instead.
		final TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		DSConfig.DEVICE_IMEI = tm.getDeviceId() == null ? Build.SERIAL
				: tm.getDeviceId();
	}

	public void resetLanguage() {
		if (NoOfTries >= 0) {
			
			new Thread() {
				@Override
				public void run() {
					try {
						NoOfTries--;
						String Params = "";
						Params += "&"
								+ "device_id"
								+ "="
								+ DSConfig.DEVICE_IMEI;

						String url = DSConfig.URL_LANG_RESET;
						String Responsed = WebServiceRequest.getData(
								getApplicationContext(), url, Params,
								handNWerror1);
						// Success comes from WebServiceRequest's static isSuccess flag, not from
						// the response text. The response is compared with the timeout and server
						// codes only when that flag is false.
						if (WebServiceRequest.isSuccess) {
							/* language reset done */
							try {

								SharedPreferences.Editor edit = DSConfig.pref
										.edit();
								edit.putBoolean(DSConfig.pref_LangReset, true);
								edit.commit();
							} catch (Exception e) {
								Logger.debugE("CAtab, " + e.getMessage().toString());
							}
						} else if (Responsed
								.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
							/* connection timeout */
						} else if (Responsed
								.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							/* server not responding */
						} else {
							/* error */
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();
		}
	}

	/**
	 * Retry path: each message delivered here starts another attempt while NoOfTries is above
	 * zero.
	 */
	Handler handNWerror1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (NoOfTries > 0) {
				resetLanguage();
			}
		}
	};

	/**
	 * Asks the server to initialize this device and stores the returned id and balance both in
	 * DSConfig and in preferences, where onCreate reads them on the next start.
	 */
	public void updateCredits() {
		new Thread() {
			@Override
			public void run() {
				try {
					String Params = "";
					Params += "&" + "device_id" + "=" + DSConfig.DEVICE_IMEI;

					String url = DSConfig.URL_INITILIZE;

					String Responsed = WebServiceRequest.getData(
							getApplicationContext(), url, Params, hand);
					if (WebServiceRequest.isSuccess) {
						/* initialization success */
						try {
							JSONObject jobj = new JSONObject(Responsed);
							// The key names must match the server response exactly. A missing key
							// throws JSONException, which is caught below, so nothing reaches
							// preferences.
							DSConfig.DEVICE_ID = jobj.getString("applicaion_id")
									+ "";
							DSConfig.Balance = jobj.getString("balance") + "";

							SharedPreferences.Editor edit = DSConfig.pref.edit();
							edit.putString(DSConfig.pref_device_id,
									DSConfig.DEVICE_ID + "");
							edit.putString(DSConfig.pref_credits,
									DSConfig.Balance + "");
							edit.commit();
						} catch (Exception e) {
							Logger.debugE("CAtab, " + e.getMessage().toString());
						}
					} else if (Responsed
							.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
						/* connection timeout */
					} else if (Responsed
							.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						/* server not responding */
					} else {
						/* error */
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * GCMRegistrar keeps the registration id, and an empty string means there is none yet, so
	 * registration is requested. An existing id is stored as DSConfig.DEVICE_TOKEN and sent to the
	 * server on every launch.
	 */
	public void loadGCM() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			Log.e("regId ", "" + regId);
			DSConfig.DEVICE_TOKEN = regId;
			sendRegistrationIdToBackend(regId);
		}
	}

	/**
	 * Sends the IMEI as "udid" and the token as "token"; the response is not inspected.
	 */
	private void sendRegistrationIdToBackend(final String id) {
		new Thread() {
			@Override
			public void run() {
				String Params = "";
				Params += "&" + "udid" + "=" + DSConfig.DEVICE_IMEI;
				Params += "&" + "token" + "=" + id;

				String URL = DSConfig.URL_PUSH_NOTIFICATION;
				WebServiceRequest.getData(getApplicationContext(), URL, Params,
						hand);
			}
		}.start();

	}

	/**
	 * Passed to updateCredits and sendRegistrationIdToBackend; it adds nothing beyond Handler's
	 * default handling.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
