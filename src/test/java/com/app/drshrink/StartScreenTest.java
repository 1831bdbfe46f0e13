/*
 * Tests the new analysis form, filled by hand, from a Facebook profile, from a friend picked from
 * a list, or from a contact, along with its validation messages. It also covers the date of birth
 * picker and the credits dialog. Contacts answers contact queries from a static table; contacts()
 * loads that table and registers the provider under the "com.android.contacts" authority.
 * Facebook.graph maps graph paths to canned replies the same way for the Facebook flows.
 */
package com.app.drshrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Backend;

import com.facebook.android.Facebook;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The new analysis form, filled by hand, from Facebook or a contact; date of birth; credits. */
public class StartScreenTest extends AppTest {

	/** Contacts: id, name, number (null: none) and e-mail, as the contacts provider answers them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Rows are {contact_id, display name, phone number or null, e-mail}. The field is static,
		 * so the registered instance reads whatever contacts() last set.
		 */
		static String[][] people = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One three-column cursor serves both lookups: data1 holds the number when the path
			// contains "phones", otherwise the e-mail.
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "display_name", "data1" });
			boolean phones = uri.getPath().contains("phones");
			for (String[] p : people) {
				// Only args[0] is compared with the id, and null args match everyone. A person
				// lacking the asked value is left out, so a contact without a phone yields an
				// empty phone cursor.
				if ((args == null || args[0].equals(p[0])) && (phones ? p[2] : p[3]) != null) {
					c.addRow(new Object[] { p[0], p[1], phones ? p[2] : p[3] });
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Queries read people when they run, so call this before the pick result is delivered.
	 */
	static void contacts(String[]... people) {
		Contacts.people = people;
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("com.android.contacts",
				new Contacts());
	}

	Activity startScreen() {
		return open(home(), R.id.btnHomeNew);
	}

	void fill(Activity s, String first, String last, String age, String email) {
		type(s, R.id.edStartFN, first);
		type(s, R.id.edStartLN, last);
		type(s, R.id.edStartAge, age);
		type(s, R.id.edStartEmail, email);
	}

	/**
	 * Dismissing the message lets the next attempt start with no dialog open.
	 */
	String refusal(Activity s) {
		s.findViewById(R.id.btnStartGetStarted).performClick();
		String m = message();
		press(DialogInterface.BUTTON_POSITIVE);
		return m;
	}

	@Test
	public void getStartedSendsTheFormAndOpensTheQuestionnaire() throws Exception {
		Activity s = startScreen();
		fill(s, "Ann", "Lee", "34", "ann@mail.example");
		((RadioButton) s.findViewById(R.id.rbStartFemale)).setChecked(true);
		s.findViewById(R.id.btnStartGetStarted).performClick();
		waitUntil(() -> s.isFinishing());
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
		JSONObject resp = new JSONObject(next.getStringExtra("resp"));
		assertEquals("Ann Lee", resp.getString("Name"));
		Backend.Report r = serverReport(resp.getString("report_id"));
		assertEquals("F", r.gender);
		assertEquals("ann@mail.example", r.email);
		assertEquals(deviceId(), r.owner);
	}

	@Test
	public void eachFaultOfTheFormShowsItsMessageAndTheServersRefusalItsMsg() {
		Activity s = startScreen();
		// Validation order as traced below: gender, then blank fields (a single space counts as
		// blank), then age under 18, then age above 120 or not a number, then a malformed e-mail.
		// An empty e-mail is accepted.
		fill(s, "Ann", "Lee", "34", "");
		assertEquals(s.getString(R.string._please_fill_out_fields), refusal(s)); // no gender
		((RadioButton) s.findViewById(R.id.rbStartMale)).setChecked(true);
		type(s, R.id.edStartLN, " ");
		assertEquals(s.getString(R.string._please_fill_out_fields), refusal(s));
		type(s, R.id.edStartLN, "Lee");
		type(s, R.id.edStartAge, "17");
		assertEquals(s.getString(R.string._less_then_18), refusal(s));
		type(s, R.id.edStartAge, "121");
		assertEquals(s.getString(R.string._please_enter_appriate_age), refusal(s));
		type(s, R.id.edStartAge, "3x");
		assertEquals(s.getString(R.string._please_enter_appriate_age), refusal(s));
		type(s, R.id.edStartAge, "120");
		type(s, R.id.edStartEmail, "ann@");
		assertEquals(s.getString(R.string._enter_correct_email), refusal(s));

		type(s, R.id.edStartEmail, "");
		// A device id the server does not know passes the form checks, but the server refuses. Its
		// msg is shown and no report is stored.
		DSConfig.pref.edit().putString("device_id", "99").commit(); // a device the server does not know
		s.findViewById(R.id.btnStartGetStarted).performClick();
		waitForMessage("This device is not registered yet. Please restart Dr. Shrink.");
		assertTrue(Backend.current.reports.isEmpty());
	}

	@Test
	public void selfReportFillsTheFormFromFacebook() {
		// The reply is keyed by the graph path "me"; the form fills names, birthday, gender and
		// FB_ID from it.
		Facebook.graph.put("me", "{\"id\":\"4711\",\"first_name\":\"Max\",\"last_name\":\"Roe\","
				+ "\"birthday\":\"05/17/1980\",\"gender\":\"male\"}");
		Activity s = startScreen();
		s.findViewById(R.id.btnGenerateSelfReport).performClick();
		waitUntil(() -> text(s, R.id.edStartFN).equals("Max"));
		assertEquals("Roe", text(s, R.id.edStartLN));
		assertEquals("05/17/1980", text(s, R.id.edStartDOB));
		assertTrue(((RadioButton) s.findViewById(R.id.rbStartMale)).isChecked());
		assertEquals("4711", ((StartScreenActivity) s).FB_ID);
	}

	@Test
	public void aFacebookFriendPickedFromTheListFillsTheForm() {
		Facebook.graph.put("me/friends", "{\"data\":["
				+ "{\"id\":\"11\",\"name\":\"Bo Li\",\"first_name\":\"Bo\",\"last_name\":\"Li\",\"gender\":\"male\"},"
				+ "{\"id\":\"12\",\"name\":\"Eva Sun\",\"first_name\":\"Eva\",\"last_name\":\"Sun\",\"gender\":\"female\",\"birthday\":\"01/02/1990\"}]}");
		Activity s = startScreen();
		s.findViewById(R.id.btnStartFBConnect).performClick();
		// The positive button chooses Facebook. The friend list is started for a result, and its
		// request is kept to hand the result back by hand below.
		press(DialogInterface.BUTTON_POSITIVE); // Facebook
		Intent request = shadowOf(s).peekNextStartedActivityForResult().intent;
		Activity friends = follow(s);
		waitForList(friends, R.id.lvFriendlist, 2);
		select(friends, R.id.lvFriendlist, 1);
		// Selecting a friend sets result code 123. The form fills from the second friend,
		// including the female radio button.
		assertEquals(123, shadowOf(friends).getResultCode());
		shadowOf(s).receiveResult(request, 123, shadowOf(friends).getResultIntent());
		assertEquals("Eva", text(s, R.id.edStartFN));
		assertEquals("Sun", text(s, R.id.edStartLN));
		assertEquals("01/02/1990", text(s, R.id.edStartDOB));
		assertTrue(((RadioButton) s.findViewById(R.id.rbStartFemale)).isChecked());
		assertEquals("12", ((StartScreenActivity) s).FB_ID);
	}

	@Test
	public void aPickedContactFillsTheFormAndOneWithoutPhoneClearsIt() {
		contacts(new String[] { "7", "Tom Hart", "+1 (555) 123-4567", "tom@mail.example" },
				new String[] { "8", "Nina Ray", null, "nina@mail.example" });
		Activity s = startScreen();
		s.findViewById(R.id.btnStartFBConnect).performClick();
		press(DialogInterface.BUTTON_NEGATIVE); // Contact
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The display name splits at its first space, so the last name keeps a leading space. The
		// phone number keeps only digits: "+1 (555) 123-4567" becomes "15551234567".
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("Tom", text(s, R.id.edStartFN));
		assertEquals(" Hart", text(s, R.id.edStartLN));
		assertEquals("tom@mail.example", text(s, R.id.edStartEmail));
		assertEquals("15551234567", ((StartScreenActivity) s).number);

		// A contact without a phone brings a toast and clears the fields already filled.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/8")));
		assertEquals(s.getString(R.string._no_phone_found), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(s, R.id.edStartFN));
		assertEquals("", text(s, R.id.edStartEmail));
	}

	@Test
	public void dateOfBirthTakesAPastDateAndRefusesToday() {
		Activity s = startScreen();
		s.findViewById(R.id.edStartDOB).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so month 2 is March, shown unpadded as "3/5/1990".
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("3/5/1990", text(s, R.id.edStartDOB));

		s.findViewById(R.id.edStartDOB).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// Today's date is refused with a toast, and the earlier date stays in the field.
		picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(s.getString(R.string._please_select_proper_date), ShadowToast.getTextOfLatestToast());
		assertEquals("3/5/1990", text(s, R.id.edStartDOB));
	}

	@Test
	public void creditsShowTheBalanceAndBuyOpensReportPacks() {
		Activity s = startScreen();
		DSConfig.pref.edit().putString("credits", "3").commit();
		s.findViewById(R.id.btnStartCredits).performClick();
		assertEquals("You have 3 report credits left.", message());
		press(DialogInterface.BUTTON_NEGATIVE); // Buy
		assertEquals(ReportPackActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// A balance of "1000" is shown as unlimited instead of a count.
		DSConfig.pref.edit().putString("credits", "1000").commit();
		s.findViewById(R.id.btnStartCredits).performClick();
		assertEquals(s.getString(R.string.CREDIT_Unlimited), message());
	}
}
