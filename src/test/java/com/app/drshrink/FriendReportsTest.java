/*
 * Covers finding friends who have complete reports, from the address book or from Facebook, and
 * opening or buying a friend's report. Each test seeds reports through the API and opens the
 * friend screen from Home by way of the report list. It then picks a source in the dialog and
 * waits for the list to fill.
 */
package com.app.drshrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.robotmedia.billing.BillingController;

import org.junit.Test;

/** Friend reports. */
public class FriendReportsTest extends AppTest {

	static String name(Activity a, int row, int id) {
		// Builds a fresh row view from the adapter and reads one of its text views.
		ListView lv = (ListView) a.findViewById(R.id.lvReportListing);
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	Activity friends(HomeActivity home) {
		Activity list = open(home, R.id.btnHomeReport);
		return open(list, R.id.btnReportListFindAFriendReport);
	}

	@Test
	public void addressBookFriendsWithReportsAreListedAndTheirReportBought() throws Exception {
		HomeActivity home = home();
		String cat = report("Cat", "F", "", "5551234", 52);
		report("Dan", "M", "", "5559999", 20); // incomplete: not a friend with a report
		// Only Cathy is expected. Her 555-1234 matches Cat's complete report, Dan's report is
		// incomplete, and Eli's number has no report.
		StartScreenTest.contacts(new String[] { "1", "Cathy", "555-1234", null },
				new String[] { "2", "Dan", "555 9999", null }, new String[] { "3", "Eli", "0123", null });
		Activity f = friends(home);
		press(DialogInterface.BUTTON_NEGATIVE); // Address Book
		waitForList(f, R.id.lvReportListing, 1);
		assertEquals("Cathy", name(f, 0, R.id.txtFriendListUserName));

		select(f, R.id.lvReportListing, 0);
		// After the pick, the same row shows the report under the name it was made with.
		waitUntil(() -> name(f, 0, R.id.txtUserName).equals("Cat Doe"));
		assertEquals(f.getString(R.string._get_report), name(f, 0, R.id.imgTranslate));
		// The selection made before the list reloaded no longer counts, so open asks for one.
		f.findViewById(R.id.btnReportListOpen).performClick();
		assertEquals(f.getString(R.string._Please_select_report_open), message());
		select(f, R.id.lvReportListing, 0);
		f.findViewById(R.id.btnReportListOpen).performClick();
		pick(0); // English (paid): billing answers unpaid
		// Nothing is recorded on the server while billing has not completed.
		assertTrue(serverReport(cat).purchases.isEmpty());

		// Completing billing records the purchase on the server under this device, and the row
		// name gains the language.
		BillingController.completePurchase(DSConfig.INAPP_REPORT[0]);
		waitUntil(() -> name(f, 0, R.id.txtUserName).equals("Cat Doe (English)"));
		assertEquals("0", serverReport(cat).purchases.get(deviceId()));
		select(f, R.id.lvReportListing, 0);
		f.findViewById(R.id.btnReportListOpen).performClick();
		// Once the report is bought, open starts the next screen with the report's id and
		// isPurchased set.
		Intent rating = shadowOf(f).getNextStartedActivity();
		assertEquals(cat, rating.getStringExtra("Reportid"));
		assertEquals("1", rating.getStringExtra("isPurchased"));
	}

	@Test
	public void facebookConnectListsTheFriendsWithReports() throws Exception {
		HomeActivity home = home();
		// Facebook id 77 and no phone number, so only the Facebook path can find this report.
		report("Eve", "F", "77", "", 52);
		Activity f = friends(home);
		press(DialogInterface.BUTTON_POSITIVE); // Facebook Connect: logs in first
		waitForList(f, R.id.lvReportListing, 1);
		assertEquals("Eve Doe", name(f, 0, R.id.txtFriendListUserName));
		select(f, R.id.lvReportListing, 0);
		waitUntil(() -> name(f, 0, R.id.txtUserName).equals("Eve Doe"));
	}
}
