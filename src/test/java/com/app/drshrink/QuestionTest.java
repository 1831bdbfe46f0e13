/*
 * Drives the questionnaire screen from start to the report's language popup. The flow covers
 * starting an analysis, answering statements one at a time, stepping back, and the popup shown
 * when Display Report is pressed after the last statement. The static helpers click option images
 * by their 1-based position and wait on the "Statement n of 52" caption, so each step waits for
 * the server's reply before the next click. unlockPopup reaches the same popup by resuming a
 * report already answered up to statement 51, and the two purchase tests share it.
 */
package com.app.drshrink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import org.junit.Test;

/** The questionnaire and its unlock popup. */
public class QuestionTest extends AppTest {

	/**
	 * Option images in screen order; the helpers index it with option - 1, so valid options run
	 * from 1 to 4.
	 */
	static final int[] OPTIONS = { R.id.imgQuestionOpt1, R.id.imgQuestionOpt2, R.id.imgQuestionOpt3,
			R.id.imgQuestionOpt4 };

	/**
	 * Reads the resource id the option's drawable was created from; this tells the selected star
	 * (star_2) from an earlier answer's star (star_1).
	 */
	static int star(Activity q, int option) {
		return shadowOf(((ImageButton) q.findViewById(OPTIONS[option - 1])).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The next argument must be the statement number the server replies with; otherwise the wait
	 * below never succeeds.
	 */
	static void answer(Activity q, int option, int next) {
		q.findViewById(OPTIONS[option - 1]).performClick();
		q.findViewById(R.id.btnQuestionNext).performClick();
		waitUntil(() -> text(q, R.id.txtQuestionDesc).equals("Statement " + next + " of 52"));
	}

	/** The last question, resumed from My reports, and Display Report answered with OK. */
	Activity unlockPopup(String reportId) {
		Activity list = open(home(), R.id.btnHomeReport);
		waitForList(list, R.id.lvReportListing, 1);
		select(list, R.id.lvReportListing, 0);
		list.findViewById(R.id.btnReportListOpen).performClick();
		// Opening an incomplete report finishes the list and starts the questionnaire, which
		// follow picks up.
		waitUntil(() -> list.isFinishing());
		Activity q = follow(list);
		assertEquals("Statement 52 of 52", text(q, R.id.txtQuestionDesc));
		assertEquals(View.VISIBLE, q.findViewById(R.id.btnQuestionDisplayReport).getVisibility());
		// Option 2 answers statement 52, the only unanswered one.
		q.findViewById(OPTIONS[1]).performClick();
		q.findViewById(R.id.btnQuestionDisplayReport).performClick();
		assertEquals(q.getString(R.string._report_ready), message());
		// The negative button of the ready prompt goes on to the report. Both the completed report
		// on the server and the language list must be present, since either may arrive last.
		press(DialogInterface.BUTTON_NEGATIVE);
		waitUntil(() -> serverReport(reportId).complete && dialog() != null
				&& shadowOf(dialog()).getItems() != null);
		return q;
	}

	@Test
	public void questionsComeOneAtATimeAndTheLastOffersTheReport() throws Exception {
		Activity s = open(home(), R.id.btnHomeNew);
		type(s, R.id.edStartFN, "Ann");
		type(s, R.id.edStartLN, "Lee");
		type(s, R.id.edStartAge, "34");
		((RadioButton) s.findViewById(R.id.rbStartFemale)).setChecked(true);
		s.findViewById(R.id.btnStartGetStarted).performClick();
		waitUntil(() -> s.isFinishing());
		Activity q = follow(s);
		assertEquals(q.getString(R.string._great_shrink_is_ready), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("is Ann Lee", text(q, R.id.txtQuestionFirstName));
		assertEquals("Ann sets goals and keeps at them until they are reached.", text(q, R.id.txtQuestionQuestion));

		q.findViewById(R.id.btnQuestionNext).performClick();
		assertEquals(q.getString(R.string._Please_select_answer), message());
		press(DialogInterface.BUTTON_POSITIVE);

		// Going back shows the earlier answer highlighted as star_2 and hides Back on statement 1.
		answer(q, 2, 2);
		assertEquals(R.drawable.star_1, star(q, 2));
		q.findViewById(R.id.btnQuestionBack).performClick();
		assertEquals("Statement 1 of 52", text(q, R.id.txtQuestionDesc));
		assertEquals(R.drawable.star_2, star(q, 2));
		assertEquals(View.INVISIBLE, q.findViewById(R.id.btnQuestionBack).getVisibility());

		// Answers statements 1 to 51, cycling options as seq % 4 + 1: statement 1 takes option 2
		// and statement 4 takes option 1. The last call waits for statement 52.
		for (int seq = 1; seq < 52; seq++) {
			answer(q, seq % 4 + 1, seq + 1);
		}
		// On the last statement Next is hidden and only Display Report moves on.
		assertEquals(View.INVISIBLE, q.findViewById(R.id.btnQuestionNext).getVisibility());
		q.findViewById(OPTIONS[0]).performClick();
		q.findViewById(R.id.btnQuestionDisplayReport).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		String id = ((QuestionActivity) q).question.getReportID();
		waitUntil(() -> serverReport(id).complete && dialog() != null && shadowOf(dialog()).getItems() != null);
		assertEquals(2, serverReport(id).answers[1]);
		assertArrayEquals(new CharSequence[] { "English (free)", "English (paid)" }, shadowOf(dialog()).getItems());

		// The free English entry opens the rating screen marked isPurchased "0".
		pick(0);
		Intent rating = shadowOf(q).getNextStartedActivity();
		assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
		assertEquals(id, rating.getStringExtra("Reportid"));
		assertEquals("0", rating.getStringExtra("isPurchased"));
	}

	@Test
	public void englishPaidWithCreditsBuysTheReportInEnglishForAGermanUser() throws Exception {
		// Language preference "2" adds a paid German entry. Buying English still records language
		// id "0" on the server and in the started intent.
		DSConfig.pref.edit().putString("prefLanguage", "2").commit();
		home();
		String id = report("Ann", "F", "", "", 51);
		// Server balance and local credits are set to agree, so the prompt shows 3 and spending
		// one leaves the server at 2.
		serverDevice().balance = 3;
		DSConfig.pref.edit().putString("credits", "3").commit();
		Activity q = unlockPopup(id);
		assertArrayEquals(new CharSequence[] { "English (free)", "English (paid)", "Deutsch (paid)" },
				shadowOf(dialog()).getItems());
		pick(1);
		assertEquals("You have 3 credits. Use one to unlock this report?", message());
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> q.isFinishing());
		Intent rating = shadowOf(q).getNextStartedActivity();
		assertEquals("0", rating.getStringExtra("language_id"));
		assertEquals("1", rating.getStringExtra("isPurchased"));
		assertEquals("0", serverReport(id).purchases.get(deviceId()));
		assertEquals(2, serverDevice().balance);
	}

	@Test
	public void withoutCreditsBillingAnswersUnpaidAndThePopupReturns() throws Exception {
		home();
		String id = report("Ann", "F", "", "", 51);
		Activity q = unlockPopup(id);
		// With no credits the paid entry goes to billing, which answers unpaid. Nothing is
		// recorded, no screen starts and the language list is shown again.
		pick(1);
		assertTrue(serverReport(id).purchases.isEmpty());
		assertArrayEquals(new CharSequence[] { "English (free)", "English (paid)" }, shadowOf(dialog()).getItems());
		assertEquals(null, shadowOf(q).getNextStartedActivity());
	}
}
