/*
 * Covers the screens after a report is complete: the X-Ray rating screen, the paged report, the
 * juicy unlock screen past its last page, Facebook sharing and the advertisement banner. Each test
 * builds report data on the backend first. xray then walks home, My reports and Open, and
 * unlockScreen pages forward from an X-Ray to the unlock screen. Drawables are checked by the
 * resource id they were created from, which tells score images from the unselected state.
 */
package com.app.drshrink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The X-Ray, report pages, unlocking the juicy details, sharing, the banner. */
public class ReportTest extends AppTest {

	static final int[] IMAGES = { R.id.imgRating1, R.id.imgRating2, R.id.imgRating3, R.id.imgRating4,
			R.id.imgRating5, R.id.imgRating6 };

	/** Home, My reports, the only report selected and opened. */
	Activity xray() {
		Activity list = open(home(), R.id.btnHomeReport);
		// Expects exactly one report; with more rows this wait never passes.
		waitForList(list, R.id.lvReportListing, 1);
		select(list, R.id.lvReportListing, 0);
		return open(list, R.id.btnReportListOpen);
	}

	/** The report's pages from its X-Ray, read to the last one: the unlock screen it opens. */
	Activity unlockScreen(Activity rating) {
		Activity pages = open(rating, R.id.btnRatingNext);
		// Page texts arrive from the server; waiting for a non-empty title keeps the Next presses
		// from acting on an unloaded report.
		waitUntil(() -> text(pages, R.id.txtReportTitle1).length() > 0);
		// Five presses from the first page: four reach the advice page and the fifth, on an
		// unpurchased report, starts the unlock screen.
		for (int page = 0; page <= 4; page++) {
			pages.findViewById(R.id.btnReportNext).performClick();
		}
		return follow(pages);
	}

	/**
	 * Same resource-id check as for the question stars, used for the six score images.
	 */
	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void xrayShowsTheSixScoresAsImages() throws Exception {
		home();
		String id = report("Ann", "F", "", "", 0);
		// Each answered statement settles one category's score, so categories with no answer keep
		// the unselected image.
		api("answer&report_id=" + id + "&question_id=101&answer=4&seq_no=1"); // Drive: 1
		api("answer&report_id=" + id + "&question_id=102&answer=2&seq_no=2"); // Sociability: 7
		api("answer&report_id=" + id + "&question_id=152&answer=1&seq_no=52"); // Cleverness: 10
		Activity rating = xray();
		// The wait is on the last score set; the other images are asserted once it has loaded.
		waitUntil(() -> image(rating, R.id.imgRating4) == R.drawable.r10);
		assertEquals(R.drawable.r1, image(rating, R.id.imgRating1));
		assertEquals(R.drawable.unselected, image(rating, R.id.imgRating2));
		assertEquals(R.drawable.r7, image(rating, R.id.imgRating3));
		assertEquals(R.drawable.unselected, image(rating, R.id.imgRating6));
		assertEquals("Ann Doe", text(rating, R.id.txtRatingUsername));
	}

	@Test
	public void reportPagesGoBackAndForthAndTheLastUnpurchasedOneOffersTheUnlock() throws Exception {
		home();
		report("Ben", "M", "", "", 52);
		Activity rating = xray();
		Activity pages = open(rating, R.id.btnRatingNext);
		waitUntil(() -> text(pages, R.id.txtReportTitle1).equals("PERSONALITY OVERVIEW"));
		assertEquals("Ben Doe", text(pages, R.id.txtReportTitle3));
		// The overview page has no subtitle, so that view is GONE rather than empty.
		assertEquals(View.GONE, pages.findViewById(R.id.txtReportTitle2).getVisibility());
		assertTrue(text(pages, R.id.txtReportDescription).startsWith("Dr. Shrink has looked closely at Ben."));
		pages.findViewById(R.id.btnReportNext).performClick();
		assertEquals("RELATIONSHIPS", text(pages, R.id.txtReportTitle1));
		assertEquals("HOW HE GETS ALONG", text(pages, R.id.txtReportTitle2));
		pages.findViewById(R.id.btnReportBack).performClick();
		assertEquals("PERSONALITY OVERVIEW", text(pages, R.id.txtReportTitle1));
		// Four more presses reach the fifth page, the advice page.
		for (int page = 1; page <= 4; page++) {
			pages.findViewById(R.id.btnReportNext).performClick();
		}
		assertEquals("DR. SHRINK'S ADVICE", text(pages, R.id.txtReportTitle1));
		// Past the last page of an unpurchased report, the pages screen finishes and starts the
		// juicy screen, passing the report's gender.
		pages.findViewById(R.id.btnReportNext).performClick();
		Intent juicy = shadowOf(pages).getNextStartedActivity();
		assertEquals(JuicyReportActivity.class.getName(), juicy.getComponent().getClassName());
		assertEquals("M", juicy.getStringExtra("Gender"));
		assertTrue(pages.isFinishing());
	}

	@Test
	public void backOnTheFirstPageOfAReportThatFailedToLoadClosesIt() throws Exception {
		home();
		report("Ben", "M", "", "", 52);
		Activity rating = xray();
		waitUntil(() -> image(rating, R.id.imgRating1) == R.drawable.r10);
		// Network is cut after the X-Ray loaded, so only the pages request fails. After the error
		// dialog is cancelled, Back on the first page closes the screen.
		shadowOf((ConnectivityManager) rating.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity pages = open(rating, R.id.btnRatingNext);
		waitForMessage(pages.getString(R.string.MSG_NETWORK_NO_INTERNET));
		dialog().cancel();
		pages.findViewById(R.id.btnReportBack).performClick();
		assertTrue(pages.isFinishing());
	}

	@Test
	public void unlockingWithACreditSpendsItAndOpensThePrivatePage() throws Exception {
		home();
		String id = report("Ann", "F", "", "", 52);
		// Two credits on both sides; the unlock spends one, leaving the server at 1, and records
		// an English purchase ("0") for this device.
		serverDevice().balance = 2;
		DSConfig.pref.edit().putString("credits", "2").commit();
		Activity juicy = unlockScreen(xray());
		assertEquals("\"Ann Doe\" private self: what she would only tell Dr. Shrink",
				text(juicy, R.id.txtJuicyBoxText1));
		juicy.findViewById(R.id.btnJuicyReporUnlock).performClick();
		pick(0); // English (paid)
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> juicy.isFinishing());
		assertEquals(1, serverDevice().balance);
		assertEquals("0", serverReport(id).purchases.get(deviceId()));
		// The unlocked report opens on the private pages; it has two, so Next is gone on the
		// second.
		Activity full = follow(juicy);
		waitUntil(() -> text(full, R.id.txtReportTitle1).equals("PRIVATE SELF"));
		assertEquals("WHAT SHE WOULD ONLY TELL DR. SHRINK", text(full, R.id.txtReportTitle2));
		assertTrue(text(full, R.id.txtReportDescription).startsWith("What Ann keeps private:"));
		full.findViewById(R.id.btnReportNext).performClick();
		assertEquals("TOP-SECRET FANTASIES", text(full, R.id.txtReportTitle1));
		assertEquals(View.GONE, full.findViewById(R.id.btnReportNext).getVisibility());
	}

	@Test
	public void theLastCreditSpentIsSavedAndTheNextUnlockAsksBilling() throws Exception {
		home();
		report("Ann", "F", "", "", 52);
		String ben = report("Ben", "M", "", "", 52);
		serverDevice().balance = 1;
		DSConfig.pref.edit().putString("credits", "1").commit();
		Activity list = open(home(), R.id.btnHomeReport);
		waitForList(list, R.id.lvReportListing, 2);
		// The only credit is spent on the first report from the list. Both waits make sure the
		// spend is saved before the second report is unlocked.
		ReportListTest.buyWithACredit(list, 0);
		waitUntil(() -> "0".equals(DSConfig.pref.getString("credits", "")));
		waitUntil(() -> ReportListTest.rowText(list, 0, R.id.txtUserName).equals("Ann Doe (English)"));
		select(list, R.id.lvReportListing, 1);
		Activity juicy = unlockScreen(open(list, R.id.btnReportListOpen));
		juicy.findViewById(R.id.btnJuicyReporUnlock).performClick();
		// With zero credits the unlock goes to billing. Unlike the questionnaire popup, only the
		// paid English entry is offered again.
		pick(0); // English (paid): billing answers unpaid and the offer returns
		assertArrayEquals(new CharSequence[] { "English (paid)" }, shadowOf(dialog()).getItems());
		assertTrue(serverReport(ben).purchases.isEmpty());
		assertEquals(0, serverDevice().balance);
	}

	@Test
	public void shareOnFacebookLogsInPostsToTheFeedAndToasts() throws Exception {
		home();
		report("Ann", "F", "", "", 52);
		Activity rating = xray();
		waitUntil(() -> image(rating, R.id.imgRating1) == R.drawable.r10);
		// Sharing from the X-Ray logs in and posts through Facebook. Facebook.posts records each
		// post, and the toast marks that the post finished.
		rating.findViewById(R.id.btnRatingShareFB).performClick();
		waitUntil(() -> "Posted on facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("This is what Dr. Shrink said about Ann Doe", Facebook.posts.get(0).getString("message"));
		assertTrue(Facebook.posts.get(0).getString("description").startsWith("Drive : 10 out of 10,\nReliability"));

		Activity pages = open(rating, R.id.btnRatingNext);
		waitUntil(() -> text(pages, R.id.txtReportTitle1).length() > 0);
		// Sharing from a report page posts that page's description text.
		pages.findViewById(R.id.btnReportShareFB).performClick();
		waitUntil(() -> Facebook.posts.size() == 2);
		assertEquals(text(pages, R.id.txtReportDescription), Facebook.posts.get(1).getString("description"));
	}

	@Test
	public void theFirstAdvertisementIsTheBannerAndOpensItsLink() throws Exception {
		HomeActivity home = home();
		report("Ann", "F", "", "", 52);
		Activity start = open(home, R.id.btnHomeNew);
		Activity list = open(home, R.id.btnHomeReport);
		waitForList(list, R.id.lvReportListing, 1);
		select(list, R.id.lvReportListing, 0);
		Activity rating = open(list, R.id.btnReportListOpen);
		// The start screen, the list, the X-Ray and the report pages each show the first
		// advertisement image as their banner background. Each opens the same address with
		// ACTION_VIEW when tapped.
		for (Activity screen : new Activity[] { start, list, rating, open(rating, R.id.btnRatingNext) }) {
			View banner = screen.findViewById(R.id.llRatingAdvertisment);
			assertEquals(DSConfig.adv.getImage().get(0), ((BitmapDrawable) banner.getBackground()).getBitmap());
			banner.performClick();
			Intent link = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("https://www.app.example/dr-shrink-plus", link.getDataString());
		}
	}
}
