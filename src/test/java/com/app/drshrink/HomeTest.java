/*
 * Covers the first launch: the refused licence, device initialisation, the language offer and the
 * e-mail configuration prompt. It also covers push registration, whose id reaches the server only
 * on a later start.
 */
package com.app.drshrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import backend.Backend;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start and push registration. */
public class HomeTest extends AppTest {

	/**
	 * Compared exactly with the alert text.
	 */
	static final String EXPIRED = "Your authorization has expired to use this applicaiton. Please contact your Admin to use application.";

	@Test
	public void firstStartRefusesTheLicenceInitialisesAndOffersTheLanguage() {
		HomeActivity home = launchHome();
		// The licence alert comes first; the device id and one advertisement arrive afterwards
		// from background requests.
		waitUntil(() -> EXPIRED.equals(message()));
		waitUntil(() -> !deviceId().equals("0") && DSConfig.adv != null && DSConfig.adv.getImage().size() == 1);
		// A first start stores zero credits and marks the language for reset.
		assertEquals("0", DSConfig.pref.getString("credits", ""));
		assertTrue(DSConfig.pref.getBoolean("prefLangReset", false));
		assertEquals(Backend.current.devices.get(deviceId()).imei, DSConfig.DEVICE_IMEI);

		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		// tried behind the licence: the language popup, whose yes opens Options
		assertEquals(home.getString(R.string.Alert_Would_you_like_to_change_language), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(OptionActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Answering yes records that the language question was asked.
		assertTrue(DSConfig.pref.getBoolean("prefLanguageStatus", false));
	}

	@Test
	public void withoutAnEmailTheConfigurationPopupOpensOptions() {
		HomeActivity home = launchHome();
		waitUntil(() -> !deviceId().equals("0"));
		press(DialogInterface.BUTTON_POSITIVE); // licence refused: OK
		press(DialogInterface.BUTTON_NEGATIVE); // language: no; GPS is on, so the e-mail check
		waitForMessage(home.getString(R.string.alert_meesage_configuration));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(OptionActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushRegistersFirstAndSendsTheIdOnALaterStart() {
		ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
		// Registration has already happened when the application started, before any screen.
		String id = GCMRegistrar.getRegistrationId(app);
		assertFalse(id.isEmpty());
		// The token reaches DSConfig only through loadGCM, not at first registration.
		assertEquals(null, DSConfig.DEVICE_TOKEN);

		app.loadGCM(); // a later start
		assertEquals(id, DSConfig.DEVICE_TOKEN);
		home();
		// The id reaches the server with the requests of the later Home start.
		waitUntil(() -> id.equals(Backend.current.devices.get(deviceId()).token));
	}
}
