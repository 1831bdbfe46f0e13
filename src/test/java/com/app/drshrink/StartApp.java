/*
 * Launches the home screen and waits for three things: the advertisement config is loaded, at
 * least two dialogs have been shown, and the credits preference is stored. It then prints the home
 * screen's visible texts and the title and message of each alert dialog still showing.
 */
package com.app.drshrink;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README.md), not a test: runs the app from its launcher, through the real
 * ApplicationClass against the backend replacement, waits until the start-up requests are
 * answered and prints what the screen shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		HomeActivity home = launchHome();
		// These three conditions mark the start-up replies as handled; printing earlier would show
		// a partly filled screen.
		waitUntil(() -> DSConfig.adv != null && ShadowDialog.getShownDialogs().size() >= 2
				&& DSConfig.pref.contains(DSConfig.pref_credits));
		System.out.println("== " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog) {
				ShadowAlertDialog s = shadowOf((AlertDialog) d);
				System.out.println("== dialog: " + s.getTitle() + " | " + s.getMessage());
			}
		}
	}

	/**
	 * Walks the view tree depth first and prints every non-empty text, including buttons, since
	 * they are TextViews.
	 */
	static void print(View v) {
		// isShown is false when the view or any ancestor is hidden, so returning here skips the
		// whole hidden branch.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
