/*
 * Exercises My reports: row contents, selecting, opening, sharing and deleting reports, and buying
 * a row's juicy details or unlimited reports. Rows are read by asking the list adapter for a fresh
 * view, so assertions see the adapter's current data rather than whatever row is drawn. Reports
 * are created on the backend before the list opens. Each action waits for its server reply through
 * waitForList, waitForMessage or waitUntil before asserting.
 */
package com.app.drshrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.robotmedia.billing.BillingController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My reports. */
public class ReportListTest extends AppTest {

	/**
	 * Passing no recycled view makes the adapter build a new row from its data at call time.
	 */
	static View row(Activity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.lvReportListing);
		return lv.getAdapter().getView(row, null, lv);
	}

	static String rowText(Activity list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	/** A row's "get juicy details" in English (paid), paid with a credit, and the answer closed. */
	static void buyWithACredit(Activity list, int row) {
		// Callers set at least one credit both locally and on the server first. Otherwise billing
		// is asked instead of showing the credit confirmation pressed below.
		row(list, row).findViewById(R.id.imgTranslate).performClick();
		pick(0); // English (paid)
		press(DialogInterface.BUTTON_POSITIVE); // use a credit
		// The result dialog is dismissed only after the server's confirmation text appears.
		waitForMessage("Report Purchased");
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void reportsAreListedOpenedSharedAndDeleted() throws Exception {
		HomeActivity home = home();
		// Only the first report is fully answered (52 statements, against 10). It alone is
		// complete, and only its row shows the translate icon.
		String ann = report("Ann", "F", "", "", 52);
		String ben = report("Ben", "M", "", "", 10);
		Activity list = open(home, R.id.btnHomeReport);
		waitForList(list, R.id.lvReportListing, 2);
		assertEquals("Ann Doe", rowText(list, 0, R.id.txtUserName));
		assertEquals("Incomplete", rowText(list, 1, R.id.txtStatus));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgTranslate).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.imgTranslate).getVisibility());

		// With nothing selected, each button only shows its own prompt.
		list.findViewById(R.id.btnReportListOpen).performClick();
		assertEquals(list.getString(R.string._Please_select_report_open), message());
		list.findViewById(R.id.btnReportListShare).performClick();
		assertEquals(list.getString(R.string._Please_select_report_open_share), message());
		list.findViewById(R.id.btnReportListDelete).performClick();
		assertEquals(list.getString(R.string._Please_select_report_delete), message());

		// An incomplete report is highlighted when selected, refuses sharing with a toast, and
		// opens back into the questionnaire.
		select(list, R.id.lvReportListing, 1);
		assertEquals(R.drawable.brown_bg_2,
				shadowOf(row(list, 1).findViewById(R.id.ll).getBackground()).getCreatedFromResId());
		list.findViewById(R.id.btnReportListShare).performClick();
		assertEquals(list.getString(R.string.Error_Share), ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.btnReportListOpen).performClick();
		waitUntil(() -> list.isFinishing());
		JSONObject resumed = new JSONObject(shadowOf(list).getNextStartedActivity().getStringExtra("resp"));
		assertEquals("Incomplete", resumed.getString("module"));
		assertEquals("Ben Doe", resumed.getString("Name"));
		// Resumption starts at statement 11, one past the 10 answered.
		assertEquals("11", resumed.getJSONArray("question_list").getJSONObject(0).getString("seq_no"));

		select(list, R.id.lvReportListing, 0);
		list.findViewById(R.id.btnReportListShare).performClick();
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		// Share starts a chooser, and the actual send intent is carried in its EXTRA_INTENT. The
		// body has the scores and overview but no private pages, since the report is unpurchased.
		Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.startsWith("Personality X-Ray Report\n\nDrive:10 out of 10\n"));
		assertTrue(body.contains("Overview\n\nDr. Shrink has looked closely at Ann."));
		assertFalse(body.contains("Private self"));
		// A complete report opens the rating screen instead of the questionnaire.
		list.findViewById(R.id.btnReportListOpen).performClick();
		Intent rating = shadowOf(list).getNextStartedActivity();
		assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
		assertEquals(ann, rating.getStringExtra("Reportid"));

		select(list, R.id.lvReportListing, 1);
		// After the confirmation the list reloads to one row, and the backend no longer holds the
		// deleted report.
		list.findViewById(R.id.btnReportListDelete).performClick();
		waitForMessage("Report deleted.");
		press(DialogInterface.BUTTON_POSITIVE);
		waitForList(list, R.id.lvReportListing, 1);
		assertFalse(backend.Backend.current.reports.containsKey(ben));
	}

	@Test
	public void juicyDetailsOfARowAndUnlimitedAreBoughtFromTheList() throws Exception {
		HomeActivity home = home();
		String ann = report("Ann", "F", "", "", 52);
		serverDevice().balance = 1;
		DSConfig.pref.edit().putString("credits", "1").commit();
		Activity list = open(home, R.id.btnHomeReport);
		waitForList(list, R.id.lvReportListing, 1);
		buyWithACredit(list, 0);
		// A bought row gets the language suffix on its name and hides its translate icon.
		waitUntil(() -> rowText(list, 0, R.id.txtUserName).equals("Ann Doe (English)"));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.imgTranslate).getVisibility());
		assertEquals("0", serverReport(ann).purchases.get(deviceId()));

		list.findViewById(R.id.btnJuicyDetailReport).performClick();
		// The last credit went to the row, so credits reach "0". The unlimited purchase then
		// completes through BillingController, which sets credits to "1000", and that value counts
		// as unlimited on the next tap.
		press(DialogInterface.BUTTON_POSITIVE); // yes: billing answers unpaid
		waitUntil(() -> "0".equals(DSConfig.pref.getString("credits", "")));
		BillingController.completePurchase("unlimited_en");
		waitForMessage("You now have unlimited reports.");
		assertEquals("1000", DSConfig.pref.getString("credits", ""));
		list.findViewById(R.id.btnJuicyDetailReport).performClick();
		assertEquals(list.getString(R.string._already_purchased_unlimited), message());

		// The two remaining buttons open the start screen and the friends' report list.
		assertEquals(StartScreenActivity.class, open(list, R.id.btnReportListNew).getClass());
		assertEquals(FriendsReportListingActivity.class, open(list, R.id.btnReportListFindAFriendReport).getClass());
	}
}
