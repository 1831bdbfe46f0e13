/*
 * Covers the Options screen and the screens it leads to: language, location sharing, e-mail,
 * report packs and billing, help pages and invitations. Each test starts from a later Home start
 * through home() and opens screens with their buttons. It checks both what the screen shows and
 * what the local backend stored for the device. Location tests first give the location manager a
 * fix that Options can send.
 */
package com.app.drshrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.facebook.android.Facebook;

import java.util.Locale;

import net.robotmedia.billing.BillingController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Options, report packs, help pages, inviting friends. */
public class OptionsTest extends AppTest {

	@Test
	public void languageIsSetOnTheServerAndTheScreensRestartInIt() {
		HomeActivity home = home();
		Activity options = open(home, R.id.btnHomeOptions);
		((Spinner) options.findViewById(R.id.spnOptionLanguage)).setSelection(2);
		// The language change finishes Options and starts it again.
		waitUntil(() -> options.isFinishing());
		assertEquals("2", DSConfig.pref.getString("prefLanguage", ""));
		assertEquals(2, serverDevice().language);
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals(OptionActivity.class.getName(),
				shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		// When Home learns that Options ended, it finishes and restarts itself so the new locale
		// is used.
		shadowOf(home).receiveResult(new Intent(home, OptionActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(home.isFinishing());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Options opened where the GPS has a fix: the first location request is answered. */
	Activity optionsWithALocation() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(-2.3522);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Activity options = open(home(), R.id.btnHomeOptions);
		// The expected text rounds to two decimals and shows a negative longitude as west: 48.8566
		// becomes 48.86°N and -2.3522 becomes 2.35°W.
		waitForMessage("Your location: 48.86°N, 2.35°W");
		return options;
	}

	@Test
	public void locationIsSentWithItsPlaceAndSwitchedOff() {
		Activity options = optionsWithALocation();
		// The fix is sent when Options opens, so location is on both locally and on the server.
		assertTrue(DSConfig.pref.getBoolean("prefLocationSet", false));
		assertTrue(serverDevice().location);
		// One click switches location off; both the preference and the server flag must clear.
		options.findViewById(R.id.toggleButtonLocation).performClick();
		waitUntil(() -> !serverDevice().location && !DSConfig.pref.getBoolean("prefLocationSet", true));
		assertFalse(((ToggleButton) options.findViewById(R.id.toggleButtonLocation)).isChecked());
	}

	@Test
	public void aLanguagePickedAfterAFailedLocationRequestIsSent() {
		// As on a device: setSelection to the item shown fires no onItemSelected.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			Activity options = optionsWithALocation();
			// Closes the location message before the offline attempt.
			press(DialogInterface.BUTTON_POSITIVE);
			ConnectivityManager cm = (ConnectivityManager) options.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getActiveNetworkInfo();
			// With no active network, WebServiceRequest fails before connecting, and the screen
			// shows its no-internet message.
			shadowOf(cm).setActiveNetworkInfo(null);
			options.findViewById(R.id.toggleButtonLocation).performClick();
			waitForMessage(options.getString(R.string.MSG_NETWORK_NO_INTERNET));
			press(DialogInterface.BUTTON_POSITIVE);
			// The network comes back before the language pick, and the pick must still be sent.
			shadowOf(cm).setActiveNetworkInfo(network);
			((Spinner) options.findViewById(R.id.spnOptionLanguage)).setSelection(2);
			waitUntil(() -> options.isFinishing());
			assertEquals("2", DSConfig.pref.getString("prefLanguage", ""));
			assertEquals(2, serverDevice().language);
		} finally {
			// Cleared in finally so later tests keep the default spinner behaviour.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void withoutALocationItSwitchesOffButNotOn() {
		Activity options = open(home(), R.id.btnHomeOptions);
		ToggleButton toggle = (ToggleButton) options.findViewById(R.id.toggleButtonLocation);
		// Options stores its location state even with no fix; the dialog it then shows is closed.
		waitUntil(() -> DSConfig.pref.contains("prefLocationSet"));
		press(DialogInterface.BUTTON_POSITIVE);
		toggle.performClick();
		waitUntil(() -> !DSConfig.pref.getBoolean("prefLocationSet", true));
		assertFalse(serverDevice().location);
		assertFalse(toggle.isChecked());
		// With no fix, switching on shows the no-location alert, and the toggle stays off.
		toggle.performClick();
		assertEquals(options.getString(R.string._No_Location_Found), message());
		// Runs whatever the click posted, then checks again that the toggle stayed off.
		idle();
		assertFalse(toggle.isChecked());
	}

	@Test
	public void emailIsCheckedThenSavedAndTheButtonsOpenTheirScreens() {
		Activity options = open(home(), R.id.btnHomeOptions);
		// An empty address is refused before any request is made.
		options.findViewById(R.id.done).performClick();
		assertEquals(options.getString(R.string.MSG_EMAIL), message());
		type(options, R.id.editTextEmail, "ann@mail");
		options.findViewById(R.id.done).performClick();
		assertEquals(options.getString(R.string.MSG_EMAIL_CHECK), message());
		type(options, R.id.editTextEmail, "ann+shrink@mail.example");
		options.findViewById(R.id.done).performClick();
		waitForMessage("Your e-mail address is saved.");
		assertEquals("ann+shrink@mail.example", serverDevice().email);

		options.findViewById(R.id.btnOptionReportPack).performClick();
		assertEquals(ReportPackActivity.class.getName(),
				shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		options.findViewById(R.id.btnOptionQuestionMark).performClick();
		// The help screen gets page 0 from Options and page 2 from report packs.
		assertEquals(0, shadowOf(options).getNextStartedActivity().getIntExtra("data", -1));
		options.findViewById(R.id.btnOptionHome).performClick();
		// Home on Options finishes it with result code 4234, the same code the Invite screen
		// returns.
		assertEquals(4234, shadowOf(options).getResultCode());
		assertTrue(options.isFinishing());
	}

	@Test
	public void reportPacksBuyUnlimitedOnlyWhenPaidAndRestoreFindsNothing() {
		Activity options = open(home(), R.id.btnHomeOptions);
		Activity packs = open(options, R.id.btnOptionReportPack);
		// Restore with nothing bought shows the no-product alert.
		packs.findViewById(R.id.btnReportPackRestorePurchase).performClick();
		assertEquals(packs.getString(R.string.NO_PRODUCT_RESTORE), message());
		packs.findViewById(R.id.btnReportPackUnlimitedReport).performClick();
		press(DialogInterface.BUTTON_POSITIVE); // yes: billing answers unpaid
		assertEquals("0", DSConfig.pref.getString("credits", ""));

		// Completing unlimited_en sets 1000 credits both locally and on the server.
		BillingController.completePurchase("unlimited_en");
		waitForMessage("You now have unlimited reports.");
		assertEquals("1000", DSConfig.pref.getString("credits", ""));
		assertEquals(1000, serverDevice().balance);
		assertEquals(2, open(packs, R.id.btnReportPackHelp).getIntent().getIntExtra("data", -1));
	}

	@Test
	public void helpPagesShowTheirServerText() {
		HomeActivity home = home();
		Activity help = open(open(home, R.id.btnHomeOptions), R.id.btnOptionQuestionMark);
		// The text comes from the server, so the test waits for the title before it reads the
		// description.
		waitUntil(() -> text(help, R.id.txtHelpTitle).equals("Help"));
		assertEquals("New analyzes yourself, a Facebook friend or a contact.\n\nReports lists the analyses"
				+ " you made; return there to open, share or delete them.", text(help, R.id.txtHelpDescription).trim());
		// Learn more on the New screen and help on report packs each open their own page.
		Activity learn = open(open(home, R.id.btnHomeNew), R.id.btnStartLearMore);
		waitUntil(() -> text(learn, R.id.txtHelpTitle).equals("About Dr. Shrink"));
		Activity packs = open(open(open(home, R.id.btnHomeOptions), R.id.btnOptionReportPack), R.id.btnReportPackHelp);
		waitUntil(() -> text(packs, R.id.txtHelpTitle).equals("Report packs"));
	}

	@Test
	public void helpClosedWhileLoadingShowsNoError() {
		Activity start = open(home(), R.id.btnHomeNew);
		// Offline before help opens, so its request fails.
		shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start.findViewById(R.id.btnStartLearMore).performClick();
		// Created only, not resumed, so the screen is closed while its progress dialog still
		// shows.
		ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(start).getNextStartedActivity());
		started.add(screen);
		HelpActivity help = screen.create().get();
		// Back must close the progress dialog, and the failed request must add no dialog to this
		// count.
		int shown = ShadowDialog.getShownDialogs().size();
		help.findViewById(R.id.btnHelpBack).performClick();
		waitUntil(() -> !help.pd.isShowing());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void invitationsGoByFacebookEmailAndSms() {
		Activity invite = open(home(), R.id.btnHomeInviteFriends);
		// The Facebook request is recorded in Facebook.requests, with the template's message.
		invite.findViewById(R.id.btnInviteFrndFacebook).performClick();
		waitUntil(() -> invite.getString(R.string._req_sent).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("I just had my personality X-rayed by Dr. Shrink. Let him analyze you too!",
				Facebook.requests.get(0).getString("message"));

		invite.findViewById(R.id.btnInviteFrndOption).performClick();
		// The template is fetched before the mail chooser starts, hence the wait.
		waitUntil(() -> shadowOf(invite).peekNextStartedActivity() != null);
		// The started intent wraps the mail intent as its EXTRA_INTENT.
		Intent mail = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Meet Dr. Shrink ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Hi,"));

		invite.findViewById(R.id.btnInviteFrndSMS).performClick();
		waitUntil(() -> shadowOf(invite).peekNextStartedActivity() != null);
		Intent sms = shadowOf(invite).getNextStartedActivity();
		// smsto: with no number leaves the recipient to the user.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Dr. Shrink just analyzed my personality."));
		invite.findViewById(R.id.btnInviteFrndHome).performClick();
		// Home on Invite finishes it with 4234 too.
		assertEquals(4234, shadowOf(invite).getResultCode());
	}
}
